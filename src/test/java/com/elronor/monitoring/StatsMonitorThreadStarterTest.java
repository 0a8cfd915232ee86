package com.elronor.monitoring;

import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;

import org.junit.Test;

public class StatsMonitorThreadStarterTest {

    /** The starter first registers the memory MBean, whose name is cut from the class name at blank separators. */
    @Test(timeout = 30000)
    public void starterStopsAtTheMemoryMBeanName() {
        try {
            new StatsMonitorThreadStarter().start();
            fail();
        } catch (StringIndexOutOfBoundsException blankSeparators) {
            StopPoint.assertStopsIn(blankSeparators, "getComponentName");
        }
    }
}
