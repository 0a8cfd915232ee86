package com.elronor.crossworks.x509;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.certmgmt.ValidityPeriod;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// Certificate parsing and building. Parsing bytes stops in ASN1.parseStream (the PEM marker is blank, so the
// look-ahead buffer has size 0); decoding the DER tree stops at the first object id (blank arc separator); building
// needs AlgorithmIdentifier, whose class initialisation stops on blank names (registry path, provider names).
public class X509CertificateTest
{
	// a self-signed RSA certificate, CN=Test Root,O=Test (made with openssl)
	static final byte[] ROOT = Base64.getDecoder().decode("MIICBTCCAW6gAwIBAgIJAMU/4Q9u/DiUMA0GCSqGSIb3DQEBCwUAMCMxDTALBgNVBAoTBFRlc3QxEjAQBgNVBAMTCVRlc3QgUm9vdDAgFw0yNjEyMTcwNDEwMzhaGA8yMTI2MTEyMzA0MTAzOFowIzENMAsGA1UEChMEVGVzdDESMBAGA1UEAxMJVGVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNwkTY1W07w1bloJ9GS5RyDBx7GpzaPmBgRtaGfWcm0IR4CmHHLHCJwl4QE08ZEE93czTOtwMSz0BZxNAoM+A7Mi5JE4ntxw0DHRaeqxm+Tq3BNw+XhkCBtGJAGDA3woARvkMW7t40DAyDSkMCaTelMel/GzWTtPb+v3zf0p0QdwIDAQABoz8wPTAdBgNVHQ4EFgQUCDINNPxkZaIsZJoRAdw2t/b1d5wwCwYDVR0PBAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAX2V/BeEUkpqzoij8aU4Vv1n4gFLC1qDV3fH05azga4ZQR0DUoZCLh1dkCu1HssAysz5Z/BsqqVRtDSq6uwVk5AYkGsSNWUefbwzqaoYE77pxvvuwGjxiIMP3jSDMwRP4jddYs2+X6368oMvfFS+GRVRBslIq5+sMY3uHI0HBiPU=");

	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	static String trace(Throwable t)
	{
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	@Test
	public void parsingStopsOnBlankPemMarkerAndObjectIdSeparator() throws Exception
	{
		java.security.cert.Certificate jdk = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(ROOT));
		try {
			X509Certificate.from(jdk);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(trace(e).contains("ASN1.parseStream"));
		}
		try {
			new X509Certificate(DerCoder.decode(ROOT));
			fail();
		} catch (RuntimeException e) {
			assertTrue(trace(e).contains("ObjectID.createEncodedValue"));
		}
	}

	@Test
	public void buildingStopsAtAlgorithmIdentifier() throws Exception
	{
		try {
			new X509CertificateBuilder().generateSelfIssuedCertificate(AlgorithmIdentifier.rsa, 1024, 0,
					new ValidityPeriod(new Date(), new Date()), new X500Name(), AlgorithmIdentifier.sha256WithRSAEncryption);
			fail();
		} catch (LinkageError e) {
			assertTrue(trace(e).contains("crossworks.AlgorithmIdentifier"));
		}
	}
}
