package com.elronor.crossworks.pkcs.pkcs10;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.x509.X500Name;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// PKCS#10: signing needs an AlgorithmIdentifier, whose class initialisation stops on blank names; reading a
// request from bytes stops in ASN1.parseStream (blank PEM marker). Until signed a request has no encoding.
public class CertificateRequestTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	private static String trace(Throwable t)
	{
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	@Test
	public void signStopsAtAlgorithmIdentifier() throws Exception
	{
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair kp = gen.generateKeyPair();
		CertificateRequest csr = new CertificateRequest(kp.getPublic(), new X500Name());
		try {
			csr.getEncoded();
			fail();
		} catch (RuntimeException unsigned) {
		}
		try {
			csr.sign(null, kp.getPrivate());
			fail();
		} catch (IllegalArgumentException noAlgorithm) {
		}
		try {
			csr.sign(AlgorithmIdentifier.sha256WithRSAEncryption, kp.getPrivate());
			fail();
		} catch (LinkageError e) {
			assertTrue(trace(e).contains("crossworks.AlgorithmIdentifier"));
		}
		try {
			new CertificateRequest(new byte[] {0x30, 0});
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(trace(e).contains("ASN1.parseStream"));
		}
	}
}
