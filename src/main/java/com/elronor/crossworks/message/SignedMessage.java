package com.elronor.crossworks.message;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;

import java.io.IOException;
import java.io.InputStream;

/**
 * A basic implementation of a signed message. The class uses
 * an input stream to contain the message content, so it may be
 * used to sign any content that can be provided as a stream.
 */
public class SignedMessage extends AbstractSignedMessage
{
	/**
	 * An input stream containing the message data. The digest
	 * will be calculated from this stream.
	 */
	protected InputStream dataStream;

	private static String message =
		decodeString(toKeyedChars(""));

	public SignedMessage()
	{
		super();
	}

	public SignedMessage(PersonalX509Certificate signer)
	{
		super(signer);
	}

	public SignedMessage(InputStream buffer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer);
		dataStream = signedData.getEncapsulatedContentStream();
	}

	/**
	 * Reads a CMS signed message from the provided stream.
	 * @param buffer Stream containing the DER-encoded
	 * signed message.
	 * @param signer Signing certificate used to validate the encoded signature.
	 * @exception CodingException Parsing error occurred while decoding
	 * the message.
	 * @exception IOException Read error occurred with input stream.
	 * @exception CrossworksMessageException Input stream does not contain
	 * a valid CMS object.
	 */
	public SignedMessage(InputStream buffer, PersonalX509Certificate signer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer, signer);
		dataStream = signedData.getEncapsulatedContentStream();
	}

	/**
	 * Returns an input stream that can be used to read the
	 * encoded content from the message.
	 */
	@Override
	public InputStream getDataStream()
	{
		return dataStream;
	}

	/**
	 * Sets the data stream as the encapsulated content before the
	 * message is encoded. The data stream must have been set.
	 */
	@Override
	protected void preWriteTo()  throws CrossworksMessageException
	{
		if (dataStream == null) {
			throw new CrossworksMessageException(message);
		}
		signedData.setEncapsulatedContentStream(dataStream);
		super.preWriteTo();
	}

	/**
	 * Sets the input stream containing the content to be
	 * signed and encoded.
	 */
	@Override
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
			keyedChars[0] ^= 0x17;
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
				case 0: key = 0x3f; break;
				case 1: key = 0x55; break;
				case 2: key = 0x15; break;
				case 3: key = 0x56; break;
				default: key = 0x17;
			}
			chars[i] ^= key;
		}
		String test = new String(scrambledChars);
		return test.intern();
	}
}
