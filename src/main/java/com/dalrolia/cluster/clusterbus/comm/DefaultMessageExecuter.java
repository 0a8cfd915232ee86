/*
 * Runs each message handed in by BusManager on a fixed pool of up to ten daemon threads. Once a
 * message has run, or failed, it always calls executed on AbstractMessage instances, so a sender
 * blocked in sendWithResponse gets null unless respond completed it first.
 */
package com.dalrolia.cluster.clusterbus.comm;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.Message;

/**
 * Runs received messages on a pool of threads.
 */
public class DefaultMessageExecuter {

    private static final Logger log = Logger.getLogger(DefaultMessageExecuter.class);
    private static final int MAX_THREADS = 10;

    /**
     * Core and maximum size are equal and the queue is unbounded, so messages beyond ten wait in
     * the queue instead of being rejected.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, DefaultMessageExecuter.class.getSimpleName());
            // Daemon threads let the VM exit while messages are still queued or running.
            t.setDaemon(true);
            return t;
        });

    public DefaultMessageExecuter() {
        // Lets even core threads end after 60 idle seconds, so an idle bus holds no threads.
        pool.allowCoreThreadTimeOut(true);
    }

    public void executeMessage(final Message msg) {
        pool.execute(() -> {
            try {
                msg.execute();
            } catch (RuntimeException e) {
                // A failing message is logged and does not stop the pool thread.
                log.error(e.toString(), e);
            } finally {
                // In finally so a waiting sender is released even when execute throws; a response
                // already given stays, as a completed future ignores later completion.
                if (msg instanceof AbstractMessage) ((AbstractMessage) msg).executed();
            }
        });
    }

    public int getExecuteQueueSize() {
        // Messages waiting for a thread, not counting those running.
        return pool.getQueue().size();
    }

    public int getMaxExecuteThreadPool() {
        return pool.getMaximumPoolSize();
    }

    public int getRunningExecuteThreadCount() {
        return pool.getActiveCount();
    }
}
