package com.elronor.common.certificatevalidation;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;

import java.net.InetAddress;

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

    @Test
    public void starterRegistersTheValidationTaskAndTheBusStartsIt() throws Exception {
        new CertificateValidationStarter().start();
    }
}
