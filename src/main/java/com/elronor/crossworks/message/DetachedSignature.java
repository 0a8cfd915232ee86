package com.elronor.crossworks.message;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A detached signature. This class permits verifying or generating
 * a CMS object where the signed content is not contained within
 * the signature-bearing object.
 * <p>
 * A detached signature instance essentially operates as a reader
 * and writer, with the signed content being provided as an input
 * stream when reading the signature object, and as an output
 * stream when generating a new signature. 
 */
public class DetachedSignature extends AbstractSignedMessage
{
	/**
	 * The message digest used to generate the signature. The digest
	 * is generated from the content output stream as it is written,
	 * then the digest value is added to the signature upon completion.
	 */
	protected MessageDigest messageDigest;

	private static String messages[] =
	{
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public DetachedSignature()
	{
		super();
	}

	public DetachedSignature(AlgorithmIdentifier digest)
		throws NoSuchAlgorithmException
	{
		super(digest);
	}

	public DetachedSignature(PersonalX509Certificate signer)
	{
		super(signer);
	}

	public DetachedSignature(InputStream buffer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer);
	}

	/**
	 * Reads in and decodes a new DetachedSignature from the
	 * specified buffer, using the supplied digest algorithm.
	 * @param buffer Input stream containing the DER-encoded message.
	 * @param digest Digest algorithm to use to verify the signature.
	 * @exception NoSuchAlgorithmException If the digest algorithm
	 * is not supported locally. 
	 * @exception CrossworksMessageException Input stream does not contain a
	 * valid CMS object.
	 */
	public DetachedSignature(InputStream buffer, AlgorithmIdentifier digest) 
		throws CodingException, IOException, CrossworksMessageException,
			NoSuchAlgorithmException
	{
		this(buffer);
		setDigestAlgorithm(digest);
	}

	/**
	 * Reads in and decodes a new DetachedSignature from the
	 * specified buffer, using the supplied digest algorithm and
	 * signer certificate.
	 * @param buffer Input stream containing the DER-encoded message.
	 * @param digest Digest algorithm to use to verify the signature.
	 * @param signer Signer certificate.
	 * @exception NoSuchAlgorithmException If the digest algorithm
	 * is not supported locally. 
	 * @exception CrossworksMessageException Input stream does not contain a
	 * valid CMS object.
	 */
	public DetachedSignature(InputStream buffer, AlgorithmIdentifier digest, 
		PersonalX509Certificate signer) 
			throws CodingException, IOException, CrossworksMessageException, 
				NoSuchAlgorithmException
	{
		super(buffer, signer);
		setDigestAlgorithm(digest);
	}

	/**
	 * Reads in and decodes a new DetachedSignature from the
	 * specified buffer, using the supplied signer certificate.
	 * @param buffer Input stream containing the DER-encoded message.
	 * @param signer Signer certificate.
	 * @exception CrossworksMessageException Input stream does not contain a
	 * valid CMS object.
	 */
	public DetachedSignature(InputStream buffer, PersonalX509Certificate signer) 
		throws CodingException, IOException, CrossworksMessageException
	{
		super(buffer, signer);
	}

	//	 Inherited from AbstractSignedMessage.
	@Override
	public InputStream getDataStream() throws CrossworksMessageException
	{
		InputStream dataStream = signedData.getEncapsulatedContentStream();
		if (dataStream == null)
			throw new CrossworksMessageException(messages[1]);
		return dataStream;
	}

	/**
	 * Returns an output stream that can be used to write the signed
	 * content, which is not included in the signature object itself.
	 * @throws NoSuchAlgorithmException Digest algorithm needed to
	 * generate a signature is not supported locally.
	 */
	public OutputStream getOutputStream(OutputStream original)
		throws NoSuchAlgorithmException
	{
		messageDigest = MessageDigest.getInstance
			(getDigestAlgorithm().getTransformation());
		return new DigestOutputStream(original, messageDigest);	   
	}

	/**
	 * Returns the digest of the content written through the stream
	 * returned by {@link #getOutputStream getOutputStream}. Throws an
	 * exception if that stream has not been retrieved.
	 */
	protected byte[] getOutputStreamDigest() 
		throws CrossworksMessageException
	{
		if (messageDigest == null)
			throw new CrossworksMessageException(messages[0]);
		return messageDigest.digest();
	}

	/**
	 * Configures the new instance to generate an external signature
	 * by default.
	 */
	@Override
	protected void initialize()
	{
		super.initialize();
		signedData.setExternalSignature(true);
	}

	/**
	 * Completes the signature, adding the generated content digest.
	 */
	@Override
	protected void preWriteTo()  throws CrossworksMessageException
	{
		signedData.setDigest
			(getDigestAlgorithm(), getOutputStreamDigest());
		super.preWriteTo();
	}

	/**
	 * Reads the DER-encoded signature from the provided buffer.
	 * @exception CodingException Encoded signature message is
	 * incorrectly formatted.
	 */
	@Override
	public void readFrom(InputStream buffer) 
		throws CodingException, IOException
	{
		ASN1InputStream data = contentInfo.decodeToContentStream(buffer);
		signedData.decodeFrom(data);
	}

	/**
	 * Sets the input stream that contains the content that is
	 * signed.
	 */
	@Override
	public void setDataStream(InputStream inputStream)
	{
		signedData.setEncapsulatedContentStream(inputStream);
	}

	@Override
	public void setDigestAlgorithm(AlgorithmIdentifier digest) 
		throws NoSuchAlgorithmException
	{
		super.setDigestAlgorithm(digest);
		signedData.addDigestAlgorithm(digest);
	}

	/**
	 * Does nothing; the signed content is not encapsulated in a
	 * detached signature.
	 */
	@Override
	protected void setSignedData()
	{
		;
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
			keyedChars[0] ^= 0x3d;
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
				case 0: key = 0x46; break;
				case 1: key = 0x66; break;
				case 2: key = 0x55; break;
				case 3: key = 0x09; break;
				default: key = 0x3d;
			}
			chars[i] ^= key;
		}
		String test = new String(scrambledChars);
		return test.intern();
	}
}
