package com.elronor.clustercontroller.executive.clustered;

import static org.junit.Assert.*;

import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;

import org.junit.Test;

public class NodeExecTest {

    /** The node's VM is named by a property whose name is blank; unnamed, the node's name is missing. */
    @Test(timeout = 30000)
    public void unnamedNodeStopsReadingItsName() {
        String old = System.getProperties().getProperty("");
        System.getProperties().remove("");
        try {
            NodeExec.main(new String[0]);
            fail();
        } catch (Exception noName) {
            assertTrue(noName instanceof NullPointerException);
            assertEquals("<init>", noName.getStackTrace()[0].getMethodName());
        } finally {
            if (old != null) System.getProperties().setProperty("", old);
        }
    }

    /** Named as `java -D=CN` names it, runNode sets the same blank-named property blank, so the node exits on its blank name. */
    @Test(timeout = 30000)
    public void namedNodeExitsOnTheNameRunNodeBlanks() throws Exception {
        String old = System.getProperties().getProperty("");
        System.getProperties().setProperty("", "CN");
        try {
            assertEquals(0, ExitTrap.run(() -> {
                try {
                    NodeExec.main(new String[0]);
                } catch (ExitTrap.ExitException exit) {
                    StopPoint.assertStopsIn(exit, "controlnode.Node.<init>");
                    throw exit;
                }
            }));
        } finally {
            if (old == null) System.getProperties().remove(""); else System.getProperties().setProperty("", old);
        }
    }
}
