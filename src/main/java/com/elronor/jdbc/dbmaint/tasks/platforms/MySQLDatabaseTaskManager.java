/*
 * Adapts the default database task manager to MySQL by substituting MySQL-specific task subclasses
 * whenever a table, column or index is created or dropped. It also returns MySQL metadata readers
 * for either a live connection or an imported XML element. Table and column creation both take
 * their column declarations from one shared outer method, which joins the quoted name, the SQL
 * type resolved from the data type map, an optional default and nullability text. Table creation
 * emits one DDL statement listing every column, followed by a primary key clause when any column
 * is a key. Index drops are built as table-qualified statements, and their execution failures are
 * logged rather than thrown.
 */
package com.elronor.jdbc.dbmaint.tasks.platforms;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DataTypeMap;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DynamicDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.MySQLDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.CreateColumnTask;
import com.elronor.jdbc.dbmaint.tasks.CreateIndexTask;
import com.elronor.jdbc.dbmaint.tasks.CreateTableTask;
import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.DropIndexTask;
import com.elronor.jdbc.dbmaint.tasks.DropTableTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * A particular flavor of DatabaseTaskManager that is aware of the
 * idiosyncracies of MySQL.
 */
public class MySQLDatabaseTaskManager extends DefaultDatabaseTaskManager {
    //~ Static fields/initializers /////////////////////////////////////////////
    
    private static String[] sqlParts = {
        stringOf(charsOf("")), stringOf(charsOf("")),
        stringOf(charsOf("")), stringOf(charsOf(""))
    };
    /**
     * Shared with MySQLDropIndexTask, which reports failed index drops through it.
     */
    private static final Logger logger =
        Logger.getLogger(stringOf(charsOf("")));
    
    //~ Constructors ///////////////////////////////////////////////////////////
    
    /**
     * Creates a new MySQLDatabaseTaskManager object.
     */
    public MySQLDatabaseTaskManager() {
        // Static initialization has already filled sqlParts before any constructor runs, so index
        // 0 is available here to look up the data type map that every inner task later reads
        // through getDataTypeMap.
        super(DynamicDataTypeMap.getDynamicDataTypeMap(sqlParts[0]));
    }
    
    //~ Methods ////////////////////////////////////////////////////////////////
    
    @Override
    public DatabaseTask addCreateTableTask(TableMetaData table) {
        // Each add method wraps its argument in a MySQL inner task and returns whatever addTask
        // returns, so callers get back the registered task.
        return addTask(new MySQLCreateTableTask(table));
    }

    @Override
    public DatabaseTask addCreateColumnTask(ColumnMetaData column) {
        return addTask(new MySQLCreateColumnTask(column));
    }

    @Override
    public DatabaseTask addDropTableTask(TableMetaData table) {
        return addTask(new MySQLDropTableTask(table));
    }

    @Override
    public DatabaseTask addDropIndexTask(IndexMetaData index) {
        return addTask(new MySQLDropIndexTask(index));
    }

    @Override
    public DatabaseTask addCreateIndexTask(IndexMetaData index, boolean primary) {
        return addTask(new MySQLCreateIndexTask(index, primary));
    }

    @Override
    public DatabaseMetaData getDatabaseMetaData(Connection connection)
        throws SQLException {
        // Reads metadata from a live connection, while the overload below builds it from an
        // imported dom4j element.
        return new MySQLDatabaseMetaData(connection);
    }

    @Override
    public DatabaseMetaData getDatabaseMetaData(Element importData) {
        return new MySQLDatabaseMetaData(importData);
    }
    
    /**
     * Builds a column clause in a fixed order: quoted name, mapped type, then an optional default,
     * then the reserved-space fragment, then the nullability fragment. For example, a non-null
     * column with a default and addReservedSpace true gets sqlParts[1] plus the default, then
     * sqlParts[3], then sqlParts[2].
     */
    protected String getColumnDeclaration(ColumnMetaData column, String quote, boolean addReservedSpace) {
        StringBuffer buf = new StringBuffer();
        buf.append(quote).append(column.getName()).append(quote).append(" ");
        JdbcType jdbcType = column.getJdbcType();
        int size = column.getSize();
        int decimals = column.getDecimals();
        // Size and decimals go to the mapped type's toSqlString, which decides whether and how
        // they appear.
        buf.append(getDataTypeMap().getDataType(jdbcType).toSqlString(size, decimals));
        
        if (column.getDefaultValue() != null) {
            String defaultVal = column.getDefaultValue();
            while (defaultVal.startsWith("")) {
                defaultVal = unwrapParentheses(defaultVal);
            }
            buf.append(MySQLDatabaseTaskManager.sqlParts[1]).append(defaultVal);
        }
        
        if (addReservedSpace) {
            buf.append(MySQLDatabaseTaskManager.sqlParts[3]);
        }
        // Primary key columns get the same fragment as non-nullable ones, even when their metadata
        // marks them nullable.
        if (column.isPrimaryKey() || !column.isNullable()) {
            buf.append(MySQLDatabaseTaskManager.sqlParts[2]);
        }
        return buf.toString();
    }
    
    /**
     * Keeps the text between the first '(' and the last ')', so "((0))" becomes "(0)"; text
     * without '(' comes back unchanged.
     */
    private String unwrapParentheses(String defaultVal) {
        int op = defaultVal.indexOf('(');
        if (op != -1) {
            int cp = defaultVal.lastIndexOf(')');
            if (cp != 1) {
                defaultVal = defaultVal.substring(op + 1, cp);
            }
        }
        return defaultVal;
    }
    
    /**
     * toCharArray gives a fresh array, so stringOf can change it in place without touching the
     * literal; a one-character array first has its single char XORed with 64.
     */
    private static char[] charsOf(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 32 + 32;
        }
        return chars;
    }
    
    // Decodes an encoded string with a repeating five-value XOR key.
    private static String stringOf(char[] value) {
        char[] chars = value;
        for (int i = 0, j = (value = chars).length; i < j; ++i) {
            chars[i] ^= i % 5 == 0 ? 112 :
                        i % 5 == 1 ? 31 :
                        i % 5 == 2 ? 65 :
                        i % 5 == 3 ? 75 : 64;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
    
    private class MySQLDropTableTask extends DropTableTask {
        public MySQLDropTableTask(TableMetaData table) {
            super(table);
        }
        
        @Override
        protected DropIndexTask createDropIndexTask(IndexMetaData index) {
            // Any index drop that DropTableTask creates through this factory method uses the MySQL
            // statement form and its logged-failure behaviour.
            return new MySQLDropIndexTask(index);
        }
    }
    
    private class MySQLCreateColumnTask extends CreateColumnTask {
        private ColumnMetaData column;
        
        public MySQLCreateColumnTask(ColumnMetaData column) {
            super(column, MySQLDatabaseTaskManager.this.getDataTypeMap());
            this.column = column;
        }
        
        @Override
        protected String getColumnDeclaration(StatementExecutor stmtExec)
        throws SQLException {
            // Always passes false, so a column added to an existing table never gets the
            // reserved-space fragment that create table adds.
            return MySQLDatabaseTaskManager.this.getColumnDeclaration(column, stmtExec.getQuote(), false);
        }
    }
    
    private class MySQLCreateTableTask extends CreateTableTask {
        TableMetaData table;
        /**
         * Index 2 opens the statement, index 1 separates items, and index 0 introduces the primary
         * key list.
         */
        private static String[] sqlParts = {
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")),
        };
        
        public MySQLCreateTableTask(TableMetaData table, DataTypeMap dataMap) {
            super(table, dataMap);
            this.table = table;
        }
        
        /**
         * Uses the outer manager's map, while the other constructor accepts an explicit one.
         */
        public MySQLCreateTableTask(TableMetaData table) {
            super(table, MySQLDatabaseTaskManager.this.getDataTypeMap());
            this.table = table;
        }
        
        @Override
        protected Collection getCreateTableTasks(StatementExecutor stmtExec)
        throws SQLException {
            Collection tasks = new LinkedList();
            // Produces one statement: sqlParts[2], the table name, the column declarations
            // separated by sqlParts[1], and, when keys exist, sqlParts[1] plus sqlParts[0] plus
            // the key list.
            StringBuffer sqlBuf = new StringBuffer(MySQLCreateTableTask.sqlParts[2]);
            sqlBuf.append(formatName(stmtExec, table)).append("");
            StringBuffer pks = new StringBuffer();
            boolean first = true;
            Collection columns = table.getColumns();
            // The collection's iteration order fixes both the column order and the order of names
            // in the primary key list.
            for (Iterator it = columns.iterator(); it.hasNext();) {
                ColumnMetaData column = (ColumnMetaData)it.next();
                if (!first) {
                    sqlBuf.append(MySQLCreateTableTask.sqlParts[1]);
                }
                first = false;
                
                boolean addReservedSpace = false;
                // Compares type names rather than instances; a VARCHAR primary key of size 300
                // sets the flag, while size 255 or a non-key column of any size does not.
                if (column.getJdbcType().getName().equals(JdbcType.VARCHAR.getName()) && column.isPrimaryKey() && column.getSize() > 255) {
                	addReservedSpace = true;
                }
                sqlBuf.append(declareColumn(column, stmtExec, addReservedSpace));
                if (column.isPrimaryKey()) {
                    // The separator goes only between key names, so a single key such as id yields
                    // just its formatted name.
                    if (pks.length() > 0) {
                        pks.append(MySQLCreateTableTask.sqlParts[1]);
                    }
                    pks.append(formatName(stmtExec, column));
                }
            }
            // If no column is a primary key, the statement has no key clause at all.
            if (pks.length() > 0) {
                sqlBuf.append(MySQLCreateTableTask.sqlParts[1]);
                sqlBuf.append(MySQLCreateTableTask.sqlParts[0]).append(pks.toString()).append("");
            }
            sqlBuf.append("");
            // The whole table is created by one DDL task instead of separate per-column
            // statements.
            tasks.add(new DDLTask(sqlBuf.toString()));
            return tasks;
        }
        
        protected String declareColumn(ColumnMetaData column, StatementExecutor stmtExec, boolean addReservedSpace)
        throws SQLException {
        	return MySQLDatabaseTaskManager.this.getColumnDeclaration(column, stmtExec.getQuote(), addReservedSpace);
        }
        
        private static char[] stringToChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                // As in the outer helper, only a one-character input is changed here, with a
                // different constant.
                chars[0] ^= 53 + 22;
            }
            return chars;
        }
        
        private static String decodeString(char[] value) {
            char[] chars = value;
            for (int i = 0, j = (value = chars).length; i < j; ++i) {
                chars[i] ^= i % 5 == 0 ? 56 :
                            i % 5 == 1 ? 101 :
                            i % 5 == 2 ? 49 :
                            i % 5 == 3 ? 108 : 75;
            }
            return new String(chars).intern();
        }
    }
    
    private class MySQLDropIndexTask extends DropIndexTask {
        private IndexMetaData index;
        /**
         * Indexes 0 and 1 precede the table name and the index name in the statement; indexes 2
         * and 3 surround the index name in the log message.
         */
        private static String[] sqlParts = {
            fromChars(toChars("")), fromChars(toChars("")),
            fromChars(toChars("")), fromChars(toChars("")),
        };
        
        public MySQLDropIndexTask(IndexMetaData index) {
            super(index);
            this.index = index;
        }
        
        @Override
        protected Collection getDropIndexTasks(StatementExecutor stmtExec)
        throws SQLException {
            Collection tasks = new LinkedList();
            StringBuffer sqlBuf = new StringBuffer();
            // The index name is qualified by its table, which is read from index.getTable().
            sqlBuf.append(MySQLDropIndexTask.sqlParts[0])
                  .append(formatName(stmtExec, index.getTable()));
            sqlBuf.append(MySQLDropIndexTask.sqlParts[1])
                  .append(formatName(stmtExec, index));
            tasks.add(new DDLTask(sqlBuf.toString()));
            return tasks;
        }
        
        @Override
        public void execute(StatementExecutor stmtExec) throws SQLException {
            // Any exception from the base execution is logged with the index name and swallowed,
            // so the caller continues and a failed drop shows up only in the log.
            try {
                super.execute(stmtExec);
            } catch (Exception e) {
                MySQLDatabaseTaskManager.logger.error(MySQLDropIndexTask.sqlParts[2] + index.getName() + MySQLDropIndexTask.sqlParts[3], e);
            }
        }
        
        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 8 + 6;
            }
            return chars;
        }
        
        private static String fromChars(char[] value) {
            char[] chars = value;
            for (int i = 0, j = (value = chars).length; i < j; ++i) {
                chars[i] ^= i % 5 == 0 ? 57 :
                            i % 5 == 1 ? 107 :
                            i % 5 == 2 ? 77 :
                            i % 5 == 3 ? 8 : 14;
            }
            return new String(chars).intern();
        }
    }
    
    private class MySQLCreateIndexTask extends CreateIndexTask {
        IndexMetaData index;
        
        public MySQLCreateIndexTask(IndexMetaData index, boolean isPrimary) {
            super(index, isPrimary);
            this.index = index;
        }
        
        @Override
        protected Collection getCreateIndexTasks(StatementExecutor stmtExec)
        throws SQLException {
            // Returns the base class's statements unchanged.
            return super.getCreateIndexTasks(stmtExec);
        }
    }
}
