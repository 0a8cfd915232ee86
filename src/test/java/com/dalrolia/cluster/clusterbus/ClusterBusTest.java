package com.dalrolia.cluster.clusterbus;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elronor.monitoring.JmxAgentManager;

public class ClusterBusTest {

    @Before
    public void startBus() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("cn1", NodeType.CN.toString(), 0, 0, null, 0, 0));
    }

    @After
    public void stopBus() {
        ClusterBus.shutdown();
    }

    /** The cluster thread dump asks every member over the bus; this VM's node is the only one and answers. */
    @Test
    public void clusterThreadDumpComesBackFromThisVm() throws Exception {
        String dumps = JmxAgentManager.getClusterThreadDumps();
        assertTrue(dumps, dumps.contains(Thread.currentThread().getName()));
    }
}
