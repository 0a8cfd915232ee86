package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals a problem with a certificate extension while
 * validating a certificate path.
 */
public class CertificateExtensionException extends CertificateValidationException {

    static final long serialVersionUID = -2622148500869473766L;

    public CertificateExtensionException(String reason) {
        super(reason);
    }

    public CertificateExtensionException(String reason, int index) {
        super(reason, index);
    }

    public CertificateExtensionException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
