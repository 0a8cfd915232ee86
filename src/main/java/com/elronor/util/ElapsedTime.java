package com.elronor.util;

/**
 * {@link ElapsedTime} captures the elapsed time for a task or other thing we
 * wish to time.
 *
 */
public class ElapsedTime {

    private static ThreadLocal<ElapsedTime> current = new ThreadLocal<ElapsedTime>();

    private final long startMillis = System.currentTimeMillis();

    /**
     * Starts timing elapsed time for the current thread.
     * @see #getElapsedMillis()
     */
    public static void start() {
        current.set(new ElapsedTime());
    }

    /**
     * Returns the ElapsedTime we're currently running
     * (did a call to {@link #start} preceed this call?).
     *
     * @return the current elapsed time,
     *  or null if we have not yet called {@link #start}
     */
    public static ElapsedTime getCurrent() {
        return current.get();
    }

    /**
     * Returns the start time of the current elapsed time.
     * @return the start milliseconds as returned by System.currentTimeMillis()
     */
    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Returns the current elapsed time in milliseconds.
     *
     * @return the elapsed time
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    /**
     * Returns a string representation of the current elapsed
     * time in a human-readable format, using {@link MillisFormat}.
     *
     * @return the formatted elapsed time
     */
    @Override
    public String toString() {
        return new MillisFormat().format(getElapsedMillis());
    }
}
