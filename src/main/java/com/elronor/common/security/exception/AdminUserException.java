package com.elronor.common.security.exception;

public class AdminUserException extends Exception {

    static final long serialVersionUID = -5549630638401478413L;

    /** 
     * Constructs a new {@code AdminUserException} with {@code null}
     * as its error detail message.
     */
    public AdminUserException() {
        super();
    }

    /**
     * Constructs a new {@code AdminUserException} with the
     * specified detail message.  The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     *
     * @param message
     *        The detail message which is saved for later retrieval
     *        by the {@link #getMessage()} method
     */
    public AdminUserException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code AdminUserException} with the
     * specified cause and the detail message provided by {@code cause}.
     *
     * @param cause
     *        The cause which is saved for later retrieval by the
     *        {@link #getCause()} method.  (A {@code null} value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public AdminUserException(Throwable cause) {
        super(cause);
    }
}
