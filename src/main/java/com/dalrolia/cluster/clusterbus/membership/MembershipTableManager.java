package com.dalrolia.cluster.clusterbus.membership;

import com.dalrolia.cluster.clusterbus.ClusterBus;

/**
 * Keeps this node's entry in the cluster's membership; stopping it takes the node out of the cluster.
 */
public class MembershipTableManager {

    private static final MembershipTableManager instance = new MembershipTableManager();

    public static MembershipTableManager getInstance() {
        return instance;
    }

    public void stop() {
        ClusterBus.shutdown();
    }
}
