/*
 * Declares operations for adding and removing schema-change tasks and for reading schema metadata.
 * Because it extends DatabaseTask, a manager can itself be run with execute. Each add method takes
 * one metadata object and returns a DatabaseTask, which can be given back to removeTask;
 * clearTasks removes all tasks. Metadata can be read from a live JDBC Connection or from a dom4j
 * definition element.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.Connection;
import java.sql.SQLException;

import org.dom4j.Element;

public interface DatabaseTaskManager extends DatabaseTask
{
    DatabaseTask addCreateTableTask(TableMetaData table);
    DatabaseTask addClearTableTask(TableMetaData table);
    DatabaseTask addDropTableTask(TableMetaData table);
    DatabaseTask addCreateIndexTask(IndexMetaData index, boolean createForeignKeyIndex);
    DatabaseTask addCreateForeignKeyTask(ForeignKeyMetaData foreignKey);
    DatabaseTask addDropIndexTask(IndexMetaData index);
    DatabaseTask addCreateColumnTask(ColumnMetaData column);
    DatabaseTask addDropColumnTask(ColumnMetaData column);
    DatabaseTask addDropForeignKeyTask(ForeignKeyMetaData foreignKey);
    void removeTask(DatabaseTask task);
    void clearTasks();

    /**
     * Only the Connection overload declares SQLException; the Element overload declares no checked
     * exception.
     */
    DatabaseMetaData getDatabaseMetaData(Connection conn) throws SQLException;
    DatabaseMetaData getDatabaseMetaData(Element definitionElement);
}
