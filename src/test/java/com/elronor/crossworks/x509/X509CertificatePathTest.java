package com.elronor.crossworks.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.asn1.ObjectID;

import java.math.BigInteger;

import org.junit.Test;

// Path ordering on certificates held in memory (names only; every object id is blank, so one attribute type
// distinguishes names by value). Validation needs signatures, and AlgorithmIdentifier stops on the blank
// provider names, so it is not reached.
public class X509CertificatePathTest
{
	private static X509Certificate cert(String subject, String issuer)
	{
		X500Name s = new X500Name();
		s.addRDN(ObjectID.commonName, subject);
		X500Name i = new X500Name();
		i.addRDN(ObjectID.commonName, issuer);
		CertificateInfo info = new CertificateInfo();
		info.setSubject(s);
		info.setIssuer(i);
		info.setSerialNumber(BigInteger.ONE);
		X509Certificate cert = new X509Certificate();
		cert.setCertificateInfo(info);
		return cert;
	}

	private final X509Certificate root = cert("Root", "Root");
	private final X509Certificate ca = cert("CA", "Root");
	private final X509Certificate user = cert("User", "CA");

	@Test
	public void ordersShuffledChain()
	{
		X509CertificatePath path = new X509CertificatePath(new X509Certificate[] {ca, user, root});
		assertArrayEquals(new X509Certificate[] {user, ca, root}, path.orderCertificatesUserFirst().getOrderedCertificatesAsArray());
		assertTrue(path.isCompletePath());
		assertArrayEquals(new X509Certificate[] {root, ca, user}, path.orderCertificatesUserLast().getOrderedCertificatesAsArray());
	}

	@Test
	public void pathWithoutRootIsIncomplete()
	{
		X509CertificatePath path = new X509CertificatePath(new X509Certificate[] {ca, user});
		assertArrayEquals(new X509Certificate[] {user, ca}, path.orderCertificatesUserFirst().getOrderedCertificatesAsArray());
		assertFalse(path.isCompletePath());
	}
}
