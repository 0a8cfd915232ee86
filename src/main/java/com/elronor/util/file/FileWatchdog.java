package com.elronor.util.file;

import java.io.File;

/**
 * Daemon thread that checks a file every <code>delay</code> milliseconds and calls
 * {@link #doOnChange()} when its modification time changes. {@link #setInterrupted()} ends the thread.
 */
public abstract class FileWatchdog extends Thread {

    /** Path of the watched file */
    protected String filename;

    /** Milliseconds between checks */
    protected long delay = 60000L;

    private final File file;
    private long lastModified;
    private volatile boolean interrupted = false;

    protected FileWatchdog(String filename) {
        this.filename = filename;
        this.file = new File(filename);
        this.lastModified = file.lastModified();
        setDaemon(true);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    /** Stops the watchdog and wakes it up if it sleeps. */
    public void setInterrupted() {
        interrupted = true;
        interrupt();
    }

    protected abstract void doOnChange();

    public void run() {
        while (!interrupted) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            long modified = file.lastModified();
            if (!interrupted && modified != lastModified) {
                lastModified = modified;
                doOnChange();
            }
        }
    }
}
