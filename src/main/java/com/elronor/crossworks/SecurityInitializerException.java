package com.elronor.crossworks;

/**
 * An exception raised when security initialization fails.
 */
public class SecurityInitializerException extends Exception {

    static final long serialVersionUID = -7020719304805442288L;

    /**
     * Construct a new exception with the details encapsulated in the
     * {@link Throwable}.
     */
    public SecurityInitializerException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Construct a new exception with the details contained in the message.
     * @param message The exception message.
     */
    public SecurityInitializerException(String message) {
        super(message);
    }

    /**
     * Construct a new exception with the details contained in the message
     * and the cause encapsulated in the {@link Throwable}.
     * @param message The exception message.
     * @param throwable A throwable that represents the cause of the exception.
     */
    public SecurityInitializerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
