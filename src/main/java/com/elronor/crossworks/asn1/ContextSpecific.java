/*
 * Wraps one ASN.1 object under a context-specific tag, kept in a cloned ASN type so each instance
 * carries its own tag number. setValue derives the constructed and indefinite-length flags from
 * the wrapped value, and encode writes that value with DerCoder. decode decodes every inner object
 * of constructed content, keeping a single object as is and gathering several into a SEQUENCE.
 * Primitive content is kept as raw bytes in an OCTET_STRING, which getValueAs can later reparse as
 * a concrete type.
 */
package com.elronor.crossworks.asn1;

import com.elronor.util.VirtualData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * ContextSpecific represents a context specific tagged ASN.1 type.  This class
 * allows you to tag a type explicitly or implicitly.  It is very useful in
 * defining CHOICE and other complex ASN.1 types.
 *
 */
public class ContextSpecific extends ASN1Object {
	protected ASN type;
	protected ASN1Object value;
	
	protected boolean valueIsSequence;

	private static String[] labels = new String[] {
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars("")),
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars("")),
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars("")),
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars("")),
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars("")),
		com.elronor.crossworks.asn1.ContextSpecific.xorToString(com.elronor.crossworks.asn1.ContextSpecific.toXorChars(""))
	};

	public ContextSpecific() {
		setConstructed(true);
		// The clone lets setTag change this instance's tag without touching the shared
		// ASN.ContextSpecific constant.
		this.type = (ASN)ASN.ContextSpecific.clone();
	}

	public ContextSpecific(int tag, ASN1Object value) {
		this(tag, value, false);
	}

	public ContextSpecific(int tag, ASN1Object value, boolean implicit) {
		this();
		type.setTag(tag);
		// Implicit tagging only sets a flag on the inner value, which setValue then reads to
		// choose the constructed flag.
		if (implicit && value != null) {
			value.setImplicitlyTagged(true);
		}
		setValue(value);
	}

	public Object getValueAs(ASN t) throws CodingException {
		try {
			// Only primitive content, which decode stores as an OCTET_STRING, can be
			// reinterpreted; any other value is rejected.
			if (!value.isA(ASN.OCTET_STRING)) {
				throw new CodingException(labels[5] + value.getTypeName()
						+ labels[4] + t);
			}

			ByteArrayInputStream in =
			  new ByteArrayInputStream((byte[])value.getValue());

			ASN1Object typedValue = t.create();
			// The raw bytes are decoded as the contents of type t, using t's tag and the octet
			// string's encoded length.
			typedValue.decode(t.getTag(), value.encodedLength(),
					new DerDecodeInputStream(in));

			return typedValue;
		} catch (IOException e) {
			throw new CodingException(e.toString());
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		checkValue(value, ASN1Object.class);
		this.value = (ASN1Object)value;
		// An explicit tag always wraps a complete encoding and so is constructed, while an
		// implicit tag inherits the inner value's constructed flag.
		this.setConstructed(
				(this.value.isImplicitlyTagged()) ? this.value.isConstructed() : true);
		this.setIndefiniteLength(this.value.isIndefiniteLength());
	}

	protected void encode(OutputStream out) throws IOException {
		DerCoder.encode(value, out);
	}

	public void decode(int tag, int length, DerDecodeInputStream in)
		throws IOException, CodingException {
		int[] parsedLength = new int[1];
		valueIsSequence = false;

		// Bit 0x20 of the identifier octet marks constructed content.
		if ((tag & 0x20) == 0x20) {
			// constructed
			Vector components = new Vector();
			constructed = true;

			if (length == -1) {
				indefiniteLength = true;
				int b;
				// Objects are read until a zero byte, the first end-of-contents octet. Each
				// nonzero byte is pushed back so that decodeObject sees the full identifier.
				while ((b = in.read()) != 0x00) {
					in.unread(b);
					components.addElement(DerCoder.decodeObject(in, parsedLength));
				}

				// consume the second byte of the end of contents
				if (in.read() != 0) {
					throw new CodingException(labels[3]);
				}
			} else {
				int seqGot = 0;
				while (seqGot < length) {
					components.addElement(DerCoder.decodeObject(in, parsedLength));
					// The parsed sizes reported through parsedLength are summed until they reach
					// the declared length.
					seqGot += parsedLength[0];
				}
			}

			// A single component is stored directly. Zero or several components become a SEQUENCE,
			// and valueIsSequence lets getValueAsSequence return it without wrapping it again.
			if (components.size() == 1) {
				this.value = (ASN1Object)components.elementAt(0);
			} else {
				this.value = new SEQUENCE(true);
				((SEQUENCE)this.value).addComponents(components);
				valueIsSequence = true;
			}
		} else {
			// primitive
			VirtualData bytes = new VirtualData();
			bytes.readFrom(in, length);

			constructed = false;
			this.value = new OCTET_STRING(
				VirtualData.valueOf(bytes), true);
		}

		// The low five bits hold the tag number, so identifier 0xA3 gives tag 3, and its 0x20 bit
		// marks it as constructed.
		type.setTag(tag & 0x1f);
	}

	public ASN getAsnType() {
		return type;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(type.getTag() + labels[1]);
		sb.append((this.isImplicitlyTagged())
				? labels[0] : labels[2]);
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ContextSpecific)) {
			return false;
		}

		// Only the wrapped values are compared, not the tags, and the same reference on both
		// sides, including two nulls, counts as equal.
		if (value == ((ContextSpecific)obj).value) {
			return true;
		} else if (value == null) {
			return false;
		}

		return value.equals(((ContextSpecific)obj).value);
	}

	public SEQUENCE getValueAsSequence() {
		if (valueIsSequence) {
			return ((SEQUENCE)value);
		}
		// A non-sequence value is wrapped in a new one-element SEQUENCE.
		SEQUENCE r = new SEQUENCE();
		r.addComponent(value);
		return r;
	}

	// unmasks the string constants above
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5d;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 93;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
