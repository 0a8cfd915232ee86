package com.elronor.crossworks.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Class for encoding and decoding objects to and from their
 * DER (Distinguished Encoding Rules) format.  DER is a subset
 * of BER (Basic Encoding Rules).
 */
public final class DerCoder
{
	static boolean initialized = false;

	private static String [] messages =
	{
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
	};

	private static final Logger logger =
		Logger.getLogger(decryptString(toXorChars("")));

	private static final int BUFFER_SIZE = 8192;
	private static final int INDEFINITE_LENGTH_BYTE = 0x80;

	private static final byte END_OF_CONTENTS[] = { 0x0, 0x0 };

	public DerCoder()
	{
	}

	public static byte [] encode(ASN1Object obj)
	{
		byte [] encodedValue = null;
		DerEncodeOutputStream out = new DerEncodeOutputStream();
		try
		{
			encode(obj, out);
		}
		catch (IOException ex)
		{
			logger.error(messages[2] + obj.getTypeName(), ex);
		}
		encodedValue = out.toByteArray();
		return encodedValue;
	}

	/**
	 * Encode the object into an output stream in DER encoding.
	 * @param obj the object to encode.
	 * @param out where the object will be written to.
	 * @exception java.io.IOException if any errors occur while
	 * encoding the object.
	 */
	public static void encode(ASN1Object obj, OutputStream out)
		throws IOException
	{
		if (obj.isImplicitlyTagged())
			encodeImplicitlyTagged(obj, out);
		else if (obj.isIndefiniteLength())
			encodeIndefiniteLength(obj, out);
		else
			encodeDefiniteLength(obj, out);
	}

	/**
	 * This routine is used to encode the tag for a given object.  This will
	 * include the asn type tag as well as the value specifying whether the
	 * object is constructed or not and the asn types (universal, context
	 * specific). It does
	 * not encode any length or value data into the stream.  Only the tag.
	 *
	 * @param obj The object for which the tag will be encoded.
	 * @param out The output stream to encode the tag on.
	 * @exception java.io.IOException Thrown if there were any I/O issues.
	 */
	static void writeTag(ASN1Object obj, OutputStream out) throws IOException
	{
		int tag = obj.getAsnType().getTag();
		if (obj.isConstructed())
			tag |= 0x20;
		if (obj.isA(ASN.ContextSpecific))
			tag |= 0x80;
		writeTagByte(tag, out);
	}

	/**
	 * This routine is used to encode the length for a given object.  This
	 * includes only the encoding of the length.  It does not include any
	 * value data or tag data.  If the object uses indefinite length
	 * encoding only the indefinite length marker is written.
	 *
	 * @param obj The object for which the length will be encoded.
	 * @param len The number of octets that represent the value data of
	 * the encoded object.
	 * @param out The output stream to encode the length on.
	 * @exception java.io.IOException Thrown if there were any I/O issues.
	 */
	static void writeLength(ASN1Object obj, int len, OutputStream out)
		throws IOException
	{
		if (obj.isIndefiniteLength())
			out.write(INDEFINITE_LENGTH_BYTE);
		else
			writeLengthOctets(len, out);
	}

	/**
	 * Decode an object for a given byte array based on the ASN coded definition.
	 *
	 * @param value The bytes that are being decoded.
	 * @return An object that has been constructed from the value of the byte
	 * array based on the encoding of the object.
	 * @exception CodingException Thrown if the object has not been implemented
	 * or if an unrecognized encoded item is encountered.
	 */
	public static ASN1Object decode(byte [] value)
		throws CodingException
	{
		try
		{
			return (decode(new ByteArrayInputStream(value)));
		}
		catch (IOException ex)
		{
			throw new CodingException(
				new StringBuffer(messages[3])
					.append(ex.getMessage()).toString());
		}
	}

	/**
	 * Decode an object from a given input stream based on the ASN coded definition.
	 *
	 * @param inputStream where the object should be decoded from.
	 * @return An object that has been constructed from the input stream data
	 * based on the encoding of the object.
	 * @exception CodingException Thrown if the object has not been implemented
	 * or if an unrecognized encoded item is encountered.
	 * @exception java.io.IOException Thrown if an error occurs while reading data
	 * from the input stream.
	 */
	public static ASN1Object decode(InputStream inputStream)
		throws CodingException, IOException
	{
		int bytesRead[] = new int[1];
		DerDecodeInputStream in = new DerDecodeInputStream(inputStream);
		return (decodeObject(in, bytesRead));
	}

	/**
	 * Based on the input stream contents, an object is constructed using the
	 * decoding logic of the objects of the ASN specification.
	 * @param inputStream Where the object will be decoded from.
	 * @param bytesRead The number of bytes read for the object from the input stream.
	 * @exception CodingException
	 * @exception java.io.IOException
	 * @return ASN1Object
	 */
	static ASN1Object decodeObject(DerDecodeInputStream inputStream, int [] bytesRead)
		throws CodingException, IOException
	{
		int len;
		ASN1Object obj = null;

		int startPos = inputStream.getPos();

		int tag = inputStream.read();

		int classType = tag & 0xc0;		// Strip out the class bits

		// Non-universal classes are created by their class value,
		// universal ones by the tag number.
		int asnTag;
		if ( classType == 0x80 )
			asnTag = 0x80;
		else if (classType == 0xc0)
			asnTag = 0xc0;
		else if (classType == 0x40)
			asnTag = 0x40;
		else
			asnTag = tag & 0x1f;		// strip out all but the value bits

		len = readLength(inputStream);
		obj = new ASN(asnTag, messages[1]).create();
		obj.decode(tag, len, inputStream);

		bytesRead[0] = inputStream.getPos() - startPos;
		return (obj);
	}

	/**
	 * This routine is used to determine how many bytes to decode for
	 * the object's value based on the information read from the input stream.
	 *
	 * @param inputStream The input stream used to read data for the
	 * object's length.
	 * @return int The value of the length of the object according to the
	 * DER encoding rules.  The value of -1 indicates the object has
	 * indefinite length.
	 * @exception java.io.IOException Thrown if an error occurs while reading
	 * data from the input stream.
	 */
	static int readLength(DerDecodeInputStream inputStream)
		throws IOException
	{
		int len = 0;

		int b = inputStream.read();

		if ( b <= 0x7F )	// a simple case.  This is the only byte.
		{
			len = b;
		}
		else if ( b != 0x80 )	// not indefinite length encoding
		{
			int n = b & 0x7f;			// number of length octets that follow
			if (n > 4)
				throw new IOException(messages[0] + n);
			//
			// Shift the previous value one byte and then append the next byte
			//
			while ( --n >= 0 )
				len = (len << 8) | inputStream.read();
			if (len < 0)
				throw new IOException(messages[0] + len);
		}
		else	// the object uses indefinite length encoding.
		{
			len = -1;
		}
		return (len);
	}

	/**
	 * Encodes the object into the output stream using definite length
	 * encoding.
	 *
	 * @param out Where the encoded data will be written to.
	 * @exception java.io.IOException Thrown if problems are encountered while
	 * encoding the object.
	 */
	public static void encodeDefiniteLength(ASN1Object obj, OutputStream out)
		throws java.io.IOException
	{
		writeTag(obj, out);

		int encodedLen = obj.encodedLength();
		if (encodedLen == -1)
		{
			DerEncodeOutputStream encodeOut = new DerEncodeOutputStream();
			obj.encodeAndNotifyListeners(encodeOut);
			if (encodeOut.size() > Integer.MAX_VALUE)
			{
				throw new IOException(
					messages[4]
					+ encodeOut.size()
					+ messages[5]
					+ Integer.MAX_VALUE);
			}
			writeLength(obj, (int) encodeOut.size(), out);
			encodeOut.writeTo(out);
			encodeOut.close();
			encodeOut = null;
		}
		else
		{
			writeLength(obj, encodedLen, out);
			obj.encodeAndNotifyListeners(out);
		}
	}

	/**
	 * Encode an object that has been implicitly tagged, meaning no tag or
	 * length is encoded.
	 *
	 * @param out where the object should be encoded to.
	 * @exception java.io.IOException if problems occur encoding
	 * the object.
	 */
	public static void encodeImplicitlyTagged(ASN1Object obj, OutputStream out)
		throws java.io.IOException
	{
		obj.encodeAndNotifyListeners(out);   // write the value.
	}

	/**
	 * Encode an object using indefinite length encoding.
	 *
	 * @param out The output stream where the object will be encoded.
	 */
	public static void encodeIndefiniteLength(ASN1Object obj, OutputStream out)
		throws java.io.IOException
	{
		writeTag(obj, out);

		out.write(INDEFINITE_LENGTH_BYTE);

		obj.encodeAndNotifyListeners(out);   // write the value.
		out.write(END_OF_CONTENTS);
	}

	/**
	 * Calculate the number of length bytes that are needed to encode the
	 * length value.  If -1 is passed in it indicates that indefinite length
	 * encoding will be used.
	 *
	 * @param len The length that will be encoded.
	 * @return the number of length bytes that will be used to encode the
	 * length value.
	 */
	public static int numberOfLengthOctets(int len)
	{
		int size = -1;

		if (len == -1)	// indefinite length encoding
			size = 3;	// 1 for the length byte, 2 for the end of contents bytes.
		else if (len <= 0x7F)	// encoded with only one octet
			size = 1;
		else
		{
			size = 2;
			while ((len >>= 8) > 0)	// calculate how many bytes are needed to encode len.
				++size;
		}
		return (size);
	}

	/**
	 * Write out the length bytes to the output stream.
	 *
	 * @param len the length to be written.
	 * @param outputStream the stream where the length will be written to.
	 * @exception java.io.IOException thrown if there are problems
	 * writing the length to the output stream.
	 */
	static void writeLengthOctets(int len, OutputStream outputStream)
		throws java.io.IOException
	{
		int i;       // Small counter
		int numberOfOctets;  // Number of octets for value

		if (len < 0 || len > 127)
		{
			numberOfOctets = numberOfLengthOctets(len) - 1;

			outputStream.write(0x80 | numberOfOctets);
			for (i = (numberOfOctets - 1); i >= 0; i--)
			{
				outputStream.write((len >> (8 * i)) & 0xFF);
			}

		}
		else
		{
			// Just write the value
			outputStream.write(len);
		}
	}

	/**
	 * Write out the tag byte.
	 *
	 * @param tagByte the byte to be written.
	 * @param outputStream the stream where the byte will be written to.
	 * @exception java.io.IOException thrown if there are problems
	 * writing the tag to the output stream.
	 */
	static void writeTagByte(int tagByte, OutputStream outputStream)
		throws IOException
	{
		outputStream.write(tagByte);
	}

	private static char [] toXorChars(String str)
	{
		char [] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x46;
		return(chars);
	}

	private static String decryptString(char [] chars)
	{
		final char xorTable[] = { 25, 95, 18, 5, 70 };

		for (int i = 0; i < chars.length; ++i)
			chars[i] ^= xorTable[i%xorTable.length];
		return (new String(chars).intern());
	}

} // DerCoder
