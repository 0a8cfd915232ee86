package com.elronor.events2.purge;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.dalrolia.util.EventedThread;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class EventPurgeTest {

    /** The purge runs as a singleton thread and stops at its blank default settings. */
    @Test(timeout = 60000)
    public void purgeThreadRunsOnTheBusUntilItsBlankDefaults() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("purge", "CN", 0, 0, null, 1, 1000));
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        EventPurgeStarter starter = new EventPurgeStarter();
        try {
            starter.start();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof EventedThread && !before.contains(t)) t.join(30000);
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                assertFalse(t instanceof EventedThread && !before.contains(t) && t.isAlive());
            }
            try {
                EventPurgeConfig.getEventPurgeConfig();
                fail();
            } catch (NumberFormatException blankDefault) {
            }
        } finally {
            starter.stop();
            ClusterBus.shutdown();
        }
    }
}
