package com.elronor.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper class for BASE64 methods in the sun.misc package.
 */
public abstract class Base64 {

	/**
	 * Provides Base64 decoding service.
	 * 
	 * @see sun.misc.BASE64Decoder#decodeBuffer(InputStream)
	 */
	public static byte[] decode(InputStream in) throws IOException {
		return java.util.Base64.getMimeDecoder().decode(in.readAllBytes());
	}

	/**
	 * Provides Base64 decoding service.
	 * 
	 * @see sun.misc.BASE64Decoder#decodeBuffer(InputStream, OutputStream)
	 */
	public static void decode(InputStream in, OutputStream out) throws IOException {
		out.write(decode(in));
	}

	/**
	 * Provides Base64 decoding service.
	 * 
	 * @see sun.misc.BASE64Decoder#decodeBuffer(String)
	 */
	public static byte[] decode(String s) throws IOException {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Encodes a buffer into BASE64 format and returns that as a String.
	 * 
	 * @see com.elronor.util.codec.FixedBASE64Encoder#encodeBuffer(byte[])
	 */
	public static String encode(byte[] aBuffer) {
		return new FixedBASE64Encoder().encodeBuffer(aBuffer);
	}

	/**
	 * Encodes a buffer into BASE64 format and writes the encoded stream to the target stream.
	 * 
	 * @see com.elronor.util.codec.FixedBASE64Encoder#encodeBuffer(InputStream, OutputStream)
	 */
	public static void encode(InputStream inStream, OutputStream outStream) throws IOException {
		new FixedBASE64Encoder().encodeBuffer(inStream, outStream);
	}

	/**
	 * Encodes a buffer into BASE64 format and returns that as a String.
	 * 
	 * @see com.elronor.util.codec.FixedBASE64Encoder#encodeBufferWithoutLineSuffix(byte[])
	 */
	public static String encodeWithoutLineSuffix(byte[] aBuffer) {
		return new FixedBASE64Encoder().encodeBufferWithoutLineSuffix(aBuffer);
	}

	/**
	 * Encodes a buffer into BASE64 format and writes the encoded stream to the target stream.
	 * 
	 * @see com.elronor.util.codec.FixedBASE64Encoder#encodeBufferWithoutLineSuffix(InputStream, OutputStream)
	 */
	public static void encodeWithoutLineSuffix(InputStream inStream, OutputStream outStream) throws IOException {
		new FixedBASE64Encoder().encodeBufferWithoutLineSuffix(inStream, outStream);
	}

}
