/*
 * Thrown when the cluster bus cannot start, such as a second initialize call.
 */
package com.dalrolia.cluster.clusterbus;

public class ClusterBusException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClusterBusException(String message) {
        super(message);
    }

    public ClusterBusException(String message, Throwable cause) {
        super(message, cause);
    }
}
