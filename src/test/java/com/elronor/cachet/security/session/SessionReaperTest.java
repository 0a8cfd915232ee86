package com.elronor.cachet.security.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.StopPoint;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionReaperTest {

    @BeforeClass
    public static void startBusAsControlNode() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("h5node", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
    }

    @AfterClass
    public static void stopBus() {
        ClusterBus.shutdown();
    }

    private static Thread reaperThread() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals(SessionReaper.class.getName()))
                    return t;
        return null;
    }

    /**
     * Registered as CycloneApp registers it, the bus starts the reaper thread, which waits for its node to start;
     * deregistering stops it. Its reaping step stops at AuthenticatedSession (holder of the token name), whose
     * JDO registration loads its field types by blanked class names.
     */
    @Test(timeout = 30000)
    public void busStartsAndStopsTheReaperWhoseReapingStopsAtAuthenticatedSession() throws Exception {
        ClusterBus.getBusManager().registerClusterSingleton("", SessionReaper.getInstance());
        Thread thread = null;
        while (thread == null) {
            Thread.sleep(50);
            thread = reaperThread();
        }
        try {
            SessionReaper.getInstance().deleteExpiredSessions();
            fail();
        } catch (LinkageError expected) {
            StopPoint.assertStopsIn(expected, "AuthenticatedSession");
        }
        ClusterBus.getBusManager().deregisterClusterSingleton("");
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /** After resetInstance, start runs the reaper thread (waiting for its node), and stop ends it. */
    @Test(timeout = 30000)
    public void startAfterResetInstanceRunsTheReaper() throws Exception {
        SessionReaper.resetInstance();
        SessionReaper.getInstance().start();
        Thread thread = null;
        for (int i = 0; i < 100 && thread == null; i++) {
            Thread.sleep(50);
            thread = reaperThread();
        }
        assertNotNull(thread);
        SessionReaper.getInstance().stop();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }
}
