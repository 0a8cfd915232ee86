// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.task;

public class TaskListenerException extends Exception {
    public TaskListenerException(String message) {
        super(message);
    }
}
