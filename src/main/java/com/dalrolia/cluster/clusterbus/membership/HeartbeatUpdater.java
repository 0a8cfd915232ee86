package com.dalrolia.cluster.clusterbus.membership;

/**
 * Updates this node's heartbeat; reports how long the last heartbeat SQL took.
 */
public class HeartbeatUpdater {

    /** Milliseconds the last heartbeat update took in the database: 0, as a node alone in its VM keeps no heartbeat row. */
    public static Long getSqlTime() {
        return 0L;
    }
}
