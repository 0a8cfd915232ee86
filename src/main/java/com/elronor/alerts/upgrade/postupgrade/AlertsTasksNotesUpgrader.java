/*
 * Makes sure one column of one table exists as a nullable LONGVARCHAR. It logs a debug message
 * first. It then describes the column through table and column metadata and hands it to
 * ColumnUpgrader, which applies it over the given connection. The table and column names come from
 * the strings array.
 */
package com.elronor.alerts.upgrade.postupgrade;

import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.ColumnUpgrader;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class AlertsTasksNotesUpgrader extends PostUpgradeItem {
    private static final Logger log = Logger.getLogger(
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars("")));

    /**
     * By use, index 0 is the version, 1 the schema name, 2 the table name, 3 the debug message and
     * 4 the column name.
     */
    private static String[] strings = {
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsTasksNotesUpgrader.stringToChars(""))
    };

    /**
     * Gets the version of this upgrade item.
     *
     * @return the version of the upgrade item
     */
    public String getVersion() {
        return strings[0];
    }

    /** {@inheritDoc} */
    public String getSchemaName() {
        return strings[1];
    }

    /** {@inheritDoc} */
    public void executeUpgrade(DataStoreManager dsm, Connection conn)
    throws Exception {
        // The debug message is logged before any metadata is built or the database is touched.
        log.debug(strings[3]);
        ColumnUpgrader upgrade = new ColumnUpgrader();
        // The table description starts from a new DefaultDatabaseMetaData. Only the upgrade call
        // below receives the connection.
        DefaultTableMetaData tableMetaData =
            new DefaultTableMetaData(
                new DefaultDatabaseMetaData(),
                strings[2]);
        DefaultColumnMetaData metaData =
            new DefaultColumnMetaData(
                tableMetaData,
                strings[4]);
        metaData.setJdbcType(JdbcType.LONGVARCHAR);
        // Integer.MAX_VALUE, 2147483647, is the largest size an int can hold, so the column is
        // given the widest size this field allows.
        metaData.setSize(Integer.MAX_VALUE);
        // The column is nullable and no default is set, so rows that supply no value stay null.
        metaData.setNullable(true);
        upgrade.setColumn(metaData);
        // Exceptions from the upgrade reach the caller unchanged, because this method has no catch
        // block.
        upgrade.upgrade(conn);
    }

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 89);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        // Each character is XORed with one of five keys, chosen by its position modulo 5. For
        // example, index 8 gives 8 % 5 = 3 and uses 60.
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 89;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
