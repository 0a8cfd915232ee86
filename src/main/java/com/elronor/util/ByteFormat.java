/*
 * Turns byte counts into a number followed by a unit name, using the largest of the gigabyte,
 * megabyte, kilobyte and byte divisors that the count reaches. Unit names come from messages and
 * can be replaced through setNames. The NumberFormat is static, so fraction settings from the
 * constructor or setters on any instance affect all instances. format2 adds the exact count,
 * placed between two further messages, for sizes of at least one kilobyte.
 */
package com.elronor.util;

import java.text.NumberFormat;

public class ByteFormat {

	public static final int BYTE     = 1;
	public static final int KILOBYTE = 1024 * BYTE;
	public static final int MEGABYTE = 1024 * KILOBYTE;
	public static final int GIGABYTE = 1024 * MEGABYTE;

	/**
	 * A single formatter shared by every instance.
	 */
	private static final NumberFormat formatter;
	/**
	 * Ordered largest first, so format stops at the biggest unit the size reaches; divisors[i]
	 * goes with unitNames[i].
	 */
	private static final long[] divisors; 

	/**
	 * Order matches divisors: index 0 goes with GIGABYTE and index 3 with BYTE.
	 */
	private String unitNames[] = {messages[2], messages[4], messages[5], messages[3]};

	public ByteFormat() {
		// Resets the shared formatter on every construction, overriding setter calls made earlier
		// on other instances.
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(1);
	}

	public String format(int size) {
		if (size < 0)
			throw new NumberFormatException(messages[6]);

		// For 1536, the gigabyte and megabyte tests fail and the kilobyte test passes, giving 1.5
		// with unitNames[2]; zero passes no test and falls through.
		for (int i = 0; i < unitNames.length; i++) {
			if (size >= divisors[i]) {
				float fSize = (float) size / (float) divisors[i];
				String unitName;
				// Only the last unit with a size other than 1 gets the suffix.
				if (i == unitNames.length - 1 && fSize != 1)
					unitName = unitNames[i] + "";
				else
					unitName = unitNames[i];
				return formatter.format(fSize) + unitName;
			}
		}
		// Reached only for size 0, since any positive int is at least BYTE.
		return "" + unitNames[unitNames.length - 1] + "";
	}

	public String format2(int size) {
		String bytes;

		// Below 1024 only the scaled form is used; from 1024 up, the count is also formatted
		// whole, so 2048 gives format(2048), then messages[1], the formatted 2048 and messages[0].
		if (size < KILOBYTE)
			bytes = this.format(size);
		else
			bytes = this.format(size) +
					messages[1] +
					formatter.format(size) +
					messages[0];

		return bytes;
	}

	public String format(long size) {
		// Sizes that fit in an int go through the int path; larger ones are shown in gigabytes
		// through divisors[0], so 3221225472 / 1073741824 gives 3.
		if (size <= Integer.MAX_VALUE)
			return format((int) size);

		double dSize = (double) size / divisors[0];
		return formatter.format(dSize) + unitNames[0];
	}

	public String format2(long size) {
		String bytes;

		if (size < KILOBYTE)
			bytes = this.format(size);
		else
			bytes = this.format(size) +
					messages[1] +
					formatter.format(size) +
					messages[0];
		return bytes;
	}

	public void setMinimumFractionDigits(int units) {
		formatter.setMinimumFractionDigits(units);
	}

	public void setMaximumFractionDigits(int units) {
		formatter.setMaximumFractionDigits(units);
	}

	public void setNames(String units[]) {
		// Stores the caller's array as given; format indexes divisors with it, so it needs no more
		// than four entries.
		this.unitNames = units;
	}

	/**
	 * Filled at class load, before the static block and before any instance initialiser reads it.
	 */
	private static String[] messages = {
		/* [0] */ decodeString(decodeToChars("")),
		/* [1] */ decodeString(decodeToChars("")),
		/* [2] */ decodeString(decodeToChars("")),
		/* [3] */ decodeString(decodeToChars("")),
		/* [4] */ decodeString(decodeToChars("")),
		/* [5] */ decodeString(decodeToChars("")),
		/* [6] */ decodeString(decodeToChars("")),
		};

	static {
		// An integer formatter rounds to whole numbers until the constructor raises the maximum
		// fraction digits to 1.
		formatter = NumberFormat.getIntegerInstance();
		divisors = new long[] {GIGABYTE, MEGABYTE, KILOBYTE, BYTE};
	}

	/**
	 * Only a one-character array is changed, by XOR with 103.
	 */
	private static char[] decodeToChars(String buffer) {
        char[] charBuffer = buffer.toCharArray();
		if (charBuffer.length == 1)
			charBuffer[0] = (char) (((int) charBuffer[0]) ^ 103);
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
															? 52
															: x % 5 <= 1
																? 82
																: x % 5 <= 2
																	? 122
																	: x % 5 <= 3
																		? 99
																		: 103));
		}
		return (new String(charBuffer)).intern();
	}

}
