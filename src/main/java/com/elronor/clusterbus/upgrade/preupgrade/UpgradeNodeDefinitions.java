/*
 * Pre-upgrade step that reads each row of a query, builds a NodeDefinition from four of its
 * columns and stores it through the NodeDefinitionManager singleton, then drops three tables. The
 * query, column names, table names, version and schema name are entries of the strings table,
 * decoded at class load.
 */
package com.elronor.clusterbus.upgrade.preupgrade;

import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.management.NodeDefinitionManager;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Moves the stored node definitions into the {@link NodeDefinitionManager}
 * and then drops the old tables.
 */
public class UpgradeNodeDefinitions extends PreUpgradeItem {

	/**
	 * By their use below: 0 is the schema name, 1, 4 and 5 are the tables to drop, 2, 3 and 7 are
	 * string columns, 6 is the query, 8 is a boolean column and 9 is the version.
	 */
	private static String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
    };
	
	public String getVersion() {
		return strings[9];
	}

	public String getSchemaName() {
		return strings[0];
	}

	public void executeUpgrade(DataStoreManager dsm, Connection cn)
		throws Exception {

		Statement statement = null;
		ResultSet resultSet = null;

		try {
			statement = cn.createStatement();
			resultSet = statement.executeQuery(strings[6]);
			
			NodeDefinition nodeDefinition = null;
			
			while(resultSet.next()) {
				// Columns are looked up by name, so their position in the query result does not
				// matter.
				nodeDefinition = 
					new NodeDefinition(
						resultSet.getString(strings[3]),
						resultSet.getString(strings[7]),
						resultSet.getString(strings[2]),
						resultSet.getBoolean(strings[8])
					);
							
				NodeDefinitionManager.getInstance().store(nodeDefinition);
			}
			
		} finally {
			GIDBUtil.close(resultSet);
			GIDBUtil.close(statement);
		}

		// The drops run only after the loop completes, because an exception while reading or
		// storing propagates past the finally block and leaves the old tables in place.
		UpgradeUtil.dropTable(strings[1]);
		UpgradeUtil.dropTable(strings[4]);
		UpgradeUtil.dropTable(strings[5]);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered, with its char XORed with 0x4f; input of any
			// other length passes through unchanged.
			chars[0] ^= 0x4f;
		}
		return chars;
	}

	// Reverses the per-position XOR applied to the stored strings.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
