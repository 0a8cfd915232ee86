/*
 * Builds a CRL in memory from certificates that carry only a serial number, then checks revocation
 * lookup, removal and counting by serial.
 */
package com.elronor.crossworks.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// CRLs: the revocation list runs in memory; signing stops at AlgorithmIdentifier (see X509CertificateTest), and
// a CRL read from bytes stops where a certificate does (see X509CertSelectorTest).
public class X509CRLTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	/**
	 * Each call makes a fresh instance, so isRevoked(cert(7)) passing with an object other than
	 * the one added shows that matching goes by serial number.
	 */
	private static X509Certificate cert(long serial)
	{
		CertificateInfo info = new CertificateInfo();
		info.setSerialNumber(BigInteger.valueOf(serial));
		X509Certificate cert = new X509Certificate();
		cert.setCertificateInfo(info);
		return cert;
	}

	@Test
	public void revocationListRunsInMemory() throws Exception
	{
		X509CRL crl = new X509CRL();
		crl.setIssuer(new X500Name());
		crl.setThisUpdate(new Date());
		crl.addCertificate(cert(7), new Date());
		crl.addCertificate(cert(9), new Date());
		assertTrue(crl.isRevoked(cert(7)));
		assertEquals(BigInteger.valueOf(9), crl.containsCertificate(cert(9)).getSerialNumber());
		// Removing 7 leaves one entry, 9. Asking for 8, which was never added, gives null rather
		// than an exception.
		assertTrue(crl.removeCertificate(BigInteger.valueOf(7)));
		assertFalse(crl.isRevoked(BigInteger.valueOf(7)));
		assertNull(crl.containsCertificate(cert(8)));
		assertEquals(1, crl.getCertCount());
	}
}
