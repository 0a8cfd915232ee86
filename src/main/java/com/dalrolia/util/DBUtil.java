/*
 * Static JDBC helpers that let cleanup code close a connection, statement or result set, or roll
 * back, without its own try block. Each helper does nothing for null and logs an SQLException as a
 * warning instead of throwing it. quote builds an SQL string literal.
 */
package com.dalrolia.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * JDBC helpers: close and rollback that log a failure instead of throwing it.
 */
public class DBUtil {

    private static final Logger log = Logger.getLogger(DBUtil.class);

    public static void close(Connection connection) {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            log.warn(e.toString(), e);
        }
    }

    public static void close(Statement statement) {
        if (statement == null) return;
        try {
            statement.close();
        } catch (SQLException e) {
            log.warn(e.toString(), e);
        }
    }

    public static void close(ResultSet resultSet) {
        if (resultSet == null) return;
        try {
            resultSet.close();
        } catch (SQLException e) {
            log.warn(e.toString(), e);
        }
    }

    /** The value as an SQL string literal. */
    public static String quote(String value) {
        // Doubles each single quote, so it's becomes 'it''s'; a null value throws
        // NullPointerException.
        return "'" + value.replace("'", "''") + "'";
    }

    public static void rollback(Connection connection) {
        if (connection == null) return;
        try {
            connection.rollback();
        } catch (SQLException e) {
            log.warn(e.toString(), e);
        }
    }
}
