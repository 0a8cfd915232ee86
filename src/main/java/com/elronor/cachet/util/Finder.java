package com.elronor.cachet.util;

import com.elronor.cachet.administration.Group;
import com.elronor.cachet.administration.User;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

/**
 * <p>
 * Utility class for finding common objects in the database.
 * </p>
 */
public class Finder {

	private static String[] decodedStrings = new String[] {
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")) };

	/**
	 * Not to be instantiated.
	 */
	private Finder() {
		super();
	}

	/**
	 * Find a user by the supplied login.
	 *
	 * @param login the user name to look for
	 * @return The user object, null if there wasn't one.
	 */
	public static User findUser(final String login) {
		final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
		final Query query = dsm.createQuery(User.class);
		query.appendEQ(decodedStrings[2], login);
		return (User) query.findOnly();
	}

	/**
	 * Lookup a Group by its ID
	 *
	 * @param groupId The group ID
	 * @return The Group or null
	 */
	public static Group findGroupById(final String groupId) {
		final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
		final Query query = dsm.createQuery(Group.class);
		query.appendEQ(decodedStrings[1], groupId);
		return (Group) query.findOnly();
	}

	/**
	 * Lookup a Group by name.
	 *
	 * @param groupName The group name
	 * @return The Group or null
	 */
	public static Group findGroupByName(final String groupName) {
		final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
		final Query query = dsm.createQuery(Group.class);
		query.appendEQ(decodedStrings[0], groupName);
		return (Group) query.findFirst();
	}

	private static char[] stringToChars(final String x) {
		final char[] xc = x.toCharArray();
		if (xc.length == 1) {
			xc[0] ^= 66;
		}
		return xc;
	}

	private static String decodeChars(final char[] x) {
		final char[] a = x;
		final int b = a.length;
		char c;
		for (int i = 0; b > i; ++i) {
			c = a[i];
			switch (i % 5) {
			case 0:
				c ^= 92;
				break;
			case 1:
				c ^= 19;
				break;
			case 2:
				c ^= 30;
				break;
			case 3:
				c ^= 77;
				break;
			case 4:
			default:
				c ^= 66;
			}
			a[i] = c;
		}
		return new String(a).intern();
	}

}
