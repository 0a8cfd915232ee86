/*
 * Declares the CA contract: configure it with personal certificate parameters, then register to
 * get a collection of results or update to get one certificate with its private key; every call
 * can fail with CertificateAuthorityException.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;

import java.util.Collection;

/**
 * A CA that registers (issues) and updates personal certificates.
 */
public interface CertificateAuthority {
	void initialize(PersonalCertificateParameters params) throws CertificateAuthorityException;

	Collection register() throws CertificateAuthorityException;

	CertificateAndPrivateKey update() throws CertificateAuthorityException;
}
