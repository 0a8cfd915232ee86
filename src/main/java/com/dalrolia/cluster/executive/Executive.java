package com.dalrolia.cluster.executive;

/**
 * Starts and stops the nodes of this machine.
 */
public abstract class Executive {

    public abstract void start();

    public abstract void stop();
}
