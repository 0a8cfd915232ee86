package com.elronor.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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
        final List<Object> fatal = new ArrayList<Object>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.FATAL)
                    fatal.add(event.getMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(capture);
        try {
            assertEquals(0, ExitTrap.run(() -> new CycloneAppStarter().start()));
        } finally {
            Logger.getRootLogger().removeAppender(capture);
        }
        StopPoint.assertStopsIn((Throwable) fatal.get(0), "Crossworks.loadFipsInitializer");
        assertTrue(CycloneApp.getInstance().isInitialized());
    }
}
