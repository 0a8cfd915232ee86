package com.elronor.crossworks.asn1;

// IA5String ::= [UNIVERSAL 22] IMPLICIT ANY
//
// IA5 is an abbreviation for International Alphabet #5,
// and is equivalent to the 7-bit ASCII character set.

public class IA5String extends ASN1String
{
	protected IA5String()
	{
		super();
	}

	/**
	 * Construct an object that holds an IA5 String value.  An IA5 string
	 * is equivalent to the 7 bit ASCII character set.
	 * @param str A String that contains the characters in the subset
	 * of the international character that needs to be held in this object.
	 */
	public IA5String(String str)
	{
		super(str);
	}

	/**
	 * Construct an object that holds an IA5 String value.  An IA5 string
	 * is equivalent to the 7 bit ASCII character set.
	 * @param str A String that contains the characters in the subset
	 * of the international character that needs to be held in this object.
	 * @param isImplicitlyTagged If true then the object will be encoded without
	 * its tag and length attributes.
	 */
	public IA5String(String str, boolean isImplicitlyTagged)
	{
		super(str);
		setImplicitlyTagged(isImplicitlyTagged);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.IA5String;
	}
}
// IA5String
