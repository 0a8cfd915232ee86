/*
 * Checks that toString of a request that was never signed, made from a new RSA public key and an
 * empty X500Name, starts with the line "0".
 */
package com.elronor.crossworks.pkcs.pkcs10;

import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.x509.X500Name;

import java.security.KeyPairGenerator;

import org.junit.Test;

public class CertificateRequestTest
{
	@Test
	public void unsignedRequestPrintsWithoutFingerprint() throws Exception
	{
		CertificateRequest request = new CertificateRequest(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic(), new X500Name());
		assertTrue(request.toString().startsWith("0\n"));
	}
}
