package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem in validating a trust chain because
 * a revoked certificate was found in the chain.
 */
public class CertificateRevokedException extends CertificateValidationException {

    static final long serialVersionUID = 5526844176523872415L;

    public CertificateRevokedException(String reason) {
        super(reason);
    }

    public CertificateRevokedException(String reason, int index) {
        super(reason, index);
    }

    public CertificateRevokedException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
