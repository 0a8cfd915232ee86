package com.elronor.crossworks.asn1;

/**
 * This class is the UTF8String (ASN.1) string type.
 */
public class UTF8String extends ASN1String {
	private static String characterEncodingName = xorToString(toXorChars(""));


	/**
	 * Instantiates an empty {@link ASN1String}
	 */
	protected UTF8String() {
		super();
	}


	/**
	 * Returns the string-type specific character encoding.
	 * 
	 * @return the string-type specific character encoding
	 */
	@Override
	protected String getCharacterEncoding() {
		return characterEncodingName;
	}


	/**
	 * Returns the {@link ASN#UTF8String} enumeration.
	 * 
	 * @return the {@link ASN#UTF8String} enumeration
	 */
	@Override
	public ASN getAsnType() {
		return ASN.UTF8String;
	}


	/**
	 * Create an ASN1String.
	 * 
	 * @param str
	 *            the String value.
	 */
	public UTF8String(String str) {
		super(str);
	}

	// XOR decoding of the masked string literal
	private static char[] toXorChars(String sx) {
		char[] ca = sx.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ (char) 0x21);
		}
		return ca;
	}
	
	private static String xorToString(char[] ceb) {
		char[] cop = ceb;
		for (int d = 0, termx = cop.length; d < termx; d++) {
			cop[d] = (char)(cop[d] ^ (char) (d % 5 == 0 ? 125
                    : d % 5 == 1 ? 57
                    : d % 5 == 2 ? 47
                    : d % 5 == 3 ? 62 : 33));
		}
		return new String(cop).intern();
	}
	
}
