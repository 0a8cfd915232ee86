/*
 * Checked base exception for authentication failures; the license, session, credential, lock-out
 * and disabled-account exceptions of this package subclass it, so one catch handles them all.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when Authentication fails.
 *
 */
public class AuthenticationException extends Exception {

    static final long serialVersionUID = -7562478215363071838L;
    
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
