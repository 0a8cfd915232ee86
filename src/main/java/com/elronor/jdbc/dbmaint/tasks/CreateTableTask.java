/*
 * Creates a table with all its columns and its primary key in one statement. execute runs the
 * DDLTask list from getCreateTableTasks. That method quotes the table name and appends one
 * declaration per column from getColumnDeclaration, separated by fragment 6. It also collects the
 * quoted names of primary-key columns in a second buffer, which becomes a trailing key clause.
 * Column declarations map the JDBC type through the DataTypeMap; for nullable non-key columns, the
 * connection's DatabasePlatform decides whether a nullable clause is added.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DataTypeMap;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CreateTableTask extends AbstractDatabaseTask
{
    private TableMetaData table;
    private DataTypeMap dataTypeMap;

    private static String[] sqlFragments = {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };
    

    public CreateTableTask(TableMetaData table, DataTypeMap dataTypeMap)
    {
        this.table = table;
        this.dataTypeMap = dataTypeMap;
    }


    public void execute(StatementExecutor statementExecutor)
        throws SQLException
    {
        Iterator iterator = getCreateTableTasks(statementExecutor).iterator();
        while (iterator.hasNext())
        {
            DatabaseTask task = (DatabaseTask) iterator.next();
            task.execute(statementExecutor);
        }
    }


    protected Collection getCreateTableTasks(StatementExecutor statementExecutor)
        throws SQLException
    {
        Collection tasks = new LinkedList();
        StringBuffer createTable = new StringBuffer(sqlFragments[5]);
        createTable.append(formatName(statementExecutor, table));
        createTable.append("");

        boolean firstCol = true;
        // Collects quoted primary-key column names in column order; its length, not a flag,
        // decides whether a separator is needed.
        StringBuffer primaryKey = new StringBuffer();
        Iterator cols = table.getColumns().iterator();
        while (cols.hasNext())
        {
            if (!firstCol)
            {
                createTable.append(sqlFragments[6]);
            }

            firstCol = false;

            ColumnMetaData col = (ColumnMetaData) cols.next();
            createTable.append(getColumnDeclaration(col, statementExecutor));

            if (col.isPrimaryKey())
            {
                // For example, key columns ID and CODE give ID, fragment 6, CODE, while a single
                // key column gets no separator.
                if (primaryKey.length() > 0)
                {
                    primaryKey.append(sqlFragments[6]);
                }

                primaryKey.append(formatName(statementExecutor, col));
            }
        }

        // The key clause is written only when at least one column is a primary key. It is preceded
        // by fragment 6, so it follows the last column declaration like another entry. A table
        // with no key columns gets no clause.
        if (primaryKey.length() > 0)
        {
            createTable.append(sqlFragments[6]);
            createTable.append(sqlFragments[4]).append(primaryKey.toString()).append("");
        }

        createTable.append("");

        tasks.add(new DDLTask(createTable.toString()));
        return tasks;
    }


    /**
     * Works like CreateColumnTask's declaration builder, but the nullable branch here depends on
     * the platform, and the fragment indexes differ.
     */
    protected String getColumnDeclaration(ColumnMetaData column, StatementExecutor statementExecutor)
        throws SQLException
    {
        StringBuffer declaration = new StringBuffer();

        declaration.append(formatName(statementExecutor, column));
        declaration.append(" ");

        JdbcType type = column.getJdbcType();
        int size = column.getSize();
        int precision = column.getDecimals();

        declaration.append(dataTypeMap.getDataType(type).toSqlString(size, precision));

        if (column.getDefaultValue() != null)
        {
            declaration.append(sqlFragments[1]).append(column.getDefaultValue());
        }

        // Primary-key columns always take fragment 0, even if they are marked nullable; the same
        // columns are also listed in the key clause built by getCreateTableTasks.
        if (column.isPrimaryKey() || !column.isNullable())
        {
            declaration.append(sqlFragments[0]);
        }
        else 
        {
            // The nullable clause is left out when the platform name contains sqlFragments[3].
            DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(statementExecutor.getConnection());
            // The platform is looked up from the executor's connection for each nullable non-key
            // column; when the name matches, nothing at all is appended for nullability.
            if (platform.getName().indexOf(sqlFragments[3]) == -1)
            {
                declaration.append(sqlFragments[2]);
            }
        }

        return declaration.toString();
    }
    /**
     * Returns the string's characters; a one-character input is first XORed with a fixed value.
     */
    private static char[] stringToChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x4c);
         return chars;
    }

    /**
     * XORs each character in place with a five-entry table indexed by i % 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
         int len = chars.length;
         for (int i = 0; i < len; ++i)
         {
             chars[i] = (char)(chars[i] ^ new int[]{ ',', 'H', ':', 'M', 'L' }[i % 5]);
         }
         return new String(chars).intern();
    }
}
