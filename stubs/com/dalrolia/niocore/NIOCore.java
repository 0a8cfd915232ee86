// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here: holds no event loop.
package com.dalrolia.niocore;

public class NIOCore {
    public void addTimer(Object timer) {
    }

    public void addTask(Runnable task, Object listener, String name) {
    }
}
