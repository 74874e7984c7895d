/*
 * One row of smart_data_task. Lombok generates accessors, and fields map to snake_case columns,
 * for example tkCron to tk_cron. The fields cover the schedule, source connection and query,
 * destination connection and table, column mapping, and run options.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * @Description 智能交换数据任务
 */
@Data
@TableName("smart_data_task")
public class SmartDataTask {

    /**
     * Generated by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer tkId;
    private String tkName;
    private String tkCron;
    private String tkNextExeTime;
    /**
     * Rows are separated by ';' and key columns within a row by ',', for example "1,Ann;2,Bob".
     */
    private String tkSwappedPrimaryKeys;

    private String sourceDriver;
    private String sourceUrl;
    private String sourceUser;
    private String sourcePassword;
    private String sourceSql;
    private String dsSourceCharset;

    private String destinationDriver;
    private String destinationUrl;
    private String destinationUser;
    private String destinationPassword;
    private String destinationTable;
    private String dsDestinationCharset;

    /**
     * A JSON array of {colSource, colDestination, isUpdatePrimaryKey} objects, as in the test's
     * MAPPING.
     */
    private String colRelationship;
    private Integer rsIncorrectData;
    private Integer optCfgRsNum;
    private Integer optCfgAutoManual;
}
