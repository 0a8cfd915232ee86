package com.elronor.cachet.upgrade.postupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeItem;

/**
 * Cleans up the audit table from the sso schema.
 *
**/

public class DropSSOAuditLogTable extends PostUpgradeItem {
	
	//Obfuscated text: the table to drop, the schema name and the version
	private static String[] strings = new String[] {
		decodeXorString(toXorChars("")),
		decodeXorString(toXorChars("")),
		decodeXorString(toXorChars(""))
	};
	
	/**
	 * Constructor
	**/
	public DropSSOAuditLogTable() {
		super();
	}

	/**
	 * Returns the version of this upgrade.
	**/
	public String getVersion() {
		return strings[2];
	}

	/**
	 * Returns the schema that this item belongs to.
	 * @return The schema name.
	**/
	public String getSchemaName() {
		return strings[1];
	}
	
	/**
	 * Drop the table.
	**/
	public void executeUpgrade(DataStoreManager ds, java.sql.Connection connection)
		throws Exception {
			
		UpgradeUtil.dropTable(strings[0]);
	}
	
	/**
	 * Prepares the characters of an obfuscated string for decoding.
	**/
	private static char[] toXorChars(String plainText) {
		char[] chars = plainText.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x1c);
		}
		return chars;
	}

	/**
	 * Decodes an obfuscated string.
	**/
	private static String decodeXorString(char[] chars) {
		int salts[] = new int[] { 'v', '6', '/', '\f', 28 };
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ salts[i % salts.length]);

		return new String(chars).intern();
	}
}
