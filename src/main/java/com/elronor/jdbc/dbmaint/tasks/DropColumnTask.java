package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class DropColumnTask extends AbstractDatabaseTask {
    private ColumnMetaData column;

    private static String sqlParts[] = new String[] {
        fromChars(toChars("")),
        fromChars(toChars("")),
    };

    public DropColumnTask(ColumnMetaData column) {
        this.column = column;
    }

    public void execute(StatementExecutor executor) throws SQLException {
        for (Iterator iter = getDropColumnTasks(executor).iterator(); iter.hasNext(); ) {
            DatabaseTask task = (DatabaseTask) iter.next();
            task.execute(executor);
        }
    }

    /**
     * Creates a list of drop column tasks for a task manager. This is done
     * so subclasses can override any special syntax that for the database
     * type they require after the {@link #execute(StatementExecutor) execute()}
     * method calls this method to get tasks and then executes them.
     */
    protected Collection getDropColumnTasks(StatementExecutor executor) throws SQLException {
        Collection tasks = new LinkedList();

        tasks.addAll(getDropRelatedIndicesTasks());
        tasks.addAll(getDropForeignKeyTasks());

        StringBuffer sql = new StringBuffer(sqlParts[0]);
        sql.append(column.getTable().getName());
        sql.append(' ').append(getDropColumnClause()).append(' ');
        sql.append(formatName(executor, column));

        tasks.add(new DDLTask(sql.toString()));

        return tasks;
    }

    /**
     * Gets the SQL DROP column clause.
     *
     * @return the string SQL DROP COLUMN clause.
     */
    protected String getDropColumnClause() {
        return sqlParts[1];
    }

    /**
     * Generates a collection of tasks needed to drop any indices
     * in order to drop the column.
     *
     * @return the tasks to drop any indices.
     */
    protected Collection getDropRelatedIndicesTasks() {
        Collection tasks = new LinkedList();

        for (Iterator iter = column.getIndices().iterator(); iter.hasNext(); ) {
            IndexMetaData index = (IndexMetaData) iter.next();

            tasks.add(createDropIndexTask(index));
        }

        return tasks;
    }

    /**
     * Creates a new <code>DropIndexTask</code> instance based
     * on the index metadata passed.
     *
     * @param index the index meta data
     * @return a new <code>DropIndexTask</code>.
     */
    protected DropIndexTask createDropIndexTask(IndexMetaData index) {
        return new DropIndexTask(index);
    }

    /**
     * Generates a collection of tasks to drop any foreign keys in
     * order to drop the column.
     *
     * @return the tasks to drop any referencing foreign keys.
     */
    protected Collection getDropForeignKeyTasks() {
        Collection tasks = new LinkedList();

        for (Iterator iter = column.getForeignKeyReferences().iterator(); iter.hasNext(); ) {
            ForeignKeyMetaData relation = (ForeignKeyMetaData) iter.next();

            tasks.add(createDropForeignKeyTask(relation));
        }

        ForeignKeyMetaData relation = column.getForeignKey();
        if (relation != null)
            tasks.add(createDropForeignKeyTask(relation));

        return tasks;
    }

    /**
     * Creates a new <code>DropForeignKeyTask</code> instance based
     * on the foreign key meta data passed.
     *
     * @param relation the foreign key meta data
     * @return a new <code>DropForeignKeyTask</code>.
     */
    protected DropForeignKeyTask createDropForeignKeyTask(ForeignKeyMetaData relation) {
        return new DropForeignKeyTask(relation);
    }

    // static obfuscation methods

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] = (char)(c[0] ^ 109);
        }
        return c;
    }

    private static String fromChars(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] =(char)( c[i] ^ (i % 5 == 0 ? 0x16 : (i % 5 == 1 ? 0x52 : (i % 5 == 2 ? 0x1e : (i % 5 == 3 ? 0x75 : 0x6d)))));
        }
        return new String(c).intern();
    }
}
