package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;

/** A self-signed root ("CN=Test Root,O=Test") and a leaf it issued ("CN=Test Leaf,O=Test"). */
final class TestCerts {
    static final String ROOT = "MIICBTCCAW6gAwIBAgIJAMU/4Q9u/DiUMA0GCSqGSIb3DQEBCwUAMCMxDTALBgNVBAoTBFRlc3QxEjAQBgNVBAMTCVRlc3QgUm9vdDAgFw0yNjEyMTcwNDEwMzhaGA8yMTI2MTEyMzA0MTAzOFowIzENMAsGA1UEChMEVGVzdDESMBAGA1UEAxMJVGVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNwkTY1W07w1bloJ9GS5RyDBx7GpzaPmBgRtaGfWcm0IR4CmHHLHCJwl4QE08ZEE93czTOtwMSz0BZxNAoM+A7Mi5JE4ntxw0DHRaeqxm+Tq3BNw+XhkCBtGJAGDA3woARvkMW7t40DAyDSkMCaTelMel/GzWTtPb+v3zf0p0QdwIDAQABoz8wPTAdBgNVHQ4EFgQUCDINNPxkZaIsZJoRAdw2t/b1d5wwCwYDVR0PBAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAX2V/BeEUkpqzoij8aU4Vv1n4gFLC1qDV3fH05azga4ZQR0DUoZCLh1dkCu1HssAysz5Z/BsqqVRtDSq6uwVk5AYkGsSNWUefbwzqaoYE77pxvvuwGjxiIMP3jSDMwRP4jddYs2+X6368oMvfFS+GRVRBslIq5+sMY3uHI0HBiPU=";
    static final String LEAF = "MIICMjCCAZugAwIBAgIJAJQhciH7X7brMA0GCSqGSIb3DQEBCwUAMCMxDTALBgNVBAoTBFRlc3QxEjAQBgNVBAMTCVRlc3QgUm9vdDAgFw0yNjEyMTcwNDEwNDFaGA8yMTI2MTEyMzA0MTA0MVowIzENMAsGA1UEChMEVGVzdDESMBAGA1UEAxMJVGVzdCBMZWFmMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCldN+wJ/RfNiUmCp3vXHliupQmmzDsWZm/MoSD1OsOELVB4mxJL9lwKUt4lh9TeFCpHzZX496HnJMUQ7hP6CVcyDXKceoSLBgoYkmTXtjjh28XQS84wJshkn1ET4HiyH66qxPzMoL67knTBqzEHNpc+SigTP8qO6TQswJ6xKvAyQIDAQABo2wwajAdBgNVHQ4EFgQU8+ETBH+YLpAa+bz3u6V1Gg3IIjowCwYDVR0PBAQDAgeAMBsGA1UdEQQUMBKBEGxlYWZAZXhhbXBsZS5vcmcwHwYDVR0jBBgwFoAUCDINNPxkZaIsZJoRAdw2t/b1d5wwDQYJKoZIhvcNAQELBQADgYEAUNXiE530/0RshDiBcbdpQvm44LKRv+1BSUFsY719Qx5Hny2loBz0MpgqgybmBfNwzFYR0tK2KG6TNwyngVFmr35ZO4PPpogyYUPyNX9IlqKJXyeWD/oEJj30qErVbU9q2kgAEXXd74GB7s9aLNU3FrQQljKXSB74SbD7032FbtE=";

    static X509Certificate cert(String base64) throws Exception {
        return new X509Certificate(DerCoder.decode(Base64.getDecoder().decode(base64)));
    }

    /** A store that hands out the given certificates for any selector. */
    static CertificateStore store(final Certificate... certs) {
        return new CertificateStore() {
            public String getType() { return null; }
            public CertStore getCertStore() { return null; }
            public CertStoreParameters getCertStoreParameters() { return null; }
            public Collection<? extends Certificate> getCertificates(CertSelector s) { return Arrays.asList(certs); }
            public Collection<? extends CRL> getCRLs(CRLSelector s) { return Collections.<CRL>emptyList(); }
        };
    }

    private TestCerts() {
    }
}
