/*
 * Immutable record of one problem the cluster bus reports: its severity, text and underlying
 * throwable, all fixed when it is built.
 */
package com.dalrolia.cluster.clusterbus;

/**
 * A problem reported by the cluster bus.
 */
public class ClusterBusEvent {

    /**
     * Severity of the reported problem, from mildest to worst.
     */
    public enum Type { WARNING, ERROR, FATAL }

    private final Type type;
    private final String message;
    private final Throwable error;

    public ClusterBusEvent(Type type, String message, Throwable error) {
        this.type = type;
        this.message = message;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
