package com.elronor.crossworks.asn1;

/**
 * This class is the UniversalString (ASN.1) string type.
 */
public class UniversalString extends ASN1String {
	private static String characterEncodingName = xorToString(toXorChars(""));


	/**
	 * Instantiates an empty {@link ASN1String}
	 */
	protected UniversalString() {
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
	 * Returns the {@link ASN#UniversalString} enumeration.
	 * 
	 * @return the {@link ASN#UniversalString} enumeration
	 */
	@Override
	public ASN getAsnType() {
		return ASN.UniversalString;
	}


	/**
	 * Create an ASN1String.
	 * 
	 * @param str
	 *            the String value.
	 */
	public UniversalString(String str) {
		super(str);
	}
	
	// XOR decoding of the masked string literal
	private static char[] toXorChars(String sx) {
		char[] ca = sx.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ (char) 0x60);
		}
		return ca;
	}
	
	private static String xorToString(char[] ceb) {
		char[] cop = ceb;
		for (int d = 0, termx = cop.length; d < termx; d++) {
			cop[d] = (char)(cop[d] ^ (char) (d % 5 == 0 ? 58 
                    : d % 5 == 1 ? 16
                    : d % 5 == 2 ? 33
                    : d % 5 == 3 ? 84 : 96));
		}
		return new String(cop).intern();
	}
}
