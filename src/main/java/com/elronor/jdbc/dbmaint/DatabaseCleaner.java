/*
 * Every constructor reduces to the Element constructor, which parses the schema description once
 * into DefaultDatabaseMetaData. execute sends its per-table statements straight over the caller's
 * connection, each running as soon as it is issued. Only after all of them does it run the tasks
 * held by the platform's task manager. Nothing here commits, rolls back or closes the connection,
 * so transaction handling stays with the caller.
 */
package com.elronor.jdbc.dbmaint;

import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Runs a statement against each table of the schema described by the given
 * metadata, in reverse order, skipping one excluded table, and then executes
 * the pending tasks of the platform's task manager.
 */
public class DatabaseCleaner {

    /**
     * The logger name, like the strings below, is built by decode from toChars output once, at
     * class initialization.
     */
    private static final Logger log =
        Logger.getLogger(
            decode(toChars("")));

    //connection to the database
    private Connection connection;

    //This contains the metadata describing the schema
    private DatabaseMetaData metaData;

    /**
     * strings[0] is the name of the skipped table and strings[1] the prefix each statement text
     * starts with.
     */
    private static String[] strings =
        {
            decode(toChars("")),
            decode(toChars("")),
        };

    public DatabaseCleaner(File metaDataFile, Connection connection)
        throws SQLException {
        this(DocumentUtils.loadDocument(metaDataFile).getRootElement(),
             connection);
    }

    public DatabaseCleaner(String metaDataPath, Connection connection)
        throws SQLException {
        this(DocumentUtils.loadDocument(metaDataPath).getRootElement(),
             connection);
    }

    public DatabaseCleaner(InputStream metaDataStream, Connection connection)
        throws SQLException {
        this(DocumentUtils.loadDocument(metaDataStream).getRootElement(),
             connection);
    }

    public DatabaseCleaner(Element metaDataElement, Connection connection)
        throws SQLException {
        this.connection = connection;
        this.metaData = new DefaultDatabaseMetaData(metaDataElement);
    }

    public void execute() throws SQLException {
        DatabaseTaskManager taskManager =
            DatabasePlatform.getDatabasePlatform(connection).getTaskManager();

        // The copy is indexed from the end, so for described tables A, B, C the statements run for
        // C, then B, then A.
        List tables = new LinkedList(metaData.getTables());
        for (int i = tables.size() - 1; i >= 0; i--) {
            TableMetaData table = (TableMetaData)tables.get(i);
            //skip the excluded table
            if(table.getName().equalsIgnoreCase(strings[0]))
	      continue;
            else {
               //Build the statement for each table.
               String statementText = strings[1] + table.getName();
               // An SQLException from execute propagates at once, so the remaining tables and the
               // task manager are not reached.
               Statement stmt = connection.createStatement();
               stmt.execute(statementText);
               stmt.close();
	    }
        }

        //execute the pending tasks
        taskManager.execute(new JdbcStatementExecutor(connection));
    }



    /**
     * Only a one-character input is changed, by XOR with 'A'; inputs of any other length are
     * returned as they are.
     */
    private static char[] toChars(String str) {
      char[] ret = str.toCharArray() ;
      if (ret.length == 1)
          ret[0] ^= 'A';
      return ret;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5, in the order
     * 'z', 'J', 'j', '}', 'A'; for example, position 7 gives 7 % 5 = 2 and uses 'j'.
     */
    private static String decode(char[] arr) {
	int len = arr.length;
	int i = 0;
	while (i < len) {
	    switch (i % 5) {
		case 0 :
		    arr[i] ^= 'z';
		    break;
		case 1 :
		    arr[i] ^= 'J';
		    break;
		case 2 :
		    arr[i] ^= 'j';
		    break;
		case 3 :
		    arr[i] ^= '}';
		    break;
		default :
		    arr[i] ^= 'A';
		    break;
	    }
	    i++;
	}
	// intern returns the one shared String instance for these contents.
	return new String(arr).intern();
    }
}
