/*
 * Renames one table and commits, logging, rolling back and rethrowing on failure. Unlike
 * SsoUpgradeTo532, it does no existence check or index removal first.
 */
package com.elronor.cachet.upgrade.preupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class SsoUpgradeTo532b extends PreUpgradeItem {
	private static final Logger log = Logger.getLogger(decodeChars(stringToChars("")));
	private static final String oldTable = decodeChars(stringToChars(""));
	private static final String newTable = decodeChars(stringToChars(""));
	/**
	 * Roles by use: index 0 is the schema name, 3 the version, and 1 and 2 are log text.
	 */
	private static String[] decodedStrings = new String[] { decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

	@Override
	public String getVersion() {
		return decodedStrings[3];
	}

	@Override
	public String getSchemaName() {
		return decodedStrings[0];
	}

	@Override
	public void executeUpgrade(final DataStoreManager dsm, final Connection c) throws Exception {
		log.debug(decodedStrings[2]);
		try {
			UpgradeUtil.renameTable(c, oldTable, newTable);
			c.commit();
		} catch (final Exception ex) {
			log.error(ex.toString(), ex);
			GIDBUtil.rollback(c);
			throw ex;
		}
		log.debug(decodedStrings[1]);
	}

	/**
	 * A one-character input gets XOR 34 here and XOR 28 at index 0 in decodeChars, a net XOR of
	 * 62, so 'a' (97) becomes '_' (95).
	 */
	private static char[] stringToChars(final String x) {
		final char[] xc = x.toCharArray();
		if (xc.length == 1) {
			xc[0] ^= 34;
		}
		return xc;
	}

	/**
	 * The key cycles by i % 5 through 28, 62, 108, 18, 34.
	 */
	private static String decodeChars(final char[] x) {
		final char[] a = x;
		final int b = a.length;
		char c;
		for (int i = 0; b > i; ++i) {
			c = a[i];
			switch (i % 5) {
			case 0:
				c ^= 28;
				break;
			case 1:
				c ^= 62;
				break;
			case 2:
				c ^= 108;
				break;
			case 3:
				c ^= 18;
				break;
			case 4:
			default:
				c ^= 34;
			}
			a[i] = c;
		}
		return new String(a).intern();
	}

}
