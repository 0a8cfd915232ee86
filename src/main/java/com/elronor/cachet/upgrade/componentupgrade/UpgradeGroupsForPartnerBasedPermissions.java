/*
 * Replaces one permission resource on groups with two others. executeUpgrade finds every Group
 * whose field contains a fixed resource value. On each of those groups it removes that resource
 * and adds two replacement resources, all inside one transaction that commits once for the whole
 * list.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.Group;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class UpgradeGroupsForPartnerBasedPermissions extends ComponentUpgradeItem {
	
	private static String[]			decodedStrings	= { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("") )};
	
	private static final Logger		log				= Logger
			.getLogger(xorDecode(toXorChars("")));
	
	public String getVersion() {
		return decodedStrings[0];
	}
	
	public String getSchemaName() {
		return decodedStrings[6];
	}
	
	public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
		
		Query groupQuery = dsm.createQuery(Group.class);
		groupQuery.appendContains(decodedStrings[4], decodedStrings[5]);
		List<?> groupList = groupQuery.execute();
		// A null or empty result means no transaction and no log line.
		if (groupList != null && !groupList.isEmpty()) {
			log.info(decodedStrings[3]);
			dsm.beginTransaction();
			// All groups are changed inside the single transaction, so the one commit below
			// applies every group's change together.
			for (Object groupObj : groupList) {
				Group tmpGroup = (Group) groupObj;
				tmpGroup.removeResource(decodedStrings[5]);
				tmpGroup.addResource(decodedStrings[1]);
				tmpGroup.addResource(decodedStrings[2]);
			}
			dsm.commit();
		}
	}
	
	// First step of decoding the obfuscated string constants.
	private static char[] toXorChars(String in) {
		// Only a one-character input is flipped with the fixed mask; other inputs pass through
		// unchanged.
		char[] array = in.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x11;
		return array;
	}
	
	// Second step: XOR with a repeating five-character key.
	private static String xorDecode(char[] in) {
		// The key character is chosen by position modulo 5, the array is changed in place, and the
		// result is interned.
		for (int i = 0, l = in.length; i < l; i++) {
			in[i] ^= (i % 5) == 0 ? 'P'
								: (i % 5) == 1 ? 'h' : (i % 5) == 2 ? 'W' : (i % 5) == 3 ? '\u001d'
																							: '\u0011';
		}
		return new String(in).intern();
	}
}
