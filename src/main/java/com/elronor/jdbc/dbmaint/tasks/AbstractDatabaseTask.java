/*
 * Builds quoted SQL identifiers for the DDL tasks in this package. Each overload takes the name
 * from table, column, index or foreign-key metadata, or takes a raw name string, and all of them
 * end in formatName(StatementExecutor, String), so quoting happens in one place. The quote string
 * is read from the executor on each call.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.SQLException;

public abstract class AbstractDatabaseTask implements DatabaseTask
{
    protected String formatName(StatementExecutor exec, TableMetaData table)
        throws SQLException
    {
        return formatName(exec, table.getName());
    }


    protected String formatName(StatementExecutor exec, ColumnMetaData column)
        throws SQLException
    {
        return formatName(exec, column.getName());
    }


    protected String formatName(StatementExecutor exec, IndexMetaData index)
        throws SQLException
    {
        return formatName(exec, index.getName());
    }


    protected String formatName(StatementExecutor exec, ForeignKeyMetaData fkey)
        throws SQLException
    {
        return formatName(exec, fkey.getName());
    }


    /**
     * The String overloads for each kind of name all delegate to the same formatting and differ
     * only in their name, which tells the caller what the string holds.
     */
    protected String formatTableName(StatementExecutor exec, String table)
        throws SQLException
    {
        return formatName(exec, table);
    }


    protected String formatColumnName(StatementExecutor exec, String column)
        throws SQLException
    {
        return formatName(exec, column);
    }


    protected String formatIndexName(StatementExecutor exec, String index)
        throws SQLException
    {
        return formatName(exec, index);
    }


    protected String formatForeignKeyName(StatementExecutor exec, String fkey)
        throws SQLException
    {
        return formatName(exec, fkey);
    }


    /**
     * Puts one copy of the executor's quote string on each side of the name, e.g. quote " and name
     * ORDERS give "ORDERS"; the name is inserted as-is between them.
     */
    protected String formatName(StatementExecutor exec, String column)
        throws SQLException
    {
        String quote = exec.getQuote();

        return quote + column + quote;
    }
}
