/*
 * Represents an ASN.1 BIT STRING as a byte array plus a count of unused low-order bits in the last
 * byte. encode writes that count as the first content byte, followed by the bytes. decode reads
 * the count back, then reads the remaining length-1 bytes in bounded chunks. The boolean-array
 * constructor and toBooleanArray convert between packed bytes and one boolean per bit, most
 * significant bit first, and equals compares through that bit view.
 */
package com.elronor.crossworks.asn1;

import com.elronor.crossworks.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BIT_STRING extends com.elronor.crossworks.asn1.ASN1BinaryString {
	/**
	 * This is the number of padding bits at the low end of the final byte, taken as given from the
	 * constructor or the stream.
	 */
	protected int bitsNotValid = 0;

	private static final int READ_CHUNK_SIZE = 8192;

	private static String[] strings = new String[] {
		com.elronor.crossworks.asn1.BIT_STRING.xorToString(com.elronor.crossworks.asn1.BIT_STRING.toXorChars("")),
		com.elronor.crossworks.asn1.BIT_STRING.xorToString(com.elronor.crossworks.asn1.BIT_STRING.toXorChars("")),
		com.elronor.crossworks.asn1.BIT_STRING.xorToString(com.elronor.crossworks.asn1.BIT_STRING.toXorChars("")),
		com.elronor.crossworks.asn1.BIT_STRING.xorToString(com.elronor.crossworks.asn1.BIT_STRING.toXorChars(""))
	};

	protected BIT_STRING() {
		super();
	}

	public BIT_STRING(byte[] bits) {
		super(bits);
	}

	public BIT_STRING(byte[] bits, int bitsNotValid) {
		this(bits);
		this.bitsNotValid = bitsNotValid;
	}

	public int bitsNotValid() {
		return bitsNotValid;
	}

	protected void encode(OutputStream out) throws IOException {
		out.write(bitsNotValid);
		out.write(value);
	}

	protected void decode(int tag, int length, DerDecodeInputStream inStream)
		throws IOException {
		// Content must hold at least the unused-bits byte, so a zero length is rejected before
		// anything is read.
		if (length < 1) {
			throw new IOException(strings[2] + (length-1) + strings[1] + 0);
		}

		this.bitsNotValid = inStream.read();

		int expected = length - 1;
		// The buffer is capped at READ_CHUNK_SIZE, so a large declared length is not allocated up
		// front. For example, length 20001 expects 20000 bytes, which are read as 8192, 8192 and
		// 3616.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(expected, READ_CHUNK_SIZE));
		byte[] chunk = new byte[Math.min(expected, READ_CHUNK_SIZE)];
		int bytesRead = 0;
		while (bytesRead < expected) {
			int n = Math.min(chunk.length, expected - bytesRead);
			// The full chunk is reused, and only a shorter final piece gets an exact-size array,
			// so fillBuffer never reads past the expected total.
			byte[] part = (n == chunk.length) ? chunk : new byte[n];
			// A negative result is counted as zero. Any short read ends the loop, and the length
			// check below then reports how many bytes arrived.
			int got = Math.max(fillBuffer(part, inStream), 0);
			buffer.write(part, 0, got);
			bytesRead += got;
			if (got < n) {
				break;
			}
		}
		if (bytesRead != expected) {
			throw new IOException(strings[2] + (length-1) + strings[1] + bytesRead);
		}

		value = buffer.toByteArray();
	}

	public ASN getAsnType() {
		return ASN.BIT_STRING;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		// An empty value produces an empty string.
		if (value.length != 0) {
			int i;
			for (i = 0; i < (value.length); i++) {
				java.lang.String bitStr = Util.toString((byte)(value[i] & 0xFF));
				sb.append(bitStr);
			}

			sb.append(strings[3]);
		}

		return sb.toString();
	}

	public boolean equals(Object obj) {
		if ((this == obj) ||
				((obj instanceof BIT_STRING) &&
				toBinaryString().equals(((BIT_STRING)obj).toBinaryString()))) {
			return true;
		}
		return false;
	}

	public String toBinaryString() {
		StringBuffer r = new StringBuffer();
		boolean[] bits = toBooleanArray();
		if (bits.length > 0) {
			for (int i = 0; i < bits.length; i++) {
				r.append((bits[i]) ? '1' : '0');
			}

			r.append(strings[0]);
		}

		return r.toString();
	}

	public int bitCount() {
		// For example, 2 bytes with 3 unused bits give 13 bits.
		return (value.length * 8) - bitsNotValid();
	}

	public boolean[] toBooleanArray() {
		boolean[] r = new boolean[bitCount()];
		int p = 0;

		// walk the bits from the most significant one, skipping the unused trailing bits
		for (int i = 0; i < value.length; i++) {
			byte b = value[i];
			int limit = 8;
			if (i == value.length - 1) {
				limit -= bitsNotValid();
			}
			for (int j = 0; j < limit; j++) {
				// A negative signed byte means its top bit is set, and each left shift moves the
				// next bit into that position.
				r[p++] = b < 0;
				b <<= 1;
			}
		}

		return r;
	}

	public BIT_STRING(boolean[] bits) {
		int bl = bits.length;
		// For example, 10 bits give l = 2 and bitsNotValid = 6; the first byte is filled fully,
		// the second gets its top two bits, and its low six bits stay zero.
		int l = (bl + 7) / 8;
		bitsNotValid = (l * 8) - bl;

		value = new byte[l];
		int p = 0;
		for (int i = 0; i < l && p < bl; i++) {
			byte b = 0x00;
			for (int j = 0x07; j >= 0 && p < bl; j--) {
				b |= ((bits[p++]) ? 0x01 : 0x00) << j;
			}

			value[i] = b;
		}
	}

	protected int encodedLength() {
		// The extra byte is the unused-bits count that encode writes before the data.
		return value.length + 1;
	}

	// unmasks the string constants above
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
