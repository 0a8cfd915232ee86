/*
 * Thrown when a message target is not a member this bus can deliver to, or a response fails.
 */
package com.dalrolia.cluster.clusterbus;

public class NotAMemberException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotAMemberException(String message) {
        super(message);
    }

    public NotAMemberException(String message, Throwable cause) {
        super(message, cause);
    }
}
