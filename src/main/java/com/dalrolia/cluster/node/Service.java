package com.dalrolia.cluster.node;

/**
 * A part of a node that is started and stopped with it.
 */
public abstract class Service {

    private boolean started;

    protected abstract void start();

    protected abstract void stop();

    public synchronized void setStarted(boolean start) {
        if (start == started) return;
        if (start) start();
        else stop();
        started = start;
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
