/*
 * Authentication failure for credentials that do not match; as an AuthenticationException subclass
 * it offers the usual message and cause constructors, and the no-argument one leaves the message
 * null.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when user credentials cannot be authenticated.
 *
 */
public class InvalidUserIdOrPasswordException extends AuthenticationException {

    static final long serialVersionUID = -4783638985965220018L;

    public InvalidUserIdOrPasswordException() {
    }

    public InvalidUserIdOrPasswordException(String s) {
        super(s);
    }

    public InvalidUserIdOrPasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidUserIdOrPasswordException(Throwable cause) {
        super(cause);
    }
}
