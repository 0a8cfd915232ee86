package com.elronor.crossworks.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Base class for all of the ASN-1 String types. Subclasses of ASN1Strings
 * have the method valueAsString() can represent their value as a String.
 */
public abstract class ASN1String extends ASN1Object
{
	/**
	 * The internal value of this object
	 */
	protected byte[] value;

	/**
	 * Creates a new ASN1String object
	 */
	public ASN1String() {
		super();
	}
	/**
	 * Creates a new ASN1String object
	 */
	public ASN1String(String base) {
		this();

		this.value = stringToByteArray(base);
	}

	/**
	 * Converts bytes to a String using this object's character encoding.
	 */
	protected String byteArrayToString(byte[] val)
	{
		try {
			return new String(val, getCharacterEncoding());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Converts a String to bytes using this object's character encoding.
	 */
	protected byte[] stringToByteArray(String val)
	{
		byte[] b;
		try {
			b = val.getBytes(getCharacterEncoding());
			return b;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Returns a raw string representation of this object's internal value
	 */
	protected String valueAsString()
	{
		return byteArrayToString(this.value);
	}

	/**
	 * Returns the value as a byte array
	 */
	protected byte[] valueAsByteArray()
	{
		return this.value;
	}

	/**
	 * Returns the character encoding used by this String.
	 */
	protected String getCharacterEncoding()
	{
		return	strings[3];
	}

	/**
	 * Returns the value as a String
	 */
	@Override
	public Object getValue()
	{
		return valueAsString();
	}

	/**
	 * Sets the value from a String
	 */
	@Override
	public void setValue(Object val)
	{
		checkValue(val, String.class);
		value = stringToByteArray((String) val);
	}

	/**
	 * Sets the value from a byte array
	 */
	public void setValue(byte[] val)
	{
		value = val;
	}

	/**
	 * Writes this object out to an ASN1 Stream
	 */
	@Override
	protected void encode(OutputStream os)
		throws IOException
	{
		os.write(value);
	}

	/**
	 * Populates this object from an ASN1 Stream
	 */
	@Override
	protected void decode(int tag, int length, DerDecodeInputStream is)
		throws IOException
	{
		if (length < 0)
			throw new IOException(strings[1]
				+ getTypeName()
				+ strings[0]
				+ length
				+ strings[2]
				+ 0
				);

		byte[] val = readContents(length, is);

		int count = val.length;
		if (count != length)
			throw new IOException(strings[1]
				+ getTypeName()
				+ strings[0]
				+ length
				+ strings[2]
				+ count
				);

		this.value = val;
	}

	/**
	 * Returns a String representation of this object
	 */
	@Override
	public String toString()
	{
		return	"" + valueAsString() + "";
	}

	/**
	 * Tests if the passed in object is equal to this object
	 */
	@Override
	public boolean equals(Object test)
	{
		if (test == null)
			return false;
		if (getClass().equals(test.getClass()))
		{
			ASN1String string = (ASN1String) test;
			return Arrays.equals(value, string.value);
		}
		return false;
	}

	/**
	 * The number of bytes used to encode this ASN1String
	 */
	@Override
	protected int encodedLength() {
		return value.length;
	}

	private static byte[] readContents(int length, DerDecodeInputStream in)
		throws IOException
	{
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (count <= 0)
				break;
			out.write(chunk, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}
	private static String[] strings = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
		};
	private static char[] toXorChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x77);
		return chars;
	}
	private static String xorToString(char[] chars)
	{
		int max = chars.length;
		for (int i = 0; i < max; ++i)
		{
			chars[i] = (char) (chars[i] ^ (
				i % 5 == 1 ? '\023' :
				i % 5 == 2 ? 'y' :
				i % 5 == 0 ? '\\' :
				i % 5 == 3 ? '=' : 'w'));
		}

		return new String(chars).intern();
	}
}
