package com.elronor.crossworks.certmgmt;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class X509CertSelectorTest {

    /**
     * A JDK certificate is matched as the own certificate class, parsed from its encoding; parsing stops at blank
     * words: the PEM marker's length sizes the look-ahead buffer (0), and next the object identifiers' arc separator.
     */
    @Test(expected = IllegalArgumentException.class)
    public void matchingStopsAtTheObjectIdentifiers() throws Exception {
        X509CertSelector selector = new X509CertSelector();
        selector.setSubjectCommonName("Test Root");
        selector.match(TestCerts.jdkCert(TestCerts.ROOT));
    }

    @Test
    public void otherCertificateTypesDoNotMatch() {
        assertFalse(new X509CertSelector().match(new java.security.cert.Certificate("other") {
            public byte[] getEncoded() { return new byte[0]; }
            public void verify(java.security.PublicKey key) { }
            public void verify(java.security.PublicKey key, String provider) { }
            public String toString() { return "other"; }
            public java.security.PublicKey getPublicKey() { return null; }
        }));
    }
}
