/*
 * Creates one index over columns of its table. When verbose is set, execute first logs a line at
 * info level through log4j and prints a shorter message to standard error. It then runs the DDL
 * built by getCreateIndexTasks. That statement adds a uniqueness fragment only for unique indexes
 * and lists the index columns in iteration order. The index, table and column names are quoted by
 * the inherited formatName overloads.
 */
package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class CreateIndexTask extends AbstractDatabaseTask
{
    private static final Logger logger;
    
    private IndexMetaData index;
    /**
     * When true, execute reports the index before creating it; the flag has no effect on the
     * generated SQL.
     */
    private boolean verbose;

    private static String[] sqlFragments = {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };
    

    static {
        logger = Logger.getLogger(CreateIndexTask.class);
    }

    public CreateIndexTask(IndexMetaData index, boolean verbose)
    {
        this.index = index;
        this.verbose = verbose;
    }

    public void execute(StatementExecutor statementExecutor)
        throws SQLException
    {
        // The info log line carries the table name and the quoted index name. The standard-error
        // line names only the table, with fragment 6 placed in front of it when it is printed.
        if (verbose)
        {
            StringBuilder log = new StringBuilder();
            log.append(sqlFragments[9]);
            log.append(index.getTable().getName());
            log.append(sqlFragments[8]);
            log.append(formatName(statementExecutor, index));
            log.append(sqlFragments[5]);

            logger.info(log.toString());

            StringBuilder console = new StringBuilder();
            console.append(sqlFragments[9]);
            console.append(index.getTable().getName());
            console.append(sqlFragments[7]);
            System.err.println(sqlFragments[6]+ console.toString());
        }

        Iterator iterator = getCreateIndexTasks(statementExecutor).iterator();
        while (iterator.hasNext())
        {
            DatabaseTask task = (DatabaseTask) iterator.next();
            task.execute(statementExecutor);
        }

    }


    protected Collection getCreateIndexTasks(StatementExecutor statementExecutor)
        throws SQLException
    {
        Collection tasks = new LinkedList();
        StringBuffer createIndex = new StringBuffer(sqlFragments[2]);
        
        // Fragment 3 goes between fragments 2 and 1 only for a unique index; a non-unique index
        // goes straight from fragment 2 to fragment 1.
        if (index.isUnique())
        {
            createIndex.append(sqlFragments[3]);
        }

        createIndex.append(sqlFragments[1]);
        createIndex.append(formatName(statementExecutor, index));
        createIndex.append(sqlFragments[0]);
        createIndex.append(formatName(statementExecutor, index.getTable()));
        createIndex.append("");

        // The flag places fragment 4 before every column except the first. For example, columns A,
        // B and C give A, sep, B, sep, C. An index with no columns adds no column text.
        boolean firstColumn = true;
        Iterator iter = index.getColumns().iterator();

        while (iter.hasNext())
        {
            if (!firstColumn)
            {
                createIndex.append(sqlFragments[4]);
            }

            firstColumn = false;
            ColumnMetaData col = (ColumnMetaData) iter.next();
            createIndex.append(formatName(statementExecutor, col));
        }

        createIndex.append("");

        tasks.add(new DDLTask(createIndex.toString()));
        return tasks;
    }
    /**
     * Returns the string's characters; a one-character input is first XORed with a fixed value.
     */
    private static char[] stringToChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x24);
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
             chars[i] = (char)(chars[i] ^ new int[]{ '2', 17, '2', ':', '$' }[i % 5]);
         }
         return new String(chars).intern();
    }
}
