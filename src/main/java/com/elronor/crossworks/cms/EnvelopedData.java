package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * EnvelopedData wraps the data structure of CMS's EnvelopedData ASN.1 type. It maintains
 * all aspects of CMS's EnvelopedData data structure, including encrypted content, recipient
 * information, and optional originator information. All features of the EnvelopedData type can be
 * created, read, and manipulated through the interface exposed by this class.<P>
 * 
 * EnvelopedData cannot be instantiated through its default constructor.
 *
 */
public class EnvelopedData extends Content
{
	protected EnvelopedDataVersion[] allVersions = new EnvelopedDataVersion[3];
	protected EncryptedContentInfo encryptedContent;
	protected OriginatorInfo originator;
	protected RecipientInfos recipients;
	protected EnvelopedDataVersion version;
	
	private static String[] encodedStrings = {
		decryptString(toXorChars("")), decryptString(toXorChars("")), 
		decryptString(toXorChars(""))
	};
	
/**
 * Instantiates an instance of <code>EnvelopedData</code>. This constructor is declared
 * protected to prevent instantiation. To create an <code>EnvelopedData</code> instance, use
 * one of the other constructors.
 * 
 */
protected EnvelopedData()
{
	allVersions[0] = new EnvelopedDataVersionZero(this);
	allVersions[2] = new EnvelopedDataVersionTwo(this);
	setVersionZero();
}
/**
 * Instantiates an instance of <code>EnvelopedData</code>. The content is encrypted
 * using the specified symmetric algorithm.
 * 
 * @param recipients Recipients of the <code>EnvelopedData</code>.
 * @param content Content to be enveloped.
 * @param encryptionAlgorithm Algorithm used to encrypt the content.
 * 
 * @exception CodingException If an error occurs creating the encrypted content.
 * @exception GeneralSecurityException If an error occurs creating the encrypted content.
 * 
 */
public EnvelopedData(RecipientInfo[] recipients, Content content, AlgorithmIdentifier encryptionAlgorithm)
	throws CodingException, GeneralSecurityException
{
	this(recipients, new EncryptedContentInfo(content, encryptionAlgorithm));
}
/**
 * Instantiates an instance of <code>EnvelopedData</code>.
 * 
 * @param recipients Recipients of the <code>EnvelopedData</code>.
 * @param encryptedContent Content that has been encrypted using a symmetric algorithm.
 */
public EnvelopedData(RecipientInfo[] recipients, EncryptedContentInfo encryptedContent)
{
	this();
	setRecipients(recipients);
	setEncryptedContent(encryptedContent);
}
/**
 * Sets the version for this envelope to zero.
 * 
 */
protected void setVersionZero()
{
	this.version = allVersions[0];
}
/**
 * Sets the version for this envelope to two.
 * 
 */
protected void setVersionTwo()
{
	this.version = allVersions[2];
}
/**
 * Sets the originator of this <code>EnvelopedData</code> to the specified value, without
 * performing any validation on the new value.
 * 
 * @param newOriginator <code>OriginatorInfo</code> for this envelope.
 */
protected void basicSetOriginator(OriginatorInfo newOriginator)
{
	this.originator = newOriginator;
}
/**
 * Lets the current version check the envelope's components and switch the envelope
 * to the version they require.
 * 
 */
protected void checkVersion()
{
	version.check();
}
/** 
 * Not supported; always throws a <code>CodingException</code>. Instances of EnvelopedData
 * should be created by the constructor
 * <code>EnvelopedData(RecipientInfo[], Content, AlgorithmIdentifier)</code> or
 * <code>EnvelopedData(RecipientInfo[], EncryptedContentInfo)</code>.
 * <code>decodeFrom(ASN1InputStream)</code> is the method for decoding an
 * <code>EnvelopedData</code> instance.
 *
 * @exception CodingException
 */
public void decode(ASN1Object asn1Object) throws CodingException
{
	throw new CodingException(encodedStrings[0]);
}
/** 
 * {@inheritDoc}
 *
 */
@Override
public void decodeFrom(ASN1InputStream input) throws CodingException, IOException
{
	ASN1InputStream sequence = input.getSequenceStream();
	
	this.version = allVersions[sequence.readInteger().intValue()];
	this.recipients = new RecipientInfos(sequence);
	this.encryptedContent = new EncryptedContentInfo(sequence);
}
/** 
 * Returns the content type of this enveloped data.
 *
 * @return ObjectID of <code>pkcs7-envelopedData</code>.
 */
@Override
public ObjectID getContentType()
{
	return ObjectID.pkcs7_envelopedData;
}
/** 
 * Returns the encrypted content of this enveloped data.
 * 
 * @return <code>EncryptedContentInfo</code> instance describing the encrypted content.
 */
public EncryptedContentInfo getEncryptedContent()
{
	return this.encryptedContent;
}
/**
 * Returns the originator information for this envelope.
 * 
 * @return OriginatorInfo instance describing the envelope originator.
 */
public OriginatorInfo getOriginator()
{
	return this.originator;
}
/**
 * Returns all recipients from this enveloped data. The elements in the returned array
 * are instances of <code>RecipientInfo</code>.
 * 
 * @return The recipients from this enveloped data.
 */
public RecipientInfo[] getRecipients()
{
	return this.recipients.getRecipientInfos();
}
/**
 * Returns the version of this <code>EnvelopedData</code>.
 * 
 * @return Integer value for this envelope.
 */
public int getVersion()
{
	return version.toNumber();
}
/**
 * Initializes the cipher associated with the encrypted content. The resulting key
 * is then encrypted for all recipients, so they can decrypt the enveloped data later.
 * 
 * @param size The size for the key, passed on to the encrypted content.
 * 
 * @return The content encryption key.
 * 
 * @throws GeneralSecurityException if an error occurs initializing the cipher or
 * encrypting the key.
 */
public SecretKey initializeCipher(int size) throws GeneralSecurityException
{
	SecretKey key = encryptedContent.initializeCipher(size);	
	recipients.encryptKey(key);
	return key;
}
/**
 * Returns whether this EnvelopedData is the default version.
 * 
 * @return <code>true</code> if the version for this EnvelopedData is zero; otherwise
 * <code>false</code>.
 */
public boolean isVersionZero()
{
	return version.isVersionZero();
}
/**
 * Sets the encrypted content for the <code>EnvelopedData</code>.
 * 
 * @param newEncryptedContent New encrypted content.
 */
public void setEncryptedContent(EncryptedContentInfo newEncryptedContent)
{
	this.encryptedContent = newEncryptedContent;
}
/**
 * Sets the originator information for this envelope.
 * 
 * @param newOriginator <code>OriginatorInfo</code> for this envelope.
 */
public void setOriginator(OriginatorInfo newOriginator)
{
	basicSetOriginator(newOriginator);
	checkVersion();
}
/**
 * Sets the recipients for this enveloped data.
 * 
 * @param recipients Recipients for the enveloped data.
 *
 */
public void setRecipients(RecipientInfo[] recipients)
{
	this.recipients = new RecipientInfos(recipients);
	checkVersion();
}
/** 
 * {@inheritDoc}
 *
 */
@Override
public ASN1Object toASN1Object() throws CodingException
{
	SEQUENCE sequence = new SEQUENCE();
	
	sequence.addComponent(new INTEGER(getVersion()))
			 .addComponent(recipients.toASN1Object())
			 .addComponent(encryptedContent.toASN1Object())
			 .setIndefiniteLength(true);
	
	return sequence;
}
/** 
 * {@inheritDoc}
 *
 * @param showContent Passed on to the string form of the recipient infos.
 */
@Override
public String toString(boolean showContent)
{
	StringBuffer buffer = new StringBuffer();
	
	buffer.append(getVersion() + "\n");
	buffer.append(encodedStrings[2]);
	buffer.append(recipients.toString(showContent) + "\n");
	buffer.append(encodedStrings[1]);
	buffer.append(encryptedContent.toString());
	
	return buffer.toString();
}
/**
 * Decrypts the enveloped data, using the recipient info matching the X509Certificate and the 
 * given private key.
 * 
 * @param certificate The <code>X509Certificate</code> by which the contained
 * recipient info instances are matched.
 * @param privateKey <code>PrivateKey</code> used to decrypt the secret key.
 * 
 * @return Content Type of content used to create the enveloped data.
 * 
 * @throws GeneralSecurityException if an error occurs decrypting the key.
 */
public Content decrypt(X509Certificate certificate,  PrivateKey privateKey) throws GeneralSecurityException
{
	SecretKey secretKey = recipients.decryptKey(certificate, privateKey);	
	return encryptedContent.decrypt(secretKey);
}
/**
 * Decrypts the enveloped data, using the recipient info at the given index and the private key
 * of that recipient.
 * 
 * @param recipientIndex Index of the recipient info to use to locate the decryption key.
 * @param privateKey <code>PrivateKey</code> used to decrypt the secret key.
 * 
 * @return Content Type of content used to create the enveloped data.
 * 
 * @throws GeneralSecurityException if an error occurs decrypting the key.
 */
public Content decrypt(int recipientIndex, PrivateKey privateKey)
	throws GeneralSecurityException
{	
	SecretKey secretKey = recipients.decryptKey(recipientIndex, privateKey);
	return encryptedContent.decrypt(secretKey);
}
private static char[] toXorChars(String initial) {
	char[] chars = initial.toCharArray();
        if(chars.length == 1)
	    chars[0] ^= 32;
	return chars;
}
private static String decryptString(char[] chars) {
    int i = 0, l = chars.length;
    for(; i < l;  i++) {
    	int mask = 32;
	switch(i % 5) {
		case 0:
			mask = 8;
			break;
		case 1:
			mask = 1;
			break;
		case 2:
			mask = 126;
			break;
		case 3:
			mask = 105;
			break;
	}
        chars[i] ^= mask;
    }
    return new String(chars).intern();
}
}
