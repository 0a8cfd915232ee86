/*
 * Identifies one run of a cluster node by name, host, node types and start time. Two ids are equal
 * only when both name and start time match, so a restarted node gets a new identity. BusManager
 * keeps these ids as its members and picks the singleton runner through their start times.
 */
package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Identity of one running cluster node: its name, host, types and start time.
 */
public class NodeId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String hostName;
    /**
     * Kept private; getTypes hands out a copy so callers cannot change it.
     */
    private final NodeType[] types;
    private final long startTime;

    public NodeId(String name, String hostName, NodeType[] types, long startTime) {
        this.name = name;
        this.hostName = hostName;
        this.types = types;
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public NodeType[] getTypes() {
        return types.clone();
    }

    public boolean isType(NodeType type) {
        // Works by identity, since NodeType resolves deserialized values back to its shared
        // constants.
        return Arrays.asList(types).contains(type);
    }

    public long getStartTime() {
        return startTime;
    }

    public Date getStartDate() {
        return new Date(startTime);
    }

    /** Milliseconds since the node started; the oldest node has the largest age. */
    public long getAge() {
        // Uses the local clock, so the value grows on every call.
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public boolean equals(Object o) {
        // Host name and types are not compared, so only name and start time decide equality.
        return o instanceof NodeId && ((NodeId) o).name.equals(name) && ((NodeId) o).startTime == startTime;
    }

    @Override
    public int hashCode() {
        // Combines the name hash with the low 32 bits of the start time, matching the fields
        // equals uses.
        return name.hashCode() ^ (int) startTime;
    }

    @Override
    public String toString() {
        // Leaves out the start time, so two runs of one node print alike.
        return name + "@" + hostName + Arrays.toString(types);
    }
}
