package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decoded stream constructed to reflect the data contained
 * in a given constructed ASN1Object class. This is used to read
 * a constructed stream -- one that contains other ASN1Object elements
 */

public class ASN1ConstructedInputStream extends InputStream {
	protected ASN1InputStream in;
	protected boolean indefiniteTotalLength;
	protected boolean indefiniteSubLength;
	protected int idTag;
	protected int totalLength;
	protected int subLength;
	protected boolean eof = false;

	private static String[] errorMessages = { decryptToString(stringToChars("")), decryptToString(stringToChars("")) };

	/**
	 * Create an ASN1ConstructedInputStream from a given
	 * ASN1InputStream, identifier octet, and declared byte length
	 * of the object to be decoded.
	 *
	 * @param in InputStream positioned at the start of the component content
	 * @param tag Identifier octet of the collection's component parts
	 * @param totalLength Number of bytes expected for the collection, or -1 if indefinite
	 */
	public ASN1ConstructedInputStream(ASN1InputStream in, int tag, int totalLength) {
		this.in = in;
		this.idTag = tag;
		this.totalLength = totalLength;
		if (totalLength == -1)
			indefiniteTotalLength = true;
		else
			indefiniteTotalLength = false;

		subLength = -1;
		indefiniteSubLength = false;
	}

	public int read() throws IOException {
		int i;

		if (eof)
			return -1;

		// Scan for the beginning of the sub-constructed
		if (subLength <= 0) {
			// If the sub-constructed could not be found
			// then this is the end of the stream
			// otherwise return the next octet
			if (readASN1Tags() == -1) {
				eof = true;
				in.close();
				return -1;
			}
		}

		if (subLength != 0) {
			i = in.read();
			totalLength--;
			subLength--;
			return i;
		} else // The sub-part is empty; move on to the next one.
			return read();
	}

	/**
	 * Read the next identifier octet and length of a sub-part.  If the
	 * identifier octet is not the one this object is constructed to decode,
	 * or the sub-part has an indefinite length, an IOException is thrown.
	 *
	 * @return 0 if the tags have been read, or -1 if they can't be located
	 */
	protected int readASN1Tags() throws IOException {
		int tag;

		if (totalLength <= 0 && !indefiniteTotalLength)
			return -1;

		if ((tag = in.readTag()) == -1)
			return -1;

		if (tag != idTag) {
			in.unread(tag);
			throw new IOException(errorMessages[1] + tag);
		}

		totalLength--;
		int lengthOctet = in.peekOctet();
		if (lengthOctet <= 0x80) {
			// short form
			totalLength--;
		} else {
			totalLength -= 1 + (lengthOctet & 0x7F);
		}

		subLength = in.readLength();

		if (subLength == -1) {
			indefiniteSubLength = true;
			throw new IOException(errorMessages[0]);
		}

		return 0;
	}

	private static char[] stringToChars(String s) {
		char[] c = s.toCharArray();

		if (c.length == 1) {
			c[0] ^= 0x56;
		}

		return (c);
	}

	private static String decryptToString(char[] c) {
		int i = 0;
		int charLength = c.length;

		char[] xorBytes = { 0x74, 0x5d, 15, 67, 86 };

		// Simple XOR

		for (i = 0; i < charLength; i++) {
			c[i] ^= xorBytes[i % 5];
		}

		return (new String(c).intern());
	}
}
