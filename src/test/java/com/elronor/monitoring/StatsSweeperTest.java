/*
 * Runs the statistics sweeper as a cluster singleton on a one-node bus, using SQLExceptions logged
 * to the root logger as the sign that a sweep ran. After each test it stops the sweeper, waits for
 * its thread, shuts down the bus and detaches the capture, in that order.
 */
package com.elronor.monitoring;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;

import java.net.InetAddress;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatsSweeperTest {

    private LogCapture sqlErrors;

    @Before
    public void startBusAsControlNode() throws Exception {
        // Keeps only root-logger events whose thrown exception is an SQLException; the sweeper's
        // failure reaches the test through the log, not as a throw.
        sqlErrors = new LogCapture(Logger.getRootLogger(), e -> LogCapture.thrown(e) instanceof SQLException);
        ClusterBus.initialize(new ClusterBusConfig("sweeper", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
    }

    @After
    public void stopBus() throws Exception {
        // stop is called on a new starter, so it must reach the running sweeper through shared
        // state rather than through the instance that started it.
        new StatsSweeperStarter().stop();
        Thread sweeper = sweeperThread();
        if (sweeper != null)
            sweeper.join(5000); // a sweeper still ending would take up the next test's start
        ClusterBus.shutdown();
        sqlErrors.detach();
    }

    /** The starter registers the sweeper as cluster singleton; its thread's first sweep runs the blank DELETE. */
    @Test(timeout = 60000)
    public void sweeperRunsAndStopsAtTheBlankDelete() throws Exception {
        new StatsSweeperStarter().start();
        StopPoint.assertStopsIn(sqlErrors.nextThrown(50), "deleteOldStats");
    }

    /**
     * Takes any live thread with a StatsSweeper frame on its stack, and the last such thread found
     * wins. It returns null when none is running.
     */
    private static Thread sweeperThread() {
        Thread sweeper = null;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().equals(StatsSweeper.class.getName()))
                    sweeper = t.getKey();
        return sweeper;
    }

    /** Stopping ends the sleeping sweeper thread, not the caller's. */
    @Test(timeout = 60000)
    public void stopEndsTheSweeperThread() throws Exception {
        new StatsSweeperStarter().start();
        // Waits for a first failed sweep, so the thread exists and is in its loop before it is
        // looked up.
        assertNotNull(sqlErrors.nextThrown(50));
        Thread sweeper = sweeperThread();
        new StatsSweeperStarter().stop();
        // Bounded join: if stop did not end the thread, isAlive stays true and the assertion fails
        // instead of hanging.
        sweeper.join(5000);
        assertFalse(sweeper.isAlive());
    }
}
