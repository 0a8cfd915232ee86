/*
 * An AuthenticationException subtype whose constructors pass the message and cause unchanged to
 * the superclass, so a handler for AuthenticationException also catches it.
 */
package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when the security configuration is missing or invalid.
 *
 */
public class ConfigurationException extends AuthenticationException {

    /**
     * A fixed serial version keeps serialized instances readable while the class's serialized form
     * stays the same.
     */
    static final long serialVersionUID = 4263155826150411703L;

    public ConfigurationException() {
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
