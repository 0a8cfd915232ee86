package com.elronor.cachet.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.codec.Base64;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Upgrade item that Base64 decodes each stored password value and
 * re-encodes it without a line suffix.
 */
public class UpgradePasswords extends PostUpgradeItem {

	private final static Logger logger = Logger.getLogger(xorDecode(toXorChars("")));

	// Do not reorder or change any of these strings as they are index based.

	private final static String updateQuery = xorDecode(toXorChars(""));
	private final static String idColumn = xorDecode(toXorChars(""));
	private final static String selectQuery = xorDecode(toXorChars(""));
	private final static String passwordColumn = xorDecode(toXorChars(""));

	private static String[] strings = {
			/* 00 */   xorDecode(toXorChars("")),
			/* 01 */   xorDecode(toXorChars("")),
			/* 02 */   xorDecode(toXorChars("")),
			/* 03 */   xorDecode(toXorChars("")),
			/* 04 */   xorDecode(toXorChars("")),
			/* 05 */   xorDecode(toXorChars("")),
			/* 06 */   xorDecode(toXorChars("")),
			/* 07 */   xorDecode(toXorChars("")),
			/* 08 */   xorDecode(toXorChars("")),
	};

	/**
	 * Post Upgrade Item version
	 */
	public String getVersion() {
		return strings[4];
	}

	/**
	 * Returns current schema version.
	 */
	public String getSchemaName() {
		return strings[3];
	}

	/**
	 * Execute upgrade
	 * @param manager - DataStoreManager
	 * @param connection Connection for database commands
	 * @throws Exception
	 */
	public void executeUpgrade(DataStoreManager manager, Connection connection)
			throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			st = connection.prepareStatement(selectQuery);
			rs = st.executeQuery();

			Map<Long, String> results = getResults(rs);
			processResults(results, connection);

			connection.commit();

		} catch (SQLException e) {
			logger.error(strings[2], e);

			GIDBUtil.rollback(connection);

			throw e;
		} finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(st);
		}
	}

	/**
	 * Get a map of values from the database
	 */
	protected Map<Long, String> getResults(ResultSet rs) throws SQLException {
		Map<Long, String> results = new HashMap<Long, String>();

		while (rs.next()) {
			// Get data from table
			long id = rs.getLong(idColumn);
			String password = rs.getString(passwordColumn);

			results.put(id, password);

			logger.debug(strings[6] + id + strings[7] + strings[8]);
		}

		return results;
	}

	/**
	 * Process the data results and update the password to Base64
	 * single-encoded
	 */
	protected void processResults(Map<Long, String> results, Connection connection) throws SQLException {

		for (Long id : results.keySet()) {
			String oldValue = results.get(id);
			String newValue = oldValue;

			try {
				byte [] newBytes = Base64.decode(oldValue);
				newValue = Base64.encodeWithoutLineSuffix(newBytes);
			} catch (IOException e) {
				logger.warn(strings[5]);
			}

			// Update the password for the ID
			updatePassword(id, newValue, connection);
		}
	}

	/**
	 * Updates the password value for the specified ID
	 */
	protected void updatePassword(Long id, String newPassword, Connection connection) throws SQLException {
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement(updateQuery);
			st.setLong(2, id.longValue());
			st.setString(1, newPassword);

			logger.debug(strings[0] + strings[1] + id + "");

			st.executeUpdate();
		} finally {
			GIDBUtil.close(st);
		}
	}

	// Prepares an encoded string for decoding
	private static char[] toXorChars(String s) {
		char[] cipherText = s.toCharArray();
		if (cipherText.length == 1) { cipherText[0] = (char) (cipherText[0] ^ 114); }
		return cipherText;
	}


	// Decodes a string with a repeating XOR key
	private static String xorDecode(char[] c) {
		for (int i = 0, maxLength = c.length; i < maxLength; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 114;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}
}
