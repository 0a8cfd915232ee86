package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when a session is expired.
 *
 */
public class SessionExpiredException extends AuthenticationException {
    
    
    /**
     * Default constructor.  Does nothing.
     */
    public SessionExpiredException() {}
    
    public SessionExpiredException(String s) {
        super(s);
    }

    public SessionExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
     
     static final long serialVersionUID = 5276222199747155429L;

}
