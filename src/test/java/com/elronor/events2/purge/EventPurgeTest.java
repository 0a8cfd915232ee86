package com.elronor.events2.purge;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.StopPoint;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventPurgeTest {

    /**
     * The starter registers the purge as a cluster singleton; this lone control node runs its thread, which first
     * registers the purge MBean, whose name is cut from its class name at blank separators.
     */
    @Test(timeout = 60000)
    public void purgeThreadRunsOnTheBusUntilItsMBeanName() throws Exception {
        final BlockingQueue<Throwable> threadDeaths = new LinkedBlockingQueue<Throwable>();
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, death) -> threadDeaths.add(death));
        ClusterBus.initialize(new ClusterBusConfig("purge", "CN", 0, 0, null, 1, 1000));
        EventPurgeStarter starter = new EventPurgeStarter();
        try {
            starter.start();
            Throwable death = threadDeaths.poll(30, TimeUnit.SECONDS);
            StopPoint.assertStopsIn(death, "AbstractCycloneMBean.getComponentName");
            StopPoint.assertStopsIn(death, "EventPurge.run");
        } finally {
            starter.stop();
            ClusterBus.shutdown();
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        }
    }
}
