/*
 * Runs end-to-end tests against a MySQL server on localhost, logging in as root with an empty
 * password. Before each test the three databases are rebuilt, the source table is seeded with
 * three people, and schema.sql is loaded into the task database. A test inserts task rows, starts
 * the real application, fires jobs by name and waits for each run to end. It then checks the
 * destination table, the stored keys and the error rows with plain SQL. Task rows must be inserted
 * before start(), because only rows present at startup are scheduled.
 */
package com.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * 通过服务自身的启动与调度运行数据交换任务：source库的person(id,name,age)交换到destination库的people(pid,pname,page)
 */
class TaskTest {

    /**
     * No database in the URL, so one connection can reach all three databases through qualified
     * names.
     */
    private static final String SERVER = "jdbc:mysql://localhost:3306/";
    private static final String DRIVER = "com.mysql.cj.jdbc.Driver";
    /**
     * Only id is marked as a key column; tests build variants of this mapping with string
     * replacement.
     */
    private static final String MAPPING = "[{\"colSource\":\"id\",\"colDestination\":\"pid\",\"isUpdatePrimaryKey\":1},"
            + "{\"colSource\":\"name\",\"colDestination\":\"pname\",\"isUpdatePrimaryKey\":0},"
            + "{\"colSource\":\"age\",\"colDestination\":\"page\",\"isUpdatePrimaryKey\":0}]";

    private ConfigurableApplicationContext context;
    /**
     * Each executed job adds one entry, and each fire() takes one.
     */
    private final BlockingQueue<String> finishedRuns = new ArrayBlockingQueue<>(10);

    @BeforeEach
    void databases() throws Exception {
        for (String db : new String[]{"smart_data_test", "smart_data_src", "smart_data_dst"}) {
            // Dropping and recreating leaves every test with empty databases, even after a failed
            // earlier test.
            sql("DROP DATABASE IF EXISTS " + db);
            sql("CREATE DATABASE " + db);
        }
        sql("CREATE TABLE smart_data_src.person (id INT PRIMARY KEY, name VARCHAR(20), age INT)");
        sql("INSERT INTO smart_data_src.person VALUES (1,'Ann',30),(2,'Bob',40),(3,'Cy',50)");
        sql("CREATE TABLE smart_data_dst.people (pid INT PRIMARY KEY, pname VARCHAR(20), page INT)");
        try (Connection connection = DriverManager.getConnection(SERVER + "smart_data_test", "root", "")) {
            // schema.sql must create smart_data_task and smart_data_task_err, because the helpers
            // below query them.
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema.sql"));
        }
    }

    @AfterEach
    void stop() {
        // context is null when a test fails before start(); closing shuts down the scheduler
        // before the next test.
        if (context != null) {
            context.close();
        }
    }

    @Test
    void firstRunCopiesEveryRowAndRecordsKeysAndNextTime() throws Exception {
        task("t");
        start();
        fire("t");
        assertEquals("1:Ann:30;2:Bob:40;3:Cy:50", people());
        assertEquals("1;2;3", keys());
        assertEquals("2099-01-01 00:00:00", query("SELECT tk_next_exe_time FROM smart_data_test.smart_data_task"));
    }

    @Test
    void laterRunMovesOnlyNewRows() throws Exception {
        task("t");
        start();
        fire("t");
        // The edit to pid 1 survives the second run, which shows that rows with recorded keys are
        // skipped rather than copied again.
        sql("UPDATE smart_data_dst.people SET pname='kept' WHERE pid=1");
        sql("INSERT INTO smart_data_src.person VALUES (4,'Dee',60)");
        fire("t");
        assertEquals("1:kept:30;2:Bob:40;3:Cy:50;4:Dee:60", people());
        assertEquals("1;2;3;4", keys());
    }

    @Test
    void failingSourceQueryIsRecordedOnlyWhenRsIncorrectDataIsZero() throws Exception {
        task("recorded", "source_sql", "SELECT * FROM missing");
        // Both tasks query a missing table; only "silent" sets rs_incorrect_data to 1, and it
        // leaves no error row.
        task("silent", "source_sql", "SELECT * FROM missing", "rs_incorrect_data", 1);
        start();
        fire("recorded");
        fire("silent");
        assertTrue(errors("recorded").contains("missing"));
        assertEquals("", errors("silent"));
    }

    @Test
    void rowAlreadyInDestinationIsUpdatedAndRecordedAndTheRunEnds() throws Exception {
        // pid 2 already exists in the destination, so the run overwrites it with Bob, records all
        // keys, and stores the fixed message expected below.
        sql("INSERT INTO smart_data_dst.people VALUES (2,'old',1)");
        task("t");
        start();
        fire("t");
        assertEquals("1:Ann:30;2:Bob:40;3:Cy:50", people());
        assertEquals("1;2;3", keys());
        assertEquals("没有需要交换的数据！", errors("t"));
    }

    @Test
    void manualModeRecordsEveryKeyOfABatch() throws Exception {
        // Manual mode with a batch size of 2 splits the three rows into batches of 2 and 1, and
        // every key is still recorded.
        task("t", "opt_cfg_auto_manual", 1, "opt_cfg_rs_num", 2);
        start();
        fire("t");
        assertEquals("1:Ann:30;2:Bob:40;3:Cy:50", people());
        assertEquals("1;2;3", keys());
    }

    @Test
    void twoKeyColumnsSkipOnlyTheMovedCombinations() throws Exception {
        // Id 4 repeats the name Ann; marking name as a second key makes (4,Ann) distinct from
        // (1,Ann).
        sql("INSERT INTO smart_data_src.person VALUES (4,'Ann',60)");
        task("t", "col_relationship", MAPPING.replace("\"pname\",\"isUpdatePrimaryKey\":0", "\"pname\",\"isUpdatePrimaryKey\":1"));
        start();
        fire("t");
        assertEquals("1:Ann:30;2:Bob:40;3:Cy:50;4:Ann:60", people());
        assertEquals("1,Ann;2,Bob;3,Cy;4,Ann", keys());
    }

    @Test
    void failedConnectionIsRecordedAndTheRunEndsWithoutException() throws Exception {
        // Wrong passwords make each connection fail; the driver's "Access denied" text is
        // recorded, and fire() still sees a run that ended without exception.
        task("source", "source_password", "wrong");
        task("destination", "destination_password", "wrong");
        start();
        fire("source");
        fire("destination");
        assertTrue(errors("source").contains("Access denied"));
        assertTrue(errors("destination").contains("Access denied"));
    }

    @Test
    void missingMappedColumnIsRecordedOnceAndTheRunEnds() throws Exception {
        // Mapping age to a column that does not exist must produce exactly one error row in the
        // whole table.
        task("t", "col_relationship", MAPPING.replace("\"age\"", "\"nosuch\""));
        start();
        fire("t");
        assertTrue(errors("t").contains("nosuch"));
        assertEquals("1", query("SELECT COUNT(*) FROM smart_data_test.smart_data_task_err"));
    }

    /** 插入一个任务行，columnValues依次为列名与值，覆盖默认值 */
    private void task(String name, Object... columnValues) throws SQLException {
        // Insertion order keeps keySet and values aligned; an override replaces a default in place
        // without moving it.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("tk_name", name);
        row.put("tk_cron", "0 0 0 1 1 ? 2099");
        row.put("source_driver", DRIVER);
        row.put("source_url", SERVER + "smart_data_src");
        row.put("source_user", "root");
        row.put("source_password", "");
        row.put("source_sql", "SELECT * FROM person");
        row.put("destination_driver", DRIVER);
        row.put("destination_url", SERVER + "smart_data_dst");
        row.put("destination_user", "root");
        row.put("destination_password", "");
        row.put("destination_table", "people");
        row.put("col_relationship", MAPPING);
        // columnValues must hold name/value pairs, so an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnValues.length; i += 2) {
            row.put((String) columnValues[i], columnValues[i + 1]);
        }
        // With the 13 defaults this builds twelve "?," and a final "?"; the values bind in the
        // same order as the columns.
        sql("INSERT INTO smart_data_test.smart_data_task (" + String.join(",", row.keySet()) + ") VALUES ("
                + "?,".repeat(row.size() - 1) + "?)", row.values().toArray());
    }

    private void start() throws Exception {
        // The argument points the application's datasource at the test database, so run()
        // schedules the rows just inserted.
        context = SpringApplication.run(Application.class, "--spring.datasource.url=" + SERVER + "smart_data_test");
        // A listener added without a matcher receives events for all jobs; it is added after
        // startup, which works because the default cron fires only when triggered.
        context.getBean(Scheduler.class).getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return "finishedRuns";
            }

            @Override
            public void jobWasExecuted(JobExecutionContext jobContext, JobExecutionException jobException) {
                // An exception's text is queued instead of "ended", so the assertion in fire()
                // shows it.
                finishedRuns.add(jobException == null ? "ended" : jobException.toString());
            }
        });
    }

    /** 立即执行任务，并等待其结束；未在时限内结束或抛出异常即失败 */
    private void fire(String name) throws Exception {
        // Runs the job once right away, regardless of its cron; the key name is the tk_name used
        // in Application.
        context.getBean(Scheduler.class).triggerJob(JobKey.jobKey(name));
        // The job runs on a scheduler thread; poll returns null after 30 seconds, which fails the
        // assertion.
        assertEquals("ended", finishedRuns.poll(30, TimeUnit.SECONDS));
    }

    private String people() throws SQLException {
        // Produces "pid:pname:page" rows joined by ';' in pid order, or null for an empty table.
        return query("SELECT GROUP_CONCAT(CONCAT_WS(':',pid,pname,page) ORDER BY pid SEPARATOR ';') FROM smart_data_dst.people");
    }

    private String keys() throws SQLException {
        // Reads the first row only, so it suits tests with a single task.
        return query("SELECT tk_swapped_primary_keys FROM smart_data_test.smart_data_task");
    }

    private String errors(String name) throws SQLException {
        // IFNULL turns "no errors" into ""; messages are joined by '|' in e_id order for the task
        // with the given name.
        return query("SELECT IFNULL(GROUP_CONCAT(e_msg ORDER BY e_id SEPARATOR '|'),'') FROM smart_data_test.smart_data_task_err"
                + " JOIN smart_data_test.smart_data_task ON e_task_id=tk_id WHERE tk_name=?", name);
    }

    private void sql(String sql, Object... values) throws SQLException {
        // A fresh connection without a default database, so every statement must use qualified
        // table names.
        try (Connection connection = DriverManager.getConnection(SERVER, "root", "");
             PreparedStatement statement = prepare(connection, sql, values)) {
            statement.execute();
        }
    }

    private String query(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection(SERVER, "root", "");
             PreparedStatement statement = prepare(connection, sql, values);
             ResultSet resultSet = statement.executeQuery()) {
            // Returns the first column of the first row, or null when there are no rows.
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    private PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameter indexes start at 1.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
