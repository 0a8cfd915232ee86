package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when a group looked up is not found.
 *
 */
public class GroupNotFoundException extends Exception {

    static final long serialVersionUID = 5580558655124437981L;

    /**
     * Constructs a new {@code GroupNotFoundException} with {@code null}
     * as its error detail message.
     */
    public GroupNotFoundException() {
        super();
    }

    /**
     * Constructs a new {@code GroupNotFoundException} with the
     * specified detail message.  The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     *
     * @param message
     *        The detail message which is saved for later retrieval
     *        by the {@link #getMessage()} method
     */
    public GroupNotFoundException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code GroupNotFoundException} with the
     * specified cause and the detail message provided by {@code cause}.
     *
     * @param cause
     *        The cause which is saved for later retrieval by the
     *        {@link #getCause()} method.  (A {@code null} value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public GroupNotFoundException(Throwable cause) {
        super(cause);
    }
}
