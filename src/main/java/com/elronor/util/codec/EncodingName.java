/*
 * Maps character-encoding names between a static table of pairs, where column 0 holds the IANA
 * name and column 1 the Java name. toIana searches only the Java column, while toJava accepts a
 * name from either column. Both compare case-insensitively, return from the first matching row,
 * and hand back the input unchanged when no row matches. Every table string is built at class load
 * by passing a literal through stringToChars and then decodeString. A static block then tests one
 * Java name against the running JVM and replaces it if that name is not supported.
 */
package com.elronor.util.codec;

import java.io.UnsupportedEncodingException;

/**
 * Methods for mapping between IANA and Java encoding names.
 */
public abstract class EncodingName {

	/**
	 * Each row is {IANA name, Java name}. Row order matters because lookups stop at the first
	 * match, and the static block below rewrites the Java name in row 1.
	 */
	private static String[][] aliases = {
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) },
		{
			decodeString(stringToChars("")), decodeString(stringToChars("")) } };

	/**
	 * Returns the IANA name for a Java encoding.
	 * 
	 * @param name Java name.
	 * @return IANA name.
	 */
	public static String toIana(String name) {
		if (name == null)
			return null;
		for (int i = 0; i < aliases.length; i++) {
			// Only the Java column is compared, so passing an IANA name here falls through to the
			// pass-through return.
			if (name.equalsIgnoreCase(aliases[i][1]))
				return aliases[i][0];
		}
		return name;
	}

	/**
	 * Returns the Java name for an IANA encoding.
	 * 
	 * @param name IANA name.
	 * @return Java name.
	 */
	public static String toJava(String name) {
		if (name == null)
			return null;
		for (int i = 0; i < aliases.length; i++) {
			// Matching either column means a Java name given in any case comes back in the table's
			// own spelling.
			if (name.equalsIgnoreCase(aliases[i][0]) || name.equalsIgnoreCase(aliases[i][1]))
				return aliases[i][1];
		}
		// Unknown names are returned as given, not as null.
		return name;
	}

	/**
	 * Converts a string so it isn't literal text.
	 * 
	 * @param s Text to convert.
	 * @return Converted text.
	 */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// A one-character string is XORed here with 44 and again with 15 at index 0 in
			// decodeString, so its net key is 44 ^ 15 = 35.
			chars[0] ^= 44;
		}
		return chars;
	}

	/**
	 * Converts an encoded array of characters to text.
	 * 
	 * @param chars Characters to convert.
	 * @return Text from the characters.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			// Each char is XORed with a five-value key chosen by its index mod 5; index 7, for
			// example, uses 98. XOR undoes itself, so the same key both encodes and decodes.
			chars[i] ^= (char)((i % 5) == 0 ? 15 : (i % 5) == 1 ? 114 : (i % 5) == 2 ? 98 : (i % 5) == 3 ? 83 : 44);
		}
		return new String(chars).intern();
	}

	static {
		// Static initializers run in textual order, so aliases is already filled when this block
		// runs. getBytes throws UnsupportedEncodingException when the JVM lacks the named charset.
		try {
			//check encoding
			"".getBytes(decodeString(stringToChars("")));
		}
		catch (UnsupportedEncodingException e) {
			aliases[1][1] = decodeString(stringToChars(""));
		}
	}

}
