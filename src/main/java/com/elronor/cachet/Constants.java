/*
 * Builds shared user, role, URI, setting and provider names, plus one date formatter, once while
 * the class is being initialized. Each value passes a literal through encodeChars and then
 * decodeString. encodeChars only turns the literal into a new char array, changing it only when it
 * has exactly one character. decodeString then XORs every character in place with a key that
 * repeats every five positions, and interns the result. The helpers keep no state, and no field
 * reads another.
 */
package com.elronor.cachet;

import java.text.SimpleDateFormat;

/**
 * Shared constants. The values are stored obfuscated and decoded when the class is initialized.
 *
 */
public class Constants {

	// if number of characters is less than 2, XOR the first character with 0x2e
	private static char[] encodeChars(String constCharInput) {
		// toCharArray returns a new array, so the in-place XOR in decodeString never touches the
		// literal.
		char[] c = constCharInput.toCharArray();
		if (c.length == 1) {
			// A one-character input is XORed twice: with 0x2e here and with 17 at index 0 in
			// decodeString, a net XOR of 46 ^ 17 = 63 on that character. Longer inputs pass
			// through this method unchanged.
			c[0] ^= 0x2e;
		}
		return c;
	}

	private static String decodeString(char[] encodedCharArray) {
		// The key depends only on the position modulo 5 and cycles through 17, 18, 85, 99 and 46.
		// For example, index 7 gives 7 % 5 = 2 and key 85. An empty array skips the loop and
		// yields an empty string.
		for (int i = 0, n = encodedCharArray.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 99;
				break;
			default:
				key = 46;
				break;
			}
			// The compound ^= narrows the int result back to char. Every key is below 128, so only
			// the low seven bits can change. XOR is its own inverse, so applying the same position
			// keys again restores the input.
			encodedCharArray[i] ^= key;
		}
		// intern returns the pooled canonical instance, so equal constants share one String
		// object.
		return new String(encodedCharArray).intern();
	}

	/**
	 * Each field gets its own array from encodeChars, so decoding one constant in place cannot
	 * alter another.
	 */
	public static final String ADMIN_USER_ID = decodeString(encodeChars(""));
	public static final String ADMIN_DEFAULT_PASSWORD = decodeString(encodeChars(""));
	public static final String ADMIN_USER_USERNAME = decodeString(encodeChars(""));
	public static final String UPLOAD_DOCUMENTS_ROLE_ID = decodeString(encodeChars(""));
	public static final String UPLOAD_DOCUMENTS_ROLE_NAME = decodeString(encodeChars(""));
	public static final String UPLOAD_DOCUMENTS_ROLE_DESC = decodeString(encodeChars(""));
	public static final String AGENT_USER_ID = decodeString(encodeChars(""));
	public static final String AGENT_USER_USERNAME = decodeString(encodeChars(""));
	public static final String AGENT_DEFAULT_PASSWORD = decodeString(encodeChars(""));
	public static final String CACHET_ADMIN_URI = decodeString(encodeChars(""));
	public static final String ADMIN_URI = decodeString(encodeChars(""));
	public static final String READ_AUTHENTICATION = decodeString(encodeChars(""));
	public static final String MANAGE_CLUSTER_AUTHENTICATION = decodeString(encodeChars(""));
	public static final String READ_ACCESS = decodeString(encodeChars(""));
	/**
	 * The pattern is produced the same way as the strings. If SimpleDateFormat rejects it with an
	 * IllegalArgumentException, class initialization fails and every use of Constants then throws
	 * an error.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(decodeString(encodeChars("")));
	public static final String SESSIONREAPER_ID = decodeString(encodeChars(""));
	public static final String KEYSERVER_ID = decodeString(encodeChars(""));
	public static final String KEYGEN_INTERVAL = decodeString(encodeChars(""));
	public static final String ADMIN_GROUP_NAME = decodeString(encodeChars(""));
	public static final String ADMIN_GROUP_ID = decodeString(encodeChars(""));
	public static final String LOCKOUTREAPER_ID = decodeString(encodeChars(""));
	public static final String LOGIN_RETRIES = decodeString(encodeChars(""));
	public static final String SESSION_LENGTH = decodeString(encodeChars(""));
	public static final String LOCKOUT_LENGTH = decodeString(encodeChars(""));
	public static final String ALLOW_CONCURRENT_SESSIONS = decodeString(encodeChars(""));
	public static final String AUDIT_RETENTION_DAYS = decodeString(encodeChars(""));
	public static final String USER_ID_MIN_LENGTH = decodeString(encodeChars(""));
	public static final String USER_PASSWORD_MIN_LENGTH = decodeString(encodeChars(""));
	public static final String PASSWORD_HISTORY_DEPTH = decodeString(encodeChars(""));
	public static final String PASSWORD_HISTORY_DAYS = decodeString(encodeChars(""));
	public static final String PASSWORD_RESET_DAYS = decodeString(encodeChars(""));
	public static final String RESET_PASSWORD_FIRST_LOGIN = decodeString(encodeChars(""));
	public static final String REQUIRE_PASSWORD_CONTAIN_MIXED_ALPHA = decodeString(encodeChars(""));
	public static final String REQUIRE_PASSWORD_CONTAIN_NUMERIC = decodeString(encodeChars(""));
	public static final String REQUIRE_PASSWORD_CONTAIN_SPECIAL_CHARACTERS = decodeString(encodeChars(""));
	public static final String PASSWORD_SPECIAL_CHARACTERS = decodeString(encodeChars(""));
	public static final String INACTIVE_USER_DISABLE_DAYS = decodeString(encodeChars(""));
	public static final String ALL_USERS_RESET_PASSWORD_NEXT_LOGIN = decodeString(encodeChars(""));
	public static final String ALLOW_USER_COOKIES = decodeString(encodeChars(""));
	public static final String CACHING_ENABLED = decodeString(encodeChars(""));
	public static final String FLUSH_INTERVAL = decodeString(encodeChars(""));
	public static final String MONITOR_IP = decodeString(encodeChars(""));
	public static final String MONITOR_PORT = decodeString(encodeChars(""));
	public static final String PROVIDER_REGISTRY_USER_AUTH = decodeString(encodeChars(""));
	public static final String PROVIDER_REGISTRY_USER_MGR = decodeString(encodeChars(""));
	public static final String EXTERNAL_PROVIDER_URL = decodeString(encodeChars(""));
	public static final String EXTERNAL_PROVIDER_COOKIE_NAME = decodeString(encodeChars(""));
	public static final String EXTERNAL_PROVIDER_LOGIN_REDIRECT_URL = decodeString(encodeChars(""));
	public static final String EXTERNAL_PROVIDER_LOGOUT_REDIRECT_URL = decodeString(encodeChars(""));
	public static final String PASSWORD_RESET_REDIRECT_URL = decodeString(encodeChars(""));
	public static final String CACHET_USER_AUTHORITY = decodeString(encodeChars(""));
	public static final String CACHET_USER_MANAGER = decodeString(encodeChars(""));
	public static final String PASSPORT_USER_AUTHORITY = decodeString(encodeChars(""));
	public static final String PASSPORT_USER_MANAGER = decodeString(encodeChars(""));
}
