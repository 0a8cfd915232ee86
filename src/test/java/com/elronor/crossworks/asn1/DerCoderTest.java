/*
 * Exercises DER encoding and decoding. SEQUENCE trees are built in code, encoded with DerCoder,
 * decoded and encoded again so the bytes can be compared. Hand-written byte arrays are read
 * through ASN1InputStream to check where definite-length and indefinite-length constructed values
 * end. ASN1.getFirstObject is expected to return the full encoding of the first nested SEQUENCE
 * and to throw CodingException when there is none. Each test builds its own objects, so no state
 * is shared between them.
 */
package com.elronor.crossworks.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;

import org.junit.Test;

// DER encode/decode. Object ids and character strings stop on blanked strings (the OID arc separator and the
// string charset names are blank), so the round trip uses the types that need neither.
public class DerCoderTest
{
	@Test
	public void sequenceRoundTrip() throws Exception
	{
		SEQUENCE seq = new SEQUENCE();
		// A negative multi-byte INTEGER checks the two's-complement form, because the decoded
		// value must compare equal to this BigInteger.
		seq.addComponent(new INTEGER(new BigInteger("-123456789012345678901234567890")));
		// 300 content bytes need a long-form length (0x82 0x01 0x2C), so the round trip covers
		// more than the single-byte length form.
		seq.addComponent(new OCTET_STRING(new byte[300]));
		seq.addComponent(new BOOLEAN(true));
		SEQUENCE inner = new SEQUENCE();
		inner.addComponent(new NULL());
		seq.addComponent(inner);
		byte[] der = DerCoder.encode(seq);

		ASN1Object back = DerCoder.decode(der);
		assertEquals(4, back.countComponents());
		assertEquals(new BigInteger("-123456789012345678901234567890"), back.getComponentAt(0).getValue());
		assertEquals(300, ((byte[]) back.getComponentAt(1).getValue()).length);
		assertEquals(Boolean.TRUE, back.getComponentAt(2).getValue());
		// Encoding the decoded tree must give the same bytes, which shows that decoding keeps the
		// type and order of every component.
		assertArrayEquals(der, DerCoder.encode(back));

		// an indefinite-length SEQUENCE is read up to its end marker, each component's first byte pushed back
		ASN1Object outer = DerCoder.decode(new byte[] {0x30, 13, 0x30, (byte) 0x80, 5, 0, 5, 0, 5, 0, 0, 0, 1, 1, -1});
		assertEquals(3, outer.getComponentAt(0).countComponents());
		assertEquals(Boolean.TRUE, outer.getComponentAt(1).getValue());
	}

	@Test(timeout = 10000, expected = CodingException.class)
	public void firstObjectWithoutNestedSequence() throws Exception
	{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(BigInteger.ONE));
		// The only component is an INTEGER, so there is no nested SEQUENCE to return; the timeout
		// makes a search that never ends fail instead of hang.
		new ASN1(seq).getFirstObject();
	}

	@Test
	public void collectionSetValueTakesComponents() throws Exception
	{
		SEQUENCE seq = new SEQUENCE();
		// setValue fills the components from the array, and addComponent then appends after them,
		// which gives the order NULL, BOOLEAN, INTEGER.
		seq.setValue(new ASN1Object[] {new NULL(), new BOOLEAN(true)});
		seq.addComponent(new INTEGER(BigInteger.ONE));
		assertEquals(3, seq.countComponents());
		// The content length of 8 is NULL (2) + BOOLEAN (3) + INTEGER (3).
		assertArrayEquals(new byte[] {0x30, 8, 5, 0, 1, 1, -1, 2, 1, 1}, DerCoder.encode(seq));
	}

	@Test
	public void constructedStringWithLongPartIsReadToItsEnd() throws Exception
	{
		// a definite-length constructed OCTET STRING of one 200-byte part, then an INTEGER
		byte[] der = new byte[3 + 3 + 200 + 3];
		// 0x24 is a constructed OCTET STRING, and 0x81 means one length byte follows; 203 is the
		// inner part's 3-byte header plus its 200 zero bytes.
		System.arraycopy(new byte[] {0x24, (byte) 0x81, (byte) 203, 0x04, (byte) 0x81, (byte) 200}, 0, der, 0, 6);
		// Offset 206 is the 3 outer header bytes + the 3 part header bytes + 200 content bytes, so
		// the INTEGER directly follows the string.
		System.arraycopy(new byte[] {0x02, 0x01, 0x05}, 0, der, 206, 3);
		ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(der));
		InputStream octets = in.getOctetStringStream();
		int count = 0;
		while (octets.read() != -1)
			count++;
		assertEquals(200, count);
		// The octet stream must stop after exactly 200 bytes and leave the outer stream at the
		// INTEGER.
		assertEquals(BigInteger.valueOf(5), in.readInteger());
	}

	@Test
	public void peekAtEndOfIndefiniteStreamKeepsItsEnd() throws Exception
	{
		// SEQUENCE (indefinite length) { INTEGER 7 }, then INTEGER 9 outside it
		ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(new byte[] {0x30, (byte) 0x80, 2, 1, 7, 0, 0, 2, 1, 9}));
		ASN1InputStream seq = in.getSequenceStream();
		assertEquals(BigInteger.valueOf(7), seq.readInteger());
		// At the 0 0 end marker nextTag gives -1, and readInteger then gives null; the outer
		// stream goes on past the marker to INTEGER 9.
		assertEquals(-1, seq.nextTag());
		assertNull(seq.readInteger());
		assertEquals(BigInteger.valueOf(9), in.readInteger());
	}

	@Test
	public void decodedAttributesEncodeAnAddedAttribute() throws Exception
	{
		Attribute first = new Attribute(ObjectID.contentType, new ASN1Object[] {new INTEGER(BigInteger.ONE)});
		Attribute second = new Attribute(ObjectID.contentType, new ASN1Object[] {new INTEGER(BigInteger.TEN)});
		// The Attributes come from a decoded SET, so adding one must still produce a SET encoding
		// that holds both attributes in order.
		Attributes attributes = new Attributes(DerCoder.decode(DerCoder.encode(new SET(new ASN1Type[] {first}))));
		attributes.add(second);
		assertArrayEquals(DerCoder.encode(new SET(new ASN1Type[] {first, second})), attributes.getEncoded());
	}

	@Test
	public void octetStringsDifferingAfterFiftyBytesAreNotEqual()
	{
		byte[] other = new byte[60];
		// Index 55 is beyond the first 50 bytes, so equals has to compare the whole content.
		other[55] = 1;
		assertFalse(new OCTET_STRING(new byte[60]).equals(new OCTET_STRING(other)));
		assertTrue(new OCTET_STRING(new byte[60]).equals(new OCTET_STRING(new byte[60])));
	}

	@Test
	public void firstObjectIsTheWholeNestedSequence() throws Exception
	{
		SEQUENCE inner = new SEQUENCE();
		inner.addComponent(new INTEGER(BigInteger.ONE));
		SEQUENCE outer = new SEQUENCE();
		outer.addComponent(inner);
		outer.addComponent(new NULL());
		// The result must be the inner SEQUENCE's full encoding, tag and length included.
		assertArrayEquals(DerCoder.encode(inner), new ASN1(outer).getFirstObject());
	}

	@Test
	public void firstObjectOfSequenceWithLengthOctetOfSequenceTag() throws Exception
	{
		// the outer length, 48, is the SEQUENCE tag octet 0x30
		SEQUENCE inner = new SEQUENCE();
		// OCTET STRING 2+44 = 46 bytes, inner SEQUENCE 2+46 = 48, so the outer length byte equals
		// the SEQUENCE tag 0x30 and must not be taken as the start of the nested object.
		inner.addComponent(new OCTET_STRING(new byte[44]));
		SEQUENCE outer = new SEQUENCE();
		outer.addComponent(inner);
		assertArrayEquals(DerCoder.encode(inner), new ASN1(outer).getFirstObject());
	}
}
