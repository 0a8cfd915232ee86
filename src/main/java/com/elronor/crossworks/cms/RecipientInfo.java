package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * A recipient of enveloped data: it carries the content-encryption key for one recipient.
 */
public abstract class RecipientInfo implements ASN1Type {
	public abstract SecretKey decryptKey(X509Certificate cert, PrivateKey key) throws GeneralSecurityException;

	public abstract void encryptKey(SecretKey key) throws GeneralSecurityException;

	public abstract X509CertificateIdentifierChoice getRecipientIdentifier();

	public abstract int getVersion();
}
