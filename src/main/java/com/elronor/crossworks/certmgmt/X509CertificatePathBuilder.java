/*
 * Walks up a certificate's issuer chain using a CertificateStore, adding each issuer it finds
 * until it reaches a self-signed certificate. buildPath drives the loop, and findIssuer does each
 * lookup: it searches the store for certificates whose subject equals the current issuer name and
 * keeps the first one that actually issued the certificate. A missing issuer, a loop or a store
 * failure ends in IncompleteCertificatePathException.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.security.cert.CertStoreException;
import java.security.cert.Certificate;

/**
 * Builds a certificate path by looking up the issuer of each certificate in a certificate
 * store, up to a self-signed certificate.
 */
public class X509CertificatePathBuilder {

    private final CertificateStore store;

    public X509CertificatePathBuilder(CertificateStore store) {
        this.store = store;
    }

    /**
     * Builds the path of the given certificate, the certificate first.
     *
     * @throws IncompleteCertificatePathException if no self-signed certificate ends the path
     */
    public X509CertificatePath buildPath(X509Certificate cert) throws IncompleteCertificatePathException {
        X509CertificatePath path = new X509CertificatePath();
        path.addCertificate(cert);
        X509Certificate current = cert;
        while (!current.isSelfSigned()) {
            X509Certificate issuer = findIssuer(current);
            // An issuer already in the path means the chain loops, e.g. A issued by B and B by A,
            // so the walk stops instead of running forever.
            if (issuer == null || path.getOrderedCertificates().contains(issuer)) {
                // The exception names the issuer that could not be resolved and carries the
                // partial path built so far.
                throw new IncompleteCertificatePathException(String.valueOf(current.getIssuer()),
                        path.getOrderedCertificates());
            }
            path.addCertificate(issuer);
            current = issuer;
        }
        return path;
    }

    protected X509Certificate findIssuer(X509Certificate cert) throws IncompleteCertificatePathException {
        ManagedX509CertSelector selector = new ManagedX509CertSelector();
        selector.setSubject(cert.getIssuer());
        try {
            for (Certificate c : store.getCertificates(selector)) {
                // Store entries may be managed wrappers; the inner certificate is unwrapped so
                // isIssuedBy gets a plain X.509 certificate.
                X509Certificate candidate = c instanceof ManagedX509Certificate
                        ? ((ManagedX509Certificate) c).getCertificate() : X509Certificate.from(c);
                // A matching subject name alone is not enough, so each candidate is checked as the
                // real issuer, and the first that passes is used.
                if (cert.isIssuedBy(candidate)) {
                    return candidate;
                }
            }
        } catch (CertStoreException e) {
            throw new IncompleteCertificatePathException(e);
        } catch (CertificateManagementException e) {
            throw new IncompleteCertificatePathException(e);
        }
        return null;
    }
}
