/*
 * Watchdog daemon thread started alongside a blocking socket call. It closes the socket once the
 * timeout passes, unless done() is called first, which makes the blocked call fail instead of
 * hanging.
 */
package com.dalrolia.util;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Closes a socket if a blocking operation on it has not finished ({@link #done()}) within the timeout.
 */
public class HangThwarter extends Thread {

    private static final Logger log = Logger.getLogger(HangThwarter.class);

    private final Socket socket;
    private final long timeoutMillis;
    private boolean done;

    public HangThwarter(Socket socket, long timeoutMillis) {
        this.socket = socket;
        this.timeoutMillis = timeoutMillis;
        setDaemon(true);
    }

    public synchronized void done() {
        done = true;
        notifyAll();
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            long left;
            // Loops because wait may return early or spuriously; the remaining time is recomputed
            // on each pass.
            while (!done && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    // An interrupt ends the watch without closing the socket.
                    return;
                }
            }
            if (done) return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            log.warn(e.toString(), e);
        }
    }
}
