package com.elronor.crossworks.asn1;

import com.dalrolia.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for time objects in ASN1. This class will hold a string
 * into the "value" passed to it with no translation.
 */
public abstract class  ASN1Time	extends ASN1Object
{
	/**
	 * The time value. Between subclasses the appearance of this object differs.
	 */
	String timeValue;

	/**
	 * Delimits the type name and contents
	 */
	private static String separator = xorToString(toXorChars(""));

	/**
	 * Constructs a new ASN1Time object from a time string.
	 */
	public ASN1Time(String time) {
		this();

		this.timeValue = time;
	}

	/**
	 * Constructs a new ASN1Time object from a time string, optionally
	 * implicitly tagged.
	 */
	public ASN1Time(String time, boolean b)
	{
		this(time);
		setImplicitlyTagged(b);
	}
	
	/**
	 * Constructs a new ASN1Time object from another ASN1 object whose
	 * value is a time string.
	 */
	public ASN1Time(ASN1Object object) {
		this((String) object.getValue());
	}

	/**
	 * Returns the String passed into the constructor
	 */
	@Override
	public Object getValue()
	{
		return timeValue;
	}

	/**
	 * Sets the time value
	 *
	 * @exception java.lang.IllegalArgumentException the <code>time</code>
	 * must be a String
	 */
	@Override
	public void setValue(Object time)
	{
		checkValue(time, String.class);
		
		timeValue = (String) time;
	}

	/**
	 * Encodes the time
	 */
	@Override
	protected void encode(OutputStream os) throws IOException
	{
		os.write(timeValue.getBytes(StringUtil.getEncodingName() ));
	}

	/**
	 * Decodes the stream and populates this object
	 */
	@Override
	protected void decode(int tag, int length, DerDecodeInputStream is)
		throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid length: " + length);
		byte[] buffer = readContents(length, is);
		timeValue = new String(buffer, StringUtil.getEncodingName() );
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

	/**
	 * Returns a string representation of the time
	 */
	@Override
	public String toString()
	{
		return (getTypeName()
			+ separator
			+ timeValue);
	}

	/**
	 * Tests for equality a passed in Object against this Object
	 */
	@Override
	public boolean equals(Object other)
	{
		return	this == other ||
			(other != null &&
				getClass().equals(other.getClass())) &&
				timeValue.equals(((ASN1Time)other).timeValue);
	}

	/**
	 * Creates an empty ASN1Time
	 */
	public ASN1Time() {
		super();
	}

	/**
	 * Return the length of the encoded time string so that
	 * an indefinite-length enclosing sequence won't be needed
	 */
	@Override
	protected int encodedLength()
	{
		return	timeValue.length();
	}
	private static char[] toXorChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x29);
		return chars;
	}
	private static String xorToString(char[] chars)
	{
		int max = chars.length;
		for (int i = 0; i < max; ++i)
		{
			chars[i] = (char) (chars[i] ^ (
				i % 5 == 1 ? 'w' :
				i % 5 == 2 ? 'u' :
				i % 5 == 0 ? 'S' :
				i % 5 == 3 ? '\001' : ')'));
		}

		return new String(chars).intern();
	}
}
