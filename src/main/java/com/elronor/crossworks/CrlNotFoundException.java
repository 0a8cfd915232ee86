package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * This exception signals that a Certificate Revocation List was not 
 * found for a particular certificate while validating a certificate 
 * path.
 */
public class CrlNotFoundException extends CertificateValidationException {

    static final long serialVersionUID = -3221066240488232252L;

    public CrlNotFoundException(String reason) {
        super(reason);
    }

    public CrlNotFoundException(String reason, int index) {
        super(reason, index);
    }

    public CrlNotFoundException(String reason, Throwable cause, CertPath certPath, int index) {
        super(reason, cause, certPath, index);
    }

}
