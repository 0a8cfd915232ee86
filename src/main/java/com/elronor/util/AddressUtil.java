/*
 * Checks and normalises X.121 addresses and ISDN numbers. Each format method rejects input that
 * StringUtil.isNullEmptyOrBlank flags, keeps only digits and throws IllegalArgumentException,
 * using text from messages, on a disallowed character or a result that is too short. The isValid
 * methods call the matching format method and turn success or an exception into a boolean.
 */
package com.elronor.util;

import com.dalrolia.util.StringUtil;

public class AddressUtil {

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private AddressUtil() {
	}
	private static String[] messages = {
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	};
	public static String formatX121Address(String number) {
		if (StringUtil.isNullEmptyOrBlank(number))
			throw new IllegalArgumentException(messages[5]);

		StringBuilder sb = new StringBuilder();
		char ch = 0;
		int length = number.length();
		for (int i = 0; i < length; i++) {
			ch = number.charAt(i);
			// Only spaces (char 32) are skipped; any other non-digit, such as '-', aborts with the
			// offending character and the original input in the message, while "1234 5678" becomes
			// "12345678".
			if (ch != 32) {
				if (Character.isDigit(ch))
					sb.append(ch);
				else
					throw new IllegalArgumentException(messages[3] + ch + messages[6] + number);
			}
		}
		String formatted = sb.toString();
		// At least five digits must remain, so "12 34", which has four, is rejected.
		if (formatted.length() < 5)
			throw new IllegalArgumentException(messages[4] + number);

		return formatted;
	}

	public static String formatIsdnNumber(String isdnNumber) {
		if (StringUtil.isNullEmptyOrBlank(isdnNumber))
			throw new IllegalArgumentException(messages[2]);

		StringBuilder sb = new StringBuilder();
		char ch = 0;
		int length = isdnNumber.length();
		for (int i = 0; i < length; i++) {
			ch = isdnNumber.charAt(i);
			// Only letters are rejected here; other non-digits such as '+', '(' or spaces are
			// dropped, so "+49 (30) 123" yields "4930123".
			if (Character.isDigit(ch))
				sb.append(ch);
			else if (Character.isLetter(ch))
				throw new IllegalArgumentException(messages[3] + ch + messages[1] + isdnNumber);
		}
		isdnNumber = sb.toString();
		// Catches input made only of punctuation, such as "--", which leaves no digits.
		if (isdnNumber.length() <= 0)
			throw new IllegalArgumentException(messages[0]);

		return isdnNumber;
	}

	public static boolean isValidX121Address(String x121Address) {
		// Catches any Exception, while isValidIsdnNumber catches only IllegalArgumentException, so
		// other runtime errors propagate from that method.
		try {
			formatX121Address(x121Address);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isValidIsdnNumber(String isdnNumber) {
		try {
			formatIsdnNumber(isdnNumber);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}
	/**
	 * Returns the literal's characters; only a single-character array is XORed, with 53.
	 */
	private static char[] decodeToChars(String buffer) {
        char[] charBuffer = buffer.toCharArray();
		if (charBuffer.length == 1)
			charBuffer[0] = (char) (((int) charBuffer[0]) ^ 53);
		return charBuffer;
	}

	/**
	 * XORs each character with one of five keys chosen by its index mod 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] charBuffer) {
		int decodeKey = 0;
		int bufferLen = 0;
		for (int x = 0, y = (bufferLen = charBuffer.length); x < y; x++) {
			charBuffer[x] = (char) (((int) charBuffer[x]) ^ (decodeKey = x % 5 <= 0
															? 123
															: x % 5 <= 1
																? 18
																: x % 5 <= 2
																	? 71
																	: x % 5 <= 3
																		? 106
																		: 53));
		}
		return (new String(charBuffer)).intern();
	}

}
