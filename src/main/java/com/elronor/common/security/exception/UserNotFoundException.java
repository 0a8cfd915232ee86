/*
 * Checked exception for a user lookup that finds nothing; it extends Exception directly, so
 * AuthenticationException handlers do not catch it.
 */
package com.elronor.common.security.exception;

/**
 *
 * User was not found.
 *
 */
public class UserNotFoundException extends Exception {
    static final long serialVersionUID = -4057795399294048560L;
    
    public UserNotFoundException() {
        super();
    }

    public UserNotFoundException(String s) {
        super(s);
    }

    public UserNotFoundException(Throwable cause) {
        super(cause);
    }
}
