package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when an authenticated user has more than one simultaneous session.
 *
 */
public class ConcurrentSessionsException extends AuthenticationException {

    static final long serialVersionUID = 3629440643734771044L;

    public ConcurrentSessionsException(String message) {
        super(message);
    }

    public ConcurrentSessionsException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConcurrentSessionsException(Throwable cause) {
        super(cause);
    }

}
