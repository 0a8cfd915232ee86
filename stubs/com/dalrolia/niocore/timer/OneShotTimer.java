// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.timer;

import com.dalrolia.niocore.NIOCore;

/** A timer that expires once, the given number of milliseconds after it was added. */
public class OneShotTimer extends Timer {
    public OneShotTimer(NIOCore core, TimerListener listener, long millis, String name) {
    }
}
