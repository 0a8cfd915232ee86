/*
 * Authentication failure signalling that a license has expired; extending AuthenticationException
 * lets callers handle it with other authentication failures or catch it alone to report the
 * expiry.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when a license is found to have expired.
 *
 */
public class ExpiredLicenseException extends AuthenticationException {

    static final long serialVersionUID = -4825372191511044122L;

    public ExpiredLicenseException() {
        super();
    }

    public ExpiredLicenseException(String s) {
        super(s);
    }

    public ExpiredLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExpiredLicenseException(Throwable cause) {
        super(cause);
    }

}
