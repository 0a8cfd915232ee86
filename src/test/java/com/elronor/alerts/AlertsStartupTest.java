package com.elronor.alerts;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;

import java.lang.reflect.Field;

import org.junit.Test;

public class AlertsStartupTest {

    /** On a trading-engine node the singleton hears that the alert system is up, then stops at the licence. */
    @Test(timeout = 60000)
    public void singletonTakesTheStartupNoticeThenNeedsTheLicence() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("alerts", "CN,TE", 0, 0, null, 1, 1000));
        AlertsStartup startup = new AlertsStartup();
        try {
            startup.start();
            fail();
        } catch (IllegalStateException noLicence) {
        } finally {
            try {
                startup.stop();
            } catch (NoClassDefFoundError blankJdoNames) {
            }
            ClusterBus.shutdown();
        }
        Field done = AlertDefinitionsManager.class.getDeclaredField("alertSystemStartupCompleted");
        done.setAccessible(true);
        assertTrue(done.getBoolean(AlertDefinitionsManager.getInstance()));
    }

    /** Alert registers with JDO under blank class names. */
    @Test(expected = NoClassDefFoundError.class)
    public void alertMainStopsAtTheAlertClass() {
        Alert.main(new String[0]);
    }
}
