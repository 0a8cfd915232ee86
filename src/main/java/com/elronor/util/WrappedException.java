package com.elronor.util;

/**
 * A checked exception that can wrap another exception as its cause.
 */
public class WrappedException extends Exception {
    static final long serialVersionUID = -6994497018183872357L;

    /**
     * Instantiates a new instance of com.elronor.util.WrappedException.
     */
    public WrappedException() {
        super();
    }

    /**
     * @see java.lang.Exception#Exception(String)
     */
    public WrappedException(String m) {
        super(m);
    }

    /**
     * @see java.lang.Exception#Exception(String,Throwable)
     */
    public WrappedException(String m, Throwable cause) {
        super(m,cause);
    }

    /**
     * @see java.lang.Exception#Exception(Throwable)
     */
    public WrappedException(Throwable cause) {
        super(cause);
    }

    /**
     * Convenience method that returns the first cause of this exception.
     *
     * @see ExceptionUtil#getFirstCause(Throwable)
     */
    public Throwable getFirstCause() {
        return ExceptionUtil.getFirstCause(this);
    }

}
