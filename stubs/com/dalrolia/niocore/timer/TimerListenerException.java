// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.timer;

public class TimerListenerException extends Exception {
    public TimerListenerException(String message) {
        super(message);
    }
}
