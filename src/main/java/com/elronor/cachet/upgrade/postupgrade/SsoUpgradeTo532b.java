package com.elronor.cachet.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;
import com.solarmetric.jdbc.ReportingSQLException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Upgrade item that copies rows from a temporary table into a table, merging
 * two adjacent string columns into a single column.
 */
public class SsoUpgradeTo532b extends PostUpgradeItem {

	private static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));

	private static final String sourceTableName = xorDecode(toXorChars(""));
	private static final String tempTableName = xorDecode(toXorChars(""));

	private static final int TYPE_INT = 1;
	private static final int TYPE_STRING = 2;
	private static final int TYPE_DATE = 3;
	private static final int TYPE_LONG = 4;

	private static int rowCount = 0;

	// Progress is reported every this many rows
	private static final int BATCH_SIZE = 10000;

	private Connection connection;

	// Do not reorder or change any of these strings as they are index based.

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
		/* 09 */   xorDecode(toXorChars("")),
		/* 10 */   xorDecode(toXorChars("")),
		/* 11 */   xorDecode(toXorChars("")),
		/* 12 */   xorDecode(toXorChars("")),
		/* 13 */   xorDecode(toXorChars("")),
		/* 14 */   xorDecode(toXorChars("")),
		/* 15 */   xorDecode(toXorChars("")),
		/* 16 */   xorDecode(toXorChars("")),
		/* 17 */   xorDecode(toXorChars("")),
		/* 18 */   xorDecode(toXorChars("")),
		/* 19 */   xorDecode(toXorChars("")),
		/* 20 */   xorDecode(toXorChars("")),
		/* 21 */   xorDecode(toXorChars("")),
		/* 22 */   xorDecode(toXorChars("")),
		/* 23 */   xorDecode(toXorChars("")),
		/* 24 */   xorDecode(toXorChars(""))

	};

	/**
	 * Returns the upgrade "From" version
	 */
	public String getVersion() {
		return strings[11];
	}

	/**
	 * Returns current schema version.
	 */
	public String getSchemaName() {
		return strings[0];
	}

	/**
	 * Executes the upgrade logic.  The post upgrade item can run as many
	 * sql statements as it needs.
	 *
	 * @param store the data store manager
	 * @param conn the database connection
	 * @throws Exception a problem has occurred
	 */
	public void executeUpgrade(DataStoreManager store, Connection conn) throws Exception {

		logger.debug(strings[2]);

			this.connection = conn;

			migrateTables();
			runCleanupStatement();


		logger.debug(strings[3]);

	}


	/**
	 * This method migrates multiple tables.
	 *
	 * Modify this method if other tables need to be migrated.
	 *
	 * @throws Exception
	 */
	private void migrateTables() throws Exception {

		migrateTable( sourceTableName ,
				      tempTableName ,
				      new String[] { strings[5],strings[9],strings[7],strings[10], strings[6], strings[8], strings[4] },
				      new int[]    { TYPE_INT,  TYPE_STRING,  TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_INT, TYPE_STRING },
				      3 );

	}


	/**
	 * This method can migrate two sibling tables in a "two columns become one column" scenario.
	 */

	private void migrateTable(String sourceTableName, String tempTableName, String[] columnNames, int[] columnTypes, int singleColumnToConvert) throws Exception  {

		Statement  statement = null;
		ResultSet  resultSet = null;
		PreparedStatement  preparedStatement = null;


		try {

			StringBuffer buffer = new StringBuffer();
			buffer.append(strings[20]).append( sourceTableName ).append(strings[22]);
			String comma = "";

			// First add the table columns
			for (int i=0;i < columnNames.length;i++) {

				// The two merged columns are replaced by a single column
				if (i == singleColumnToConvert - 1) {
					buffer.append(comma).append(strings[18]);
					comma = strings[13];

					i++;
				} else {
					buffer.append(comma).append(columnNames[i]);
					comma = strings[13];
				}
			}

			buffer.append(strings[24]);
			comma = "";

			// Now add the bind variable placeholders for the columns
			for (int i=1;i < columnNames.length;i++) {

				buffer.append(comma).append("");

				comma = strings[13];
			}

			buffer.append("");

			preparedStatement = connection.prepareStatement( buffer.toString() );

			// Now get the original table and cycle through the results
			statement = connection.createStatement();
			statement.execute(strings[12] + tempTableName);
			resultSet = statement.getResultSet();
			Object[] columnValues = new Object[columnTypes.length];

			int count = 0;
			String usernameToConvert = "";

			while (resultSet.next()) {

				rowCount++;
				if (rowCount % BATCH_SIZE == 0) {
					System.err.println(strings[19] + rowCount + strings[21]);
				}

				if (count == 0) {
					logger.info(strings[14] + sourceTableName + strings[16]);
				}

				/*
				 * Get all of the columns from the row into an
				 * array of objects
				 */
				int i = 0;
				while (i < columnTypes.length) {
					switch (columnTypes[i]) {
						case (TYPE_INT):
							columnValues[i] = new Integer(resultSet.getInt(i + 1));
							break;
						case (TYPE_STRING):
							columnValues[i] = resultSet.getString(i + 1);
							break;
						case (TYPE_DATE):
							columnValues[i] = resultSet.getDate(i + 1);
							break;
						case (TYPE_LONG):
							columnValues[i] = new Long(resultSet.getLong(i + 1));
							break;
					}

					i++;
				}

				/*
				 * Bind the row's values to the insert statement
				 */

				i = 0;
				int offset = 0;
				while (i < columnTypes.length) {
					switch (columnTypes[i]) {
						case (TYPE_INT):
							columnValues[i] = new Integer(resultSet.getInt(i + 1));
							preparedStatement.setInt(i + 1 + offset, ((Integer) columnValues[i]).intValue());
							break;
						case (TYPE_STRING):
							if (i + 1 == singleColumnToConvert) {
								usernameToConvert = columnValues[i]  == null ? "" : (String) columnValues[i] ;
							} else if (i == singleColumnToConvert) {
								 // Join the previous column's value and this one with a space
								String firstNameToConvert = columnValues[i]  == null ? "" : (String) columnValues[i] ;
								String tail = usernameToConvert.length() == 0 ? "" : " ";
								usernameToConvert += tail + firstNameToConvert;
								preparedStatement.setString(i, usernameToConvert);
								offset = -1;
							} else {
								columnValues[i] = resultSet.getString(i + 1);
								preparedStatement.setString(i + 1 + offset, (String) columnValues[i]);
							}
							break;
						case (TYPE_DATE):
							columnValues[i] = resultSet.getDate(i + 1);
							preparedStatement.setDate(i + 1 + offset, (Date) columnValues[i]);
							break;
						case (TYPE_LONG):
							columnValues[i] = new Long(resultSet.getLong(i + 1));
							preparedStatement.setLong(i + 1 + offset, ((Long) columnValues[i]).longValue());
							break;
					}

					i++;
				}


				preparedStatement.executeUpdate();
				count++;
			}

			connection.commit();

			// Remove temporary table

			UpgradeUtil.dropTable(connection, tempTableName);
			connection.commit();

		} catch (ReportingSQLException rs) {
			/*
			 * Only a warning is logged when the message contains the
			 * expected text; these errors are not rethrown.
			 */
			if (rs.getMessage().toLowerCase().indexOf(strings[15]) >= 0) {
				logger.warn(strings[23] + sourceTableName + strings[17]);
			}
		} catch (Exception e) {
			logger.error(e.toString(), e);
			throw e;
		} finally {
			GIDBUtil.close(resultSet);
			GIDBUtil.close(statement);
			GIDBUtil.close(preparedStatement);
		}
	}

	// Runs a follow-up statement after the migration; errors are only logged.

	private void runCleanupStatement() {

		Statement  statement = null;

		try {

			statement = connection.createStatement();

			statement.execute(strings[1]);
			connection.commit();

		} catch (Exception e) {
			logger.error(e.toString(), e);
		} finally {
			GIDBUtil.close(statement);
		}
	}


	// Prepares an encoded string for decoding
	private static char[] toXorChars(String s) {
		char[] cipherText = s.toCharArray();
		if (cipherText.length == 1) { cipherText[0] = (char) (cipherText[0] ^ 1); }
		return cipherText;
	}


	// Decodes a string with a repeating XOR key
	private static String xorDecode(char[] c) {
		for (int i = 0, maxLength = c.length; i < maxLength; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 1;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c).intern();
	}
}
