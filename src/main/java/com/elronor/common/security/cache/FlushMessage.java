/*
 * Holds exactly three flush message constants, since the constructor is private. Each constant
 * wraps a string that charsToString builds when the class loads. toString, getBytes and length
 * expose that string for sending, and the receiver matches on it.
 */
package com.elronor.common.security.cache;

/**
 * This class is used as a container for the different flush messages that
 * are sent to a caching mechanism.
 *
 */
public class FlushMessage {
	public static final FlushMessage flushUser = new FlushMessage(charsToString(stringToChars("")));
	public static final FlushMessage flushAllUsers = new FlushMessage(charsToString(stringToChars("")));
	public static final FlushMessage flushAndRemoveUser = new FlushMessage(charsToString(stringToChars("")));
	private final String value;




	private FlushMessage(String value) {
		this.value = value;
	}




	@Override
	public String toString() {
		return value;
	}




	public byte[] getBytes() {
		return value.getBytes();
	}




	public int length() {
		return value.length();
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    cs[0] ^= 99;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int a;
	  for (int i = 0; i < cs.length; i++) {
	    // Each character is XORed with a key chosen by its index modulo 5; for example, index 6
	    // uses 46. The result is interned.
	    switch (i % 5) {
	    case 0:
	      a = 125;
	      break;

	    case 1:
	      a = 46;
	      break;

	    case 2:
	      a = 125;
	      break;

	    case 3:
	      a = 86;
	      break;

	    default:
	      a = 99;
	      break;
	    }
	    cs[i] ^= a;
	  }
	  return (new String(cs)).intern();
	}
}
