/*
 * Resets one User's name and password from an XML file, then logs password history for every user.
 * executeUpgrade looks up the User matching a fixed field value. If exactly one exists, it scans
 * the children of one element in the file; for each child whose attribute equals a fixed value, it
 * decrypts that child's password attribute, sets the user's name and encoded password, and
 * commits. Failures in this part are only logged, and a warning is logged when no update
 * succeeded. The history pass runs either way.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.PasswordHistory;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.security.AuthenticationService;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.file.FileRegistry;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class UpgradeCycloneAppPassword extends ComponentUpgradeItem {

	private static String[]			decodedStrings	= { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	private static final Logger		log				= Logger.getLogger(xorDecode(toXorChars("")));

	public String getVersion() {
		return decodedStrings[11];
	}

	public String getSchemaName() {
		return decodedStrings[12];
	}

	public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
		log.debug(decodedStrings[6]);
		
		boolean adminPasswordUpdateSuccess = false;
		
		Query query = dsm.createQuery(User.class);
		query.appendEQ(decodedStrings[1], decodedStrings[4]);
		
		List<?> userList = query.execute();
		
		// Zero matches, or more than one, skip the update and lead to the warning below.
		if (userList.size() == 1) {
			User tmpUser = (User) userList.get(0);
			Password userPassword = tmpUser.getPassword();
			try {
				SAXBuilder btb = new SAXBuilder();
				Document doc = btb.build(FileRegistry.getInstance().getFileAsStream(decodedStrings[0]));
				Element root = doc.getRootElement();
				Element reportNode = root.getChild(decodedStrings[2]);
				
				List<Element> connections = reportNode.getChildren();
				Iterator<Element> i = connections.iterator();
				while (i.hasNext()) {
					Element e = i.next();
					// Each matching child runs its own transaction, so with several matches the
					// last one's password is kept.
					if (e.getAttributeValue(decodedStrings[7]).equals(decodedStrings[5])) {
						
						
						String decryptedPwd = Encryptor.decryptString(e.getAttributeValue(decodedStrings[10]));
						dsm.beginTransaction();
						tmpUser.setName(decodedStrings[4], decodedStrings[9]);
						userPassword.setContent(Password.encode(decryptedPwd));						
						dsm.commit();
						
						log.info(decodedStrings[8]);
						
						adminPasswordUpdateSuccess = true;
					}
				}
			} catch (Exception ex) {
				// The exception is logged and not rethrown, so the history pass below still runs.
				// adminPasswordUpdateSuccess stays false unless some commit completed.
				log.warn(ex.toString(), ex);
			}

			

		}
		if(!adminPasswordUpdateSuccess){
			log.warn(decodedStrings[3]);
		}
		
		AuthenticationService authSvc = new AuthenticationService();
		List<?> userListForPasswordLog = dsm.createQuery(User.class).execute();
		User userForPasswordLog;
		
		// This covers every User, including the one updated above, after any commit of that
		// update.
		for(Object obj : userListForPasswordLog){
			userForPasswordLog = (User)obj;
			PasswordHistory.logPasswordHistory(userForPasswordLog);
		}
		
			
	}

	// First step of decoding the obfuscated string constants.
		private static char[] toXorChars(String in) {
		// Only a one-character input is flipped with the fixed mask; other inputs pass through
		// unchanged.
		char[] array = in.toCharArray();
		if (array.length == 1)
			array[0] ^= '\n';
		return array;
	}

	// Second step: XOR with a repeating five-character key.
	private static String xorDecode(char[] in) {
		// The key character is chosen by position modulo 5, the array is changed in place, and the
		// result is interned.
		for (int i = 0, l = in.length; i < l; i++) {
			in[i] ^= (i % 5) == 0 ? '\f'
								: (i % 5) == 1 ? ',' : (i % 5) == 2 ? '+' : (i % 5) == 3 ? 'c'
																							: '\n';
		}
		return new String(in).intern();
	}
}
