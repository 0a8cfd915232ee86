/*
 * Copies the users listed in an XML file from the file registry into SsoSecurityUser records. For
 * each user element it reads a row id, a login name and a password attribute, and decrypts the
 * password. If the login equals a fixed name and the decrypted password matches either of two
 * fixed values, the password is replaced by a random number, which also becomes that User's stored
 * password. storeSsoUser then encrypts the password and inserts or updates the record keyed by row
 * id, each in its own transaction.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.SsoSecurityUser;
import com.elronor.cachet.administration.User;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.file.FileRegistry;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SsoUsersToDb extends ComponentUpgradeItem {
	private static String[] decodedStrings = { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

	public String getVersion() {
		return decodedStrings[15];
	}

	public String getSchemaName() {
		return decodedStrings[14];
	}

	public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
		try {
			SAXBuilder builder = new SAXBuilder();
			// Any failure here is logged as a warning and rethrown, ending the upgrade. This
			// includes reading the file, parsing it, or finding a child element missing. Users
			// already stored stay committed.
			Document doc = builder.build(FileRegistry.getInstance().getFileAsStream(decodedStrings[10]));
			Element root = doc.getRootElement();
			Element elmUserList = root.getChild(decodedStrings[7]);

			List<Element> userList = elmUserList.getChildren();

			for (Element elmUser : userList) {
				
				String strRowId = elmUser.getAttributeValue(decodedStrings[12]);
				String strLoginName = elmUser.getAttributeValue(decodedStrings[3]);
				String strEncryptedPassword = Encryptor.decryptString(elmUser.getAttributeValue(decodedStrings[4]));

				// The password attribute is decrypted a second time for the second comparison;
				// both comparisons trim and ignore case.
				if (strLoginName.equals(decodedStrings[9])
						&& (strEncryptedPassword.trim().equalsIgnoreCase(decodedStrings[11]) || (Encryptor.decryptString(elmUser
								.getAttributeValue(decodedStrings[4]))).trim().equalsIgnoreCase(decodedStrings[2]))) {
					log.info(decodedStrings[1]);
					
					// Masking with Long.MAX_VALUE clears the sign bit, so the replacement is a
					// non-negative decimal string between 0 and 9223372036854775807.
					strEncryptedPassword = String
							.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
					
					Query query = dsm.createQuery(User.class);
					query.appendEQ(decodedStrings[8], decodedStrings[9]);
					List<?> userResults = query.execute();
					
					// The User password changes only when exactly one User matches. The random
					// value is still stored for the SSO record below, so the two can differ.
					if (userResults.size() == 1) {
						log.info(decodedStrings[5]);
						Password pwd = ((User) userResults.get(0)).getPassword();
						dsm.beginTransaction();
						pwd.setContent(Password.encode(strEncryptedPassword));
						dsm.commit();
					}
				}
				
				// Every user element reaches this call, whether or not its password was replaced.
				storeSsoUser(dsm, strRowId, strLoginName, strEncryptedPassword);

			}

		} catch (Exception e) {
			log.warn(decodedStrings[0], e);
			throw e;
		}

	}

	/**
	 * If encryption throws, the warning is logged and null is stored as the encrypted password.
	 */
	private static void storeSsoUser(DataStoreManager dsm, String strRowId, String strLoginId, String strPassword) {
		String strEncryptedPassword = null;
		try {
			strEncryptedPassword = Encryptor.encryptString(strPassword);
		} catch (Exception e) {
			log.warn(e.toString(), e);
		}

		Query query = dsm.createQuery(SsoSecurityUser.class);
		query.appendEQ(decodedStrings[13], strRowId);
		// A null result means no record has this row id, which selects insert over update.
		SsoSecurityUser sssu = (SsoSecurityUser) query.findOnly();

		dsm.beginTransaction();
		if (sssu == null) {
			dsm.store(new SsoSecurityUser(strRowId, strLoginId, strEncryptedPassword));
			
		} else {
			
			sssu.setEncryptedPwd(strEncryptedPassword);
			dsm.store(sssu);
		}
		dsm.commit();
	}

	// First step of decoding the obfuscated string constants.
	private static char[] toXorChars(String in) {
		// Only a one-character input is flipped with the fixed mask; other inputs pass through
		// unchanged.
		char[] array = in.toCharArray();
		if (array.length == 1) {
			array[0] ^= 'R';
		}
		return array;
	}

	// Second step: XOR with a repeating five-character key.
	private static String xorDecode(char[] in) {
		// The key character is chosen by position modulo 5, the array is changed in place, and the
		// result is interned.
		for (int i = 0, l = in.length; i < l; i++) {
			in[i] ^= ((i % 5) == 0) ? 'j' : (((i % 5) == 1) ? '2' : (((i % 5) == 2) ? '|' : (((i % 5) == 3) ? '\b' : 'R')));
		}
		return new String(in).intern();
	}
}
