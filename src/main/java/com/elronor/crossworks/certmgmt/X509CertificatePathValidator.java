/*
 * Runs the Crossworks PKIX path validator over a path ordered user first, using parameters taken
 * from a PSE or built from the platform's default trust anchors. validate converts each
 * certificate to the Crossworks form, builds a JDK CertPath from them, and validates it against a
 * copy of the stored parameters.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.provider.X509CertPathValidatorImpl;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates X.509 certificate paths with the Crossworks PKIX algorithm against the trust
 * anchors of a PSE, or the default trust anchors.
 */
public class X509CertificatePathValidator extends CertificatePathValidator {

    private final PKIXParameters parameters;

    public X509CertificatePathValidator() {
        try {
            // PKIXParameters rejects an empty anchor set with InvalidAlgorithmParameterException,
            // which is rethrown here unchecked.
            parameters = new PKIXParameters(getDefaultTrustAnchors());
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException(e);
        }
    }

    public X509CertificatePathValidator(PSE pse) throws CertificateManagementException {
        parameters = (PKIXParameters) pse.getCertPathValidatorParameters(null);
    }

    @Override
    public void validate(Certificate[] path) throws CertificateValidationException {
        CertPath certPath = null;
        try {
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            for (Certificate c : path) {
                certs.add(X509Certificate.from(c));
            }
            certPath = CertificateFactory.getInstance("X.509").generateCertPath(certs);
            // The parameters are cloned on every call, so the validator cannot change the stored
            // ones between calls.
            new X509CertPathValidatorImpl().engineValidate(certPath, (PKIXParameters) parameters.clone());
        } catch (CertificateValidationException e) {
            throw e;
        } catch (CertPathValidatorException e) {
            // Keeps the JDK exception's path and the index of the failing certificate.
            throw new CertificateValidationException(e.getMessage(), e, e.getCertPath(), e.getIndex());
        } catch (GeneralSecurityException e) {
            // Other failures report index -1, along with the path if it was already built and null
            // otherwise.
            throw new CertificateValidationException(e.getMessage(), e, certPath, -1);
        }
    }
}
