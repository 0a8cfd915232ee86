package com.elronor.crossworks.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elronor.crossworks.asn1.DerCoder;

import java.math.BigInteger;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// CRLs and certificates: the whole CRL and certificate need AlgorithmIdentifier, whose class initialisation stops
// on the blank provider names (and every key or name carries an object id, whose arc separator is blank);
// the CRL entry is the part that runs.
public class RevokedCertificateTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	@Test
	public void entryRoundTrip() throws Exception
	{
		CertificateInfo info = new CertificateInfo();
		info.setSerialNumber(new BigInteger("123456789abcdef", 16));
		X509Certificate cert = new X509Certificate();
		cert.setCertificateInfo(info);
		Date revoked = new Date(1700000000000L);

		RevokedCertificate back = new RevokedCertificate(DerCoder.decode(new RevokedCertificate(cert, revoked).getEncoded()));
		assertEquals(cert.getSerialNumber(), back.getSerialNumber());
		assertEquals(revoked, back.getRevocationDate());
		assertFalse(back.hasExtensions());
	}
}
