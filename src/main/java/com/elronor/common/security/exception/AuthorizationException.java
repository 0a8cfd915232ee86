/*
 * Checked exception for authorization failures, carrying at most a message; it is not a subclass
 * of AuthenticationException.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when Authorization fails.
 *
 */
public class AuthorizationException extends Exception {
    static final long serialVersionUID = -1637993719889989148L;
    
    public AuthorizationException() {
        super();
    }

    public AuthorizationException(String s) {
        super(s);
    }
}
