/*
 * Delivers one node start or stop to one listener in a new thread, so a slow listener does not
 * hold up the caller. The caller must start the thread; nothing is returned to it.
 */
package com.dalrolia.cluster.nodelifecycle;

import org.apache.log4j.Logger;

import com.dalrolia.cluster.clusterbus.NodeId;

/**
 * Tells one listener about a node start or stop in a thread of its own.
 */
public class NotifyListenerThread extends Thread {

    private static final Logger log = Logger.getLogger(NotifyListenerThread.class);

    private final NodeLifecycleListener listener;
    private final NodeId node;
    private final boolean started;

    public NotifyListenerThread(NodeLifecycleListener listener, NodeId node, boolean started) {
        this.listener = listener;
        this.node = node;
        this.started = started;
        // A daemon thread does not keep the VM alive if the listener blocks.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            listener.nodeLifecycleChanged(node, started);
        } catch (RuntimeException e) {
            // A failing listener is only logged; the thread then ends.
            log.error(e.toString(), e);
        }
    }
}
