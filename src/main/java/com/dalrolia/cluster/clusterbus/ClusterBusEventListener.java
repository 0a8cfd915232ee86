/*
 * Receives the problems the cluster bus reports as ClusterBusEvent objects.
 */
package com.dalrolia.cluster.clusterbus;

public interface ClusterBusEventListener {
    void handleEvent(ClusterBusEvent event);
}
