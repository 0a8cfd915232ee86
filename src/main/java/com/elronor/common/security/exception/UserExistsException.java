package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when trying to create a user whose name 
 * is the same as that of an existing user.
 *
 */
public class UserExistsException extends Exception {
    static final long serialVersionUID = 2424586280009894869L;
    
    public UserExistsException() {
        super();
    }

    public UserExistsException(String s) {
        super(s);
    }

    public UserExistsException(Throwable cause) {
        super(cause);
    }
}
