package com.elronor.crossworks.certmgmt;

import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import org.junit.Test;

public class X509CertSelectorTest {

    /** A self-signed root ("CN=Test Root,O=Test"). */
    private static final String ROOT = "MIICBTCCAW6gAwIBAgIJAMU/4Q9u/DiUMA0GCSqGSIb3DQEBCwUAMCMxDTALBgNVBAoTBFRlc3QxEjAQBgNVBAMTCVRlc3QgUm9vdDAgFw0yNjEyMTcwNDEwMzhaGA8yMTI2MTEyMzA0MTAzOFowIzENMAsGA1UEChMEVGVzdDESMBAGA1UEAxMJVGVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNwkTY1W07w1bloJ9GS5RyDBx7GpzaPmBgRtaGfWcm0IR4CmHHLHCJwl4QE08ZEE93czTOtwMSz0BZxNAoM+A7Mi5JE4ntxw0DHRaeqxm+Tq3BNw+XhkCBtGJAGDA3woARvkMW7t40DAyDSkMCaTelMel/GzWTtPb+v3zf0p0QdwIDAQABoz8wPTAdBgNVHQ4EFgQUCDINNPxkZaIsZJoRAdw2t/b1d5wwCwYDVR0PBAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAX2V/BeEUkpqzoij8aU4Vv1n4gFLC1qDV3fH05azga4ZQR0DUoZCLh1dkCu1HssAysz5Z/BsqqVRtDSq6uwVk5AYkGsSNWUefbwzqaoYE77pxvvuwGjxiIMP3jSDMwRP4jddYs2+X6368oMvfFS+GRVRBslIq5+sMY3uHI0HBiPU=";

    /**
     * A JDK certificate is matched as the own certificate class, parsed from its encoding; parsing stops at once:
     * the PEM marker is a blank word, and its length sizes the look-ahead buffer (0).
     */
    @Test
    public void matchingStopsAtThePemMarker() throws Exception {
        X509CertSelector selector = new X509CertSelector();
        selector.setSubjectCommonName("Test Root");
        try {
            selector.match(CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(ROOT))));
            fail();
        } catch (IllegalArgumentException e) {
            StopPoint.assertStopsIn(e, "ASN1.parseStream");
        }
    }
}
