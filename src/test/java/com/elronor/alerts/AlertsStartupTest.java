package com.elronor.alerts;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.elronor.common.StopPoint;

import org.junit.Test;

public class AlertsStartupTest {

    /** The startup registers the alert singleton, which this lone control node runs; it stops reading the licence. */
    @Test(timeout = 60000)
    public void singletonStartsThenStopsAtTheLicence() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("alerts", "CN", 0, 0, null, 1, 1000));
        AlertsStartup startup = new AlertsStartup();
        try {
            startup.start();
            fail();
        } catch (IllegalStateException noLicence) {
            StopPoint.assertStopsIn(noLicence, "LicenseManager.getLicense");
            StopPoint.assertStopsIn(noLicence, "AlertDefinitionsManager.start");
        } finally {
            ClusterBus.shutdown();
        }
    }

    /** Alert registers with JDO under blank class names. */
    @Test(timeout = 30000)
    public void alertMainStopsAtTheAlertClass() {
        try {
            Alert.main(new String[0]);
            fail();
        } catch (NoClassDefFoundError blankClassNames) {
            StopPoint.assertStopsIn(blankClassNames, Alert.class.getName());
        }
    }
}
