package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DropTableTask extends AbstractDatabaseTask {
    private static final Logger logger = Logger.getLogger(fromChars(toChars("")));
    private TableMetaData table;

    private static String[] sqlParts = new String[] {
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
    };

    /**
     * Creates a new <code>DropTableTask</code> to drop the
     * <code>table</code>.
     *
     * @param table the table to drop
     */
    public DropTableTask(TableMetaData table) {
        this.table = table;
    }

    /**
     * Executes the <code>DropTableTask</code> by dropping
     * the table.
     */
    public void execute(StatementExecutor executor) throws SQLException {
        logger.debug(sqlParts[1] + table.getName());
        for (Iterator iter = getDropTableTasks(executor).iterator(); iter.hasNext();) {
            DatabaseTask task = (DatabaseTask)iter.next();
            task.execute(executor);
            table.getOwner().removeTable(table);
        }
        logger.debug(sqlParts[2] + table.getName());
    }

    /**
     * Gets a collection of {@link DatabaseTask} instances used to drop
     * a table. This collection should include any necessary tasks to remove
     * indices and foreign keys that depend on the table.
     * @see #getDropForeignKeyTasks()
     * @see #getDropRelatedIndicesTasks()
     *
     * @return a collection of <code>DatabaseTask</code>
     *         instances to drop a table.
     */
    protected Collection getDropTableTasks(StatementExecutor executor) throws SQLException {
        Collection tasks = new LinkedList();

        tasks.addAll(getDropRelatedIndicesTasks());
        tasks.addAll(getDropForeignKeyTasks());

        StringBuffer sql = new StringBuffer();
        sql.append(sqlParts[0]);
        sql.append(formatName(executor, table));
        tasks.add(new DDLTask(sql.toString()));

        return tasks;
    }

    /**
     * Generates a collection of tasks to drop any indices that
     * reference the table.
     *
     * @return the tasks to drop any referencing indices.
     */
    protected Collection getDropRelatedIndicesTasks() {
        Collection tasks = new LinkedList();

        for (Iterator iter = table.getIndices().iterator(); iter.hasNext(); ) {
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
     * Generates a collection of tasks to drop any foreign keys that
     * reference the table or any foreign keys that the table references.
     *
     * @return the tasks to drop any referencing foreign keys and foreign keys
     *         being referenced.
     */
    protected Collection getDropForeignKeyTasks() {
        Collection tasks = new LinkedList();

        for (Iterator iter = table.getForeignKeyReferences().iterator(); iter.hasNext(); ) {
            ForeignKeyMetaData relation = (ForeignKeyMetaData) iter.next();

            tasks.add(createDropForeignKeyTask(relation));
        }

        for (Iterator iter = table.getForeignKeys().iterator(); iter.hasNext(); ) {
            ForeignKeyMetaData relation = (ForeignKeyMetaData) iter.next();

            tasks.add(createDropForeignKeyTask(relation));
        }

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
            c[0] = (char)(c[0] ^ '{');
        }
        return c;
    }

    private static String fromChars(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] =(char)( c[i] ^ (i % 5 == 0 ? ')' : (i % 5 == 1 ? 'Z' : (i % 5 == 2 ? ']' : (i % 5 == 3 ? '\u0012' : '{')))));
        }
        return new String(c).intern();
    }
}
