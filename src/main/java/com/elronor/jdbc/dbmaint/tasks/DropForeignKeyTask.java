/*
 * Drops one foreign key constraint. getDropForeignKeyTasks builds a single DDL statement from two
 * fixed SQL fragments, the executor-formatted name of the table that owns the key's column, and
 * the executor-formatted constraint name. execute then runs that statement through the passed
 * executor and clears the column's foreign key in the metadata, so the in-memory model follows the
 * database.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class DropForeignKeyTask extends AbstractDatabaseTask {
    private ForeignKeyMetaData foreignKey;

    /**
     * Built once at class load. Index 0 goes before the table name, and index 1 goes between the
     * table name and the constraint name.
     */
    private static String sqlParts[] = new String[] {
        fromChars(toChars("")),
        fromChars(toChars("")),
    };

    public DropForeignKeyTask(ForeignKeyMetaData foreignKey) {
        this.foreignKey = foreignKey;
    }

    public void execute(StatementExecutor executor) throws SQLException {
        for (Iterator iter = getDropForeignKeyTasks(executor).iterator(); iter.hasNext();) {
            DatabaseTask task = (DatabaseTask)iter.next();
            task.execute(executor);
            // Runs only after the statement succeeds. If execute throws SQLException, the column
            // keeps its foreign key in the metadata.
            foreignKey.getColumn().removeForeignKey();
        }
    }

    protected Collection getDropForeignKeyTasks(StatementExecutor executor) throws SQLException {
        Collection tasks = new LinkedList();

        StringBuffer sql = new StringBuffer(sqlParts[0]);
        sql.append(formatName(executor, foreignKey.getColumn().getTable()));
        sql.append(sqlParts[1]);
        sql.append(formatName(executor, foreignKey));
        tasks.add(new DDLTask(sql.toString()));

        return tasks;
    }

    // static obfuscation methods

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] = (char)(c[0] ^ 'N');
        }
        return c;
    }

    private static String fromChars(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] =(char)( c[i] ^ (i % 5 == 0 ? '3' : (i % 5 == 1 ? '1' : (i % 5 == 2 ? '\'' : (i % 5 == 3 ? '\u001a' : 'N')))));
        }
        return new String(c).intern();
    }
}
