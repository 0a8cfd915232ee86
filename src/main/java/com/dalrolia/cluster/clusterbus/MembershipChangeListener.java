/*
 * Registered with BusManager to hear when a node joins or leaves.
 */
package com.dalrolia.cluster.clusterbus;

public interface MembershipChangeListener {
    void memberAdded(NodeId nodeId);

    void memberRemoved(NodeId nodeId);
}
