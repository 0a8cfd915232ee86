/*
 * Collects integer-to-string id pairs from one table into the shared static ssoIds map, then
 * renames up to five tables, dropping prefix-matched indexes from each first. executeUpgrade
 * drives the work: tableExists decides whether a step runs, removeTableIndexes drops indexes found
 * through JDBC metadata, and UpgradeUtil.renameTable performs the rename. Each rename is committed
 * on its own, so completed renames survive a later failure and the rollback only undoes
 * uncommitted work. getSsoIds exposes whatever executeUpgrade has collected.
 */
package com.elronor.cachet.upgrade.preupgrade;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class SsoUpgradeTo532 extends PreUpgradeItem {
	private static final Logger log = Logger.getLogger(decodeChars(stringToChars("")));
	/**
	 * The map is static and never cleared, so a second run in the same JVM adds to or overwrites
	 * earlier entries.
	 */
	public static Hashtable<Integer, String> ssoIds = new Hashtable<>();
	private static final String firstOldTable = decodeChars(stringToChars(""));
	private static final String firstNewTable = decodeChars(stringToChars(""));
	private static final String secondOldTable = decodeChars(stringToChars(""));
	private static final String secondNewTable = decodeChars(stringToChars(""));
	private static final String thirdOldTable = decodeChars(stringToChars(""));
	private static final String thirdNewTable = decodeChars(stringToChars(""));
	private static final String fourthOldTable = decodeChars(stringToChars(""));
	private static final String fourthNewTable = decodeChars(stringToChars(""));
	private static final String fifthOldTable = decodeChars(stringToChars(""));
	private static final String fifthNewTable = decodeChars(stringToChars(""));
	private static final String idSourceTable = decodeChars(stringToChars(""));
	/**
	 * Roles by use: 0 is the id query, 3 the index-name prefix, 4 the metadata column label, 8 the
	 * version, 10 the probe-query prefix, 12 the schema name; the rest are log text.
	 */
	private static String[] decodedStrings = new String[] { decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

	@Override
	public String getVersion() {
		return decodedStrings[8];
	}

	@Override
	public String getSchemaName() {
		return decodedStrings[12];
	}

	@Override
	public void executeUpgrade(final DataStoreManager dsm, final Connection c) throws Exception {
		log.debug(decodedStrings[2]);
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// if the sso id source table exists, collect its ids by their numeric key
			if (tableExists(idSourceTable, c)) {
				stmt = c.createStatement();
				stmt.execute(decodedStrings[0]);
				rs = stmt.getResultSet();
				while (rs.next()) {
					// getInt returns 0 for SQL NULL, so a row with a null key is stored under key
					// 0.
					final int profileId = rs.getInt(1);
					final String userId = rs.getString(2);
					// Hashtable rejects null values, so this check also keeps put from throwing.
					if (!StringUtil.isNullEmptyOrBlank(userId)) {
						ssoIds.put(profileId, userId);
					}
				}
				GIDBUtil.close(rs);
				GIDBUtil.close(stmt);
			}

			// for each old table name that exists, remove indexes and rename it
			// to its new name
			if (tableExists(firstOldTable, c)) {
				// Indexes are dropped while the table still has its old name, because
				// removeTableIndexes looks them up by that name.
				removeTableIndexes(firstOldTable, c);
				UpgradeUtil.renameTable(c, firstOldTable, firstNewTable);
				c.commit();
			}
			if (tableExists(secondOldTable, c)) {
				removeTableIndexes(secondOldTable, c);
				UpgradeUtil.renameTable(c, secondOldTable, secondNewTable);
				c.commit();
			}
			if (tableExists(thirdOldTable, c)) {
				removeTableIndexes(thirdOldTable, c);
				UpgradeUtil.renameTable(c, thirdOldTable, thirdNewTable);
				c.commit();
			}
			if (tableExists(fourthOldTable, c)) {
				removeTableIndexes(fourthOldTable, c);
				UpgradeUtil.renameTable(c, fourthOldTable, fourthNewTable);
				c.commit();
			}
			if (tableExists(fifthOldTable, c)) {
				removeTableIndexes(fifthOldTable, c);
				UpgradeUtil.renameTable(c, fifthOldTable, fifthNewTable);
				c.commit();
			}
		} catch (final Exception ex) {
			GIDBUtil.rollback(c);
			throw ex;
		} finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(stmt);
		}

		log.debug(decodedStrings[1]);
	}

	/**
	 * Any exception while preparing or running the probe counts as "missing", including permission
	 * or connection errors, so those cases silently skip the step.
	 */
	private boolean tableExists(final String name, final Connection conn) {
		boolean exists = true;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(decodedStrings[10] + name);
			rs = ps.executeQuery();
		} catch (final Exception ex) {
			// we can't find the table, we can assume it doesn't exist
			log.warn(decodedStrings[9] + name + decodedStrings[11]);
			exists = false;
		} finally {
			GIDBUtil.close(rs);
			GIDBUtil.close(ps);
		}

		return exists;
	}

	/**
	 * Metadata returns one row per indexed column, so a two-column index appears twice;
	 * removedIndexes ensures it is dropped once. The commit happens only when at least one index
	 * was dropped.
	 */
	private void removeTableIndexes(final String tblName, final Connection conn) throws SQLException {
		log.debug(decodedStrings[5] + tblName);
		ResultSet rs = null;
		boolean foundOne = false;
		try {
			final DatabaseMetaData meta = conn.getMetaData();
			// Passing false for unique returns non-unique indexes too.
			rs = meta.getIndexInfo(null, // catalog
					null, // schema
					tblName, // table name
					false, // only unique
					false); // don't be approximate

			log.debug(decodedStrings[6] + tblName);
			final Hashtable removedIndexes = new Hashtable();
			while (rs.next()) {
				final String indexName = rs.getString(decodedStrings[4]);
				if ((indexName != null) && indexName.startsWith(decodedStrings[3])) {
					if (removedIndexes.get(indexName) == null) {
						foundOne = true;
						log.debug(decodedStrings[7] + indexName);
						UpgradeUtil.removeIndex(conn, tblName, indexName);
						removedIndexes.put(indexName, Boolean.TRUE);
					}
				}
			}
			rs.close();
		} finally {
			GIDBUtil.close(rs);
		}

		if (!foundOne) {
			return;
		}

		conn.commit();
	}

	/**
	 * The live shared map is returned, not a copy.
	 */
	public static Hashtable getSsoIds() {
		return ssoIds;
	}

	/**
	 * Only a one-character input is changed: XOR with 100 here and then 101 at index 0 in
	 * decodeChars gives a net XOR of 1, so 'a' (97) becomes '`' (96).
	 */
	private static char[] stringToChars(final String x) {
		final char[] xc = x.toCharArray();
		if (xc.length == 1) {
			xc[0] ^= 100;
		}
		return xc;
	}

	/**
	 * Each char is XORed in place with a key chosen by i % 5 (101, 32, 40, 80, 100), so applying
	 * it twice restores the input; for example 'A' (65) at index 0 becomes 36.
	 */
	private static String decodeChars(final char[] x) {
		final char[] a = x;
		final int b = a.length;
		char c;
		for (int i = 0; b > i; ++i) {
			c = a[i];
			switch (i % 5) {
			case 0:
				c ^= 101;
				break;
			case 1:
				c ^= 32;
				break;
			case 2:
				c ^= 40;
				break;
			case 3:
				c ^= 80;
				break;
			case 4:
			default:
				c ^= 100;
			}
			a[i] = c;
		}
		return new String(a).intern();
	}

}
