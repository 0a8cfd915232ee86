package com.elronor.crossworks.asn1;

import com.elronor.crossworks.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

// OCTET_STRING ::= [UNIVERSAL 4] IMPLICIT ANY

//
// OCTET_STRING is both a primitive and constructed type and is
// encoded or decoded depending on whether it is constructed.
//
public class OCTET_STRING extends ASN1BinaryString
{
	protected InputStream streamValue;

	public static int CONSTRUCTED_PART_SIZE = 4096;  // Used when encoding constructed values.

	private static String [] messages =
	{
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
	};

	public OCTET_STRING()
	{
	}

    /**
	 * Construct an object that holds a octet string value of bytes.
	 * @param value the bytes to be held in this object.
	 */
    public OCTET_STRING(byte [] value)
    {
		super(value);
    }

	/**
	 * Construct an object that holds a octet string value of bytes.
	 * @param value the bytes to be held in this object.
	 * @param isImplicitlyTagged If true then the object will be encoded without
	* its tag and length attributes.
	 */
    public OCTET_STRING(byte [] value, boolean isImplicitlyTagged)
    {
		this(value);
		setImplicitlyTagged(isImplicitlyTagged);
    }

	/**
	 * Construct an object that holds octet string value from an input stream.
	 * If the stream represents a large amount of data, this is a much better
	 * method than backing it with a byte[] buffer.
	 * @param value An InputStream that contains the data to be held in this object.
	 */
    public OCTET_STRING(InputStream value)
    {
		this();
		streamValue = value;
    }

	/**
	 * Construct an object that holds octet string value from an input stream.
	 * If the stream represents a large amount of data, this is a much better
	 * method than backing it with a byte[] buffer.
	 * @param value An InputStream that contains the data to be held in this object.
	 * @param isImplicitlyTagged If true then the object will be encoded without
	* its tag and length attributes.
	 */
    public OCTET_STRING(InputStream value, boolean isImplicitlyTagged)
    {
		this(value);
		setImplicitlyTagged(isImplicitlyTagged);
    }

	/**
	 * Set the value of the octet string as an input stream.
	 * @param value the input stream that contains the data.
	 */
	public void setValue(InputStream value)
	{
		this.value = null;
		streamValue = value;
   	}

	/**
	 * Set the byte[] value of the octet string object.
	 */
    public void setValue(Object value)
    {
		checkValue(value, (new byte[0]).getClass());
		this.value = (byte [])value;
		streamValue = null;
    }

	protected void encode(OutputStream out)
		throws IOException
	{
		if (isConstructed())
			encodeConstructed(out);
		else
			encodePrimitive(out);
	}

	protected void decode(int tag, int len, DerDecodeInputStream in)
		throws CodingException, IOException
	{
		if ((tag&0x20)==0x20)
			decodeConstructed(len, in);
		else
			decodePrimitive(len, in);
	}

	/**
	 * Decode constructed data.
	 * @param len in the number of bytes to parse.
	 */
	protected void decodeConstructed(int len, DerDecodeInputStream in)
		throws CodingException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (len == -1)	// check indefinite length condition
		{
			setIndefiniteLength(true);
			// keep reading objects until you have reached the end
			int i;
			while ((i = in.read()) != 0)
			{
				in.unread(i);
				decodeConstructedComponent(in, out);
			}
			if (in.read() != 0)
				throw new CodingException(messages[0]);
		}
		else
		{
			for(int bytesRead = 0;
				bytesRead < len;
				bytesRead += decodeConstructedComponent(in, out));
		}
		value = out.toByteArray();
	}

	/**
	 * Used primarily to get the ASN Type information in order to create
		 * ASN1Objects dynamically.
	 * @return the ASN1 type associated with the object.
	 */
	public ASN getAsnType()
	{
		return ASN.OCTET_STRING;
	}

	/**
	 * Primarily for debug or logging purposes.
	 */
	public String toString()
	{
		final int printLen = 50;
		StringBuffer strBuf = new StringBuffer();
		if (streamValue != null)
		{
			int avail = -1;
			try
			{
				avail = streamValue.available();
			}
			catch (IOException ex) {}
			strBuf.append(avail).append(messages[6]);
		}
		else if (value != null)
		{
			strBuf.append(value.length)
				.append(messages[3])
				.append(Util.toString(value, 0, printLen));
			if (value.length > printLen)
				strBuf.append(messages[4]);
		}
		else
			strBuf.append(messages[5]);
		return strBuf.toString();
	}

	/**
	 * Decode one component of the constructed string and write its value
	 * bytes to the output stream.
	 * @return the number of bytes read for the component.
	 * @exception CodingException
	 * @exception java.io.IOException
	 */
	protected int decodeConstructedComponent(DerDecodeInputStream in, OutputStream out)
		throws CodingException, IOException
	{
		int [] bytesRead = new int[1];
		ASN1Object contentOctetString =
			DerCoder.decodeObject(in, bytesRead);
		byte [] valueBytes = (byte [])contentOctetString.getValue();
		out.write(valueBytes, 0, valueBytes.length);
		return bytesRead[0];
	}

	protected void decodePrimitive(int len, DerDecodeInputStream in)
		throws IOException
	{
		if (len < 0)
			throw new IOException(messages[1] + len
				+ messages[2] + 0);
		byte [] tmpValue = readContents(len, in);
		int bytesRead = tmpValue.length;
		if (bytesRead != len)
			throw new IOException(messages[1] + len
				+ messages[2] + bytesRead);
		value = tmpValue;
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

	protected void encodeConstructed(OutputStream out)
		throws IOException
	{
		int nextSize;
		InputStream in =
			(value != null) ? new ByteArrayInputStream(value) : streamValue;
		byte [] buf = new byte[CONSTRUCTED_PART_SIZE];;
		for (;;)
		{
			int totalRead = 0;
			int bytesLeft = buf.length;

			while ( bytesLeft > 0 && (nextSize = in.read(buf, totalRead, bytesLeft)) > 0)
			{
				bytesLeft -= nextSize;
				totalRead += nextSize;
			}
			if (totalRead == 0)
				break;
			// Write a header for this portion of the string.
			DerCoder.writeTagByte(0x04, out);
			DerCoder.writeLengthOctets(totalRead, out);
			out.write(buf, 0, totalRead);;
		}
	}

	protected int encodedLength()
	{
		if (isConstructed())
		{
			return -1;
		}
		if (value != null)
		{
			return value.length;
		}
		else if (streamValue instanceof ByteArrayInputStream)
		{
			try
			{
			return streamValue.available();
			}
			catch (IOException ex) {}
			return -1;
		}
		return -1;
	}

	protected void encodePrimitive(OutputStream out)
		throws IOException
	{
		if (value != null)
		{
			// Just use the cached contents here for the value.
			out.write(value);
		}
		else if (streamValue != null)
		{
			byte [] buf = new byte[2056];
			int nextSize;
			int totalRead = 0;
			while ( (nextSize = streamValue.read(buf)) > -1)
			{
				out.write(buf, 0, nextSize);
			}
			streamValue.close();
		}
		else
			throw new IOException(messages[7]);
	}

	public boolean equals(Object obj)
	{
		// A stream value is read only once, when encoded, so it equals only the same stream.
		return (this == obj || obj instanceof OCTET_STRING &&
			Arrays.equals(value, ((OCTET_STRING)obj).value) &&
			streamValue == ((OCTET_STRING)obj).streamValue);
	}

	public void setIndefiniteLength(boolean useIndefiniteLength)
	{
		super.setIndefiniteLength(useIndefiniteLength);
		if (useIndefiniteLength)
			setConstructed(true);
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x2E;
		return(chars);
	}

	private static String xorToString(char [] chars)
	{
		final char xorTable[] = { 'M', '\n', ' ', '&', '.' };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}

}
