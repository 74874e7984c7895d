/*
 * One recorded error message for the task whose tkId equals eTaskId, with its time kept as a
 * string.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * @Description 智能交换数据任务的错误信息
 */
@Data
@TableName("smart_data_task_err")
public class SmartDataTaskErr {

    /**
     * Generated by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer eId;
    private Integer eTaskId;
    private String eMsg;
    private String eDateTime;
}
