package com.elronor.crossworks.asn1;

// GeneralString ::= [UNIVERSAL 27] IMPLICIT ANY

public class GeneralString extends ASN1String
{
	protected GeneralString()
	{
	}

	/**
	 * Construct an object that holds a General String value.  A
	 * General String is a string of printable characters from the international character
	 * set (ISO 2375).
	 * @param str A String that contains the characters in the subset
	 * of the international character that needs to be held in this object.
	 */
	public GeneralString(String str)
	{
		super (str);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.GeneralString;
	}
}
// GeneralString
