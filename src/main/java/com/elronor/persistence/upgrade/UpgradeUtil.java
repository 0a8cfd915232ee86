package com.elronor.persistence.upgrade;

import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * UpgradeUtil is a utility class that provides convenience methods to be used
 * in upgrade scripts.
 */
public class UpgradeUtil {

    // --- static members
    private static String[] encodedStrings = new String[]{
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars(""))
    };

    private static final Logger LOG = Logger.getLogger(xorToString(xorToChars("")));

    /**
     * Drops the specified table.
     *
     * @param table String
     */
    public static void dropTable(String table) {

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            LOG.debug(encodedStrings[22] + table);
            DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
            conn = manager.getConnection();
            stmt = conn.prepareStatement(encodedStrings[24] + table);
            stmt.execute();
            conn.commit();
            LOG.debug(encodedStrings[23] + table + encodedStrings[26]);
        } catch (Exception ex) {
            LOG.warn(encodedStrings[25] + table + encodedStrings[12] + ex.getMessage());
            // rollback
            GIDBUtil.rollback(conn);

        } finally {
            GIDBUtil.close(stmt);
            GIDBUtil.close(conn);
        } // end try

    } // end dropTable( String )

    /**
     * Drops the specified table.
     *
     * @param conn  Connection
     * @param table String
     */
    public static void dropTable(Connection conn, String table) {

        PreparedStatement stmt = null;

        try {
            LOG.debug(encodedStrings[22] + table);
            stmt = conn.prepareStatement(encodedStrings[24] + table);
            stmt.execute();
            LOG.debug(encodedStrings[23] + table + encodedStrings[26]);
        } catch (Exception ex) {
            LOG.warn(encodedStrings[25] + table + encodedStrings[12] + ex.getMessage());
        } finally {
            GIDBUtil.close(stmt);
        } // end try

    } // end dropTable( Connection, String )

    /**
     * Drops the specified column from a table.
     *
     * @param table  String
     * @param column String
     * @throws Exception if an error occurs during the drop.
     */
    public static void dropColumn(String table, String column)
            throws Exception {
        if (table == null) {
            throw new IllegalArgumentException(encodedStrings[3]);
        } // end if
        if (column == null) {
            throw new IllegalArgumentException(encodedStrings[0]);
        } // end if

        // other vars
        Connection conn = null;

        // try to drop the column
        try {
            // get our database connection.
            DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
            conn = manager.getConnection();
            dropColumn(conn, table, column);
            conn.commit();
        } catch (Exception ex) {
            // rollback
            GIDBUtil.rollback(conn);
            LOG.error(encodedStrings[2]
                    + column + encodedStrings[1] + table, ex);
            throw ex;
        } finally {
            GIDBUtil.close(conn);
        } // end try

    } // end dropColumn( String, String )

    /**
     * Drops the specified column from a table.
     *
     * @param conn   Connection
     * @param table  String
     * @param column String
     */
    public static void dropColumn(Connection conn, String table,
                                  String column) throws Exception {
        if (table == null) {
            throw new IllegalArgumentException(encodedStrings[3]);
        } // end if
        if (column == null) {
            throw new IllegalArgumentException(encodedStrings[0]);
        } // end if

        // try to drop the column
        try {
            // get the database platform and task manager for this connection
            DatabasePlatform db = DatabasePlatform.getDatabasePlatform(conn);
            DatabaseTaskManager tasks = db.getTaskManager();

            // go get the database meta data
            DatabaseMetaData dbm = tasks.getDatabaseMetaData(conn);

            // make sure the table exists, if not then there's nothing to drop
            // so exit out of the method
            DefaultTableMetaData tableMeta =
                    (DefaultTableMetaData) dbm.getTable(table);
            if (tableMeta == null) {
                return;
            } // end if

            // make sure that the column exists, if not then return.
            if (tableMeta.getColumn(column) == null) {
                return;
            } // end if

            // create a JdbcStatementExecutor to handle our SQL
            JdbcStatementExecutor executor = new JdbcStatementExecutor(conn);

            // create the tablemetadata which we need to pass the column
            // into
            DefaultTableMetaData tableData =
                    new DefaultTableMetaData(dbm, table);

            // add the column drop task
            tasks.addDropColumnTask(
                    new DefaultColumnMetaData(tableData, column));

            // execute
            tasks.execute(executor);

            // if we made it here then reset the tasks so we can continue
            tasks.clearTasks();
        } catch (Exception ex) {
            LOG.error(encodedStrings[2]
                    + column + encodedStrings[1] + table, ex);
            throw ex;
        } // end try

    } // end dropColumn( Connection, String, String )

    /**
     * This method takes a table name and looks up the table to find out if it has a Primary Key constraint.  If it does
     * then it will attempt to remove the Primary Key constraint on the table.  It should be noted that if the table
     * does not have any primary key constraints this method will not throw an exception.
     *
     * @param tablename - The name of the table that we will remove primary key constraints from.
     * @throws SQLException if an error occurs while querying or updating the database information
     */
    public static void removeTablePrimaryKey(String tablename) throws SQLException {
        LOG.debug(encodedStrings[9] + tablename);

        DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
        Connection conn = null;

        String sql = "";
        try {
            conn = manager.getConnection();

            // first we need to look up the table's meta data to see if there
            // is a primary key.
            if (DatabasePlatform.isSqlServer(conn)) {
                java.sql.DatabaseMetaData dbmd = conn.getMetaData();

                // find all primary keys for the table.
                ResultSet rs = dbmd.getPrimaryKeys(null, null, tablename);
                LOG.debug(encodedStrings[10] + tablename);

                // if there is a record then we know that there is a primary key.
                if (rs.next()) {
                    // get the name of the primary key so we can remove it
                    String key = rs.getString(encodedStrings[6]);
                    LOG.debug(encodedStrings[7] + key);

                    sql = encodedStrings[5]
                            + tablename + encodedStrings[4] + key;
                }
                rs.close();
            } else {
                sql = encodedStrings[5] + tablename + encodedStrings[8];
            }

            // if there is a primary key then all we need to do is drop it.
            if (!sql.equals("")) {
                PreparedStatement ps = conn.prepareStatement(sql);

                ps.execute();
                ps.close();
            }

            conn.commit();
        } catch (SQLException ex) {
            LOG.error(ex.toString(), ex);
            GIDBUtil.rollback(conn);
        }
    } // end removeTablePrimaryKey( String )

    /**
     * This method takes a table name and looks up the table to find out if it has any generic index constraints.  If it
     * does then it will attempt to remove all the index constraints on the table.  It should be noted that if the
     * table does not have any indexes this method will not throw an exception.
     *
     * @param tablename - The name of the table that we will remove all indexed constraints from.
     * @throws SQLException if an error occurs while querying or updating the database information
     */
    public static void removeTableIndexes(String tablename)
            throws SQLException {
        LOG.debug(encodedStrings[18] + tablename);

        DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
        Connection conn = null;

        try {
            conn = manager.getConnection();
            java.sql.DatabaseMetaData dbmd = conn.getMetaData();

            // find all indexes for the table.
            ResultSet rs = dbmd.getIndexInfo(null, null, tablename, false,
                    false);
            boolean removed = false;
            LOG.debug(encodedStrings[16] + tablename);

            Hashtable mapKeysToTrue = new Hashtable();

            while (rs.next()) {
                // get the name of the index so we can remove it
                String index = rs.getString(encodedStrings[20]);

                if (index != null &&
                        (index.startsWith(encodedStrings[17]))) {
                    if (mapKeysToTrue.get(index) == null) {
                        removed = true;
                        LOG.debug(encodedStrings[19] + index);
                        removeIndex(conn, tablename, index);
                        mapKeysToTrue.put(index, Boolean.TRUE);
                    }  // end if
                }
            }
            rs.close();

            // if we removed any indexes then we need to commit
            if (!removed) {
                return;
            }

            conn.commit();
        } catch (SQLException ex) {
            // rollback
            GIDBUtil.rollback(conn);
        }

    } // end removeTableIndexes( String )

    /**
     * Drops the named index of a table, using the statement form of the connection's database platform.
     *
     * @param connection the database connection
     * @param tablename  the table that owns the index
     * @param index      the name of the index to drop
     */
    public static void removeIndex(Connection connection, String tablename, String index) {
        try {
            String sql;
            if (DatabasePlatform.isSqlServer(connection)) {
                sql = encodedStrings[15] + tablename + "" + index;
            } else {
                if (DatabasePlatform.isMySQL(connection)) {
                    sql = encodedStrings[15]
                            + index + encodedStrings[14] + tablename;
                } else {
                    sql = encodedStrings[15] + index;
                }
            }
            PreparedStatement ps = connection.prepareStatement(sql);
            ps.execute();
            ps.close();
        } catch (SQLException ex) {
            LOG.error(ex.toString(), ex);
        }
    }

    /**
     * Takes in a <code>Connection</code>, an existing table name, and a new table name and renames the table to the new
     * table name.
     *
     * @param dbConnection <code>Connection</code> that represents a database connection.
     * @param tbl1         The <code>String</code> representation of the existing table.
     * @param tbl2         The <code>String</code> representation of the table to rename <code>tbl1</code> to.
     * @throws SQLException Thrown if an error queries or updates the database.
     */
    public static void renameTable(Connection dbConnection, String tbl1, String tbl2)
            throws SQLException {
        PreparedStatement ps = null;
        CallableStatement cs = null;
        try {
            if (DatabasePlatform.isSqlServer(dbConnection)) {
                cs = dbConnection.prepareCall(encodedStrings[28]);
                cs.setString(1, tbl1);
                cs.setString(2, tbl2);
                cs.execute();
            } else if (DatabasePlatform.isOracle(dbConnection)) {
                ps = dbConnection.prepareStatement(encodedStrings[5]
                        + tbl1 + encodedStrings[31] + tbl2);
                ps.execute();
            } else {
                ps = dbConnection.prepareStatement(encodedStrings[27]
                        + tbl1 + encodedStrings[30] + tbl2);
                ps.execute();
            }
        } catch (SQLException sqe) {
            LOG.error(encodedStrings[29] + tbl1, sqe);
            throw sqe;
        } finally {
            GIDBUtil.close(ps);
            GIDBUtil.close(cs);
        }
    }

    /**
     * Takes in a <code>String</code> that represents a table to see if exists in
     * the database.
     *
     * @param tbl - <code>String</code> that represents the table to test for existence.
     * @return <code>boolean</code> value true if the table exists, false otherwise.
     * @throws SQLException Thrown in the case of a database error.
     */
    public static boolean tableExists(String tbl) throws SQLException {
        // try find the table in the database and return true or false
        // depending upon if we find it or not.
        Connection conn = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();

        return tableExists(conn, tbl);
    }

    /**
     * Takes in a <code>String</code> that represents a table to see if exists in
     * the database.
     *
     * @param tbl - <code>String</code> that represents the table to test for existence.
     * @return <code>boolean</code> value true if the table exists, false otherwise.
     * @throws SQLException Thrown in the case of a database error.
     */
    public static boolean tableExists(Connection conn, String tbl) throws SQLException {
        LOG.debug(encodedStrings[11] + tbl);

        // try find the table in the database and return true or false
        // depending upon if we find it or not.
        ResultSet rs = null;

        try {
            // using a driver dependant method we try to find the table and
            // see if we get a result.  If we get a result then we return
            // true.
            rs = conn.getMetaData().getTables(null, null, tbl, null);
            return rs.next();
        } finally {
            GIDBUtil.close(rs);
        }
    }

    /**
     * Takes in two <code>String</code>s.  The first representing a table and the second representing the column in the
     * table to search.
     *
     * @param tbl - <code>String</code> that represents the table to test for existence.
     * @param col - <code>String</code> that represents the column in the specifed table to look for.
     * @return <code>true</code> if the specified column exists on the specified table. <code>false</code> otherwise.
     * @throws SQLException Thrown in the case of a database error.
     */
    public static boolean columnExists(String tbl, String col) throws SQLException {
        Connection conn = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();

        return columnExists(conn, tbl, col);
    }

    /**
     * Takes in two <code>String</code>s.  The first representing a table and the second representing the column in the
     * table to search.
     *
     * @param tbl - <code>String</code> that represents the table to test for existence.
     * @param col - <code>String</code> that represents the column in the specifed table to look for.
     * @return <code>true</code> if the specified column exists on the specified table. <code>false</code> otherwise.
     * @throws SQLException Thrown in the case of a database error.
     */
    public static boolean columnExists(Connection conn, String tbl, String col) throws SQLException {
        LOG.debug(encodedStrings[21]
                + tbl + "" + col);

        // try find the table in the database and return true or false
        // depending upon if we find it or not.
        ResultSet rs = null;

        try {
            // using a driver dependant method we try to find the column and
            // see if we get a result.  If we get a result then we return
            // true.
            rs = conn.getMetaData().getColumns(null, null, tbl, col);
            return rs.next();
        } finally {
            GIDBUtil.close(rs);
        }
    }

    public static void logStatementToConsole(String statement) {
        System.err.println(encodedStrings[13]
                + new Date().toString() + encodedStrings[12] + statement);

        LOG.info(statement);
    }

    private static char[] xorToChars(String xor) {
        char[] chars = xor.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 70;
        }

        return chars;
    }

    private static String xorToString(char[] string) {
        for (int i = 0, n = string.length; i < n; i++) {
            char c = string[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 126;
                    break;
                case 1:
                    x = 80;
                    break;
                case 2:
                    x = 70;
                    break;
                case 3:
                    x = 30;
                    break;
                default:
                    x = 70;
            }
            string[i] = (char) (c ^ x);
        }

        return (new String(string)).intern();
    }
}
