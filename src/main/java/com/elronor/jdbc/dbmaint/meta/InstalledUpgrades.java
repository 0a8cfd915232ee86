/*
 * Records which named upgrades have been applied, in a database table that this class creates on
 * first use. A lazily built singleton checks through JDBC metadata whether the table exists and,
 * if it does not, builds a three-column definition and runs it through the platform's task
 * manager. hasUpgradeRan then queries by name and installUpgrade writes a name with two version
 * numbers. Each method borrows its own connection from the current data store manager and closes
 * it in a finally block.
 */
package com.elronor.jdbc.dbmaint.meta;

import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class InstalledUpgrades {
	/**
	 * Final but assigned last in the static block, after every string it depends on has been
	 * built.
	 */
	private static final Logger logger;
	/**
	 * Read and written only inside the synchronized getInstance, so the class lock guards it.
	 */
	private static InstalledUpgrades instance;
	private static final String tableName;
	/**
	 * Holds statement text, log messages, platform names, a system property key and a table-type
	 * filter, looked up by fixed index; every index from 0 to 14 is filled.
	 */
	private static String[] encodedStrings;

	static {
		// The array is filled in full before it is published to the field.
		String[] strs = new String[15];
		// Must be set before buildTableMetaData or ensureTableExists run, since both read it.
		tableName = decodeString(xorChars(""));
		strs[0] = decodeString(xorChars(""));
		strs[1] = decodeString(xorChars(""));
		strs[2] = decodeString(xorChars(""));
		strs[3] = decodeString(xorChars(""));
		strs[4] = decodeString(xorChars(""));
		strs[5] = decodeString(xorChars(""));
		strs[6] = decodeString(xorChars(""));
		strs[7] = decodeString(xorChars(""));
		strs[8] = decodeString(xorChars(""));
		strs[9] = decodeString(xorChars(""));
		strs[10] = decodeString(xorChars(""));
		strs[11] = decodeString(xorChars(""));
		strs[12] = decodeString(xorChars(""));
		strs[13] = decodeString(xorChars(""));
		strs[14] = decodeString(xorChars(""));
		encodedStrings = strs;
		logger = Logger.getLogger(decodeString(xorChars("")));
	}

	/**
	 * If the constructor throws, instance stays null and the next call retries the table check.
	 */
	public synchronized static InstalledUpgrades getInstance() throws SQLException {
		if (instance == null) {
			instance = new InstalledUpgrades();
		}
		return instance;
	}

	private InstalledUpgrades() throws SQLException {
		ensureTableExists();
	}

	/**
	 * The result set and connection are closed in finally even when creation fails partway.
	 */
	private void ensureTableExists() throws SQLException {
		Connection connection = null;
		ResultSet rs = null;
		try {
			connection = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
			java.sql.DatabaseMetaData dbmd = connection.getMetaData();
			String catalog = connection.getCatalog();
			String schema = null;
			// Upper-cased because it is matched as a getTables pattern, whose case handling
			// depends on the database.
			String table = tableName.toUpperCase();

			// Account for differences in out of the box DBs as far as case on
			// getTables.
			DatabasePlatform platform = DatabasePlatform.getDatabasePlatform(connection);
			// For three platforms the schema is narrowed to the upper-cased system property, or
			// the configured user name if that property is unset; other platforms pass null, which
			// JDBC treats as not narrowing by schema.
			if (platform.getName().equals(encodedStrings[9]) || platform.getName().equals(encodedStrings[7]) || platform.getName().equals(encodedStrings[8])) {
				if (System.getProperties().getProperty(encodedStrings[11]) != null) {
					schema = System.getProperties().getProperty(encodedStrings[11]).toUpperCase();
				} else {
					DataStoreConfiguration config = new DataStoreConfiguration();
					schema = config.getAuthentication().getUserName().toUpperCase();
				}
			}
			// Any returned row counts as the table existing.
			rs = dbmd.getTables(catalog, schema, table, new String[] { encodedStrings[13] });
			if (!rs.next()) {
				logger.debug(encodedStrings[12]);
				DatabaseTaskManager dbtm = platform.getTaskManager();
				DatabaseTask t = dbtm.addCreateTableTask(buildTableMetaData());
				// If execute throws, removeTask and commit are skipped and the exception
				// propagates.
				t.execute(new JdbcStatementExecutor(connection));
				dbtm.removeTask(t);
				// Persists the work done through this connection before it is closed.
				connection.commit();
			} else {
				logger.debug(encodedStrings[10]);
			}
		} finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(connection);
		}
	}

	/**
	 * Builds one primary-key VARCHAR(512) column and two BIGINT columns of size 20, all non-null.
	 */
	private DefaultTableMetaData buildTableMetaData() {
		DefaultDatabaseMetaData dbmd = new DefaultDatabaseMetaData();
		DefaultTableMetaData tmd = new DefaultTableMetaData(dbmd, tableName);

		DefaultColumnMetaData cmd = new DefaultColumnMetaData(tmd, encodedStrings[2]);
		cmd.setPrimaryKey(true);
		cmd.setJdbcType(JdbcType.VARCHAR);
		cmd.setSize(512);
		cmd.setDecimals(0);
		cmd.setNullable(false);
		tmd.addColumn(cmd);

		cmd = new DefaultColumnMetaData(tmd, encodedStrings[1]);
		cmd.setJdbcType(JdbcType.BIGINT);
		cmd.setSize(20);
		cmd.setDecimals(0);
		cmd.setNullable(false);
		tmd.addColumn(cmd);

		cmd = new DefaultColumnMetaData(tmd, encodedStrings[0]);
		cmd.setJdbcType(JdbcType.BIGINT);
		cmd.setSize(20);
		cmd.setDecimals(0);
		cmd.setNullable(false);
		tmd.addColumn(cmd);
		return tmd;
	}

	/**
	 * Returns true when the query, bound to name, yields at least one row, and false when it
	 * yields none.
	 */
	public boolean hasUpgradeRan(String name) throws SQLException {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
			ps = connection.prepareStatement(encodedStrings[14]);
			ps.setString(1, name);
			rs = ps.executeQuery();
			return rs.next();
		} finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(ps);
			GIDBUtil.close(connection);
		}
	}

	/**
	 * On failure the exception propagates before commit or logging, and the connection is still
	 * closed.
	 */
	public void installUpgrade(String name, long lastDbVersion, long lastAppVersion) throws SQLException {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
			ps = connection.prepareStatement(encodedStrings[4]);
			ps.setString(1, name);
			ps.setLong(2, lastDbVersion);
			ps.setLong(3, lastAppVersion);
			ps.executeUpdate();
			connection.commit();
			logger.debug(encodedStrings[3] + name + encodedStrings[5] + lastDbVersion + encodedStrings[6] + lastAppVersion + "");
		} finally {
			GIDBUtil.close(ps);
			GIDBUtil.close(connection);
		}
	}

	/**
	 * Only a one-character input is altered; for character c the later decode at index 0 gives c ^
	 * 0x24 ^ 66, that is c ^ 102.
	 */
	private static char[] xorChars(String input) {
		char[] work = input.toCharArray();
		if (work.length == 1) {
			work[0] ^= 0x24;
		}
		return work;
	}

	// XOR-decodes an obfuscated string literal with a rotating five-value key.
	private static String decodeString(char[] estring) {
		// Key index cycles by ii % 5, so position 5 reuses key[0] = 66; intern makes equal results
		// share one String instance.
		int[] key = {66, 29, 39, 38, 36};
		for (int ii = 0; ii < estring.length; ii++) {
			estring[ii] = (char) (estring[ii] ^ key[ii % 5]);
		}
		return new String(estring).intern();
	}
}
