package com.elronor.crossworks.asn1;

import java.io.IOException;

/**
 * An ASN1InputStream that supports indefinite-length encoding. The methods in
 * the ASN1InputStream superclass are used for all decoding operations.
 * 
 * @see ASN1InputStream
 */

public class ASN1IndefiniteLengthInputStream extends ASN1InputStream
{
	private static String errorMessage;
	
	static
	{
		char[] s1 = stringToChars("");
		
		errorMessage = xorToString(s1);
	}
	
	/**
	 * Wrap an existing ASN1InputStream.
	 * 
	 * @param in
	 *            The ASN1InputStream to wrap
	 */

	ASN1IndefiniteLengthInputStream(ASN1InputStream in)
	{
		super(in);
	}

	/**
	 * Return the available number of bytes to read, which is always -1 for
	 * ASN1IndefiniteLengthInputStream.
	 * 
	 * @return -1
	 * @exception IOException
	 *                On stream error
	 */

	public int available() throws IOException
	{
		return -1;
	}

	/**
	 * Reads the next byte.  If it is not 0 or the end of the stream, it is
	 * unread and the stream stays open.  A 0 must be followed by a second 0
	 * (the end-of-contents marker); then the wrapped stream is closed.
	 * 
	 * Throws IOException on stream error or a malformed end-of-contents marker
	 */

	public void close() throws IOException
	{
		int b = read();
		if (b > 0) {
			unread(b);
			return;
		}
		if (b == 0 && read() != 0)
			throw new IOException(errorMessage);
		in.close();
	}

	/**
	 * Read an identifier octet, then close the stream if the end of the
	 * stream has been reached.
	 * 
	 * @exception IOException
	 *                On stream error
	 * @see ASN1InputStream#readIdentifierOctet
	 */

	protected int readIdentifierOctet(boolean inside) throws IOException
	{
		int i = super.readIdentifierOctet(inside);
		if (eof)
			close();
		return i;
	}
	
	private static char[] stringToChars(String s)
	{
		char[] c = s.toCharArray();
		
		if(c.length == 1)
		{
			c[0] ^= 0x4c;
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
					c[i] ^= 67;
					break;
				case 1:
					c[i] ^= 15;
					break;
				case 2:
					c[i] ^= 113;
					break;
				case 3:
					c[i] ^= 58;
					break;
				default:
					c[i] ^= 76;
					break;
			}
		}
		
		return(new String(c).intern());
	}
}
