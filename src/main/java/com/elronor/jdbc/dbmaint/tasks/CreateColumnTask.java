/*
 * Adds one column to an existing table. execute gets a list of DDLTask objects from
 * getAddColumnTasks and runs each against the executor in order. getAddColumnTasks joins fixed SQL
 * fragments with the table name and the declaration that getColumnDeclaration builds from the
 * column's name, mapped data type, default and nullability. The DataTypeMap given at construction
 * turns the column's JDBC type, size and decimals into SQL type text.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DataTypeMap;
import com.elronor.jdbc.dbmaint.meta.JdbcType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CreateColumnTask extends AbstractDatabaseTask
{
    private ColumnMetaData column;
    private DataTypeMap dataTypeMap;

    /**
     * Fixed SQL text pieces, built once when the class loads; the builder methods pick them by
     * index, so reordering this array changes the generated statement.
     */
    private static String[] sqlFragments = {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };
    

    public CreateColumnTask(ColumnMetaData column, DataTypeMap dataTypeMap)
    {
        this.column = column;
        this.dataTypeMap = dataTypeMap;
    }


    public void execute(StatementExecutor statementExecutor)
        throws SQLException
    {
        Iterator iterator = getAddColumnTasks(statementExecutor).iterator();
        while (iterator.hasNext())
        {
            DatabaseTask task = (DatabaseTask) iterator.next();
            task.execute(statementExecutor);
        }
    }


    /**
     * Returns a collection so execute can run every task it holds in order; here it always holds
     * exactly one DDLTask. The table name is appended exactly as the metadata returns it.
     */
    protected Collection getAddColumnTasks(StatementExecutor statementExecutor)
        throws SQLException
    {
        Collection tasks = new LinkedList();
        StringBuffer addColumn = new StringBuffer(sqlFragments[0]);
        addColumn.append(column.getTable().getName());
        addColumn.append(sqlFragments[1]);
        addColumn.append(getColumnDeclaration(statementExecutor));

        tasks.add(new DDLTask(addColumn.toString()));
        return tasks;
    }


    protected String getColumnDeclaration(StatementExecutor statementExecutor)
        throws SQLException
    {
        StringBuffer declaration = new StringBuffer();

        declaration.append(formatName(statementExecutor, column));
        declaration.append(" ");

        JdbcType type = column.getJdbcType();
        int size = column.getSize();
        int precision = column.getDecimals();

        // The mapped data type receives both size and decimals and produces the SQL type text.
        declaration.append(dataTypeMap.getDataType(type).toSqlString(size, precision));

        // The default value is appended verbatim after fragment 2, so it must already be valid SQL
        // literal text.
        if (column.getDefaultValue() != null)
        {
            declaration.append(sqlFragments[2]).append(column.getDefaultValue());
        }

        // A primary-key column always gets fragment 4, even if it is also marked nullable, because
        // the key test comes first; only a nullable non-key column gets fragment 3.
        if (column.isPrimaryKey() || !column.isNullable())
        {
            declaration.append(sqlFragments[4]);
        }
        else 
        {
            declaration.append(sqlFragments[3]);
        }

        return declaration.toString();
    }
    /**
     * Returns the string's characters; a one-character input also has its character XORed with a
     * fixed value before decodeString sees it.
     */
    private static char[] stringToChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x4b);
         return chars;
    }

    /**
     * XORs each character with a five-entry table chosen by position (index i uses entry i % 5),
     * changing the passed array in place, and returns the interned string.
     */
    private static String decodeString(char[] chars) {
         int len = chars.length;
         for (int i = 0; i < len; ++i)
         {
             chars[i] = (char)(chars[i] ^ new int[]{ 'h', 'o', 'K', 30, 'K' }[i % 5]);
         }
         return new String(chars).intern();
    }
}
