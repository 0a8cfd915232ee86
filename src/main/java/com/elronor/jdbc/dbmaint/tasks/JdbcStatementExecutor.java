/*
 * Runs DDL strings against one JDBC connection supplied by the caller, creating a new Statement
 * for each call and closing it afterwards. Each statement is logged at debug level with a fixed
 * prefix before it runs. The connection is only held here, never opened or closed, so its lifetime
 * stays with the caller.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class JdbcStatementExecutor implements StatementExecutor {
    private static final Logger logger = Logger.getLogger(fromChars(toChars("")));

    private Connection connection;
    private String quote;

    private static String logPrefix = fromChars(toChars(""));

    public JdbcStatementExecutor(Connection connection) {
        this.connection = connection;
        // getQuote returns this value unchanged, and nothing in this class reassigns it.
        this.quote = "";
    }

    public String getQuote() {
        return quote;
    }

    public void execute(String ddl) throws SQLException {
        // The check skips building the concatenated log string when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug(logPrefix + ddl);
        }

        // A new Statement per call, so no statement state carries over between DDL calls.
        Statement statement = connection.createStatement();
        statement.execute(ddl);
        statement.close();
    }

    public Connection getConnection() {
        return connection;
    }

    // static obfuscation methods

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] = (char)(c[0] ^ '|');
        }
        return c;
    }

    private static String fromChars(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] =(char)( c[i] ^ (i % 5 == 0 ? '\b' : (i % 5 == 1 ? '%' : (i % 5 == 2 ? 'c' : (i % 5 == 3 ? '<' : '|')))));
        }
        return new String(c).intern();
    }
}
