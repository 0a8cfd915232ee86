/*
 * Cluster message that, when executed on a node, looks up that node's locally logged-in user id
 * and sends it back as the reply. A failed lookup is logged and the reply still goes out carrying
 * null, and a failed reply is logged too; neither error escapes execute(). The logger name and
 * error texts are decoded once, at class load, by the two XOR helpers below.
 */
package com.elronor.common.security;

import com.dalrolia.cluster.clusterbus.AbstractMessage;

import org.apache.log4j.Logger;

/**
 * Cluster message that responds with the id of the locally logged in user.
 */
public class CycloneAppUserOperation extends AbstractMessage {

	static final long serialVersionUID = -8201825068579974613L;
	
	private static String[] messages = { 
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};

	@Override
	public void execute() {
		String localUserId = null;
		try {
			localUserId = CycloneApp.getLocalUserId();
		} catch (Exception e) {
			Logger log = Logger.getLogger(messages[0]);
			log.error(messages[1], e);
		}
		// Kept separate from the lookup's try block so that a lookup failure still produces a
		// reply instead of leaving the caller waiting.
		try {
			this.respond(localUserId);
		} catch (Exception e) {
			Logger log = Logger.getLogger(messages[0]);
			log.error(messages[2], e);
		}
	}

	private static char[] toXorChars(String val) {
		char[] array = val.toCharArray();
		if (array.length == 1) {
			array[0] ^= 0x79;
		}
		return array;
	}

	/**
	 * XORs each char in place with a key picked by its index mod 5, so index 7 uses key 0x06. The
	 * result is interned.
	 */
	private static String xorDecode(char[] array) {
		int i = 0;
		for (int j = array.length; i < j; i++) {
			switch (i % 5) {
			case 0:
				array[i] ^= 0x51;
				break;
			case 1:
				array[i] ^= 0x63;
				break;
			case 2:
				array[i] ^= 0x06;
				break;
			case 3:
				array[i] ^= 0x4b;
				break;
			default:
				array[i] ^= 0x79;
			}
		}
		return new String(array).intern();
	}
}
