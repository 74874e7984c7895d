/*
 * Data access for tasks and their errors. Generic CRUD comes from BaseMapper; the annotated SQL
 * reads and writes only the swapped-keys column and manages error rows. selectErrorMsg,
 * updateErrorMsg and insertErrorMsg let a caller refresh an existing error rather than duplicate
 * it.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDataTask;
import com.template.model.pojo.SmartDataTaskErr;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * @Description 智能交换数据任务及其错误信息的数据访问
 */
public interface SmartDataTaskMapper extends BaseMapper<SmartDataTask> {

    /**
     * Only tkId and tkSwappedPrimaryKeys are loaded; every other field of the result stays null.
     */
    @Select("SELECT tk_id, tk_swapped_primary_keys FROM smart_data_task WHERE tk_id = #{tkId}")
    SmartDataTask selectColSwappedPrimaryKeys(Integer tkId);

    /**
     * Returns the number of updated rows, which is 0 when no task has this tkId.
     */
    @Update("UPDATE smart_data_task SET tk_swapped_primary_keys = #{tkSwappedPrimaryKeys} WHERE tk_id = #{tkId}")
    int saveSwappedPrimaryKeys(SmartDataTask smartDataTask);

    /**
     * Returns null when nothing matches; MyBatis throws if more than one row matches.
     */
    @Select("SELECT * FROM smart_data_task_err WHERE e_task_id = #{eTaskId} AND e_msg = #{eMsg}")
    SmartDataTaskErr selectErrorMsg(SmartDataTaskErr smartDataTaskErr);

    /**
     * e_id is omitted so the database generates it.
     */
    @Insert("INSERT INTO smart_data_task_err (e_task_id, e_msg, e_date_time) VALUES (#{eTaskId}, #{eMsg}, #{eDateTime})")
    int insertErrorMsg(SmartDataTaskErr smartDataTaskErr);

    @Update("UPDATE smart_data_task_err SET e_msg = #{eMsg}, e_date_time = #{eDateTime} WHERE e_id = #{eId}")
    int updateErrorMsg(SmartDataTaskErr smartDataTaskErr);
}
