package com.dalrolia.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A thread that runs stop hooks ({@link PostRun}) after its work; long-running workers call
 * {@link #runStopHooks()} themselves after each unit of work.
 */
public class EventedThread extends Thread {

    private static final Logger log = Logger.getLogger(EventedThread.class);

    private final List<PostRun> stopHooks = new ArrayList<PostRun>();

    public EventedThread() {
    }

    public EventedThread(String name) {
        super(name);
    }

    public EventedThread(Runnable target) {
        super(target);
    }

    public EventedThread(Runnable target, String name) {
        super(target, name);
    }

    public EventedThread(ThreadGroup group, String name) {
        super(group, name);
    }

    public void addStopHook(PostRun hook) {
        synchronized (stopHooks) {
            if (!stopHooks.contains(hook)) stopHooks.add(hook);
        }
    }

    /** Runs and clears the registered stop hooks. */
    public void runStopHooks() {
        List<PostRun> hooks;
        synchronized (stopHooks) {
            hooks = new ArrayList<PostRun>(stopHooks);
            stopHooks.clear();
        }
        for (PostRun hook : hooks) {
            try {
                hook.postRun();
            } catch (RuntimeException e) {
                log.error(e.toString(), e);
            }
        }
    }

    @Override
    public void run() {
        try {
            primRun();
        } finally {
            runStopHooks();
        }
    }

    /** The thread's work; by default the Runnable given at construction. */
    protected void primRun() {
        super.run();
    }
}
