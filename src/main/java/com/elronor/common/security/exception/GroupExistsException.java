package com.elronor.common.security.exception;

/**
 *
 * Exception thrown when trying to create a group whose name 
 * is the same as that of an existing group.
 *
 */
public class GroupExistsException extends Exception {

    static final long serialVersionUID = -3656504583489955694L;

    /**
     * Constructs a new {@code GroupExistsException} with {@code null}
     * as its error detail message.
     */
    public GroupExistsException() {
        super();
    }

    /**
     * Constructs a new {@code GroupExistsException} with the
     * specified detail message.  The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     *
     * @param message
     *        The detail message which is saved for later retrieval
     *        by the {@link #getMessage()} method
     */
    public GroupExistsException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code GroupExistsException} with the
     * specified cause and the detail message provided by {@code cause}.
     *
     * @param cause
     *        The cause which is saved for later retrieval by the
     *        {@link #getCause()} method.  (A {@code null} value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public GroupExistsException(Throwable cause) {
        super(cause);
    }

}
