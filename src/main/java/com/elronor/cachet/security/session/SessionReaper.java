/*
 * Runs a low-priority background thread that, once the local node has started, deletes every
 * stored session whose field named by strings[3] is below the current time. It then sleeps a
 * minute and repeats while the running flag stays true. start and stop toggle that flag and create
 * or interrupt the thread. Each pass uses a new data store manager and holds the same cluster
 * token as SessionManager's refresh methods, so reaping and expiry extensions do not overlap.
 */
package com.elronor.cachet.security.session;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.EventedThread;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import kodo.util.OptimisticVerificationException;

import org.apache.log4j.Logger;

public class SessionReaper implements ClusterSingleton, Runnable {

    private static final Logger logger;

    private static final int reapIntervalMillis = 60000;

    /**
     * Controls the loop; stop and resetInstance clear it, and it is checked after each sleep and
     * at the start of every pass.
     */
    private boolean running = false;
    private static SessionReaper instance;
    /**
     * The most recently started thread; stop interrupts this one.
     */
    private static EventedThread thread;
    static final long serialVersionUID = 8266423840864019008L;
    private static String[] strings = new String[7];
    static {
        strings[0] = xorDecode(stringToXorChars(""));
        strings[1] = xorDecode(stringToXorChars(""));
        strings[2] = xorDecode(stringToXorChars(""));
        strings[3] = xorDecode(stringToXorChars(""));
        strings[4] = xorDecode(stringToXorChars(""));
        strings[5] = xorDecode(stringToXorChars(""));
        strings[6] = xorDecode(stringToXorChars(""));

        logger = Logger.getLogger(xorDecode(stringToXorChars(""))); 
    }

    public static synchronized SessionReaper getInstance() {
        if (instance == null)
            instance = new SessionReaper();
        return instance;
    }

    /**
     * Only clears the flag and does not interrupt, so a sleeping thread exits once its current
     * sleep ends.
     */
    public static synchronized void resetInstance() {
        getInstance().markStopped();
    }

    private void markStopped() {
        running = false;
    }

    private SessionReaper() {
        running = false;
    }

    /**
     * Does nothing if already running.
     */
    public synchronized void start() {
        if (running)
            return;
        running = true;
        thread = new EventedThread(this, strings[0]);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Interrupting wakes the sleeping loop with InterruptedException, which run catches and which
     * ends the thread; exceptions from interrupt are ignored.
     */
    public synchronized void stop() {
        if (!running)
            return;
        running = false;
        try {
            synchronized (thread) {
                thread.interrupt();
            }
        } catch (Exception ie) {
            // Ignored
        }
    }

    /**
     * Any Throwable, including the interrupt from stop, ends the loop and is logged as an error;
     * the finally block logs the exit.
     */
    public void run() {
        logger.info(strings[6]);
        try {
            NodeLifecycleManager.getInstance().waitForNodeToStart(
                          ClusterBus.getBusManager().getLocalNodeId());
            while (running) {
                deleteExpiredSessions();
                Thread.sleep(reapIntervalMillis);
            }
        } catch (Throwable t) {
            logger.error(t);
        } finally {
            logger.info(strings[5]);
        }
    }

    /**
     * A new manager is created for every pass and closed in the finally block, where the token is
     * also returned. Optimistic verification conflicts are logged only at debug level, and other
     * failures at error level. In either case the next pass retries after the interval.
     */
    protected synchronized void deleteExpiredSessions() {
        DataStoreManager dsManager = DataStoreManagerManager.getInstance().newDataStoreManager();
        if (!running)
            return;
        if (dsManager.isClosed()) {
            logger.error(strings[4]);
            return;
        }
        try {
            logger.debug(strings[1]);
            TokenManager.getInstance().getToken(AuthenticatedSession.TOKEN_SYNC_NAME);
            Query query = dsManager.createQuery(AuthenticatedSession.class);
            // The filter is strictly less-than, so a session whose value equals the current time
            // survives this pass.
            query.appendLT(strings[3], System
            .currentTimeMillis());
            dsManager.beginTransaction();
            dsManager.delete(query);
            dsManager.commit();
        } catch (OptimisticVerificationException ov) {
            logger.debug(strings[2], ov);
        } catch (Exception e) {
            logger.error(strings[2], e);
        } finally {
            dsManager.close();
            TokenManager.getInstance().returnToken(AuthenticatedSession.TOKEN_SYNC_NAME);
        }
    }

    /**
     * Input of exactly one char is XORed with a fixed value; xorDecode then XORs each char with
     * one of five values chosen by index modulo 5 and interns the result.
     */
    private static char[] stringToXorChars(String input) {
        final char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (0x33));
        }
        return chars;
    }

    private static String xorDecode(char[] input) {
        int i = 0;
        int len = input.length;
        char[] result = input;

        while (i < len) {
            result[i] = (char) (input[i] ^ ((i % 5 == 0) ? (0x22) : (i % 5 == 1) ? (0x7B)
                    : (i % 5 == 2) ? (0x20) : (i % 5 == 3) ? (0x1D) : (0x33)));
            i++;
        }

        return new String(result).intern();
    }
}
