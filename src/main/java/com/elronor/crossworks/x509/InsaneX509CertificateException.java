/*
 * Checked security exception type that extends GeneralSecurityException; its four constructors
 * only pass an optional message and cause up to the superclass.
 */
package com.elronor.crossworks.x509;

import java.security.GeneralSecurityException;

public class InsaneX509CertificateException extends GeneralSecurityException {

    /**
     * Fixed serialization version id for this exception type.
     */
    static final long serialVersionUID = -7404029957782111764L;

    public InsaneX509CertificateException() {
    }

    public InsaneX509CertificateException(final String msg) {
        super(msg);
    }

    public InsaneX509CertificateException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    public InsaneX509CertificateException(final Throwable cause) {
        super(cause);
    }
}
