package com.dalrolia.cluster.clusterbus.impl;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;

/**
 * The cluster bus implementation the node runs (see {@link com.dalrolia.cluster.clusterbus.BusManager}).
 */
public class BusManager extends com.dalrolia.cluster.clusterbus.BusManager {

    public BusManager(NodeId localNodeId) {
        super(localNodeId);
    }

    public static BusManager getInstance() {
        return (BusManager) ClusterBus.getBusManager();
    }
}
