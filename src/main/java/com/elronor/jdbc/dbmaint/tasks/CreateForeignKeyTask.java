/*
 * Adds a foreign-key constraint to the table that owns the key's column. execute runs the DDLTask
 * list from getAddForeignKeyTasks against the executor in order. The single statement names the
 * owning table, the constraint, the local column, the referenced table and the referenced column.
 * Each of these names passes through the quoting helpers inherited from AbstractDatabaseTask, with
 * fixed SQL pieces between them.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CreateForeignKeyTask extends AbstractDatabaseTask
{
    private ForeignKeyMetaData foreignKey;

    private static String[] sqlFragments = {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };
    

    public CreateForeignKeyTask(ForeignKeyMetaData foreignKey)
    {
        this.foreignKey = foreignKey;
    }


    public void execute(StatementExecutor statementExecutor)
        throws SQLException
    {
        Iterator iterator = getAddForeignKeyTasks(statementExecutor).iterator();
        while (iterator.hasNext())
        {
            DatabaseTask task = (DatabaseTask) iterator.next();
            task.execute(statementExecutor);
        }
    }


    /**
     * Fragments are used in the order 0, 3, 1, 2, so an array index does not match its position in
     * the statement; keep the appends in this order when editing. Only one column pair is written:
     * the key's own column and getReferenceColumn.
     */
    protected Collection getAddForeignKeyTasks(StatementExecutor statementExecutor)
        throws SQLException
    {
        Collection tasks = new LinkedList();
        StringBuffer addForeignKey = new StringBuffer(sqlFragments[0]);
        // The constraint is placed on the table of the key's own column, not on the referenced
        // table.
        String tableName = foreignKey.getColumn().getTable().getName();

        addForeignKey.append(formatTableName(statementExecutor, tableName));
        addForeignKey.append(sqlFragments[3]);
        addForeignKey.append(formatForeignKeyName(statementExecutor, foreignKey.getName()));
        addForeignKey.append(sqlFragments[1]);
        addForeignKey.append("");
        addForeignKey.append(formatColumnName(statementExecutor, foreignKey.getColumn().getName()));
        addForeignKey.append("");
        addForeignKey.append(sqlFragments[2]);
        addForeignKey.append(formatTableName(statementExecutor, foreignKey.getReferenceTable()));
        addForeignKey.append("");
        addForeignKey.append(formatColumnName(statementExecutor, foreignKey.getReferenceColumn()));
        addForeignKey.append("");

        tasks.add(new DDLTask(addForeignKey.toString()));
        return tasks;
    }
    /**
     * Returns the string's characters; a one-character input is first XORed with a fixed value.
     */
    private static char[] stringToChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x23);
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
             chars[i] = (char)(chars[i] ^ new int[]{ 'J', ';', 3, 'I', '#' }[i % 5]);
         }
         return new String(chars).intern();
    }
}
