/*
 * Rewrites stored definition text row by row. It runs a query, and for each row whose third column
 * contains a search string, it replaces the first occurrence with a replacement string. It writes
 * the new text back through a prepared update keyed by the row's first column and commits after
 * each row. On failure it logs, rolls back the connection and rethrows, and the finally block
 * closes the result set and both statements.
 */
package com.elronor.alerts.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradePersistedAlerts extends PostUpgradeItem {
    private static final Logger log = Logger.getLogger(
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")));

    /**
     * By use, index 0 is the version, 1 the replacement text, 2 the select SQL, 3 the search text,
     * 4 the debug message, 5 the update SQL and 6 the schema name.
     */
    private static String[] strings = {
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars("")), 
        com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.decodeString(com.elronor.alerts.upgrade.postupgrade.UpgradePersistedAlerts.stringToChars(""))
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
        return strings[6];
    }

    /** {@inheritDoc} */
    public void executeUpgrade(DataStoreManager manager, Connection conn)
    throws Exception {
        log.debug(strings[4]);
        // These start as null outside the try so the finally block can reach whichever ones were
        // opened.
        PreparedStatement update = null;
        Statement query = null;
        ResultSet results = null;
        String searchString = strings[3];

        try {
            query = conn.createStatement();
            results = query.executeQuery(strings[2]);
            while (results.next()) {
                // A null in column 3 makes indexOf throw NullPointerException. That exception
                // lands in the catch below and leads to rollback and rethrow.
                String defXML = results.getString(3);
                // Only the first occurrence is replaced. For example, with search X and
                // replacement Y, the text aXbX gives index 1, so characters 1 to 2 are replaced
                // and the result is aYbX.
                int index = defXML.indexOf(searchString);
                if (index != -1) {
                    StringBuffer buf = new StringBuffer(defXML);
                    buf.replace(
                        index,
                        index + searchString.length(),
                        strings[1]);

                    String newDefXML = buf.toString();
                    // The update is prepared only when a first row needs changing, and it is
                    // reused for every later row.
                    if (update == null) {
                        update = conn.prepareStatement(strings[5]);
                    }
                    update.setString(1, newDefXML);
                    // Parameter 1 is the new text and parameter 2 is the key read from column 1.
                    // This order must match the placeholders in the update SQL.
                    update.setLong(2, results.getLong(1));
                    update.executeUpdate();
                    // Committing after each row keeps earlier rows updated if a later row fails.
                    // The rollback in the catch can only undo work not yet committed.
                    conn.commit();
                }
            }
        } catch (Exception e) {
            log.error(e.toString(), e);
            GIDBUtil.rollback(conn);
            throw e;
        } finally {
            // Resources close in the order result set, update statement, query statement. The
            // result set is closed before the statement that produced it.
            GIDBUtil.close(results);
            GIDBUtil.close(update);
            GIDBUtil.close(query);
        }
    }

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 71);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        // Each character is XORed with one of five keys, chosen by its position modulo 5. For
        // example, index 6 gives 6 % 5 = 1 and uses 47.
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 71;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
