package com.elronor.crossworks.asn1;

/**
 * This class is the T61String (ASN.1) string type.
 */
public class T61String extends ASN1String {


	/**
	 * Instantiates an empty {@link ASN1String}
	 */
	protected T61String() {
		super();
	}


	/**
	 * Returns the {@link ASN#T61String} enumeration.
	 * 
	 * @return the {@link ASN#T61String} enumeration
	 */
	@Override
	public ASN getAsnType() {
		return ASN.T61String;
	}


	/**
	 * Create an ASN1String.
	 * 
	 * @param str
	 *            the String value.
	 */
	public T61String(String str) {
		super(str);
	}
}
