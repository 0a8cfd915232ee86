package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem in validating a trust chain because
 * an individual certificate is not compliant.
 */
public class CertificateNotCompliantException extends CertificateValidationException {

    static final long serialVersionUID = -3696216967266551773L;

    public CertificateNotCompliantException(String reason) {
        super(reason);
    }

    public CertificateNotCompliantException(String reason, int index) {
        super(reason, index);
    }

    public CertificateNotCompliantException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
