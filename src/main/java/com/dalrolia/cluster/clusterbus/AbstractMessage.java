package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;

/**
 * Base of the cluster bus messages: knows the node that sent it and can send a response back to a
 * sender waiting in {@link BusManager#sendWithResponse(Message, NodeId)}.
 */
public abstract class AbstractMessage implements Message {

    private static final long serialVersionUID = 1L;

    private NodeId source;
    private transient CompletableFuture<Object> response;

    public NodeId getSource() {
        return source;
    }

    void setSource(NodeId source) {
        this.source = source;
    }

    CompletableFuture<Object> expectResponse() {
        response = new CompletableFuture<Object>();
        return response;
    }

    public boolean isResponseRequested() {
        return response != null;
    }

    /** Sends the response to the waiting sender. */
    public void respond(Object value) throws NotAMemberException {
        if (response == null) throw new NotAMemberException(String.valueOf(source));
        response.complete(value instanceof Serializable || value == null ? value : String.valueOf(value));
    }

    /** Called after execution: a sender still waiting gets no response (null). */
    public void executed() {
        if (response != null) response.complete(null);
    }
}
