// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.task;

/** A unit of work run by the NIO core. */
public interface Task {
}
