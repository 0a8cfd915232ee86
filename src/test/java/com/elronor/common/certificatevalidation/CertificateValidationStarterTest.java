package com.elronor.common.certificatevalidation;

import static org.junit.Assert.assertEquals;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;

import java.net.InetAddress;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateValidationStarterTest {

    @BeforeClass
    public static void startBusAsControlNode() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("h5node", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
    }

    @AfterClass
    public static void stopBus() {
        ClusterBus.shutdown();
    }

    /**
     * The starter registers the task as cluster singleton and the bus starts it here. start() first loads the
     * alerts configuration, whose registry name and folder property are blank: no file, so start logs that as
     * its one warning and goes no further (subscriber and first check not reached).
     */
    @Test(timeout = 30000)
    public void starterRegistersTheValidationTaskAndTheBusStartsIt() throws Exception {
        final String thread = Thread.currentThread().getName();
        LogCapture warnings = new LogCapture(Logger.getRootLogger(),
            e -> e.getLevel() == Level.WARN && thread.equals(e.getThreadName()));
        try {
            new CertificateValidationStarter().start();
        } finally {
            warnings.detach();
        }
        assertEquals(1, warnings.events.size());
        StopPoint.assertStopsIn(warnings.nextThrown(0), "loadConfiguration");
    }
}
