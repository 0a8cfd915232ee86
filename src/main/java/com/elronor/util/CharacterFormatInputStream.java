package com.elronor.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that converts every byte read from the underlying stream
 * according to the given format (ASCII or EBCDIC).
 *
 *
 *
 *
 */
public class CharacterFormatInputStream	extends FilterInputStream {
	/**
	 * Maps EBCDIC characters to equivalent ASCII.
	 */
	final private static byte ebcdicToAsciiMap[] = {};

	/**
	 * Indicates the next read from this stream will be considered
	 * to be ASCII.
	 */
	final public static int ASCII = 0;
	/**
	 * Indicates the next read from this stream will be considered
	 * to be EBCDIC.
	 */
	final public static int EBCDIC = 1;

	/**
	 * The last byte read outside of modification.
	 */
	private int lastByte;

	/**
	 * The format of the incoming bytes; either ASCII or EBCDIC.
	 */
	private int format;

	/**
	 * All of the messages used by this class.
	 */

	private static String[] messages = {
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars(""))
	};

	private static char[] stringToChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2C;
		}
		return chars;
	}

	private static String decodeChars(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x6E;break;
				case 1:
					chars[i] ^= 0x26;break;
				case 2:
					chars[i] ^= 0x3B;break;
				case 3:
					chars[i] ^= 0x24;break;
				default:
					chars[i] ^= 0x2C;
			}
		}
		return new String(chars).intern();
	}

/**
 * Wraps the given stream; bytes read are converted according to the
 * given format.
 *
 * @param in InputStream to read un-converted characters from.
 * @param format The format of incoming bytes when they are read.  Use one of:
 *     ASCII or EBCDIC.
 * @throws IllegalArgumentException If in is null or format is unknown.
 */
public CharacterFormatInputStream(InputStream in, int format) {
	super(in);
	if (in == null) {
		throw new IllegalArgumentException(messages[3]);
	}
	switch (format) {
		case	ASCII: ;
		case EBCDIC:
			break;
		default	:
			throw new IllegalArgumentException(messages[4] + format);
	}
	this.format = format;
}

/**
 * Reads the next byte of data from the input stream.
 *
 * <br>
 * This method will read the next byte from the given InputStream.  If the
 * end of the stream has been reached then -1 is returned.
 *
 * <br>
 * This method blocks until input is available, a
 * I/O error occurs, or the end of the stream is reached.
 *
 * <br>
 * EBCDIC bytes are mapped through the EBCDIC to ASCII table; ASCII bytes
 * are returned unchanged.
 *
 * @return The next byte of data, or -1 if the end of the stream is reached.
 *
 * @see InputStream#read()
 */
@Override
public int read() throws IOException {
	try {
		lastByte = in.read();
		if (lastByte == -1) {return -1;}
		switch (format) {
			case	ASCII :
				return lastByte;
			case EBCDIC :
				return ebcdicToAsciiMap[lastByte];
			default	:
				if (lastByte == -1) {
					return -1;
				} else {
					return lastByte;
				}
		}
	} catch (EOFException eofe) {
		return -1;
	}
}

/**
 * Reads up to len bytes of data from the input stream into an array of
 * bytes.
 *
 * <br>
 * An attempt is made to read as many as len bytes, but a smaller number
 * may be read.
 *
 * <br>
 *
 * The first byte read is stored into element b[offset], the next one
 * into b[offset+1], and so on. The number of bytes actually read is
 * returned as an integer.
 *
 * @param b The buffer into which the data is read.
 * @param off The start offset of the data.
 * @param len The maximum number of bytes to read.
 * @throws IOException If the first byte cannot be read for any reason other
 *     than the end of the file, if the input stream has been closed, or if
 *     some other I/O error occurs.
 * @return The total number of bytes read into the buffer, or -1 if there
 *     is no more data because the end of the stream has been reached.
 *
 * @see InputStream#read(byte[], int, int)
 */
@Override
public int read(byte[] b, int off, int len) throws IOException {
	int i;
	for (i = 0; i < len; i++) {
		int value = read();
		// Done reading
        if (value == -1) {
			if (i == 0) {
				// The first time

                return -1;
			} else {
				// All ready read once
                return i;
			}
        }
		// Store the read byte b[offset+i]
        b[off++] = (byte)value;
    }
	return i;
}

/**
 * Returns the last byte read before any conversion.
 *
 * @return The last byte read from the underlying stream.
 */
public int getLastOriginalByte() {
	return lastByte;
}

/**
 * Same as getLastOriginalByte().
 * @return The last byte read from the underlying stream.
 */
public int readLastOriginal () {
	return getLastOriginalByte();
}

/**
 * The value that's given in the constructor.
 *
 * @return The format for the given stream to use.
 */
public int getFormat () {
	return format;
}

public String getFormatAsString () {
	String result = null;
	switch (this.format) {
		case	ASCII : {
			result = messages[1];break;
		}
		case EBCDIC : {
			result = messages[2];break;
		}
		default : {
			result = messages[0];break;
		}
	}

	return result;
}

} /* End CharacterFormatInputStream class */
