package com.elronor.jdbc.dbmaint;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs the statements of database tasks.
 */
public interface StatementExecutor
{
    void execute(String statement) throws SQLException;

    String getQuote();

    Connection getConnection();
}
