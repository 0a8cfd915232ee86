package com.elronor.clustercontroller.executive.startup;

import static org.junit.Assert.*;

import com.elronor.clustercontroller.controlnode.ControlNode;
import com.elronor.clustercontroller.executive.singlevm.SingleVmExecutive;
import com.elronor.common.StopPoint;

import org.junit.Test;

public class HaboobStartTest {

    /** The start's single-VM executive first configures logging from a property whose name is blank. */
    @Test(timeout = 30000)
    public void singleVmStartStopsAtTheLoggingConfiguration() {
        try {
            SingleVmExecutive.getInstance().start();
            fail();
        } catch (IllegalArgumentException noLogConfiguration) {
            assertEquals("initializeLogging", noLogConfiguration.getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Named as `java -D=<name>` names it, the control node initialises: it logs the system, network and version
     * figures, then registers the token manager's MBean, whose name is cut from its class name at blank separators.
     */
    @Test(timeout = 30000)
    public void namedControlNodeStopsAtTheTokenManagerMBeanName() {
        String old = System.getProperties().getProperty("");
        System.getProperties().setProperty("", "CN1");
        try {
            assertEquals("CN1", ControlNode.getControlNodeName());
            ControlNode.getInstance();
            fail();
        } catch (StringIndexOutOfBoundsException blankSeparators) {
            StopPoint.assertStopsIn(blankSeparators, "AbstractCycloneMBean.getComponentName");
            StopPoint.assertStopsIn(blankSeparators, "TokenManagerInitService.start");
        } finally {
            if (old == null) System.getProperties().remove(""); else System.getProperties().setProperty("", old);
        }
    }
}
