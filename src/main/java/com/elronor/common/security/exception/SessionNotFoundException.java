package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when a session is not found.
 *
 */
public class SessionNotFoundException extends SessionExpiredException {

    /**
     * Default constructor.  Does nothing.
     */
    public SessionNotFoundException() {}
    
    public SessionNotFoundException(String arg) {
        super(arg);
    }
    
    static final long serialVersionUID = -718917520686413786L;

}
