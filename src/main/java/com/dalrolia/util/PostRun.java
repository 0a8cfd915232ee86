package com.dalrolia.util;

/**
 * Work to be done when a thread's unit of work has finished (a stop hook of an {@link EventedThread}).
 */
public interface PostRun {
    void postRun();
}
