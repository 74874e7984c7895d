/*
 * Copies rows from a source database query into a destination table as a Quartz job, updating
 * destination rows whose key columns already match and inserting the rest. Each firing first
 * stores the task's next run time, then loops in passes. A pass reads the list of already copied
 * keys for the task, adds a NOT clause over those keys and a LIMIT to the source query, and moves
 * each returned row through a destination connection opened for that row. After each moved row the
 * growing key list is written back through the mapper, so later passes and later firings skip that
 * row. A pass with no rows ends the loop, while a failed connection or a thrown SQLException ends
 * the run and, when rsIncorrectData is 0, is stored through saveErrorMsg.
 */
package com.template.controller;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.PassToken;
import com.template.common.utils.DBUtil;
import com.template.common.utils.QuartzJobUtils;
import com.template.mapper.SmartDataTaskMapper;
import com.template.model.pojo.SmartDataTask;
import com.template.model.pojo.SmartDataTaskErr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

/**
 * @Description 智能交换数据任务定义
 */
@Component
public class Task extends QuartzJobBean{

    /**
     * Shared by every step that touches the task tables: looking up and updating the task row,
     * reading and saving the copied-key list, and finding, inserting or updating error records.
     */
    @Autowired
    private SmartDataTaskMapper smartDataTaskMapper;

    /**
     * Quartz calls this once per trigger firing, and all of the work is done in executeTask.
     */
    @PassToken
    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext){
        // Nothing is caught here, so a runtime exception from the transfer propagates to the
        // scheduler.
        executeTask(jobExecutionContext);
    }

    /**
     * 执行交换数据任务
     * */
    private void executeTask(JobExecutionContext jobExecutionContext){
        //JobDetail：获取调度细节
        JobDetail jobDetail = jobExecutionContext.getJobDetail();

        //JobKey：获取任务标识，包含任务名称与任务分组
        JobKey key = jobDetail.getKey();

        //获取任务传递的参数
        JobDataMap jobDataMap = jobDetail.getJobDataMap();

        // The casts assume the scheduler stored these values with exactly these types: strings for
        // connection settings and SQL, and Integer for the numeric options. Any other type throws
        // ClassCastException.
        String sourceDriver = (String)jobDataMap.get("sourceDriver");
        String sourceUrl = (String)jobDataMap.get("sourceUrl");
        String sourceUser = (String)jobDataMap.get("sourceUser");
        String sourcePassword = (String)jobDataMap.get("sourcePassword");
        String destinationDriver = (String)jobDataMap.get("destinationDriver");
        String destinationUrl = (String)jobDataMap.get("destinationUrl");
        String destinationUser = (String)jobDataMap.get("destinationUser");
        String destinationPassword = (String)jobDataMap.get("destinationPassword");
        String destinationTable = (String)jobDataMap.get("destinationTable");
        Integer tkId = (Integer)jobDataMap.get("tkId");
        String colRelationship = (String)jobDataMap.get("colRelationship");
        // rsIncorrectData set to 0 turns on error recording, and any other value skips every
        // saveErrorMsg call in this method. optCfgRsNum is the batch size used in manual mode.
        Integer rsIncorrectData = (Integer)jobDataMap.get("rsIncorrectData");
        Integer optCfgRsNum = (Integer)jobDataMap.get("optCfgRsNum");
        Integer optCfgAutoManual = (Integer)jobDataMap.get("optCfgAutoManual");
        String dsSourceCharset = (String)jobDataMap.get("dsSourceCharset");
        String dsDestinationCharset = (String)jobDataMap.get("dsDestinationCharset");

        //保存下次执行时间
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = dateFormat.format(date);
        // This runs before any data is moved, so the next run time is stored even when the
        // transfer later fails.
        saveNextExeTime(tkId,datetime,key,rsIncorrectData);

        //任务相关执行操作
        boolean over;
        // Each pass opens its own source connection and closes it in the finally block, so no
        // source resources carry over between passes.
        do {
            // Error records get the time of the current pass rather than the time the job fired.
            date = new Date();
            datetime = dateFormat.format(date);

            // This is re-read on every pass because the NOT clause and LIMIT are appended to the
            // local copy. Without it, clauses from the previous pass would pile up.
            String sourceSql = (String)jobDataMap.get("sourceSql");

            // The keys are re-read from the database on every pass, so rows moved in the
            // previous pass are already excluded from this query.
            SmartDataTask smartDataTask = smartDataTaskMapper.selectColSwappedPrimaryKeys(tkId);
            // A null or empty value means no rows have been copied yet, and every check below
            // treats the two the same.
            String swappedPrimaryKeys = smartDataTask.getTkSwappedPrimaryKeys();

            DBUtil sourceDbUtil = new DBUtil(sourceUrl,sourceUser,
                    sourcePassword,sourceDriver,dsSourceCharset);

            Map<String,Object> sourceConnMap = sourceDbUtil.getConnection();
            // getConnection reports failure as code "1" with the error text under "msg". On
            // success "msg" holds the Connection read below.
            if ("1".equals(sourceConnMap.get("code"))) {
                if (rsIncorrectData == 0) {
                    saveErrorMsg(tkId,datetime,sourceConnMap.get("msg").toString());
                }
                // A failed source connection ends the whole run, not just this pass.
                return;
            }

            // Each element needs isUpdatePrimaryKey, colSource and colDestination. Entries with
            // isUpdatePrimaryKey 1 become key columns colPrimaryKey1, colPrimaryKey2 and so on,
            // and the others become col1, col2 and so on, both in array order.
            JSONArray colRelationshipArray = JSONArray.parseArray(colRelationship);
            Map<String, String> colSourceMap = new HashMap<>();
            Map<String, String> colDestinationMap = new HashMap<>();
            // Both counters end one past the number of columns of their kind, and the later loops
            // run from 1 up to but not including them. For example, mappings [key id, name, key
            // code] give indexPk 3 and index 2.
            int index = 1;
            int indexPk = 1;

            // The source and destination maps share the same generated names, so a source column
            // and its destination column are found under one name.
            for (int i = 0; i < colRelationshipArray.size(); i++) {
                JSONObject colRelationshipObject = colRelationshipArray.getJSONObject(i);

                if (colRelationshipObject.getInteger("isUpdatePrimaryKey") == 1){
                    //主键
                    colSourceMap.put("colPrimaryKey"+indexPk,colRelationshipObject.getString("colSource"));
                    colDestinationMap.put("colPrimaryKey"+indexPk,colRelationshipObject.getString("colDestination"));
                    indexPk++;
                }else {
                    colSourceMap.put("col"+index,colRelationshipObject.getString("colSource"));
                    colDestinationMap.put("col"+index,colRelationshipObject.getString("colDestination"));
                    index++;
                }
            }

            /**
             * 自动：每次只查询1条数据
             * 手动：每次查询optCfgRsNum条数据
             * */
            if (optCfgAutoManual == 0){
                //自动
                int rows = 1;
                // Auto mode fixes the batch at one row per pass. The base source SQL must be a
                // query that can be followed directly by a WHERE clause and a LIMIT. For example,
                // "SELECT * FROM t" with key column id and saved keys "5" becomes "SELECT * FROM t
                // WHERE NOT ((id=?)) LIMIT 1", bound with [5].
                if (swappedPrimaryKeys != null && !swappedPrimaryKeys.equals("")){
                    //之前保存过主键
                    String notIn = generateNotIn(indexPk, swappedPrimaryKeys, colSourceMap);
                    sourceSql = sourceSql+notIn+" LIMIT "+rows;
                }else {
                    sourceSql = sourceSql+" LIMIT "+rows;
                }
            }else {
                // Manual mode uses the configured optCfgRsNum as the LIMIT, so one pass can move
                // several rows.
                if (swappedPrimaryKeys != null && !swappedPrimaryKeys.equals("")){
                    //之前保存过主键
                    String notIn = generateNotIn(indexPk, swappedPrimaryKeys, colSourceMap);
                    sourceSql = sourceSql+notIn+" LIMIT "+optCfgRsNum;
                }else {
                    sourceSql = sourceSql+" LIMIT "+optCfgRsNum;
                }
            }

            // A successful getConnection stores the Connection itself under "msg".
            Connection sourceConn = (Connection)sourceConnMap.get("msg");

            // These bind values must follow the placeholder order produced by generateNotIn: the
            // key values of record 1, then those of record 2, and so on.
            List<String> sourceParams = (swappedPrimaryKeys != null && !swappedPrimaryKeys.equals(""))
                    ? swappedKeyValues(indexPk, swappedPrimaryKeys) : new ArrayList<>();
            ResultSet sourceRs;
            PreparedStatement sourceStmt;
            try {
                // A failure while preparing or running the query closes only the connection, then
                // ends the run.
                sourceStmt = sourceConn.prepareStatement(sourceSql);
                setParameters(sourceStmt, sourceParams);
                sourceRs = sourceStmt.executeQuery();
            } catch (SQLException e) {
                if (rsIncorrectData == 0){
                    saveErrorMsg(tkId,datetime,e.getMessage());
                }
                sourceDbUtil.closeConnection(sourceConn);
                return;
            }

            StringBuilder stringInsertData = new StringBuilder();
            StringBuilder stringInsertCols = new StringBuilder();
            StringBuilder stringUpdateData = new StringBuilder();
            StringBuilder stringSourcePk = new StringBuilder();
            StringBuilder stringDestinationPk = new StringBuilder();
            StringBuilder stringPrimaryKeyData = new StringBuilder();
            List<String> pkValues = new ArrayList<>();
            List<String> insertValues = new ArrayList<>();
            List<String> updateValues = new ArrayList<>();

            // over stays false only when this batch returned no rows, which ends the do-while.
            // Each inserted or updated row is recorded as swapped, so a later pass does not fetch it
            // again.
            over = false;
            try {
                // An SQLException from next() or from getString on an unknown column name falls
                // through to the outer catch.
                while (sourceRs.next()) {
                    over = true;//多个数据交换
                    //每条数据重新拼接
                    stringInsertData.setLength(0);
                    stringInsertCols.setLength(0);
                    stringUpdateData.setLength(0);
                    stringSourcePk.setLength(0);
                    stringDestinationPk.setLength(0);
                    stringPrimaryKeyData.setLength(0);
                    pkValues.clear();
                    insertValues.clear();
                    updateValues.clear();
                    // For each key column this collects the destination WHERE fragment, the key
                    // values used as bind values, the comma-joined record that is saved as copied,
                    // and the first insert columns and placeholders.
                    for(int i=1;i<indexPk;i++){
                        String tempStr = sourceRs.getString(colSourceMap.get("colPrimaryKey"+i));
                        stringSourcePk.append(colSourceMap.get("colPrimaryKey"+i)).append("=? AND ");
                        stringDestinationPk.append(colDestinationMap.get("colPrimaryKey"+i)).append("=? AND ");
                        pkValues.add(tempStr);
                        stringPrimaryKeyData.append(sourceRs.getString(colSourceMap.get("colPrimaryKey" + i))).append(",");
                        stringInsertData.append("?,");
                        insertValues.add(sourceRs.getString(colSourceMap.get("colPrimaryKey" + i)));
                        stringInsertCols.append(colDestinationMap.get("colPrimaryKey" + i)).append(",");
                    }
                    // Cutting five characters removes the trailing " AND ". At least one key
                    // column must be mapped, or the length would go negative and throw.
                    stringSourcePk.setLength(stringSourcePk.length()-5);
                    stringDestinationPk.setLength(stringDestinationPk.length()-5);
                    // For key values 7 and x the saved record becomes "7,x".
                    stringPrimaryKeyData.setLength(stringPrimaryKeyData.length()-1);

                    // Non-key columns follow the key columns in the insert, so insertValues
                    // matches the column order of stringInsertCols. These columns alone make up
                    // the SET list of an update.
                    for(int i=1;i<index;i++){
                        String tempStr = sourceRs.getString(colSourceMap.get("col"+i));
                        stringInsertData.append("?,");
                        insertValues.add(tempStr);
                        stringInsertCols.append(colDestinationMap.get("col"+i)).append(",");
                        stringUpdateData.append(colDestinationMap.get("col"+i)).append("=?,");
                        updateValues.add(tempStr);
                    }
                    // Removing the trailing comma also needs at least one non-key column, since
                    // the update SET list is built only from those.
                    stringInsertData.setLength(stringInsertData.length()-1);
                    stringInsertCols.setLength(stringInsertCols.length()-1);
                    stringUpdateData.setLength(stringUpdateData.length()-1);

                    //插入或更新目的数据
                    DBUtil destinationDbUtil = new DBUtil(destinationUrl,destinationUser,
                            destinationPassword,destinationDriver,dsDestinationCharset);
                    // A new destination connection is opened for every source row and closed at
                    // the end of that row.
                    Map<String,Object> destinationConnMap = destinationDbUtil.getConnection();
                    if (destinationConnMap.get("code").equals("1")){
                        if (rsIncorrectData == 0){
                            saveErrorMsg(tkId,datetime,destinationConnMap.get("msg").toString());
                        }
                        return;
                    }
                    Connection destinationConn = (Connection)destinationConnMap.get("msg");
                    // The key values are bound with setParameters. Table and column names come
                    // straight from the job data.
                    String destinationQuerySql = "SELECT * FROM "+destinationTable+" WHERE "+stringDestinationPk;
                    ResultSet destinationRs;
                    PreparedStatement destinationQueryStmt;
                    boolean destinationExists;
                    try {
                        destinationQueryStmt = destinationConn.prepareStatement(destinationQuerySql);
                        setParameters(destinationQueryStmt, pkValues);
                        destinationRs = destinationQueryStmt.executeQuery();
                        // Only whether a first row exists is used to choose between update and
                        // insert.
                        destinationExists = destinationRs.next();
                    } catch (SQLException e) {
                        if (rsIncorrectData == 0){
                            saveErrorMsg(tkId,datetime,e.getMessage());
                        }
                        destinationDbUtil.closeConnection(destinationConn);
                        return;
                    }
                    // An existing row is updated and a missing one is inserted. Either way the
                    // key is recorded as swapped after the two branches.
                    if (destinationExists){
                        //存在数据，更新数据
                        String destinationUpdateSql = "UPDATE "+destinationTable+" SET "
                                +stringUpdateData+" WHERE "+stringDestinationPk;
                        // The bind order follows the placeholders: all SET values first, then the
                        // key values of the WHERE clause.
                        List<String> updateParams = new ArrayList<>(updateValues);
                        updateParams.addAll(pkValues);
                        PreparedStatement destinationUpdateStmt;
                        try {
                            destinationUpdateStmt = destinationConn.prepareStatement(destinationUpdateSql);
                            setParameters(destinationUpdateStmt, updateParams);
                            destinationUpdateStmt.executeUpdate();
                        } catch (SQLException e) {
                            if (rsIncorrectData == 0) {
                                saveErrorMsg(tkId, datetime, e.getMessage());
                            }
                            destinationDbUtil.closeConnection(destinationConn);
                            return;
                        }
                        destinationDbUtil.closeStatement(destinationUpdateStmt);
                    }else {
                        //不存在数据，插入数据
                        String destinationInsertSql = "INSERT INTO "+ destinationTable +" ("+stringInsertCols+") VALUES ("+stringInsertData+")";
                        PreparedStatement destinationInsertStmt;
                        try {
                            destinationInsertStmt = destinationConn.prepareStatement(destinationInsertSql);
                            setParameters(destinationInsertStmt, insertValues);
                            destinationInsertStmt.executeUpdate();
                        } catch (SQLException e) {
                            if (rsIncorrectData == 0) {
                                saveErrorMsg(tkId, datetime, e.getMessage());
                            }
                            destinationDbUtil.closeConnection(destinationConn);
                            return;
                        }
                        destinationDbUtil.closeStatement(destinationInsertStmt);
                    }

                    //保存数据主键
                    SmartDataTask tempSmartDataTask = new SmartDataTask();
                    tempSmartDataTask.setTkId(tkId);
                    // Records are joined with ";" and the values within a record with ",", which
                    // are the separators that generateNotIn and swappedKeyValues split on. For
                    // example, "1,a" plus a new row with key values 2 and b gives "1,a;2,b".
                    if (swappedPrimaryKeys != null && !swappedPrimaryKeys.equals("")){
                        //之前保存过数据
                        swappedPrimaryKeys+=";"+stringPrimaryKeyData;
                        tempSmartDataTask.setTkSwappedPrimaryKeys(swappedPrimaryKeys);
                    } else {
                        swappedPrimaryKeys = stringPrimaryKeyData.toString();
                        tempSmartDataTask.setTkSwappedPrimaryKeys(swappedPrimaryKeys);
                    }
                    // The whole list built so far is saved after every row, so a run that stops
                    // midway still keeps the rows it already moved. A count of 0 is only logged,
                    // and the pass keeps going.
                    int returnUpdateCount = smartDataTaskMapper.saveSwappedPrimaryKeys(tempSmartDataTask);
                    if (returnUpdateCount == 0 && rsIncorrectData == 0){
                        saveErrorMsg(tkId,datetime,"记录交换的主键失败！主键："
                                +stringPrimaryKeyData);
                    }

                    // These closes are reached only after a successful insert or update. The error
                    // paths above close just the connection.
                    destinationDbUtil.closeResultSet(destinationRs);
                    destinationDbUtil.closeStatement(destinationQueryStmt);
                    destinationDbUtil.closeConnection(destinationConn);
                }
            } catch (SQLException e) {
                // The finally block still runs after this return and after the returns inside the
                // try, so the source result set, statement and connection are closed on every
                // exit.
                if (rsIncorrectData == 0){
                    saveErrorMsg(tkId,datetime,e.getMessage());
                }
                return;
            } finally {
                sourceDbUtil.closeResultSet(sourceRs);
                sourceDbUtil.closeStatement(sourceStmt);
                sourceDbUtil.closeConnection(sourceConn);
            }
        } while (over);

        // Reached only when a pass returns no rows, including after earlier passes in this run
        // moved data, so the "no data" message is recorded whenever recording is on.
        if (rsIncorrectData == 0){
            saveErrorMsg(tkId,datetime,"没有需要交换的数据！");
        }
    }

    /**
     * 生成查询语句（交换过的主键数据匹配）
     * @param indexPk         主键索引
     * @param swappedPrimaryKeys 交换过的主键数据
     * */
    private String generateNotIn(int indexPk,String swappedPrimaryKeys,Map<String, String> colSourceMap) {
        // Records are split on ";" and values on ",". String.split drops trailing empty strings,
        // and swappedKeyValues splits the same way, so both count values alike.
        String[] pksArr = swappedPrimaryKeys.split(";");
        // Each stored record gives one group "(col1=? AND col2=?)" of the key columns it has a
        // value for, so only that combination of values is skipped. Records with fewer values skip
        // the missing columns, as in swappedKeyValues.
        StringBuilder notIn = new StringBuilder();
        for (int i=0;i<pksArr.length;i++){
            String[] pkArr = pksArr[i].split(",");
            StringBuilder pksValue = new StringBuilder();
            for (int j=0;j<pkArr.length;j++){
                // Value position j maps to key column j+1 only when that column exists, so extra
                // values in a record add no condition. With one key column id, the record "3,9"
                // gives just "(id=?)", and swappedKeyValues binds only 3.
                for (int k=1;k<indexPk;k++){
                    if (j+1 == k){
                        pksValue.append(colSourceMap.get("colPrimaryKey"+k)).append("=? AND ");
                    }
                }
            }
            // A record that yields no condition adds no empty "()" group.
            if (pksValue.length() > 0){
                pksValue.setLength(pksValue.length()-5);
                notIn.append("(").append(pksValue).append(") OR ");
            }
        }

        // For example, two key columns id and code with stored keys "1,a;2,b" give " WHERE NOT
        // ((id=? AND code=?) OR (id=? AND code=?))". The values are bound as [1,a,2,b].
        // With no key columns nothing is appended, so the clause is dropped entirely.
        if (notIn.toString().endsWith(" OR ")){
            // Cuts the trailing " OR " before wrapping the groups in one NOT clause.
            notIn.setLength(notIn.length()-4);
            notIn.insert(0," WHERE NOT (").append(")");
        }

        return notIn.toString();
    }

    /**
     * 交换过的主键数据，顺序与generateNotIn生成的占位符一致
     * */
    private List<String> swappedKeyValues(int indexPk, String swappedPrimaryKeys) {
        // Must produce exactly one value per placeholder from generateNotIn, or binding would
        // shift the values onto the wrong columns.
        List<String> values = new ArrayList<>();
        String[] pksArr = swappedPrimaryKeys.split(";");
        for (String pks : pksArr){
            String[] pkArr = pks.split(",");
            for (int k=1;k<indexPk;k++){
                // Skips key columns for which the record has no value, just as generateNotIn adds
                // no condition for them.
                if (pkArr.length >= k){
                    values.add(pkArr[k-1]);
                }
            }
        }
        return values;
    }

    /**
     * Binds every value as a string at positions 1 to n in list order. An empty list binds
     * nothing, which fits SQL that has no placeholders.
     */
    private void setParameters(PreparedStatement stmt, List<String> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            stmt.setString(i + 1, values.get(i));
        }
    }

    /**
     * 保存任务的错误信息
     * @param tkId        任务的主键
     * @param datetime    错误发生的时间
     * @param sourceMsg   错误的信息
     * */
    private void saveErrorMsg(Integer tkId,String datetime,String sourceMsg){
        // The message, task id and time of the current pass are set before the lookup, so
        // selectErrorMsg receives all three.
        SmartDataTaskErr smartDataTaskErr = new SmartDataTaskErr();
        smartDataTaskErr.setETaskId(tkId);
        smartDataTaskErr.setEMsg(sourceMsg);
        smartDataTaskErr.setEDateTime(datetime);
        //查询错误信息
        SmartDataTaskErr returnSmartDataTaskErr = smartDataTaskMapper.selectErrorMsg(smartDataTaskErr);
        // With no existing record a new one is inserted. Otherwise the found record's id is copied
        // over, and that record is updated in place with the new message and time.
        if(returnSmartDataTaskErr == null){
            int i = smartDataTaskMapper.insertErrorMsg(smartDataTaskErr);
            if (i == 0){
                // A failed save is only printed to standard output and never thrown, so error
                // recording cannot end the job.
                System.out.println(datetime+"：保存错误信息失败！");
            }
        }else{
            smartDataTaskErr.setEId(returnSmartDataTaskErr.getEId());
            int i = smartDataTaskMapper.updateErrorMsg(smartDataTaskErr);
            if (i == 0){
                System.out.println(datetime+"：更新错误信息失败！");
            }
        }
    }

    /**
     * 保存下次执行时间到数据库中
     * @param tkId           任务ID
     * @param datetime       当前时间
     * @param key            任务的JobKey
     * @param rsIncorrectData 为0时保存错误信息；否则，不保存
     * */
    private void saveNextExeTime(Integer tkId, String datetime, JobKey key, int rsIncorrectData) {
        QueryWrapper<SmartDataTask> queryWrapper = new QueryWrapper<>();
        // Looks the task up by the job's name in tk_name. If the name were null the condition
        // would be left out entirely.
        queryWrapper.eq(key.getName() != null,"tk_name",key.getName());
        SmartDataTask smartDataTask = smartDataTaskMapper.selectOne(queryWrapper);
        if (smartDataTask != null) {
            // The next run time comes from the task's stored cron expression, not from the trigger
            // in this job context.
            String nextExeTime = QuartzJobUtils.getNextExeTime(smartDataTask.getTkCron());
            smartDataTask.setTkNextExeTime(nextExeTime);

            try {
                // Any exception from the update is caught, so a failure here never stops the data
                // transfer that follows.
                smartDataTaskMapper.updateById(smartDataTask);
            } catch (Exception e) {
                if (rsIncorrectData == 0){
                    saveErrorMsg(tkId,datetime,e.getMessage());
                }
            }
        } else {
            // With no task row matching the job name, nothing is updated, and the failure is only
            // recorded when error recording is on.
            if (rsIncorrectData == 0){
                saveErrorMsg(tkId,datetime,"【下次执行的时间】无法更新至数据库中！");
            }
        }
    }

}
