package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem in validating a trust chain because
 * a certificate has expired.
 */
public class CertificateExpiredException extends CertificateValidationException {

    static final long serialVersionUID = 9147569671062532488L;

    public CertificateExpiredException(String reason) {
        super(reason);
    }

    public CertificateExpiredException(String reason, int index) {
        super(reason, index);
    }

    public CertificateExpiredException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
