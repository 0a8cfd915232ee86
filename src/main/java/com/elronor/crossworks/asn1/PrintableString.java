package com.elronor.crossworks.asn1;

// PrintableString ::= [UNIVERSAL 19] IMPLICIT ANY
//
// PrintableString is the set of charactes from the ASCII character
// set comprizing the following characters
//
// LATIN CAPITAL LETTER A, ..., LATIN CAPITAL LETTER Z (hexadecimal 41 to 5A)
// LATIN SMALL LETTER A, ..., LATIN SMALL LETTER Z (hexadecimal 61 to 7A)
// DIGIT ZERO, ..., DIGIT NINE (hexadecimal 30 to 39)
// SPACE (hexadecimal 20)
// APOSTROPHE (hexadecimal 27)
// LEFT PARENTHESIS (hexadecimal 28)
// RIGHT PARENTHESIS (hexadecimal 29)
// PLUS SIGN (hexadecimal 2B)
// COMMA (hexadecimal 2C)
// HYPHEN-MINUS (hexadecimal 2D)
// FULL STOP (hexadecimal 2E)
// SOLIDUS (hexadecimal 2F)
// COLON (hexadecimal 3A)
// EQUALS SIGN (hexadecimal 3D)
// QUESTION MARK (hexadecimal 3F)

public class PrintableString extends ASN1String
{
	protected PrintableString()
	{
	}

	/**
	 * Construct an object that holds a Printable String value.  A
	 * printable string is a string of upper case and lower case letters,
	 * digits, space, apostraphe, parentheses, plus, comma, period, solidus,
	 * colon, question mark.
	 * @param str A String that contains the characters in the subset
	 * of the international character that needs to be held in this object.
	 */
	public PrintableString(String str)
	{
		super(str);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.PrintableString;
	}
}
// PrintableString
