package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when the Authentication component is unable to create a session.
 *
 */
public class UnableToCreateSessionException extends AuthenticationException {

    public UnableToCreateSessionException() {
    }

    public UnableToCreateSessionException(String s) {
        super(s);
    }

    public UnableToCreateSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnableToCreateSessionException(Throwable cause) {
        super(cause);
    }
    
    static final long serialVersionUID = 3255089462257613109L;

}
