/*
 * Package-wide checked exception built on GeneralSecurityException; the constructors that take a
 * cause attach it through initCause instead of a superclass constructor.
 */
package com.elronor.crossworks;

import java.security.GeneralSecurityException;

/**
 * General checked security exception of this package.
 */
public class CrossworksException extends GeneralSecurityException {

    static final long serialVersionUID = 1846284202402046147L;

    public CrossworksException() {
        super();
    }

    public CrossworksException(String msg) {
        super(msg);
    }
    
    public CrossworksException(String msg, Throwable cause) {
        super(msg);
        initCause(cause);
    }
    
    /**
     * No message is set, so getMessage returns null.
     */
    public CrossworksException(Throwable cause) {
        initCause(cause);
    }
}
