package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when the newly added group's name is the same as an existing group's name.
 *
 */
public class DuplicateGroupException extends Exception {

    static final long serialVersionUID = -793881840804589907L;

    /**
     * Constructs a new {@code DuplicateGroupException} with {@code null}
     * as its error detail message.
     */
    public DuplicateGroupException() {
        super();
    }

    /**
     * Constructs a new {@code DuplicateGroupException} with the
     * specified detail message.  The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     *
     * @param message
     *        The detail message which is saved for later retrieval
     *        by the {@link #getMessage()} method
     */
    public DuplicateGroupException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code DuplicateGroupException} with the
     * specified cause and the detail message provided by {@code cause}.
     *
     * @param cause
     *        The cause which is saved for later retrieval by the
     *        {@link #getCause()} method.  (A {@code null} value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public DuplicateGroupException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@code DuplicateGroupException} with the
     * specified detail message and cause.  
     *
     * @param message
     *        The detail message which is saved for later retrieval
     *        by the {@link #getMessage()} method
     * @param cause
     *        The cause which is saved for later retrieval by the
     *        {@link #getCause()} method.  (A {@code null} value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public DuplicateGroupException(String message, Throwable cause) {
        super(message, cause);
    }
}
