/*
 * Authentication failure for a disabled user account; its constructors pass message and cause
 * straight to AuthenticationException, and the no-argument form leaves both null.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when the user has been disabled.
 *
 */
public class UserDisabledException extends AuthenticationException {
    static final long serialVersionUID = 3382783437678223275L;
    
    public UserDisabledException() {
    }

    public UserDisabledException(String s) {
        super(s);
    }

    public UserDisabledException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserDisabledException(Throwable cause) {
        super(cause);
    }
}
