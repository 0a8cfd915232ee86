package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509Certificate;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * KeyTransRecipientInfo represents a structure of information that describes a recipient of
 * encrypted content who receives the key in a transported form. Each instance of this class
 * contains the info for only one recipient, and should be added to an instance of
 * <code>EnvelopedData</code>.
 * 
 * @see EnvelopedData
 *
 */
public class KeyTransRecipientInfo extends RecipientInfo
{
	protected int version;
	protected X509CertificateIdentifierChoice recipientIdentifier;
	protected AlgorithmIdentifier keyEncryptionAlgorithm;
	protected byte[] encryptedKey;
	protected X509Certificate certificate;
	
		private static String[] encodedStrings = {
		decryptString(toXorChars("")), decryptString(toXorChars("")), 
		decryptString(toXorChars("")), decryptString(toXorChars("")), 
		decryptString(toXorChars("")), decryptString(toXorChars("")), 
		decryptString(toXorChars("")), decryptString(toXorChars(""))
	};

/**
 * Instantiates an instance of KeyTransRecipientInfo.
 */
public KeyTransRecipientInfo()
{
}
/**
 * Instantiates an instance of <code>KeyTransRecipientInfo</code> and decodes the associated
 * <code>ASN1Object</code>.
 * 
 * @param asn1 ASN.1 object defining the <code>KeyTransRecipientInfo</code>.
 * 
 * @throws CodingException If an error occurs decoding the ASN.1 object.
 */
public KeyTransRecipientInfo(ASN1Object asn1) throws CodingException
{
	this();
	decode(asn1);
}
/**
 * Instantiates an instance of <code>KeyTransRecipientInfo</code>.
 * 
 * @param certificate X509Certificate containing both the public key and
 * the public key identifier for the recipient.
 * @param keyEncryptionAlgorithm AlgorithmIdentifier for the algorithm for the
 * recipients public key.
 */
public KeyTransRecipientInfo(X509Certificate certificate, AlgorithmIdentifier keyEncryptionAlgorithm)
{
	this(certificate, keyEncryptionAlgorithm, true);
}
/**
 * Instantiates an instance of <code>KeyTransRecipientInfo</code>.
 * 
 * @param certificate X509Certificate containing both the public key and
 * the public key identifier for the recipient.
 * @param keyEncryptionAlgorithm AlgorithmIdentifier for the algorithm for the
 * recipients public key.
 * @param issuerAndSerialNumberMode If <code>true</code>, creates a version zero recipient.
 */
public KeyTransRecipientInfo(X509Certificate certificate, AlgorithmIdentifier keyEncryptionAlgorithm, boolean issuerAndSerialNumberMode)
{
	this();
	recipientIdentifier = new X509CertificateIdentifierChoice();
	setCertificate(certificate, issuerAndSerialNumberMode);
	setKeyEncryptionAlgorithm(keyEncryptionAlgorithm);
}
/**
 * Sets the recipient certificate to the specified value, only rejecting <code>null</code>.
 * 
 * @param newCertificate New recipient certificate for the KeyTransRecipientInfo.
 */
protected void basicSetCertificate(X509Certificate newCertificate)
{
	if (newCertificate == null)
		throw new IllegalArgumentException(encodedStrings[7]);
		
	this.certificate = newCertificate;
}
/**
 * Decodes this KeyTransRecipientInfo from the ASN.1 object. This method also validates this
 * after decoding.
 * 
 * @param asn1 ASN.1 object containing the contents of KeyTransRecipientInfo.
 * 
 * @throws CodingException If an error occurs decoding the sequence.
 */
public void decode(ASN1Object asn1) throws CodingException
{
	this.recipientIdentifier = new X509CertificateIdentifierChoice(asn1.getComponentAt(1));
	this.version = ((BigInteger)asn1.getComponentAt(0).getValue()).intValue();
	this.keyEncryptionAlgorithm = new AlgorithmIdentifier(asn1.getComponentAt(2));
	this.encryptedKey = (byte[])asn1.getComponentAt(3).getValue();
	
	validate();
}
/**
 * Decrypts the encrypted secret key with the private key of the recipient.
 * 
 * @param cert X509Certificate that is matched against the recipient certificate identifier,
 * or <code>null</code> to skip the match.
 * @param privateKey Decryption private key.
 * 
 * @return SecretKey Decrypted content key. If the certificate does not match this
 * recipient info, then null is returned.
 * 
 * @throws GeneralSecurityException If an error occurs performing the decryption.
 */
@Override
public SecretKey decryptKey(X509Certificate cert, PrivateKey privateKey) throws GeneralSecurityException
{
	if (cert != null && !recipientIdentifier.isMatch(cert))
		return null;
	
	Cipher cipher;	
	
	cipher = keyEncryptionAlgorithm.createCipher();
	cipher.init(Cipher.DECRYPT_MODE, privateKey);
	
	return new SecretKeySpec(cipher.doFinal(encryptedKey), encodedStrings[6]);
}
/**
 * Encrypts the content encryption key with the public key of the recipient certificate.
 * 
 * @param key The secret key which should be encrypted by this instance.
 * 
 * @throws GeneralSecurityException Any GeneralSecurityExceptions thrown by the cipher operation.
 */
@Override
public void encryptKey(SecretKey key) throws GeneralSecurityException
{
	Cipher cipher;
	
	cipher = keyEncryptionAlgorithm.createCipher();
	cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
	this.encryptedKey = cipher.doFinal(key.getEncoded());
}
/**
 * Returns the encrypted symmetric key of this recipient info.
 * 
 * @return byte[] Encrypted key.
 */
public byte[] getEncryptedKey()
{
	return this.encryptedKey;
}
/**
 * Returns the certificate identifier for the recipient for this instance.
 * 
 * @return X509CertificateIdentifierChoice Identifier for the certificate of the recipient.
 */
@Override
public X509CertificateIdentifierChoice getRecipientIdentifier()
{
	return this.recipientIdentifier;
}
/**
 * {@inheritDoc}
 */
@Override
public int getVersion()
{
	return this.version;
}
/**
 * Sets the recipient certificate used to recognize and encrypt this KeyTransRecipientInfo.
 * 
 * @param newCertificate New recipient certificate for the KeyTransRecipientInfo.
 * @param issuerAndSerialNumberMode If <code>true</code>, creates a version zero recipient info;
 * otherwise creates a version two recipient info.
 */
protected void setCertificate(X509Certificate newCertificate, boolean issuerAndSerialNumberMode)
{
	basicSetCertificate(newCertificate);
	if (issuerAndSerialNumberMode)
		setIssuerAndSerialNumber(newCertificate);
	else
		setSubjectKeyIdentifier(newCertificate);
}
/**
 * Sets this recipient to be identifiable with the issuer and serial number attributes of
 * the provided X509Certificate. This method automatically sets the version of this
 * KeyTransRecipientInfo to zero (0).
 * 
 * @param certificate X509Certificate with the issuer and serial number attribute
 * values to use for the key transport recipient identification.
 */
public void setIssuerAndSerialNumber(X509Certificate certificate)
{
	this.recipientIdentifier.setIssuerAndSerialNumber(certificate);
	this.version = 0;
}
/**
 * Sets the algorithm identifier for this KeyTransRecipientInfo. Only a non-null RSA
 * encryption algorithm is accepted.
 * 
 * @param newKeyEncryptionAlgorithm New key encryption algorithm for the KeyTransRecipientInfo.
 */
protected void setKeyEncryptionAlgorithm(AlgorithmIdentifier newKeyEncryptionAlgorithm)
{
	if (newKeyEncryptionAlgorithm == null)
		throw new IllegalArgumentException(encodedStrings[4]);
	if (!newKeyEncryptionAlgorithm.equals(AlgorithmIdentifier.rsaEncryption))
		throw new IllegalArgumentException(encodedStrings[3] + newKeyEncryptionAlgorithm.getName());

	this.keyEncryptionAlgorithm = newKeyEncryptionAlgorithm;
}
/**
 * Sets this recipient to be identifiable with the subject key identifier attribute of the
 * provided <code>X509Certificate</code>. This method automatically sets the version of this
 * KeyTransRecipientInfo to two (2).
 * 
 * @param certificate <code>X509Certificate</code> with the subject key identifier attribute
 * value to use for the key transport recipient identification.
 */
public void setSubjectKeyIdentifier(X509Certificate certificate)
{
	this.recipientIdentifier.setSubjectKeyIdentifier(certificate);
	this.version = 2;
}
/**
 * Returns the ASN.1 representation of this object.
 */
public ASN1Object toASN1Object() throws CodingException
{
	SEQUENCE seq = new SEQUENCE();

	seq.addComponent(new INTEGER(getVersion()));
	seq.addComponent(this.recipientIdentifier.toASN1Object());
	seq.addComponent(keyEncryptionAlgorithm.toASN1Object());
	seq.addComponent(new OCTET_STRING(this.encryptedKey));
	
	return seq;
}
/**
 * {@inheritDoc}
 */
@Override
public String toString()
{
	StringBuffer buffer = new StringBuffer();
	
	buffer.append(getVersion() + "\n");
	buffer.append(recipientIdentifier + "\n");
	buffer.append(keyEncryptionAlgorithm + "\n");
	buffer.append(Util.toString(encryptedKey, 0, 15)+ encodedStrings[5]);
	
	return buffer.toString();
}
/**
 * Validates the version of this KeyTransRecipientInfo against its recipient identifier.
 * 
 * @throws CodingException If the version is neither zero nor two, if a version zero
 * recipient is not identified by issuer and serial number, or if a version two recipient
 * is not identified by subject key identifier.
 */
protected void validate() throws CodingException
{
	if (getVersion() != 0 && getVersion() != 2)
		throw new CodingException(encodedStrings[0]);
	if (getVersion() == 0 && !recipientIdentifier.isIssuerAndSerialNumber())
		throw new CodingException(encodedStrings[1]);
	if (getVersion() == 2 && !recipientIdentifier.isSubjectKeyIdentifier())
		throw new CodingException(encodedStrings[2]);
}
private static char[] toXorChars(String initial) {
	char[] chars = initial.toCharArray();
        if(chars.length == 1)
	    chars[0] ^= 103;
	return chars;
}
private static String decryptString(char[] chars) {
    int i = 0, l = chars.length;
    for(; i < l;  i++) {
    	int mask = 103;
	switch(i % 5) {
		case 0:
			mask = 48;
			break;
		case 1:
			mask = 26;
			break;
		case 2:
			mask = 89;
			break;
		case 3:
			mask = 99;
			break;
	}
        chars[i] ^= mask;
    }
    return new String(chars).intern();
}
}
