package com.elronor.clustercontroller.executive.startup;

import static org.junit.Assert.*;

import com.elronor.clustercontroller.controlnode.ControlNode;
import com.elronor.clustercontroller.executive.singlevm.SingleVmExecutive;
import com.elronor.util.ByteFormat;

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

    /** Named as `java -D=<name>` names it, the control node initialises and logs the VM figures in byte units. */
    @Test(timeout = 30000)
    public void namedControlNodeStopsAtTheBlankedByteUnits() {
        String old = System.getProperties().getProperty("");
        System.getProperties().setProperty("", "CN1");
        try {
            assertEquals("CN1", ControlNode.getControlNodeName());
            ControlNode.getInstance();
            fail();
        } catch (ArrayIndexOutOfBoundsException noDivisors) {
            assertEquals(ByteFormat.class.getName(), noDivisors.getStackTrace()[0].getClassName());
        } finally {
            if (old == null) System.getProperties().remove(""); else System.getProperties().setProperty("", old);
        }
    }
}
