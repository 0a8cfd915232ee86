/*
 * Copies the value from each matching table into another table through an insert statement and
 * then drops the source table, as a post-upgrade item. executeUpgrade lists every table through
 * the platform's database metadata, picks names by prefix and hands each to migrateCounter; all
 * inserts and drops are committed together at the end. The SQL text, name filters, log text,
 * version and schema name come from a static array filled when the class loads.
 */
package com.elronor.persistence.upgrade.postupgrade;

import com.dalrolia.util.DBUtil;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class UpgradeCounters extends PostUpgradeItem
{
    private static final Logger log;
    /**
     * Indices 0 to 6 are read: 0 and 1 filter table names, 2 is the error log text, 3 the version,
     * 4 the schema name, 5 the select prefix and 6 the insert statement.
     */
    private static String[] lookupStrings;

    public UpgradeCounters()
    {
        super();
    }

    public String getVersion()
    {
        return lookupStrings[3];
    }

    public String getSchemaName()
    {
        return lookupStrings[4];
    }

    public void executeUpgrade(DataStoreManager dsm, Connection conn) throws Exception
    {
        try
        {
            DatabasePlatform dp = DatabasePlatform.getDatabasePlatform(conn);
            Collection tables = dp.getTaskManager().getDatabaseMetaData(conn).getTables();
            for (Iterator iter = tables.iterator(); iter.hasNext();)
            {
                TableMetaData tmd = (TableMetaData) iter.next();
                // Names are upper-cased before matching, so the prefix and exact-name checks work
                // whatever case the metadata reports.
                String tablename = tmd.getName().toUpperCase();

                // A table qualifies when its name starts with entry 1 but equals neither entry 0
                // nor entry 1, so the bare prefix table itself is never migrated or dropped.
                if (tablename.startsWith(lookupStrings[1]) && 
                        !tablename.equals(lookupStrings[0]) && !tablename.equals(lookupStrings[1]))
                {
                    migrateCounter(conn, tablename);
                }
            }
            conn.commit();
        } catch (SQLException e)
        {
            // Only SQLException triggers the rollback; it is rethrown after logging so the caller
            // still sees the failure.
            log.error(lookupStrings[2]);
            DBUtil.rollback(conn);
            throw e;
        }
    }

    private void migrateCounter(Connection conn, String tablename) throws SQLException
    {
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
        try
        {
            // The table name is appended to the select text as is; only the first column of the
            // first row is read.
            String sql = lookupStrings[5];
            sql += tablename;
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            // A table with no rows inserts nothing but is still dropped below.
            if (rs.next())
            {
                long value = rs.getLong(1);
                sql = lookupStrings[6];
                ps2 = conn.prepareStatement(sql);
                // Parameter 1 is the table name without its first eight characters, and parameter
                // 2 is the value that was read.
                ps2.setString(1, stripPrefix(tablename));
                ps2.setLong(2, value);
                ps2.executeUpdate();
            }

            UpgradeUtil.dropTable(conn, tablename);
        } finally
        {
            // The three resources are closed whatever the outcome; ps2 is still null when no row
            // was found.
            DBUtil.close(rs);
            DBUtil.close(ps);
            DBUtil.close(ps2);
        }
    }

    private String stripPrefix(String tablename)
    {
        // Drops the first eight characters, e.g. ABCDEFGHORDERS becomes ORDERS; a name shorter
        // than eight characters throws StringIndexOutOfBoundsException.
        return tablename.substring(8);
    }
    static
    {
        String[] strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
        };
        lookupStrings = strings;
        log = Logger.getLogger(decodeString(prepareChars("")));
    }

    private static char[] prepareChars(String key)
    {
        char[] lookupKey = key.toCharArray();
        // A one-character key is XORed with '\023' here and then with 'h' in decodeString, because
        // its only char sits at index 0.
        if (lookupKey.length == 1) lookupKey[0] = (char) (lookupKey[0] ^ '\023');
        return lookupKey;
    }

    private static String decodeString(char[] lookupKey)
    {
        for (int i = 0, length = lookupKey.length; i < length; i++)
        {
            // The key cycles by index mod 5, so index 3 and index 8 are both XORed with 'u'.
            switch (i % 5)
            {
                case 0:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'h');
                    break;
                case 1:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'e');
                    break;
                case 2:
                    lookupKey[i] = (char) (lookupKey[i] ^ 29);
                    break;
                case 3:
                    lookupKey[i] = (char) (lookupKey[i] ^ 'u');
                    break;
                default:
                    lookupKey[i] = (char) (lookupKey[i] ^ '\023');
                    break;
            }
        }
        return new String(lookupKey).intern();
    }
}
