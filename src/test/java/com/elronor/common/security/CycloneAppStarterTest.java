package com.elronor.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.ExitTrap;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CycloneAppStarterTest {

    @BeforeClass
    public static void startBusAsControlNode() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("h5node", "CN", 0, 0, InetAddress.getLoopbackAddress(), 0, 0));
    }

    @AfterClass
    public static void stopBus() {
        ClusterBus.shutdown();
    }

    /**
     * The starter registers CycloneApp as cluster singleton; on the singleton node the bus starts it. start() first
     * clears old sessions, and SessionManager's set-up asks KeyGenerator for its blanked algorithm name: it logs
     * that and exits with status 0 (inside class initialisation), so the program ends there.
     */
    @Test(timeout = 60000)
    public void starterRegistersCycloneAppAndTheBusStartsIt() throws Exception {
        assertEquals(0, ExitTrap.run(() -> new CycloneAppStarter().start()));
        assertTrue(CycloneApp.getInstance().isInitialized());
    }
}
