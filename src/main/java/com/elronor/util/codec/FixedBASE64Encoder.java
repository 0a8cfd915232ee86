package com.elronor.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * BASE64 encoder from the sun.misc package whose line separator can be left out.
 */
public class FixedBASE64Encoder {

	/** Stream being encoded to. */
	protected OutputStream pStream;

	/** Encodes the bytes in lines of 76 characters, each followed by {@link #encodeLineSuffix(OutputStream)}. */
	public void encodeBuffer(byte[] bytes, OutputStream outStream) throws IOException {
		pStream = outStream;
		for (int i = 0; i < bytes.length; i += 57) {
			outStream.write(java.util.Base64.getEncoder().encode(Arrays.copyOfRange(bytes, i, Math.min(i + 57, bytes.length))));
			encodeLineSuffix(outStream);
		}
	}

	public void encodeBuffer(InputStream inStream, OutputStream outStream) throws IOException {
		encodeBuffer(inStream.readAllBytes(), outStream);
	}

	//constants
	protected static final String lineSeparator = System.getProperties().getProperty(decodeString(stringToChars("")));

	/** Should append line separators? */
	protected boolean useLineSuffix = true;

	/** Lists of encoded strings. */
	static private String[] encodedStrings = new String[] {
		/* 0 */decodeString(stringToChars("")),
		/* 1 */decodeString(stringToChars("")),
		/* 2 */decodeString(stringToChars(""))
	};

	/**
	 * Encodes the line suffix to the output stream.
	 * 
	 * @param outStream OutputStream to use.
	 * @throws IOException
	 */
	protected void encodeLineSuffix(OutputStream outStream) throws IOException {
		//encode line separator
		try {
			if (useLineSuffix) {
				byte[] b = lineSeparator.getBytes(encodedStrings[1]);
				pStream.write(b, 0, b.length);
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new Error(encodedStrings[0]);
		}
	}

	/**
	 * Encodes the buffer into a string.
	 * 
	 * @param bytes Bytes to encode.
	 * @return Encoded string.
	 */
	public String encodeBuffer(byte[] bytes) {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
		try {
			encodeBuffer(instream, outstream);
			return outstream.toString(encodedStrings[1]);
		}
		catch (Exception e) {
			throw new Error(encodedStrings[2]);
		}
	}

	/**
	 * Encodes the buffer into a string but doesn't append the line separator.
	 * Calls {@link #encodeBuffer(byte[])} after temporarily setting {@link #useLineSuffix} to <code>false</code>.
	 * 
	 * @param bytes Bytes to encode.
	 * @return Encoded string.
	 */
	public String encodeBufferWithoutLineSuffix(byte[] bytes) {
		//keep original value
		final boolean b = useLineSuffix;
		try {
			//set value to false
			useLineSuffix = false;
			//encode
			return encodeBuffer(bytes);
		}
		finally {
			//reset original value
			useLineSuffix = b;
		}
	}

	/**
	 * Encodes the instream and writes the encoded stream to the outstream but doesn't append the line separator.
	 * Calls <code>encodeBuffer(InputStream, OutputStream)</code> after temporarily setting {@link #useLineSuffix} to <code>false</code>.
	 * 
	 * @param inStream Stream to encode.
	 * @param outStream Stream to write the encoded stream to.
	 * @throws IOException Any exception from reading the input stream or writing the output stream.
	 */
	public void encodeBufferWithoutLineSuffix(InputStream inStream, OutputStream outStream) throws IOException {
		//keep original value
		final boolean b = useLineSuffix;
		try {
			//set value to false
			useLineSuffix = false;
			//encode
			encodeBuffer(inStream, outStream);
		}
		finally {
			//reset original value
			useLineSuffix = b;
		}
	}

	/**
	 * Encodes the bytes into a stream but doesn't append the line separator.
	 * Calls <code>encodeBuffer(byte[], OutputStream)</code> after temporarily setting {@link #useLineSuffix} to <code>false</code>.
	 * 
	 * @param bytes Bytes to encode.
	 * @param outStream Stream to write the encoded data to.
	 */
	public void encodeBufferWithoutLineSuffix(byte[] bytes, OutputStream outStream) throws IOException {
		//keep original value
		final boolean b = this.useLineSuffix;
		try {
			//set value to false
			this.useLineSuffix = false;
			//encode
			encodeBuffer(bytes, outStream);
		}
		finally {
			//reset original value
			this.useLineSuffix = b;
		}
	}

	/**
	 * Converts a string so it isn't literal text.
	 * 
	 * @param s Text to convert.
	 * @return Converted text.
	 */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 117;
		}
		return chars;
	}

	/**
	 * Converts an encoded array of characters to text.
	 * 
	 * @param chars Characters to convert.
	 * @return Text from the characters.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char)((i % 5) == 0 ? 47 : (i % 5) == 1 ? 24 : (i % 5) == 2 ? 112 : (i % 5) == 3 ? 58 : 117);
		}
		return new String(chars).intern();
	}

}
