package com.elronor.persistence.util.exporter;

import com.elronor.jdbc.dbmaint.DocumentUtils;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.io.IoUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A service class used for importing data in a flat file into a database.
 *
 */

public class DatabaseImporter {

    private static final Logger logger = Logger.getLogger(toString(toChars("")));;

    private static final String emptyStringValue = toString(toChars(""));

    private boolean isOracle;

    private static String[] messages = {
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
        toString(toChars("")),
    };

    /**
     * Creates a new importer.
     *
     */

    public DatabaseImporter() {
        super();
    }

    /**
     * Imports all the data in the flat files contained in  given folder.
     *
     * @param connection a {@link java.sql.Connection}
     *                  object to use for stuffing in the data.
     *
     * @param inFld the folder where the input files are located.
     *
     * @param skipSystemTables true if system tables be ignored.
     *
     * @exception com.elronor.persistence.util.exporter.DataMoverException
     *            wraps up all kinds of exceptions like {@link java.io.FileNotFoundException}
     *            and {@link java.sql.SQLException}.
     *
     */

    public void importDatabase(Connection connection, String inFld, boolean skipSystemTables) throws DataMoverException {
        importDatabase(connection, inFld, null, skipSystemTables);
    }

    /**
     * Imports all the data in the flat files contained in  given folder.
     *
     * @param connection a {@link java.sql.Connection}
     *                  object to use for stuffing in the data.
     *
     * @param inFld the folder where the input files are located.
     *
     * @param log a user defined {@link java.io.OutputStream} where import
     *        activity will be logged.
     *
     * @param skipSystemTables true if system tables be ignored.
     *
     * @exception com.elronor.persistence.util.exporter.DataMoverException
     *            wraps up all kinds of exceptions like {@link java.io.FileNotFoundException}
     *            and {@link java.sql.SQLException}.
     *
     */

    public void importDatabase(Connection connection, String inFld, OutputStream log, boolean skipSystemTables) throws DataMoverException {
        logger.info(messages[10]);
        DataMoverUtil.writeToOutLog(messages[2], log, true);
        InputStream dbmFile = null;
        String fileName = DataMoverUtil.getFileName(inFld, messages[1]);
        try {
            isOracle = DatabasePlatform.isOracle(connection);
            DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(connection);
            DatabaseTaskManager taskManager = platform.getTaskManager();
            DatabaseMetaData dbMetaData = taskManager.getDatabaseMetaData(DocumentUtils.loadDocument(new File(fileName))
                    .getRootElement());
            Collection tables = dbMetaData.getTables();

            Iterator iter = tables.iterator();
            while (iter.hasNext()) {
                TableMetaData table = (TableMetaData) iter.next();
                taskManager.addCreateTableTask(table);

                for (Iterator subiter = table.getIndices().iterator(); subiter.hasNext(); ) {
                    taskManager.addCreateIndexTask((IndexMetaData) subiter.next(), false);
                }
            }
            logger.info(messages[4]);
            DataMoverUtil.writeToOutLog(messages[8], log, false);
            taskManager.execute(new JdbcStatementExecutor(connection));

            connection.commit();
            logger.info(messages[3]);
            DataMoverUtil.writeToOutLog(messages[0], log, true);
            tables = dbMetaData.getTables();
            for (iter = tables.iterator(); iter.hasNext(); ) {
                TableMetaData table = (TableMetaData) iter.next();
                importTable(table, connection, inFld, log, skipSystemTables);
            }
        } catch (Exception fnf) {
            GIDBUtil.rollback(connection);
            DataMoverUtil.writeToOutLog(messages[7] + fnf.getMessage(), log, true);
            throw new DataMoverException(messages[5], fnf);
        } finally {
            IoUtil.close(dbmFile);
        }
        DataMoverUtil.writeToOutLog(messages[9], log, true);
        logger.info(messages[6]);
    }

    /**
     * Imports all the table data passed as the first parameter.
     */

    private void importTable(TableMetaData tableMetaData, Connection connection, String inFld, OutputStream log, boolean skipSystemTables) throws Exception {
        if (skipSystemTables && (tableMetaData.getName().equalsIgnoreCase(messages[23]) || tableMetaData.getName().equalsIgnoreCase(messages[21]))) {
            logger.info(messages[17] + tableMetaData.getName());
            return;
        }
        logger.info(messages[11] + tableMetaData.getName());
        DataMoverUtil.writeToOutLog(messages[11] + tableMetaData.getName() + messages[16], log, false);
        String fileName = DataMoverUtil.getFileName(inFld, tableMetaData.getName() + messages[19]);
        FileInputStream inFile = new FileInputStream(fileName);
        ObjectInputStream ois = new ObjectInputStream(inFile);
        PreparedStatement pstmt = null;
        try {
            int counter = 0;
            while (true) {
                ArrayList oneRecord = (ArrayList) ois.readObject();
                String sql = messages[12] + tableMetaData.getName() + messages[13];
                String tmpSql = "";

                for (int i = 0; i < oneRecord.size(); i++) {
                    if (oneRecord.get(i) == null) {
                        sql = sql + (i == 0 ? messages[20] : messages[22]);
                    } else {
                        sql = sql + (i == 0 ? messages[18] : messages[15]);
                    }
                }
                sql += tmpSql;
                pstmt = connection.prepareStatement(sql);
                int count = 1;
                for (int i = 0; i < oneRecord.size(); i++) {
                    if (oneRecord.get(i) != null) {
                        // on Oracle an empty string is bound as a substitute value
                        if (oneRecord.get(i).getClass().getName().equals(String.class.getName())) {
                            if (((String) oneRecord.get(i)).equals("") && isOracle) {
                                pstmt.setObject(count, emptyStringValue);
                            } else {
                                pstmt.setObject(count, oneRecord.get(i));
                            }
                        } else {
                            pstmt.setObject(count, oneRecord.get(i));
                        }
                        count++;
                    }
                }
                pstmt.execute();
                GIDBUtil.close(pstmt);
                if (++counter == 100) {
                    connection.commit();
                    counter = 0;
                }
            }
        } catch (EOFException excp) {
            GIDBUtil.close(pstmt);
            connection.commit();
            ois.close();
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException ignore2) {
                }
            }
        }
        logger.info(messages[14] + tableMetaData.getName());
        DataMoverUtil.writeToOutLog(messages[0], log, true);
    }

    private static char[] toChars(String str) { char[] val = str.toCharArray(); if (val.length == 1) { val[0] = (char) (val[0] ^ ':'); } return val; }
    private static String toString(char[] val) { int len = val.length; for (int i=0; i<len; i++) { val[i] = (char) ((int)val[i] ^ (i%5 == 0 ? '\u0005' : i%5 == 1 ? '_' : i%5 == 2 ? '\u001f' : i%5 == 3 ? '+' : ':')); } return new String(val).intern(); }
}
