/*
 * Reports a failed broadcast; it wraps the NotAMemberException of the first target whose delivery
 * failed.
 */
package com.dalrolia.cluster.clusterbus;

public class BroadcastException extends Exception {

    private static final long serialVersionUID = 1L;

    public BroadcastException(String message) {
        super(message);
    }

    public BroadcastException(String message, Throwable cause) {
        super(message, cause);
    }
}
