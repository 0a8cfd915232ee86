// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here: holds no event loop.
package com.dalrolia.niocore;

import com.dalrolia.niocore.task.TaskListener;
import com.dalrolia.niocore.timer.Timer;

public class NIOCore {
    public void addTimer(Timer timer) {
    }

    public void addTask(Runnable task, TaskListener listener, String name) {
    }
}
