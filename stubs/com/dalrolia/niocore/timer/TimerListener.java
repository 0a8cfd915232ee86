// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.timer;

public interface TimerListener {
    void onTimeout(Timer timer, long timerNotMissed) throws TimerListenerException;
}
