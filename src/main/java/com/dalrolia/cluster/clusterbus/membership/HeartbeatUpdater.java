package com.dalrolia.cluster.clusterbus.membership;

/**
 * Updates this node's heartbeat; reports how long the last heartbeat SQL took.
 */
public class HeartbeatUpdater {

    private static volatile long sqlTime;

    /** Milliseconds the last heartbeat update took in the database (0 when none was made). */
    public static Long getSqlTime() {
        return sqlTime;
    }
}
