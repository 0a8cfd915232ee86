/*
 * Starts the Sentinel heartbeat service, log router and connector manager, and records where each
 * one stops. Before each test, the default uncaught-exception handler is replaced so background
 * thread deaths are queued. The property under the empty name is saved and removed, so a test sees
 * it unset unless it sets it. Both the handler and the property are restored after each test.
 */
package com.elronor.monitoring.sentinel;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SentinelTest {

    /**
     * Filled from any dying thread. Tests wait on it with poll timeouts instead of sleeping.
     */
    private final BlockingQueue<Throwable> threadDeaths = new LinkedBlockingQueue<Throwable>();

    private Thread.UncaughtExceptionHandler oldHandler;

    private String oldBlank;

    @Before
    public void catchThreadDeaths() {
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                threadDeaths.add(e);
            }
        });
        // Goes through getProperties() because System.getProperty rejects an empty key.
        oldBlank = System.getProperties().getProperty("");
        System.getProperties().remove("");
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        // Restores the earlier value, or leaves the key absent if there was none.
        if (oldBlank == null) System.getProperties().remove(""); else System.getProperties().setProperty("", oldBlank);
    }

    /** Enabled as `java -D=true` names it, the heartbeat thread reads the Sentinel configuration, whose JDO names are blank. */
    @Test(timeout = 30000)
    public void heartbeatThreadStopsAtTheSentinelConfiguration() throws Exception {
        System.getProperties().setProperty("", "true");
        SentinelHeartbeatService service = new SentinelHeartbeatService();
        service.start();
        // A thread death must arrive within 20 seconds for the check to see a throwable.
        StopPoint.assertStopsIn(threadDeaths.poll(20, TimeUnit.SECONDS), SentinelConfig.class.getName());
        // Reached only if the check passed; the service is then stopped so it does not outlive the
        // test.
        service.stop();
    }

    /** Its enabling property unset (blank name, blank default), the service reports itself disabled and starts no thread. */
    @Test(timeout = 30000)
    public void disabledHeartbeatStartsNoThread() throws Exception {
        // Captures every event from the service's own logger. It is detached in finally so the
        // capture does not outlive the test.
        LogCapture log = new LogCapture(Logger.getLogger(SentinelHeartbeatService.class), e -> true);
        try {
            new SentinelHeartbeatService().start();
        } finally {
            log.detach();
        }
        Object last = null;
        for (LoggingEvent event : log.events)
            last = event.getMessage();
        assertTrue(String.valueOf(last), String.valueOf(last).endsWith("true")); // disabled: true
        // Nothing died within two seconds; a started heartbeat thread would have died at the
        // configuration, as in the first test.
        assertNull(threadDeaths.poll(2, TimeUnit.SECONDS));
    }

    /** The log router, once started, reads the Sentinel configuration first (an Event cannot load: blank JDO names). */
    @Test(timeout = 30000)
    public void routerStopsAtTheSentinelConfiguration() throws Exception {
        XfbLogSentinelRouter router = new XfbLogSentinelRouter();
        router.start();
        try {
            // A null event is enough, since the failure comes before the event is used.
            router.onEvent(null);
            fail();
        } catch (LinkageError blankJdoNames) {
            StopPoint.assertStopsIn(blankJdoNames, SentinelConfig.class.getName());
        } finally {
            router.stop();
        }
    }

    /** With the bus up, a node's connector is made, then its overflow file size default is blank. */
    @Test(timeout = 30000)
    public void connectorStopsAtTheBlankOverflowSize() throws Exception {
        // The connector needs a running bus, so this test alone initialises one, and it shuts the
        // bus down in finally.
        ClusterBus.initialize(new ClusterBusConfig("sentinel", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
        try {
            SentinelConnectorManager.getSentinelConnector("localhost", SentinelConfig.DEFAULT_SENTINEL_PORT);
            fail();
        } catch (NumberFormatException blankDefault) {
            StopPoint.assertStopsIn(blankDefault, SentinelConnectorManager.class.getName());
        } finally {
            ClusterBus.shutdown();
        }
    }
}
