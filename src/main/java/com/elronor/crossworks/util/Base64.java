package com.elronor.crossworks.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * The Base64 utility provides mechanisms to perform base 64 encoding and
 * decoding on binary streams.
 * </p>
 * 
 * <p> 
 * <strong>Base64 overview</strong>
 * </p>
 * <p>
 * Base64 is a scheme for transforming 8-bit data to printable 6-bit
 * characters.   Base64 works by encoding each group of three 8-bit input
 * bytes to four 6-bit characters.  If the number of input bytes is not a
 * multiple of three the input byte stream is padded with zero bits in order
 * to form a multiple of three.  If the input is not a multiple of three
 * bytes '=' bytes at the end to indicate where padding bits were added.
 * </p>
 *
 */

public abstract class Base64
{
	/**
	 * Decode a Base64 encoded stream and return the decoded data pushed as a
	 * byte array.
	 *
	 * @param ins the stream to decode
	 *
	 * @return the decoded data contained in a byte array
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static byte[] decode(InputStream ins) throws IOException
	{
		return com.elronor.util.codec.Base64.decode(ins);
	}
	
	/**
	 * Decode a Base64 encoded stream and write the decoded data to the
	 * supplied output stream.
	 *
	 * @param ins the stream to decode
	 * @param outs the stream to receive the decoded data
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static void decode(InputStream ins,OutputStream outs) throws IOException
	{
		com.elronor.util.codec.Base64.decode(ins, outs);
	}
	
	/**
	 * Decode a Base64 encoded String and returns a byte[] representing the
	 * values within the string.
	 *
	 * @param instr the string to decode
	 *
	 * @return a byte array representing the decoder data, an IOException will
	 *         be thrown if the Base64 data contained within the string is
	 *         invalid
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static byte[] decode(String instr) throws IOException
	{
		return com.elronor.util.codec.Base64.decode(instr);
	}
	
	/**
	 * Encode the supplied data as base 64.
	 *
	 * @param data the data to encode as Base 64
	 *
	 * @return the data encoded as Base 64
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static String encode(byte[] data) throws IOException
	{
		return com.elronor.util.codec.Base64.encode(data);
	}
	
	/**
	 * Base 64 encode the supplied inputstream writing the encoded data to the
	 * supplied outputstream.
	 *
	 * @param ins the stream to encode
	 * @param outs the stream to receive the encoded data
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static void encode(InputStream ins, OutputStream outs) throws IOException
	{
		com.elronor.util.codec.Base64.encode(ins, outs);
	}
	
	/**
	 * Encode the array of bytes as base64 and return the base 64 as a string,
	 * without a line suffix.
	 *
	 * @param data binary data to encode as base64 text
	 *
	 * @return a string containing the base64 encoding of the data
	 *
	 */
	public static String encodeWithoutLineSuffix(byte[] data)
	{
		return com.elronor.util.codec.Base64.encodeWithoutLineSuffix(data);
	}	
	
	/**
	 * Base 64 encode the supplied inputstream writing the encoded data to the
	 * supplied outputstream, without a line suffix.
	 *
	 * @param ins the stream to encode
	 * @param outs the stream to receive the encoded data
	 *
	 * @throws IOException if an I/O error occurs
	 *
	 */
	public static void encodeWithoutLineSuffix(InputStream ins, OutputStream outs) throws IOException
	{
		com.elronor.util.codec.Base64.encodeWithoutLineSuffix(ins, outs);
	}
}
