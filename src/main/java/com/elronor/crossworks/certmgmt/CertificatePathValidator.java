/*
 * The base of certificate path validators. Subclasses implement the array form, and the
 * single-certificate and X509CertificatePath overloads convert their input into that array, user's
 * certificate first. The class also lazily builds, once, a set of trust anchors from the
 * platform's default trust managers and shares it with every caller.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates certificate paths. Paths are ordered user first.
 */
public abstract class CertificatePathValidator {

    /**
     * Null until getDefaultTrustAnchors first succeeds. It is read and written only under the
     * class lock.
     */
    private static Set<TrustAnchor> defaultTrustAnchors;

    /**
     * Validates the given path, the user's certificate first.
     */
    public abstract void validate(Certificate[] path) throws CertificateValidationException;

    public void validate(Certificate certificate) throws CertificateValidationException {
        // A single certificate is validated as a path of length one.
        validate(new Certificate[] { certificate });
    }

    public void validate(X509CertificatePath path) throws CertificateValidationException {
        // The path is reordered user first before being flattened, because validate expects that
        // order.
        validate(path.orderCertificatesUserFirst().getOrderedCertificatesAsArray());
    }

    /**
     * The trust anchors used when a PSE holds none: those of the platform's default trust store.
     */
    public static synchronized Set<TrustAnchor> getDefaultTrustAnchors() {
        // Built only on the first successful call; every later call returns the same unmodifiable
        // set.
        if (defaultTrustAnchors == null) {
            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    // Only X.509 trust managers contribute. Each accepted issuer becomes an anchor
                    // with no name constraints.
                    if (tm instanceof X509TrustManager) {
                        for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                            anchors.add(new TrustAnchor(cert, null));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is rethrown unchecked and leaves the field null, so the next call
                // tries again.
                throw new IllegalStateException(e);
            }
            defaultTrustAnchors = Collections.unmodifiableSet(anchors);
        }
        return defaultTrustAnchors;
    }
}
