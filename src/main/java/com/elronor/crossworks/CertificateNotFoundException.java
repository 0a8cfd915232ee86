package com.elronor.crossworks;

import java.security.GeneralSecurityException;

/**
 * This exception signals that a certificate could not be found.
 */
public class CertificateNotFoundException extends GeneralSecurityException {

    static final long serialVersionUID = -5037208349769650412L;

    public CertificateNotFoundException() {
        super();
    }

    public CertificateNotFoundException(String reason) {
        super(reason);
    }

}
