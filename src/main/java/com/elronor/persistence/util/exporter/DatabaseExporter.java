package com.elronor.persistence.util.exporter;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultObjectNameGenerator;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.io.IoUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * A service class used for exporting data in a {@link java.sql.Connection}
 * into a set of flat files.
 *
 */

public class DatabaseExporter {

    private static final Logger logger = Logger.getLogger(toString(toChars("")));;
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
     * Creates a new exporter.
     */

    public DatabaseExporter() {
        super();
    }

    /**
     * Extracts meta data and data from the passed {@link java.sql.Connection}
     *        object and stores them in the directory passed as the second
     *        parameter. This routine can throw a
     *        {@link com.elronor.persistence.util.exporter.DataMoverException}
     *        in case of problem.
     *
     * @param connection a {@link java.sql.Connection} object to use for
     *        getting the data out.
     * @param outFld the folder where the output files will be created.
     * @exception com.elronor.persistence.util.exporter.DataMoverException
     *            Thrown if the export fails.
     */

    public void exportDatabase(Connection connection, String outFld) throws DataMoverException {
        exportDatabase(connection, outFld, null);
    }

    /**
     * Extracts meta data and data from the passed {@link java.sql.Connection}
     *        object and stores them in the directory passed as the second
     *        parameter. This routine can throw a
     *        {@link com.elronor.persistence.util.exporter.DataMoverException}
     *        in case of problem.
     *
     * @param connection a {@link java.sql.Connection} object to use for
     *        getting the data out.
     * @param outFld the folder where the output files will be created.
     * @param outLog an {@link java.io.OutputStream} object that this method
     *        writes progress status to.
     * @exception com.elronor.persistence.util.exporter.DataMoverException
     *            Thrown if the export fails.
     */

    public void exportDatabase(Connection connection, String outFld, OutputStream outLog) throws DataMoverException {
        logger.info(messages[13]);
        DataMoverUtil.writeToOutLog(messages[17], outLog, true);
        String fileName = DataMoverUtil.getFileName(outFld, messages[20]);
        FileOutputStream dbOutFile = null;
        try {
            logger.info(messages[18]);
            DataMoverUtil.writeToOutLog(messages[23], outLog, false);
            dbOutFile = new FileOutputStream(fileName);
            DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(connection);
            DatabaseTaskManager taskManager = platform.getTaskManager();

            DatabaseMetaData dbMetaData = taskManager.getDatabaseMetaData(connection);
            Calendar curTime = Calendar.getInstance(TimeZone.getTimeZone(messages[21]));
            dbMetaData.setTimestamp(curTime.getTimeInMillis());
            dbMetaData.formatObjectNames(new DefaultObjectNameGenerator());
            dbMetaData.write(dbOutFile);
            logger.info(messages[14]);
            DataMoverUtil.writeToOutLog(messages[3], outLog, true);
            Collection tables = dbMetaData.getTables();
            for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
                TableMetaData table = (TableMetaData) iter.next();
                exportTable(table, connection, outFld, outLog);
            }
        } catch (FileNotFoundException excp) {
            throw new DataMoverException(messages[19], excp);
        } catch (IOException excp) {
            throw new DataMoverException(messages[16], excp);
        } catch (SQLException excp) {
            throw new DataMoverException(messages[22], excp);
        } finally {
            IoUtil.close(dbOutFile);
        }
        DataMoverUtil.writeToOutLog(messages[15], outLog, true);
        logger.info(messages[12]);
    }

    /**
     * Exports all the table data passed as the first parameter.
     *
     */

    private void exportTable(TableMetaData tableMetaData, Connection connection, String outFld, OutputStream outLog) throws DataMoverException {
        logger.info(messages[11] + tableMetaData.getName());
        DataMoverUtil.writeToOutLog(messages[2] + tableMetaData.getName() + messages[5], outLog, false);
        String fileName = DataMoverUtil.getFileName(outFld, tableMetaData.getName() + messages[0]);
        FileOutputStream outFile = null;
        ObjectOutputStream oos;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            outFile = new FileOutputStream(fileName);
            oos = new ObjectOutputStream(outFile);
            pstmt = connection.prepareStatement(messages[6] + tableMetaData.getName());
            rs = pstmt.executeQuery();
            Collection columns = tableMetaData.getColumns();
            while (rs.next()) {
                List oneRecord = new ArrayList();
                for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
                    ColumnMetaData colMetaData = (ColumnMetaData) iter.next();
                    Object curObject = rs.getObject(colMetaData.getName());
                    if (curObject != null) {
                        if (curObject.getClass().getName().toLowerCase().indexOf(messages[1]) > 1) {
                            curObject = clobToString(curObject);
                        } else if (curObject.getClass().getName().toLowerCase().indexOf(messages[8]) > 1) {
                            curObject = blobToBytes(curObject);
                        }
                    }
                    oneRecord.add(curObject);
                }
                oos.writeObject(oneRecord);

                // since oneRecord is getting updated in the loop, we will
                // need to reset oos of cached objects so that it will write
                // the record every time
                oos.reset();
            }
            oos.close();
        } catch (SQLException excp) {
            throw new DataMoverException(messages[7] + tableMetaData.getName(), excp);
        } catch (FileNotFoundException excp) {
            throw new DataMoverException(messages[9] + tableMetaData.getName(), excp);
        } catch (IOException excp) {
            throw new DataMoverException(messages[10] + tableMetaData.getName(), excp);
        } finally {
            IoUtil.close(outFile);
            GIDBUtil.close(rs);
            GIDBUtil.close(pstmt);
        }
        DataMoverUtil.writeToOutLog(messages[3], outLog, true);
        logger.info(messages[4] + tableMetaData.getName());
    }

    private byte[] blobToBytes(Object curObject) throws SQLException {
        Blob myBlob = (Blob) curObject;
        long blobLength = myBlob.length();
        return myBlob.getBytes(1, (int) blobLength);
    }

    private Object clobToString(Object curObject) throws SQLException {
        return ((Clob) curObject).getSubString(1, new Long(((Clob) curObject).length()).intValue());
    }

    private static char[] toChars(String str) { char[] val = str.toCharArray(); if (val.length == 1) { val[0] = (char) (val[0] ^ '\u0015'); } return val; }
    private static String toString(char[] val) { int len = val.length; for (int i=0; i<len; i++) { val[i] = (char) ((int)val[i] ^ (i%5 == 0 ? '4' : i%5 == 1 ? 'd' : i%5 == 2 ? 't' : i%5 == 3 ? 'n' : '\u0015')); } return new String(val).intern(); }
}
