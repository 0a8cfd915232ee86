/*
 * Holds one of five state strings behind synchronized setters, starting as stopped. No order
 * between the states is enforced, so any setter may be called from any state.
 */
package com.elronor.util.task;

/**
 * Life cycle state of a service: initialized, starting, started, stopping, stopped.
 */
public class ServiceState {
    private static final String INITIALIZED = "initialized";
    private static final String STARTING = "starting";
    private static final String STARTED = "started";
    private static final String STOPPING = "stopping";
    private static final String STOPPED = "stopped";

    private String state = STOPPED;

    public synchronized String getState() {
        return state;
    }

    public synchronized void initialized() {
        state = INITIALIZED;
    }

    public synchronized void starting() {
        state = STARTING;
    }

    public synchronized void started() {
        state = STARTED;
    }

    public synchronized void stopping() {
        state = STOPPING;
    }

    public synchronized void stopped() {
        state = STOPPED;
    }

    /**
     * Goes through the synchronized getState, so it reads the latest state set by another thread.
     */
    public String toString() {
        return getState();
    }
}
