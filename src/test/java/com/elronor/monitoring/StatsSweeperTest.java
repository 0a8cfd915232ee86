package com.elronor.monitoring;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.StopPoint;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatsSweeperTest {

    private final BlockingQueue<Throwable> sqlErrors = new LinkedBlockingQueue<Throwable>();

    private final AppenderSkeleton capture = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            if (event.getThrowableInformation() != null
                    && event.getThrowableInformation().getThrowable() instanceof SQLException)
                sqlErrors.add(event.getThrowableInformation().getThrowable());
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void startBusAsControlNode() throws Exception {
        Logger.getRootLogger().addAppender(capture);
        ClusterBus.initialize(new ClusterBusConfig("sweeper", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
    }

    @After
    public void stopBus() throws Exception {
        new StatsSweeperStarter().stop();
        ClusterBus.shutdown();
        Logger.getRootLogger().removeAppender(capture);
    }

    /** The starter registers the sweeper as cluster singleton; its thread's first sweep runs the blank DELETE. */
    @Test(timeout = 60000)
    public void sweeperRunsAndStopsAtTheBlankDelete() throws Exception {
        new StatsSweeperStarter().start();
        StopPoint.assertStopsIn(sqlErrors.poll(50, TimeUnit.SECONDS), "deleteOldStats");
    }

    /** Stopping ends the sleeping sweeper thread, not the caller's. */
    @Test(timeout = 60000)
    public void stopEndsTheSweeperThread() throws Exception {
        new StatsSweeperStarter().start();
        assertNotNull(sqlErrors.poll(50, TimeUnit.SECONDS));
        Thread sweeper = null;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().equals(StatsSweeper.class.getName()))
                    sweeper = t.getKey();
        new StatsSweeperStarter().stop();
        sweeper.join(5000);
        assertFalse(sweeper.isAlive());
    }
}
