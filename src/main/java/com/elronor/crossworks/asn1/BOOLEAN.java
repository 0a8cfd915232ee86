/*
 * An ASN.1 BOOLEAN holding one Java boolean as a single content byte. Decoding accepts only a
 * length of 1 and treats any nonzero byte as true. Encoding writes 0xFF for true and 0x00 for
 * false.
 */
package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class BOOLEAN extends ASN1Object {
	boolean value = false;

	private static String message = com.elronor.crossworks.asn1.BOOLEAN.xorToString(com.elronor.crossworks.asn1.BOOLEAN.toXorChars(""));

	public BOOLEAN() {
	}

	public BOOLEAN(boolean value) {
		this();
		this.value = value;
	}

	public BOOLEAN(boolean value, boolean implicit) {
		this(value);
		setImplicitlyTagged(implicit);
	}

	public Object getValue() {
		return new Boolean(value);
	}

	public void setValue(Object value) {
		checkValue(value, Boolean.class);
		this.value = ((Boolean)value).booleanValue();
	}

	public void setValue(byte value) {
		// Any nonzero byte means true, matching what decode accepts.
		this.value = (value != 0);
	}

	protected void encode(OutputStream out) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so -0x01 is written as 0xFF.
		out.write((value) ? -0x01 : 0x00);
	}

	protected void decode(int tag, int length, DerDecodeInputStream in)
		throws IOException, CodingException {
		if (length != 1) {
			// Any length other than 1, including zero, is rejected, and the offending length is
			// appended to the message.
			throw new CodingException(message + length);
		}

		value = (in.read() != 0);
	}

	public ASN getAsnType() {
		return ASN.BOOLEAN;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(value);

		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj instanceof BOOLEAN)) {
			return (value == ((BOOLEAN)obj).value);
		}

		return false;
	}

	protected int encodedLength() {
		// This always matches the single byte written by encode.
		return 1; 
	}

	// unmasks the string constant above
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 6;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 6;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
