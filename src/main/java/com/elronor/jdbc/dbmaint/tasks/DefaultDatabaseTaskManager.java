package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DataTypeMap;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DefaultDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;

public class DefaultDatabaseTaskManager implements DatabaseTaskManager {
    private List tasks;
    private DataTypeMap dataTypeMap;

    public DefaultDatabaseTaskManager() {
        this(new DefaultDataTypeMap());
    }

    public DefaultDatabaseTaskManager(DataTypeMap dataTypeMap) {
        tasks = new LinkedList();
        this.dataTypeMap = dataTypeMap;
    }

    public DataTypeMap getDataTypeMap() {
        return dataTypeMap;
    }

    public DatabaseTask addCreateTableTask(TableMetaData table) {
        return addTask(new CreateTableTask(table, dataTypeMap));
    }

    public DatabaseTask addClearTableTask(TableMetaData table) {
        return addTask(new ClearTableTask(table));
    }

    public DatabaseTask addDropTableTask(TableMetaData table) {
        return addTask(new DropTableTask(table));
    }

    public DatabaseTask addCreateIndexTask(IndexMetaData index, boolean addUnique) {
        return addTask(new CreateIndexTask(index, addUnique));
    }

    public DatabaseTask addCreateForeignKeyTask(ForeignKeyMetaData relation) {
        return addTask(new CreateForeignKeyTask(relation));
    }

    public DatabaseTask addDropIndexTask(IndexMetaData index) {
        return addTask(new DropIndexTask(index));
    }

    public DatabaseTask addCreateColumnTask(ColumnMetaData column) {
        return addTask(new CreateColumnTask(column, dataTypeMap));
    }

    public DatabaseTask addDropColumnTask(ColumnMetaData column) {
        return addTask(new DropColumnTask(column));
    }

    public DatabaseTask addDropForeignKeyTask(ForeignKeyMetaData relation) {
        return addTask(new DropForeignKeyTask(relation));
    }

    /**
     * Removes a task from this task manager.
     *
     * @param task the task to remove.
     */
    public void removeTask(DatabaseTask task) {
        tasks.remove(task);
    }

    /**
     * Clears all tasks from this task manager.
     */
    public void clearTasks() {
        tasks.clear();
    }

    /**
     * Executes the tasks using the passed statement executor.
     */
    public void execute(StatementExecutor executor) throws SQLException {
        for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
            DatabaseTask task = (DatabaseTask) iter.next();
            task.execute(executor);
        }
    }

    /**
     * Gets a new DatabaseMetaData instance static to the defaults of the task manager.
     *
     * @return database information
     */
    public DatabaseMetaData getDatabaseMetaData(Connection connection) throws SQLException {
        return new DefaultDatabaseMetaData(connection);
    }

    /**
     * Gets a new DatabaseMetaData instance static to the defaults of the task manager.
     *
     * @return database information
     */
    public DatabaseMetaData getDatabaseMetaData(Element rootElement) {
        return new DefaultDatabaseMetaData(rootElement);
    }

    /**
     * Adds the task into the list of tasks.
     */
    protected DatabaseTask addTask(DatabaseTask task) {
        tasks.add(task);
        return task;
    }
}
