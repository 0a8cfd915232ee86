/*
 * Authentication failure for a license found invalid; it is a sibling of ExpiredLicenseException,
 * not a subclass, so a catch of one never catches the other.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when a license is found to be invalid.
 *
 */
public class LicenseInvalidException extends AuthenticationException {

    static final long serialVersionUID = 1509526479101731360L;

    public LicenseInvalidException() {
    }

    public LicenseInvalidException(String s) {
        super(s);
    }

    public LicenseInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

    public LicenseInvalidException(Throwable cause) {
        super(cause);
    }

}
