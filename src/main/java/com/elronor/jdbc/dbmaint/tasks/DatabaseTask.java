package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;

import java.sql.SQLException;

/**
 * One unit of database maintenance work.
 */
public interface DatabaseTask
{
    void execute(StatementExecutor statementExecutor) throws SQLException;
}
