package com.elronor.crossworks.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Manages a stream of ASN1 encoded data.
 */
public class ASN1InputStream extends DerDecodeInputStream
{
	/**
	 * Buffer size for encoding/decoding input streams.
	 */
	static final int BUFFER_SIZE = 32;

	/**
	 * End of file flag.
	 */
	protected boolean eof = false;

	/**
	 * Creates a new ASN1InputStream.
	 *
	 * @param is raw InputStream
	 */
	public ASN1InputStream(InputStream is) {
		super(is, BUFFER_SIZE);
	}

	@Override
	public void close() throws IOException {}

	/**
	 * Determines if the next element in the stream is a Universal tag.
	 *
	 * @return	True if the next element in the stream is a Universal tag
	 */
	public boolean isNextUniversal() throws IOException
	{
		return (readIdentifierOctet(true) & 0xC0) == 0;
	}

	/**
	 * Determines if the next element in the stream is an Application tag.
	 *
	 * @return True if the next element in the stream is an Application tag
	 */
	public boolean isNextApplication() throws IOException
	{
		return (readIdentifierOctet(true) & 0xC0) == 0x40;
	}

	/**
	 * Determines if the next element in the stream is a Context Specific tag.
	 *
	 * @return True if the next element in the stream is a  Context Specific tag
	 */
	public boolean isNextContextSpecific() throws IOException
	{
		return (readIdentifierOctet(true) & 0xC0) == 0x80;
	}

	/**
	 * Determines if the next element in the stream is a Private tag.
	 *
	 * @return True if the next element in the stream is a  Private tag
	 */
	public boolean isNextPrivate() throws IOException
	{
		return (readIdentifierOctet(true) & 0xC0) == 0xC0;
	}

	/**
	 * Determines if the next element in the stream is a Constructed tag.
	 *
	 * @return  True if the next element in the stream is a constructed tag
	 */
	public boolean isNextConstructed() throws IOException
	{
		return (readIdentifierOctet(true) & 0x20) == 0x20;
	}

	/**
	 * Determines if the next element in the stream is an ASN object.
	 *
	 * @param asn A tag
	 * @return	True if the next element in the stream is the object specified
	 */
	public boolean isNextA(ASN asn) throws IOException
	{
		int ntag = nextTag();
		return (new ASN(ntag, strings[0] + ntag)).equals(asn);
	}

	/**
	 * Returns the next tag on the stream.
	 *
	 * @return A tag
	 */
	public int nextTag() throws IOException
	{
		return readTag(true);
	}

	/**
	 * Determines whether the following set of bytes on the stream
	 * decode to the object specified.
	 *
	 * @param asn Object ID to check for
	 * @return True, if the following set of bytes decode to the
	 * object specified
	 */
	public boolean isA(ASN asn) throws IOException
	{
		int rtag = readTag();
		return (new ASN(rtag, strings[0] + rtag)).equals(asn);
	}

	/**
	 * Parses the next element in the stream as an ASN1 object.
	 *
	 * @return Object extracted from the stream
	 * @exception IOException on any file errors
	 * @exception CodingException on internal programming errors
	 */
	public ASN1Object readASN1Object(ASN asn)
		throws IOException, CodingException
	{
		int t = readTag();
		if (t==-1)
			return null;

		ASN rasn = new ASN(t);

		if (!rasn.equals(asn))
			throw new IOException(strings[3]
				+ asn.getName() + strings[4]  + rasn.getTag()
				);

		ASN1Object obj = asn.create();
		int len = readLength();
		obj.decode(rasn.getTag(), len, this);
		return obj;
	}

	/**
	 * Returns the next element on the stream as a INTEGER
	 *
	 * @return An INTEGER
	 * @exception IOException When all is not as expected on the stream
	 * @exception CodingException on internal errors
	 */
	public BigInteger readInteger()
		throws IOException, CodingException
	{
		INTEGER obj = (INTEGER)readASN1Object(ASN.INTEGER);
		if (obj==null)
			return null;

		return	(BigInteger)obj.getValue();
	}

	/**
	 * Returns the next element on the stream as a OCTET_STRING
	 *
	 * @return	An OCTET_STRING
	 * @exception IOException when not as expected on the stream
	 * @exception CodingException on internal programming errors
	 */
	public byte[] readOctetString() throws IOException, CodingException
	{
		OCTET_STRING obj = (OCTET_STRING)readASN1Object(ASN.OCTET_STRING);
		if (obj==null)
			return null;

		return (byte[])obj.getValue();
	}

	/**
	 * Returns the next element on the stream as an input stream.
	 *
	 * @return A stream over the contents of the OCTET STRING
	 */
	public InputStream getOctetStringStream() throws IOException
	{
		if (!isNextA(ASN.OCTET_STRING))
			throw new IOException(strings[2]
				);

		if (isNextConstructed())  {
			// constructed iterator, otherwise it's a primitive
			int tag = readTag();
			int length = readLength();

			return new ASN1ConstructedInputStream(this, tag, length);
		}

		// Just return a stream, we don't need to do anything special here
		readTag();
		int length = readLength();
		return getSubStream(length);
	}


	/**
	 * Returns the next element on the stream as a OBJECT_IDENTIFIER.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * an OBJECT IDENTIFIER
	 * @return An opaque object encapsulating an OBJECT_IDENTIFIER
	 */
	public ObjectID readOID() throws IOException, CodingException
	{
		return (ObjectID) readASN1Object(ASN.ObjectID);
	}

	/**
	 * Returns the next element on the stream as a SEQUENCE.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * a sequence
	 * @return An opaque object encapsulating a SEQUENCE
	 */
	public SEQUENCE readSequence() throws IOException, CodingException
	{
		return (SEQUENCE) readASN1Object(ASN.SEQUENCE);
	}

	/**
	 * Returns the next element on the stream as a SET.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * a set
	 * @return An opaque object encapsulating a SET
	 */
	public SET readSet() throws IOException, CodingException
	{
		return (SET) readASN1Object(ASN.SET);
	}

	/**
	 * Returns the next element on the stream as a SEQUENCE stream.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * a sequence
	 * @return A stream containing a SEQUENCE
	 */
	public ASN1InputStream getSequenceStream() throws IOException
	{
		if (!isA(ASN.SEQUENCE))
			throw new IOException(strings[6]
				);
		int length = readLength();

		return getSubStream(length);
	}

	/**
	 * Returns the next element on the stream as a SET stream.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * a set
	 * @return A stream containing a SET
	 */
	public ASN1InputStream getSetStream() throws IOException
	{
		if (!isA(ASN.SET))
			throw new IOException(strings[9]
				);
		int length = readLength();

		return getSubStream(length);
	}

	/**
	 * Returns the contents of the current element on the stream
	 * as a <b>constructed</b> stream.
	 *
	 * @throws java.io.IOException if the next element of the stream is not
	 * constructed
	 * @return A stream containing the contents of the construct tag
	 */
	public ASN1InputStream getConstructedStream() throws IOException
	{
		if (!isNextConstructed())
			throw new IOException(strings[1]
				);
		readTag();
		int length = readLength();
		return getSubStream(length);
	}

	/**
	 * Reads the next context specific tag and pushes the tag of the
	 * passed in type back in its place.
	 *
	 * @return The tag that was read
	 */
	public int readContextSpecific(ASN asn)
		throws IOException
	{
		int refTag = asn.getTag();

		if (!isNextContextSpecific())
			throw new IOException(strings[5]
				);
		if (isNextConstructed()) {
			refTag |= 0x20;
		}

		int tag = readTag();
		unread(refTag);
		return tag;
	}

	/**
	 * Returns the next element on the stream as an input stream.
	 *
	 * @throws java.io.IOException if the next element of the stream is not a
	 * context specific tag
	 * @return A stream containing the next context specific tagged element
	 */
	public ASN1InputStream getContextSpecificStream()
		throws IOException
	{
		if (!isNextContextSpecific())
			throw new IOException(strings[5]
				);

		readTag();
		int length = readLength();

		return getSubStream(length);
	}

	/**
	 * Returns the length of the next element of the stream.
	 *
	 * @return The length of the next element on the stream
	 */
	public int readLength() throws IOException {
		return DerCoder.readLength(this);
	}

	/**
	 * Returns the next tag on the stream. This effectively moves the
	 * stream past the tag
	 *
	 * @return The next tag on the stream
	 */
	public int readTag() throws IOException
	{
		return readTag(false);
	}

	/**
	 * Returns a stream of the given length
	 *
	 * @param length the length of the contents, or -1 for indefinite length
	 * @return A stream of the given length
	 */
	protected ASN1InputStream getSubStream(int length)
	{
		if (length == -1) {
			return	new ASN1IndefiniteLengthInputStream(this);
		} else {
			return	new ASN1DefiniteLengthInputStream(this, length);
		}
	}

	/**
	 * Returns the next tag on the stream. If peek is true, the
	 * stream isn't advanced past the tag.
	 *
	 * @param peek If true, the stream isn't advanced past the tag
	 * @return The next tag on the stream
	 */
	protected int readTag(boolean peek) throws IOException
	{
		int t = readIdentifierOctet(peek);
		if (t==-1)
			return -1;

		int tag = 0;
		if ((t&0x1F) == 0x1F) {
			try {
				int count = 0;
				byte[] b = new byte[10];
				while (true) {
					int c = read();
					if (c == -1) {
						throw new IOException(strings[7]
							);
					}

					b[count++] = (byte)c;
					tag = (tag<<7) | (c & 0x7F);
					if ((c & 0x80) != 0x80) {
						break;
					}
				}

				if (peek)
					unread(b, 0, count);
			} catch (Exception e) {
				throw new IOException(strings[8]
					+ e.toString()
					);
			}
		} else {
			tag = t & 0x1F;
		}
		return tag;
	}

	protected int readIdentifierOctet(boolean peek) throws IOException
	{
		if (eof)
			return -1;

		int t = read();
		if (t==-1) {
			eof = true;
			return -1;
		}
		if (t==0) {
			int t1 = read();
			if (t1 == 0) {
				// Two zero octets mark the end of contents; a peek leaves them unread
				if (peek) {
					unread(t1);
					unread(t);
				}
				return -1;
			}
			unread(t1);
		}
		if (peek)
			unread(t);
		return t;
	}

	int readRaw() throws IOException {
		return read();
	}

	int peekOctet() throws IOException {
		int i = read();
		unread(i);
		return i;
	}

	/**
	 * Returns a Boolean read from the stream.
	 *
	 * @return A Boolean read from the stream
	 */
	public Boolean readBoolean() throws IOException, CodingException {
		BOOLEAN obj = (BOOLEAN)readASN1Object(ASN.BOOLEAN);
		if (obj==null) {
			return	null;
		} else {
			return (Boolean)obj.getValue();
		}
	}

	/**
	 * Parses the next element on the stream (which must be a SEQUENCE) as
	 * a SEQUENCE OF the objects passed in. This is a typesafe convenience
	 * function that wraps the less typesafe parseSequenceOf() in ASN1Object
	 *
	 * @param asn A class object representing the ASN1Type to return
	 * @return An array of the desired objects
	 */
	public ASN1Type[] readSequenceOf(Class asn)
		throws IOException, CodingException {
		return readASN1Object(ASN.SEQUENCE).parseSequenceOf(asn);
	}

	/**
	 * Parses the next element on the stream (which must be a SET) as a
	 * SET OF the objects passed in. This is a typesafe convenience
	 * function that wraps the less typesafe parseSequenceOf() in ASN1Object
	 *
	 * @param asn A class object representing the ASN.1 Type to return
	 * @return An array of the desired objects
	 */
	public ASN1Type[] readSetOf(Class asn)
		throws IOException, CodingException
	{
		return readASN1Object(ASN.SET).parseSequenceOf(asn);
	}
	private static String[] strings = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
		};
	private static char[] toXorChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x68);
		return chars;
	}
	private static String xorToString(char[] chars)
	{
		int max = chars.length;
		for (int i = 0; i < max; ++i)
		{
			chars[i] = (char) (chars[i] ^ (
				i % 5 == 1 ? 'U' :
				i % 5 == 2 ? 'u' :
				i % 5 == 0 ? 'D' :
				i % 5 == 3 ? 'W' : 'h'));
		}

		return new String(chars).intern();
	}
}
