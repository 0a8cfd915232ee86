/*
 * An ASN1String whose only specializations are its ASN type and the character encoding name it
 * reports to the superclass, a static string built once when the class loads.
 */
package com.elronor.crossworks.asn1;

public class BMPString extends ASN1String {
	private static String encodingName = com.elronor.crossworks.asn1.BMPString.xorToString(com.elronor.crossworks.asn1.BMPString.toXorChars(""));

	protected BMPString() {
	}

	public BMPString(String string) {
		super(string);
	}

	/**
	 * The superclass uses this name for the string's character set whenever it converts between
	 * text and bytes.
	 */
	protected String getCharacterEncoding() {
		return encodingName;
	}

	public ASN getAsnType() {
		return ASN.BMPString;
	}

	// unmasks the string constant above
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x57;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
