package com.dalrolia.cluster.clusterbus.comm;

import java.util.HashMap;

import com.dalrolia.cluster.clusterbus.NodeId;

/**
 * A connection of this node's bus to another member.
 */
public interface Connection {
    NodeId getRemoteNode();

    int getRequestQueueSize();

    int getResponseQueueSize();

    HashMap<String, Integer> getMessageTypeCounts();
}
