package com.dalrolia.cluster.nodelifecycle;

import com.dalrolia.cluster.clusterbus.NodeId;

/**
 * Told when a cluster node has started or stopped.
 */
public interface NodeLifecycleListener {
    void nodeLifecycleChanged(NodeId node, boolean started);
}
