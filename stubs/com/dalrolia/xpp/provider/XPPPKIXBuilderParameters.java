// Stand-in for the PassPort XPP client library's path builder parameters. With no key store given, the trust
// anchors are those of the platform's default trust store (no PassPort server is present).
package com.dalrolia.xpp.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertSelector;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class XPPPKIXBuilderParameters extends PKIXBuilderParameters {
    public XPPPKIXBuilderParameters(KeyStore keyStore, CertSelector selector, boolean remote)
            throws KeyStoreException, InvalidAlgorithmParameterException {
        super(anchors(keyStore), selector);
    }

    private static Set<TrustAnchor> anchors(KeyStore keyStore) throws KeyStoreException {
        Set<TrustAnchor> result = new HashSet<TrustAnchor>();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        result.add(new TrustAnchor(c, null));
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        }
        return result;
    }
}
