package com.elronor.crossworks.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * An INTEGER Object. The ASN1 value part is encoded as bytes
 * in two's complement form (most significant byte first). The
 * minimum number of octets are used.
 *
 */
public class INTEGER
	extends ASN1Object
{
	byte encodedValue[];

	private static String [] messages =
	{
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
	};

	/**
	* Construct an object without a value.  The value can be set using
	* <b>setValue(BigInteger)</b>
	*/
	protected INTEGER()
	{
	}

	/**
	* Construct an object that holds an integer value.
	* @param i is the value to store.
	*/
	public INTEGER(BigInteger i)
	{
		this();
		setValue(i);
	}

	/**
	* Construct an object that holds an integer value.
	* @param i the value to store.
	*/
	public INTEGER(int i)
	{
		this(BigInteger.valueOf(i));
	}

	/**
	* Construct an object that holds an integer value.
	* @param i is the value to store.
	* @param isImplicitlyTagged If true then the object will be encoded without
	* its tag and length attributes.
	*/
	public INTEGER(int i, boolean isImplicitlyTagged)
	{
		this(i);
		setImplicitlyTagged(isImplicitlyTagged);
	}

	/**
	* Return the integer as a java.math.BigInteger.
	*/
    public Object getValue()
    {
		if (encodedValue==null)
			return(null);
		else
			return(new BigInteger(encodedValue));
	}

	/**
	 * Used primarily to get the ASN Type information in order to create
		 * ASN1Objects dynamically.
	 * @return the ASN1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.INTEGER;
	}

	/**
	* Set the value of the integer objects.
	* @param value the java.math.BigInteger value for the Integer object.
	*/
	public void setValue(Object value)
	{
		checkValue(value, BigInteger.class);
		encodedValue = ((BigInteger)value).toByteArray();
	}

	protected void encode(OutputStream out)
		throws IOException
	{
		out.write(encodedValue);
	}

	protected void decode(int tag, int len, DerDecodeInputStream in)
		throws IOException
	{
		if (len < 0)
			throw new IOException(
				messages[0] + len + messages[1] + 0);
		byte [] tmpValue = readContents(len, in);
		int bytesRead = tmpValue.length;
		if (bytesRead != len)
			throw new IOException(
				messages[0] + len + messages[1] + bytesRead);
		encodedValue = tmpValue;
	} // decode

	private byte [] readContents(int len, DerDecodeInputStream in)
		throws IOException
	{
		final int chunkSize = 8192;
		ByteArrayOutputStream out =
			new ByteArrayOutputStream(Math.min(len, chunkSize));
		byte [] chunk = new byte[Math.min(len, chunkSize)];
		int remaining = len;
		while (remaining > 0)
		{
			byte [] part = (remaining < chunk.length) ? new byte[remaining] : chunk;
			int n = fillBuffer(part, in);
			if (n > 0)
				out.write(part, 0, n);
			if (n != part.length)
				break;
			remaining -= n;
		}
		return out.toByteArray();
	}

	public String toString()
	{
		return(getValue().toString());
	}

	public boolean equals(Object value)
	{
		return (this == value ||
			value != null &&
			getClass().equals(value.getClass()) &&
			toString().equals(value.toString()));
	}

	protected int encodedLength()
	{
		return (encodedValue.length);
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x4A;
		return(chars);
	}

	private static String xorToString(char [] chars)
	{
		final char xorTable[] = { 'J', 'n', 'l', '}', 0x4A };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}

}// INTEGER
