/*
 * Tests the path rules of X509CertPathValidatorImpl on a three-certificate chain, User issued by
 * CA, CA by a self-issued Root. validatorAtStop runs engineValidate until it throws LinkageError
 * and returns the validator. Later calls to checkBasicConstraints, checkKeyUsage and checkValidity
 * then work with the path and parameters it took in. The validity test changes the date on that
 * same parameters object between checks and expects the results to follow. Two further tests check
 * that trust found for one path is not reused for another, and that null parameters are refused.
 */
package com.elronor.crossworks.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;
import com.elronor.crossworks.CertificateExpiredException;
import com.elronor.crossworks.CertificateExtensionException;
import com.elronor.crossworks.CertificateNotYetValidException;
import com.elronor.crossworks.TrustAnchorException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.CertificateInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// Path validation: engineValidate takes the path and parameters, then stops loading CrossworksConfiguration (a
// blank class name); the per-certificate signature checks would need public keys, which need object ids and
// AlgorithmIdentifier (blank). The validity and extension rules then run on the path the engine took.
public class X509CertPathValidatorImplTest
{
	@BeforeClass
	public static void quietLogs()
	{
		// Raising the root logger to INFO keeps debug logging out of the test output.
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	/**
	 * Builds an unsigned certificate whose subject and issuer are each a single common name; all
	 * share serial 1 and validity from 1,000,000 to 2,000,000 ms after the epoch.
	 */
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
		info.setValidNotBefore(new Date(1000000L));
		info.setValidNotAfter(new Date(2000000L));
		X509Certificate cert = new X509Certificate();
		cert.setCertificateInfo(info);
		return cert;
	}

	/**
	 * Index 0 is the end entity and index 2 the Root, which the tests use as the trust anchor.
	 */
	private final X509Certificate[] path = {cert("User", "CA"), cert("CA", "Root"), cert("Root", "Root")};

	/** Runs engineValidate on the path as far as it goes. */
	private X509CertPathValidatorImpl validatorAtStop(PKIXParameters params) throws Exception
	{
		X509CertPathValidatorImpl validator = new X509CertPathValidatorImpl();
		try {
			validator.engineValidate(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(path)), params);
			fail();
		} catch (LinkageError e) {
			StopPoint.assertStopsIn(e, "com.elronor.crossworks.CrossworksConfiguration");
		}
		return validator;
	}

	@Test
	public void extensionRulesFollowChainPosition() throws Exception
	{
		X509CertPathValidatorImpl validator = validatorAtStop(new PKIXParameters(Collections.singleton(new TrustAnchor(path[2], null))));
		// The non-CA at index 0 and the CA with path length 0 at index 1 both pass.
		validator.checkBasicConstraints(new BasicConstraints(false), 0);
		validator.checkBasicConstraints(new BasicConstraints(true, 0), 1);
		validator.checkKeyUsage(new KeyUsage(KeyUsage.keyCertSign), 1);
		// Index 1 issues the certificate at index 0, so a non-CA there is refused, and the
		// exception reports index 1.
		assertRejected(validator, new BasicConstraints(false), 1);
		// Path length 0 at index 2 is refused because the CA at index 1 sits below it as an
		// intermediate.
		assertRejected(validator, new BasicConstraints(true, 0), 2);
		try {
			// A key usage with no bits set lacks keyCertSign, so the CA at index 1 is refused.
			validator.checkKeyUsage(new KeyUsage(0), 1);
			fail();
		} catch (CertificateExtensionException e) {
			assertEquals(1, e.getIndex());
		}
	}

	private static void assertRejected(X509CertPathValidatorImpl validator, BasicConstraints bc, int index) throws CertPathValidatorException
	{
		try {
			validator.checkBasicConstraints(bc, index);
			fail();
		} catch (CertificateExtensionException e) {
			assertEquals(index, e.getIndex());
		}
	}

	@Test
	public void validityIsCheckedAtTheParametersDate() throws Exception
	{
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(path[2], null)));
		params.setDate(new Date(2000000L));
		X509CertPathValidatorImpl validator = validatorAtStop(params);
		// The date equals notAfter exactly, so the end of the validity period counts as valid.
		validator.checkValidity(path, 1);
		// One millisecond later the certificate has expired.
		params.setDate(new Date(2000001L));
		try {
			validator.checkValidity(path, 1);
			fail();
		} catch (CertificateExpiredException e) {
			assertEquals(1, e.getIndex());
		}
		// One millisecond before notBefore the certificate is not yet valid.
		params.setDate(new Date(999999L));
		try {
			validator.checkValidity(path, 0);
			fail();
		} catch (CertificateNotYetValidException e) {
			assertEquals(0, e.getIndex());
		}
	}

	@Test(expected = TrustAnchorException.class)
	public void trustFoundForOnePathIsNotKeptForTheNext() throws Exception
	{
		// An empty validateCertificate removes the per-certificate checks, so only the trust
		// decision can fail.
		X509CertPathValidatorImpl validator = new X509CertPathValidatorImpl() {
			@Override
			protected void validateCertificate(X509Certificate[] x509certs, int iCert) {}
		};
		validator.setParameters(new PKIXParameters(Collections.singleton(new TrustAnchor(path[2], null))));
		// Root is trusted for these parameters; the chain below ends in "Other", not Root, so
		// validate must throw TrustAnchorException rather than reuse this result.
		assertTrue(validator.isTrustedCertificate(path[2]));
		X509Certificate[] untrusted = {cert("User", "Other"), cert("Other", "Other")};
		validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(untrusted)));
	}

	@Test(expected = InvalidAlgorithmParameterException.class)
	public void parametersMustBePkix() throws Exception
	{
		// Null parameters are not PKIXParameters, so InvalidAlgorithmParameterException is
		// expected rather than an error from the null path.
		new X509CertPathValidatorImpl().engineValidate(null, null);
	}
}
