package com.elronor.crossworks.message;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.cms.CompressedData;

import java.io.IOException;
import java.io.InputStream;

/**
 * The CompressedMessage class represents a CMS compressed data
 * message. A CMS compressed data type may contain any other CMS
 * content type.
 */
public class CompressedMessage extends AbstractMessage
{
	/**
	 * The contents of the compressed data, as an input stream.
	 */
	protected InputStream dataStream;
	/**
	 * The CompressedData instance used to represent the message.
	 */
	protected CompressedData compressedData;

	private static String message =
		decodeString(toKeyedChars(""));

	public CompressedMessage()
	{
		super();
	}

	/**
	 * Reads in and decodes a new CompressedMessage from the specified
	 * buffer.
	 * @param buffer Input stream containing the DER-encoded message.
	 */
	public CompressedMessage(InputStream buffer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer);
		compressedData = (CompressedData) contentInfo.getContent();
		dataStream = compressedData.getEncapsulatedContentStream();	
	}

	/**
	 * Returns the type identifier for compressed data.
	 */
	@Override
	protected ObjectID expectedContentType()
	{
		return ObjectID.pkcs9_compressedData;
	}

	public InputStream getDataStream()
	{
		return dataStream;
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		compressedData = new CompressedData();
	}

	/**
	 * Adds any remaining encoded elements needed to the final
	 * encoding.
	 */
	@Override
	protected void preWriteTo()  throws CrossworksMessageException
	{
		if (dataStream == null)
			throw new CrossworksMessageException(message);
		compressedData.setEncapsulatedContentStream(dataStream);
		contentInfo.setContent(compressedData);
		contentInfo.setIndefiniteLength(true);
		super.preWriteTo();
	}

	public void setDataStream(InputStream dataStream)
	{
		this.dataStream = dataStream;
	}

	// -----------------------------------------------------------------
	// char[] toKeyedChars(String unscrambled)
	//
	// Converts a String into an array of chars, XOR-ing the first
	// character when the string is shorter than two characters.
	// -----------------------------------------------------------------
	private static char[] toKeyedChars(String unscrambled)
	{
		char[] keyedChars = unscrambled.toCharArray();
		if (keyedChars.length == 1)
			keyedChars[0] ^= 0x29;
		return keyedChars;
	}

	// -----------------------------------------------------------------
	// String decodeString(char[] keyedChars)
	//
	// Unscrambles a char array with a repeating five-value XOR key and
	// returns the interned String.
	// -----------------------------------------------------------------
	private static String decodeString(char[] keyedChars)
	{
		char[] scrambledChars = keyedChars;
		int length = scrambledChars.length;
		char key;
		char[] chars = scrambledChars;
		for (int i=0; length > i; i++) {
			switch (i % 5) {
				case 0: key = 0x57; break;
				case 1: key = 0x54; break;
				case 2: key = 0x0c; break;
				case 3: key = 0x1a; break;
				default: key = 0x29;
			}
			chars[i] ^= key;
		}
		String test = new String(scrambledChars);
		return test.intern();
	}
}
