/*
 * Holds the settings for one JDBC data source and opens connections without throwing. The outcome
 * is returned as a map, so callers must check "code" before casting "msg" to Connection. The close
 * helpers ignore null arguments and swallow SQLException, so they can be called in any order
 * during cleanup.
 */
package com.template.common.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * @Description 数据源的连接与关闭
 */
public class DBUtil {

    private final String url;
    private final String user;
    private final String password;
    private final String driver;
    private final String charset;

    public DBUtil(String url, String user, String password, String driver, String charset) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.driver = driver;
        this.charset = charset;
    }

    /**
     * 获取连接：成功时code为"0"，msg为Connection；失败时code为"1"，msg为错误信息
     * */
    public Map<String, Object> getConnection() {
        // Filled by exactly one branch: on success it holds the Connection, on failure the error
        // text.
        Map<String, Object> map = new HashMap<>();
        try {
            // Loading the driver class registers drivers that are not auto-discovered; a missing
            // class ends in the catch block with code "1".
            Class.forName(driver);
            Properties properties = new Properties();
            // A null user or password is left out of the properties rather than sent as a value.
            if (user != null) {
                properties.setProperty("user", user);
            }
            if (password != null) {
                properties.setProperty("password", password);
            }
            // An empty or null charset is skipped, so the driver's default encoding applies.
            if (charset != null && !charset.equals("")) {
                properties.setProperty("characterEncoding", charset);
            }
            map.put("msg", DriverManager.getConnection(url, properties));
            map.put("code", "0");
        } catch (Exception e) {
            map.put("msg", e.toString());
            map.put("code", "1");
        }
        return map;
    }

    /**
     * Ignores null and close failures, so it can run in cleanup even when opening the connection
     * failed.
     */
    public void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
        }
    }

    public void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException ignored) {
            }
        }
    }

    public void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ignored) {
            }
        }
    }
}
