package com.elronor.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.ExitTrap;
import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;

import java.net.InetAddress;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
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
     * clears old sessions, and SessionManager's set-up first initialises the security providers: the FIPS mode flag
     * (a blank value against the blank default) reads true and the FIPS initialiser's class name is blank, so
     * Crossworks.loadFipsInitializer refuses. SessionManager logs that and exits with status 0 (inside class
     * initialisation) before it asks for its key algorithm, so the program ends there.
     */
    @Test(timeout = 60000)
    public void starterRegistersCycloneAppAndTheBusStartsIt() throws Exception {
        LogCapture fatal = new LogCapture(Logger.getRootLogger(), e -> e.getLevel() == Level.FATAL);
        try {
            assertEquals(0, ExitTrap.run(() -> new CycloneAppStarter().start()));
        } finally {
            fatal.detach();
        }
        StopPoint.assertStopsIn((Throwable) fatal.events.peek().getMessage(), "Crossworks.loadFipsInitializer");
        assertTrue(CycloneApp.getInstance().isInitialized());
    }
}
