package com.dalrolia.cluster.clusterbus;

/**
 * A service that runs on only one node of the cluster (the oldest control node).
 */
public interface ClusterSingleton {
    void start();

    void stop();
}
