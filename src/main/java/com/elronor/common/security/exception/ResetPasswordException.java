package com.elronor.common.security.exception;

/**
 * Exception thrown when a user needs to reset their password.
 */
public class ResetPasswordException extends AuthenticationException {

    public ResetPasswordException(byte[] cookie) {
        userCookie = cookie;
    }

    public ResetPasswordException(String message, byte[] cookie) {
        super(message);
        userCookie = cookie;
    }

    public ResetPasswordException(String message, Throwable cause,
        byte[] cookie) {
        super(message, cause);
        userCookie = cookie;
    }

    public ResetPasswordException(Throwable cause, byte[] cookie) {
        super(cause);
        userCookie = cookie;
    }

    /**
     * Return the user cookie.
     *
     * @return the user cookie.
     */
    public byte[] getCookie() {
        return userCookie;
    }
        
    private byte[] userCookie;
    
    static final long serialVersionUID = -5034710682093132118L;
}
