package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem with a certificate and/or path while
 * validating a certificate path.
 */
public class CertificateInsaneException extends CertificateValidationException {

    static final long serialVersionUID = -680938996614548223L;

    public CertificateInsaneException(String reason) {
        super(reason);
    }

    public CertificateInsaneException(String reason, int index) {
        super(reason, index);
    }

    public CertificateInsaneException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
