/*
 * Removes a fixed list of filter terms from users' saved-query preferences. executeUpgrade loads
 * every User and looks at that user's preferences in one category. If a key equals one of two
 * fixed keys, or starts with one of two prefixes and ends with a shared suffix, the value is
 * parsed as XML and sanitizeDocument cleans one node's text. If a key starts with either prefix
 * and ends with a second suffix, the raw value is cleaned as a string. Both paths use
 * containsFilterTerm and removeFilterTerms. A transaction opens on the first change if none is
 * active, and each changed user gets one commit.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.Preference;
import com.elronor.cachet.administration.User;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class FilterSavedQueries extends ComponentUpgradeItem {
	
	private static final Logger		log = Logger
			.getLogger(xorDecode(toXorChars("")));
	
	private static String[]			decodedStrings	= { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };
	
	private static final String		otherKey		= xorDecode(toXorChars(""));
	
	private static final String		plainKey		= xorDecode(toXorChars(""));
	
	private static final String		prefixFirst		= xorDecode(toXorChars(""));
	
	private static final String		prefixSecond	= xorDecode(toXorChars(""));

	/**
	 * containsFilterTerm checks every term, and removeFilterTerms applies the terms in this array
	 * order.
	 */
	private static final String[]	filterTerms		= new String[] { "", "", "", "",
			"", ""		};
	
	public String getVersion() {
		return decodedStrings[0];
	}
	
	public String getSchemaName() {
		return decodedStrings[1];
	}
	
	public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception {
		log
			.debug(decodedStrings[12]);
		
		// These counters feed only the final summary. userCount counts users visited, userFixes
		// counts changed preferences (one user can add several), and commitCount counts per-user
		// commits.
		int userCount = 0;
		int userFixes = 0;
		int commitCount = 0;
		
		List<User> userList = dsm.createQuery(User.class).execute();
		// A null or empty user list ends the method without logging, because userFixes stays zero.
		if (userList != null && userList.size() > 0) {
			Iterator<User> userIter = userList.iterator();
			while (userIter.hasNext()) {
				User tmpUser = userIter.next();
				userCount++;
				// The edits below change the Preference objects in this set, and the set is
				// written back with setPreferences before the commit.
				Set<Preference> tmpPrefs = tmpUser.getPreferences(decodedStrings[10]);
				if (tmpPrefs.size() > 0) {
					Iterator<Preference> prefIter = tmpPrefs.iterator();
					// This flag ensures users with no changed preference cause no setPreferences
					// call and no commit.
					boolean userHasFixesToCommit = false;
					while (prefIter.hasNext()) {
						Preference tmpPref = prefIter.next();
						String prefKey = tmpPref.getKey();
						if (prefKey.equals(plainKey)
							|| (prefKey.startsWith(prefixFirst)
								&& prefKey.endsWith(decodedStrings[5]))
							|| prefKey.equals(otherKey)
							|| (prefKey.startsWith(prefixSecond)
								&& prefKey.endsWith(decodedStrings[5]))) {
							String prefValue = tmpPref.getValue();
							try {
								// A value that is not well-formed XML throws here and ends the
								// upgrade; users committed earlier keep their changes.
								Document tmpDoc = DocumentHelper.parseText(prefValue);
								// sanitizeDocument edits tmpDoc in place, so asXML below
								// serialises the cleaned tree.
								if (sanitizeDocument(tmpDoc)) {
									userHasFixesToCommit = true;
									userFixes++;
									// The transaction starts on the first change and stays open
									// across this user's remaining preferences until the per-user
									// commit.
									if (!dsm.isTransactional()) {
										dsm.beginTransaction();
									}
									log.debug(decodedStrings[4] + prefKey);
									tmpPref.setValue(tmpDoc.asXML());
								}
								
							} catch (Exception e) {
								throw e;
							}
						}
						
						// Values with the second suffix are cleaned as plain strings, with no XML
						// parsing.
						if ((prefKey.startsWith(prefixFirst) && prefKey.endsWith(decodedStrings[9]))
							|| (prefKey.startsWith(prefixSecond) && prefKey
								.endsWith(decodedStrings[9]))) {
							String prefValue = tmpPref.getValue();
							try {
								if (containsFilterTerm(prefValue)) {
									userHasFixesToCommit = true;
									userFixes++;
									if (!dsm.isTransactional()) {
										dsm.beginTransaction();
									}
									log.debug(decodedStrings[4] + prefKey);
									tmpPref.setValue(removeFilterTerms(prefValue));
								}
								
							} catch (Exception e) {
								throw e;
							}
						}
						
					}// end of while loop for user prefs
					
					if (userHasFixesToCommit) {
						tmpUser.setPreferences(tmpPrefs);
						try {
							// Each changed user is committed separately; on failure the user's
							// name is logged and the exception ends the upgrade.
							dsm.commit();
							commitCount++;
						} catch (Exception e) {
							log
								.error(decodedStrings[3]
													+ tmpUser.getName());
							throw e;
						}
					}
					
				}
			}
		}
		// The summary line is written only when at least one preference changed.
		if (userFixes > 0) {
			log
				.info(decodedStrings[8]
									+ userCount + decodedStrings[11] + userFixes + decodedStrings[6]
									+ commitCount + decodedStrings[7]);
		}
	}
	
	/**
	 * Builds an XPath from the root element's name plus a fixed path, selects one node, and casts
	 * it to Element. If that node's text holds any filter term, the cleaned text replaces it.
	 * Returns true only when the text was replaced; a missing node leaves the document as it was.
	 */
	private boolean sanitizeDocument(Document prefDoc) {
		
		boolean documentHasUpdates = false;
		Element rootElem = prefDoc.getRootElement();
		
		if (rootElem != null) {
			Node queryCondition = prefDoc.selectSingleNode(""
					+ rootElem.getName() + decodedStrings[2]);
			if (queryCondition != null) {
				if (containsFilterTerm(((Element) queryCondition).getText())) {
					((Element) queryCondition).setText(removeFilterTerms(((Element) queryCondition)
						.getText()));
					documentHasUpdates = true;
				}
			}
		}
		return documentHasUpdates;
	}
	
	/**
	 * Uses substring search and does not stop at the first hit, so every term is checked before
	 * returning.
	 */
	private boolean containsFilterTerm(String strValue) {
		boolean result = false;
		for (String filter : filterTerms) {
			if (strValue.indexOf(filter) > -1) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Applies each term to the string already cleaned by earlier terms, removing all of its
	 * occurrences. With terms {"b", "ac"}, the value "abc" becomes "ac" after the first term and
	 * then "" after the second.
	 */
	private String removeFilterTerms(String origValue) {
		String tmpVal = origValue;
		for (String filter : filterTerms) {
			if (tmpVal.indexOf(filter) > -1) {
				tmpVal = tmpVal.replace(filter, "");
			}
		}
		
		return tmpVal;
	}
	
	// First step of decoding the obfuscated string constants.
	private static char[] toXorChars(String in) {
		// Only a one-character input is flipped with the fixed mask; longer and empty inputs pass
		// through unchanged.
		char[] array = in.toCharArray();
		if (array.length == 1)
			array[0] ^= 0x33;
		return array;
	}
	
	// Second step: XOR with a repeating five-character key.
	private static String xorDecode(char[] in) {
		// The key character is chosen by position modulo 5 and the array is changed in place. The
		// result is interned, so equal constants share one String instance.
		for (int i = 0, l = in.length; i < l; i++) {
			in[i] ^= (i % 5) == 0 ? '@'
								: (i % 5) == 1 ? '.' : (i % 5) == 2 ? 'j' : (i % 5) == 3 ? '\t'
																							: '3';
		}
		return new String(in).intern();
	}
}
