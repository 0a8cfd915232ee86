// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.task;

public interface TaskListener {
    void onTaskCompletion(Task task) throws TaskListenerException;
}
