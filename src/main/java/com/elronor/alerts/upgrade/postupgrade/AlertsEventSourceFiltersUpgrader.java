/*
 * Makes sure one column of one table has the required shape: a non-nullable VARCHAR of size 4000
 * with a default value. The table name, column name and default come from the strings array.
 * executeUpgrade builds the table and column description and passes it to ColumnUpgrader.
 * ColumnUpgrader applies it over the connection it is given.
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

public class AlertsEventSourceFiltersUpgrader extends PostUpgradeItem {
    /**
     * Static fields initialize in source order, but decodeString is a static method, so it can
     * build this logger name before the strings array exists.
     */
    private static final Logger log = Logger.getLogger(
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars("")));

    /**
     * By use, index 0 is the version, 1 the schema name, 2 the column name, 3 the default value
     * and 4 the table name.
     */
    private static String[] strings = {
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.decodeString(com.elronor.alerts.upgrade.postupgrade.AlertsEventSourceFiltersUpgrader.stringToChars(""))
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
        ColumnUpgrader upgrade = new ColumnUpgrader();
        // The table description starts from a new DefaultDatabaseMetaData instead of being read
        // from conn. Only the upgrade call below is given the connection.
        DefaultTableMetaData metaData =
            new DefaultTableMetaData(
                new DefaultDatabaseMetaData(),
                strings[4]);
        DefaultColumnMetaData column =
            new DefaultColumnMetaData(metaData, strings[2]);
        column.setJdbcType(JdbcType.VARCHAR);
        column.setSize(4000);
        // The column is set to non-nullable together with a default value, so rows that supply no
        // value still have one.
        column.setNullable(false);
        column.setDefaultValue(strings[3]);
        upgrade.setColumn(column);
        // This method has no catch or transaction handling, so any exception from the upgrade goes
        // straight to the caller.
        upgrade.upgrade(conn);
    }

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 62);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        // Each character is XORed with one of five keys, chosen by its position modulo 5. For
        // example, index 5 gives 5 % 5 = 0 and uses 95.
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 62;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
