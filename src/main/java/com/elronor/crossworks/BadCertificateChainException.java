package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem in validating a trust chain because
 * there is a problem with the individual certificates of the chain.
 */
public class BadCertificateChainException extends CertificateValidationException {

    static final long serialVersionUID = 7732459565542804386L;

    public BadCertificateChainException(String reason) {
        super(reason);
    }

    public BadCertificateChainException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public BadCertificateChainException(String reason, int index) {
        super(reason, index);
    }

    public BadCertificateChainException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
