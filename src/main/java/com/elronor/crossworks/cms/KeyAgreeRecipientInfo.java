package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * KeyAgreeRecipientInfo represents a structure of information that describes a recipient of
 * encrypted content who receives the key through key agreement. Each instance of this class
 * is added to an instance of <code>EnvelopedData</code>.
 *
 */
public class KeyAgreeRecipientInfo extends RecipientInfo
{
	protected OriginatorIdentifierOrKey originator;
	protected AlgorithmIdentifier keyEncryptionAlgorithm;
	protected RecipientEncryptedKey[] recipientEncryptedKeys;
	
/**
 * Instantiates an instance of <code>KeyAgreeRecipientInfo</code>.
 *
 */
public KeyAgreeRecipientInfo()
{
}
/**
 * Decodes this <code>RecipientInfo</code> instance from the ASN.1 object.
 * This method is not implemented.
 * 
 * @param asn1 ASN.1 object containing the contents of <code>KeyAgreeRecipientInfo</code>.
 * 
 * @throws CodingException If an error occurs decoding the sequence.
 * 
 */
public void decode(ASN1Object asn1) throws CodingException
{
}
/**
 * Returns the decrypted key for this recipient info. The <code>RecipientEncryptedKey</code>
 * that is encrypted for the given certificate decrypts the key.
 * 
 * @param certificate X509Certificate to match against the <code>RecipientEncryptedKey</code>
 * instances.
 * @param privateKey Decryption private key.
 * 
 * @return SecretKey Decrypted content key. If no recipient encrypted key matches the
 * certificate, then null is returned.
 * 
 * @throws GeneralSecurityException If an error occurs performing either the decryption itself
 * or the validation necessary to determine who the key is for.
 * 
 */
@Override
public SecretKey decryptKey(X509Certificate certificate, PrivateKey privateKey)
	throws GeneralSecurityException
{
	for (int i = 0; i < recipientEncryptedKeys.length; i++)
	{
		if (recipientEncryptedKeys[i].isEncryptedFor(certificate))
			return recipientEncryptedKeys[i].decryptKey(keyEncryptionAlgorithm, privateKey);
	}	
	
	return null;
}
/**
 * Encrypts the content encryption key for the recipient defined by this
 * <code>RecipientInfo</code> instance. This method is not implemented.
 * 
 * @param key The secret key which should be encrypted by this instance.
 * 
 * @throws GeneralSecurityException Any <code>GeneralSecurityExceptions</code> thrown
 * by the cipher operation.
 * 
 */
@Override
public void encryptKey(SecretKey key) throws GeneralSecurityException
{
}
/**
 * Returns the version of this <code>KeyAgreeRecipientInfo</code>, which is three.
 */
@Override
public int getVersion()
{
	return 3;
}
/**
 * Returns the certificate identifier for the recipient for this instance. This method is
 * not implemented and returns <code>null</code>.
 * 
 */
@Override
public X509CertificateIdentifierChoice getRecipientIdentifier()
{
	return null;
}
/**
 * Returns the ASN.1 representation of this object. This method is not implemented and
 * returns <code>null</code>.
 */
public ASN1Object toASN1Object() throws CodingException
{
	return null;
}
}
