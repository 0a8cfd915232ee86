package com.elronor.crossworks.asn1;

// ISO646String ::= [UNIVERSAL 26] IMPLICIT ANY
//
// ISO646String is the set of printable characters from ASCII

public class ISO646String extends ASN1String
{
	protected ISO646String()
	{
	}

	/**
	 * Construct an object that holds a ISO646 string value.  A ISO646 string
	 * is a string of visible characters of the ASCII character set.
	 * @param str A String that contains the characters in the subset
	 * of the international character that needs to be held in this object.
	 */
	public ISO646String(String str)
	{
		super(str);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.ISO646String;
	}

}
// ISO646String
