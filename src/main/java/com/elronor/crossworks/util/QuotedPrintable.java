package com.elronor.crossworks.util;

import java.io.IOException;

/**
 * <p>
 * QuotedPrintable utility provides methods to perform quoted printable encoding and decoding.
 * </p>
 * 
 * <p>
 * See MimeUtility and RFC2045, section 6.7 for more information on this type of
 * encoding.
 * </p>
 *
 */

public abstract class QuotedPrintable
{
	/**
	 * Encode a block of binary data.
	 * See RFC2045, section 6.7.
	 *
	 * @param plain blob to encode
	 * @return data in quoted printable format
	 * @throws IOException if an I/O error occurs
	 *
	 */        
	public static byte[] encode(byte[] plain) throws IOException
	{
		return com.elronor.util.codec.QuotedPrintable.encode(plain);
	}

	/**
	 * Decode a block of quoted printable data.
	 * See RFC2045, section 6.7.
	 *
	 * @param encoded quoted printable encoded data
	 * @return decoded data
	 *
	 */
	public static byte[] decode(byte[] encoded)
	{
		return com.elronor.util.codec.QuotedPrintable.decode(encoded);
	}
}
