package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when the maximum number of sessions has been reached.
 *
 */
public class MaximumSessionsException extends AuthenticationException {

    static final long serialVersionUID = 8362382426271295175L;

    public MaximumSessionsException() {
        super();
    }

    public MaximumSessionsException(String s) {
        super(s);
    }
}
