// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.timer;

/** A timer of the NIO core: calls its listener when it expires. */
public abstract class Timer {
}
