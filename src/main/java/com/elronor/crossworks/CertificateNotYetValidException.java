package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem in validating a trust chain because
 * a certificate is not yet valid.
 */
public class CertificateNotYetValidException extends CertificateValidationException {

    static final long serialVersionUID = 99712860688680330L;

    public CertificateNotYetValidException(String reason) {
        super(reason);
    }

    public CertificateNotYetValidException(String reason, int index) {
        super(reason, index);
    }

    public CertificateNotYetValidException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
