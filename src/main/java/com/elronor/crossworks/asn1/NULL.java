package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The ASN.1 NULL type.  It has no value and an empty value encoding.
 */
public class NULL extends ASN1Object
{
	private static String suffix = xorToString(toXorChars(""));

	/**
	* Construct and object that can contain a null value.
	*/
	public NULL()
	{
	}

	/**
	* Returns a null value.
	*/
	public Object getValue()
	{
		return(null);
	}

	public void setValue(Object obj)
	{
	}

	protected void encode(OutputStream out)
		throws IOException
	{
	}

	protected void decode(int tag, int len, DerDecodeInputStream in)
	{
	}

	/**
	 * Used primarily to get the ASN Type information in order to create
		 * ASN1Objects dynamically.
	 * @return the ASN1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.NULL;
	}

	public String toString()
	{
		return new StringBuffer(String.valueOf(super.toString()))
			.append(suffix)
			.toString();
	}

	public boolean equals(Object value)
	{
		return (this == value || value instanceof NULL);
	}

	protected int encodedLength()
	{
		return 0;
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x75;
		return(chars);
	}

	private static String xorToString(char [] chars)
	{
		final char xorTable[] = { '=', 0x0B, 'D', 'j', 'u' };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}
}
