/*
 * Drops one index with a single DDL statement made of a fixed SQL fragment, the formatted table
 * name, an inline literal and the formatted index name. Unlike the foreign key task, execute
 * changes no metadata after the statement runs.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class DropIndexTask extends AbstractDatabaseTask {
    private IndexMetaData index;

    private static String sqlFragment = fromChars(toChars(""));

    public DropIndexTask(IndexMetaData index) {
        this.index = index;
    }

    public void execute(StatementExecutor executor) throws SQLException {
        for (Iterator iter = getDropIndexTasks(executor).iterator(); iter.hasNext();) {
            DatabaseTask task = (DatabaseTask)iter.next();
            task.execute(executor);
        }
    }

    /**
     * Returns a collection so subclasses can add or replace statements. The list built here always
     * holds exactly one task.
     */
    protected Collection getDropIndexTasks(StatementExecutor executor) throws SQLException {
        Collection tasks = new LinkedList();

        StringBuffer sql = new StringBuffer();
        sql.append(sqlFragment);
        sql.append(formatName(executor, index.getTable()));
        sql.append("");
        sql.append(formatName(executor, index));
        tasks.add(new DDLTask(sql.toString()));

        return tasks;
    }

    // static obfuscation methods

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] = (char)(c[0] ^ '7');
        }
        return c;
    }

    private static String fromChars(char[] c) {
        // Each character is XORed with one of five key values picked by its position modulo 5. The
        // result is interned, so equal static fields share one pooled string.
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] =(char)( c[i] ^ (i % 5 == 0 ? '\u0013' : (i % 5 == 1 ? 'J' : (i % 5 == 2 ? '?' : (i % 5 == 3 ? 'Z' : '7')))));
        }
        return new String(c).intern();
    }
}
