/*
 * Static helpers for object arrays: searching by equality or for null, a random index, rendering
 * with a separator, and finding an element that repeats later in the array. The search methods
 * return an index or -1, and contains and containsNull only test that index.
 */
package com.elronor.util;

import java.util.Random;

public class ArrayUtil {
	private static String[] messages = {
	decodeString(decodeToChars("")),
	decodeString(decodeToChars("")),
	};

	public static boolean contains(Object[] array, Object obj) {
		return linearSearch(array, obj) > -1;
	}

	/**
	 * Calls obj.equals on each slot, so obj must be non-null while null slots are tolerated; the
	 * lowest matching index is returned.
	 */
	public static int linearSearch(Object[] array, Object obj) {
		for (int i = 0; i < array.length; i++)
			if (obj.equals(array[i]))
				return i;
		return -1;
	}

	public static boolean containsNull(Object[] array) {
		return linearSearchForNull(array) > -1;
	}

	public static int linearSearchForNull(Object[] array) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == null)
				return i;
		return -1;
	}

	/**
	 * Creates a new Random on every call; an empty array makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	public static int getRandomIndex(Object[] array) {
		Random generator = new Random();
		return (generator.nextInt(array.length));
	}

	/**
	 * Null and empty arrays return fixed messages; otherwise '[' comes before the first element,
	 * separator comes before each later one, and String.valueOf renders null elements.
	 */
	public static String toString(Object[] array, String separator) {
		if (array == null)
			return messages[0];

		if (array.length == 0)
			return messages[1];

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i == 0)
				sb.append('[');
			else
				sb.append(separator);

			sb.append(String.valueOf(array[i]));
		}
		sb.append("");
		return sb.toString();
	}

	public static<T> int getFirstDuplicatedElement(T[] array) {
		if (array == null || array.length == 0)
			return -1;
		if (array.length == 1)
			return 0;

		// For each position i-1, compares its value with every later element using equals and
		// returns that position at the first repeat, so {a, b, c, b} returns 1; this takes
		// quadratic time, and a null element at a tested position throws.
		for (int i = 1; i < array.length; i++) {
			T test = array[i - 1];
			for (int j = i; j < array.length; j++)
				if (test.equals(array[j]))
					return i - 1;
		}

		return -1;
	}
	/**
	 * Only a one-character array is changed, by XOR with 32.
	 */
	private static char[] decodeToChars(String buffer) {
        char[] charBuffer = buffer.toCharArray();
		if (charBuffer.length == 1)
			charBuffer[0] = (char) (((int) charBuffer[0]) ^ 32);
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
															? 12
															: x % 5 <= 1
																? 77
																: x % 5 <= 2
																	? 93
																	: x % 5 <= 3
																		? 104
																		: 32));
		}
		return (new String(charBuffer)).intern();
	}

}
