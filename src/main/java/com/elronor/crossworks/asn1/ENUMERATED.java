package com.elronor.crossworks.asn1;

/**
 * AN ENUMERATED Object. The ASN1 value part is encoded as bytes
 * in two's complement form (most significant byte first). The
 * minimum number of octets are used.
 *
 */
public  class ENUMERATED
	extends INTEGER
{
	private static String suffix = xorToString(toXorChars(""));

	/**
	* Construct an object that holds an integer value.
	*/
	protected ENUMERATED()
	{
		super();
	}

	/**
	* Construct an object that holds an integer value.
	* @param num is the value to store.
	*/
	public ENUMERATED(int num)
	{
		super(num);
	}

	/**
	 * Return the ASN.1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.ENUMERATED;
	}

	public String toString()
	{
		return new
			StringBuffer(getTypeName())
				.append(suffix)
				.append(super.toString())
				.toString();
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x0F;
		return(chars);
	}

	private static String xorToString(char [] chars)
	{
		final char xorTable[] = { 29, '$', ':', 'u', 0x0F };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}
}
// ENUMERATED
