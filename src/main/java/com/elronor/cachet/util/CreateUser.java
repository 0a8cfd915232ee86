package com.elronor.cachet.util;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.User;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.List;

/**
 * <p>
 * Utility class designed to be invoked on the command line to add a User to the
 * system. It expects exactly four positional arguments: the ID of the admin
 * user running the command, that admin's password, and the two values the new
 * User is created from.
 * </p>
 *
 * <p>
 * If the argument count is wrong a usage message is displayed.
 * </p>
 */
public class CreateUser {

	private static String[] decodedStrings = new String[] { decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")) };

	public static final void createUser(final String adminId, final String adminPassword, final User newUser) {
		final User admin = Finder.findUser(adminId);
		if (admin == null) {
			throw new RuntimeException(decodedStrings[6]);
		}

		final Password encodedPassword = admin.getPassword();
		final Password tempPassword = Password.create(adminPassword);
		if (!tempPassword.equals(encodedPassword)) {
			throw new RuntimeException(decodedStrings[5]);
		}

		final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
		final Query query = dsm.createQuery(User.class);
		query.appendEQ(decodedStrings[7], newUser.getUserId());
		final List usrList = query.execute();
		if ((usrList != null) && (usrList.size() > 0)) {
			throw new RuntimeException(decodedStrings[2] + newUser.getUserId() + decodedStrings[4]);
		}

		dsm.beginTransaction();
		dsm.store(newUser);
		dsm.commit();

		System.out.println(decodedStrings[2] + newUser.getUserId() + decodedStrings[3]);
	}

	public static void main(final String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println(decodedStrings[0]);
			System.exit(99);
		}
		createUser(args[0], args[1], new User(args[2], decodedStrings[1], args[3]));
		System.exit(0);
	}

	private static char[] stringToChars(final String x) {
		final char[] xc = x.toCharArray();
		if (xc.length == 1) {
			xc[0] ^= 59;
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
				c ^= 99;
				break;
			case 1:
				c ^= 44;
				break;
			case 2:
				c ^= 103;
				break;
			case 3:
				c ^= 50;
				break;
			case 4:
			default:
				c ^= 59;
			}
			a[i] = c;
		}
		return new String(a).intern();
	}

}
