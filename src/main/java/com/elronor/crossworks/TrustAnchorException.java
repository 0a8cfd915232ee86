package com.elronor.crossworks;

import java.security.cert.CertPath;

/**
 * A certificate validation exception concerning the trust anchor of a CertPath.
 */
public class TrustAnchorException extends CertificateValidationException {
    static final long serialVersionUID = -8975571891961939140L;

    /**
     * Construct a TrustAnchorException with the given detail message.
     * A detail message is a String that describes the exception in more detail. 
     *
     * @param  s     the detail message
     */
    public TrustAnchorException(String s) {
        super(s);
    }

    /**
     * Creates a TrustAnchorException with the given detail message and index into the certification path of the last certificate processed.
     * A detail message is a String that describes the exception in more detail. 
     *
     * @param  s     the detail message
     * @param  index     the index into the certification path of the last certificate processed.
     */
    public TrustAnchorException(String s, int index) {
        super(s, index);
    }

    /**
     * Creates a TrustAnchorException with the given detail message and index into the certification path of the last certificate processed.
     * A detail message is a String that describes the exception in more detail. This constructor allows you to specify a nested Throwable.
     *
     * @param  s     the detail message
     * @param  cause     the nested Throwable that caused this exception.
     * @param  certPath     the CertPath that is being evaluated when the exception occurred.
     * @param  index     the index into the certification path of the last certificate processed.
     */
    public TrustAnchorException(String s, Throwable cause, CertPath certPath, int index) {
        super(s, cause, certPath, index);
    }
}
