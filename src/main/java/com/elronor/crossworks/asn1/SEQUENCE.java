package com.elronor.crossworks.asn1;

import java.util.Collection;

// SEQUENCE ::= [UNIVERSAL 16]
//
// The type SEQUENCE is an ordered list of zero or more types.
//
// The DER representation of a sequence is straightforward.
//
// An encoding shall start with a tag that is equivalent to tag 16, and with
// the P/C, indicating "CONSTRUCTED".
//
// The value field of the length surrounds the content encodings of
// each element of a sequence value starting immediately after
// the length field and ending with the last content octet of the last
// element encoding.
//
// The order of the element encodings within the value of a sequence
// field of a sequence value shall be the same order in which the
// elements appear in the type definition.
//
public class SEQUENCE extends ASN1Collection
{
	/**
	 * Empty constructor for use by ASN1Type factory.
	 */
	public SEQUENCE()
	{
		super();
	}

	public SEQUENCE(boolean isRequired)
	{
		super(isRequired);
	}

	/**
	 * Used primarily to get the ASN Type information in order to create
		 * ASN1Objects dynamically.
	 * @return the ASN1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.SEQUENCE;
	}

	public SEQUENCE(ASN1Type objects[]) throws CodingException
	{
		super(objects);
	}

	public SEQUENCE(ASN1Object objects[]) throws CodingException
	{
		super(objects);
	}

	public SEQUENCE(Collection objects) throws CodingException
	{
		super(objects);
	}
}
// SEQUENCE
