package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when authentication fails due to the user account being locked out.
 *
 */
public class UserLockedOutException extends AuthenticationException {
    static final long serialVersionUID = 3734162838799739061L;
    
    public UserLockedOutException() {
    }

    public UserLockedOutException(String s) {
        super(s);
    }

    public UserLockedOutException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserLockedOutException(Throwable cause) {
        super(cause);
    }
}
