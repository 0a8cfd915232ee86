package com.elronor.cachet.security.session;

import java.io.Serializable;
import java.util.Date;

/**
 * Session cookie holding four elements: the session ID, user ID,
 * time stamp, and an encrypted token.
 *
 * THIS CLASS IS NOT A SYNCHRONIZED OBJECT
 */
public class SessionCookie implements Serializable {
	private String sessionId;
	private String userId;
	private long timeStamp;
	private String encryptedToken;

    static final long serialVersionUID = 8163798145026935377L;

	private static String [] labels = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

	public SessionCookie(String sessionId, String userId, long timeStamp, String encryptedToken) {
		this.sessionId = sessionId;
		this.userId = userId;
		this.timeStamp = timeStamp;
		this.encryptedToken = encryptedToken;
	}

	public String getToken() { return encryptedToken; }
	public String getSessionId() { return sessionId; }
	public String getUserId() { return userId; }
	public long getTimeStamp() { return timeStamp; }

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(labels[1]);
		buf.append(sessionId);
		buf.append(labels[2]);
		buf.append(userId);
		buf.append(labels[0]);
		buf.append(new Date(timeStamp).toString());
		return buf.toString();
	}

	/** Decodes in place by XOR with a repeating five-value key. */
	private static String decodeString (char[] x) {
		int sl = (x.length);
		char[] dl = x;
		for (int i = 0; i < sl; i++) {
			switch (i % 5) {
				case 0:
					dl[i] = (char) (dl[i] ^ '4');
					break;
				case 1:
					dl[i] = (char) (dl[i] ^ '\027');
					break;
				case 2:
					dl[i] = (char) (dl[i] ^ '\035');
					break;
				case 3:
					dl[i] = (char) (dl[i] ^ 'K');
					break;
				default:
					dl[i] = (char) (dl[i] ^ 'e');
			}
		}
		return new String(dl).intern();
	}

	/**
	 * Converts the string to chars; a single-char string gets its char
	 * XORed with an extra mask before decoding.
	 */
	private static char[] prepareChars (String arg) {
		char[] no = arg.toCharArray();
		if (no.length == 1) no[0] = (char) (no[0] ^ 0x0065);
		return no;
	}
}
