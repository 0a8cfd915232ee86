package com.elronor.crossworks.x509;

import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.certmgmt.ValidityPeriod;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

// Building a certificate needs AlgorithmIdentifier, whose class initialisation stops on the blank provider names;
// signing a CRL, a PKCS#10 request, a PFX or CMS data stops the same way.
public class X509CertificateTest
{
	@BeforeClass
	public static void quietLogs()
	{
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	@Test
	public void buildingStopsAtAlgorithmIdentifier() throws Exception
	{
		try {
			new X509CertificateBuilder().generateSelfIssuedCertificate(AlgorithmIdentifier.rsa, 1024, 0,
					new ValidityPeriod(new Date(), new Date()), new X500Name(), AlgorithmIdentifier.sha256WithRSAEncryption);
			fail();
		} catch (LinkageError e) {
			StopPoint.assertStopsIn(e, "SecurityAlgorithm.getParameters");
		}
	}
}
