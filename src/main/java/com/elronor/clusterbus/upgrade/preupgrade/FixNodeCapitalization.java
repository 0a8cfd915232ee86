/*
 * Pre-upgrade step that lowercases each node name returned by a select and then runs a delete,
 * committing both in one transaction on the supplied connection. Its SQL, version, schema name and
 * log text all come from the strings table, which is built at class load by passing each literal
 * through toXorChars and then decodeString.
 */
package com.elronor.clusterbus.upgrade.preupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Pre-upgrade step that rewrites every stored node name in lowercase.
 */
public class FixNodeCapitalization extends PreUpgradeItem {
	/**
	 * By their use below: 0 is the delete, 1 the error text, 2 the select, 3 the update, 4 the
	 * debug text, 5 the schema name and 6 the version.
	 */
	private static String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")) };

	private final static Logger logger = Logger.getLogger(decodeString(toXorChars("")));
	
	public String getVersion() {
		return strings[6];
	}

	public String getSchemaName() {
		return strings[5];
	}

	public void executeUpgrade(
		DataStoreManager manager,
		Connection connection) throws Exception {
		
		logger.debug(strings[4]);
		
		String nodeName = null;
		PreparedStatement selectStatement = null;
		PreparedStatement updateStatement = null;
		PreparedStatement deleteStatement = null;
		ResultSet resultSet = null;
		
		try {
			selectStatement = connection.prepareStatement(strings[2]);
			updateStatement = connection.prepareStatement(strings[3]);
			
			resultSet = selectStatement.executeQuery();
			
			while(resultSet.next()) {
				nodeName = resultSet.getString((1));
				// Parameter 1 takes the lowercased name and parameter 2 the original, so each row
				// is rewritten in place.
				updateStatement.setString(1, nodeName.toLowerCase());
				updateStatement.setString(2, nodeName);
				updateStatement.executeUpdate();
			}
			
			deleteStatement = connection.prepareStatement(strings[0]);
			deleteStatement.executeUpdate();
			
			connection.commit();
			
		} catch (Exception e) {
			logger.error(strings[1], e);
			
			// Rolling back here undoes every update made so far, since nothing is committed until
			// the delete has succeeded.
			GIDBUtil.rollback(connection);
			
		} finally {
			GIDBUtil.close(resultSet);
			GIDBUtil.close(selectStatement);
			GIDBUtil.close(updateStatement);
			GIDBUtil.close(deleteStatement);
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
	}

	// Reverses the per-position XOR applied to the stored strings.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2 and key 64, while
			// index 4 falls to the default key 119.
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 119;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
