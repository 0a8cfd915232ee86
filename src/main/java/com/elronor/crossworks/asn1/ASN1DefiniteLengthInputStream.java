package com.elronor.crossworks.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ASN1InputStream that supports definite-length encoding. The methods in the
 * ASN1InputStream superclass are used for all decoding operations.
 * 
 * @see ASN1InputStream
 */

public class ASN1DefiniteLengthInputStream extends ASN1InputStream
{
	// The available number of bytes.
	
	protected int available;

	private static String errorMessage;
	
	static
	{
		errorMessage = xorToString(toXorChars(""));
	}
	
	/**
	 * Construct an ASN1InputStream that supports definite-length encoding.
	 * 
	 * @param in
	 * 
	 * @throws IllegalArgumentException
	 *             If the length is -1.
	 */

	ASN1DefiniteLengthInputStream(InputStream in, int length)
	{
		super(in);

		available = length;
		
		if(available == -1)
		{
			throw(new IllegalArgumentException(errorMessage + 
					                           length));
		}
	}

	/**
	 * Return the number of bytes available in the encoding.
	 * 
	 * @return -1 if the count is negative, number of bytes to follow otherwise
	 * @exception IOException
	 *                On stream error
	 */

	public int available() throws IOException
	{
		return (available < 0) ? -1 : available ;
	}

	/**
	 * Unread (block-size permitting) a byte, then increase the available number
	 * of bytes in the encoding.
	 * 
	 * @exception IOException
	 *                On stream error
	 */

	public void unread(int c) throws IOException
	{
		super.unread(c);

		if (available >= 0)
		{
			available++;
		}
	}

	/**
	 * Unread (block-size permitting) bytes, then increase the available number
	 * of bytes in the encoding.
	 * 
	 * @exception IOException
	 *                On stream error
	 */

	public void unread(byte[] data, int offset, int len) throws IOException
	{
		super.unread(data, offset, len);

		if (available >= 0)
			available += len;
	}

	/**
	 * Read a byte, then reduce the available number of bytes in the encoding.
	 * 
	 * @return The byte read, or -1 if the encoding ends.
	 * 
	 * @exception IOException
	 *                On stream read error
	 */

	public int read() throws IOException
	{
		if (available > 0)
		{
			available--;
			return super.read();
		}
		return -1;
	}

	/**
	 * Read bytes, then reduce the available number of bytes in the encoding.
	 * 
	 * @param buf
	 *            Data to receive the output
	 * @param offset
	 *            Position within the buffer to start writing
	 * @param length
	 *            The maximum number of bytes that should be returned
	 * @return The number of bytes read, or -1 if the encoding ends
	 * @exception EOFException
	 *                If the underlying stream ends early
	 */

	public int read(byte[] buf, int offset, int length) throws IOException
	{

		int r;
		if (available > 0)
		{
			r = super.read(buf, offset, Math.min(length, available));
			if (r >= 0)
			{
				available -= r;
			}
			else
			{
				throw new EOFException();
			}
		}
		else
		{
			r = -1;
		}
		return r;
	}

	/**
	 * Skip bytes, then reduce the available number of bytes in the encoding.
	 * 
	 * @param bytes
	 *            Number of bytes to skip
	 * @return The number of bytes skipped, or -1 if the encoding ends
	 * @exception IOException
	 *                On stream read error
	 */

	public long skip(long bytes) throws IOException
	{
		if (available > 0)
		{
			long skipped = super.skip(Math.min((int)bytes, available));
			available -= (int)skipped;
			return skipped;
		}
		else
		{
			return -1;
		}
	}

	private static char[] toXorChars(String s)
	{
		char[] c = s.toCharArray();

		if(c.length == 1)
		{
			c[0] ^= 125;
		}

		return(c);
	}

	private static String xorToString(char[] c)
	{
		int i = 0;
		int charLength = c.length;

		// Simple XOR

		for(i = 0; i < charLength; i++)
		{
			switch(i % 5)
			{
				case 0:
					c[i] ^= 63;
					break;
				case 1:
					c[i] ^= 28;
					break;
				case 2:
					c[i] ^= 3;
					break;
				case 3:
					c[i] ^= 77;
					break;
				default:
					c[i] ^= 125;
					break;
			}
		}

		return(new String(c).intern());
	}
}
