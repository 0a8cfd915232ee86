package com.dalrolia.cluster.clusterbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elronor.monitoring.JmxAgentManager;
import com.elronor.monitoring.cluster.ClusterThreadDump;

public class ClusterBusTest {

    @Before
    public void startBus() throws Exception {
        ClusterBus.initialize(new ClusterBusConfig("cn1", NodeType.CN.toString(), 0, 0, null, 0, 0));
    }

    @After
    public void stopBus() {
        ClusterBus.shutdown();
    }

    @Test
    public void singleVmBusDeliversMessageAndResponse() throws Exception {
        BusManager bus = ClusterBus.getBusManager();
        assertTrue(bus.isSingletonRunner());
        assertEquals(1, bus.getMembership(NodeType.CN).length);
        // the cluster thread dump asks every member (here: this VM) over the bus
        String dumps = JmxAgentManager.getClusterThreadDumps();
        assertTrue(dumps, dumps.contains(Thread.currentThread().getName()));
        Object reply = bus.sendWithResponse(new ClusterThreadDump(false), bus.getLocalNodeId());
        assertTrue(String.valueOf(reply).contains("cn1"));
    }

    @Test
    public void messageToNonMemberIsRefused() throws Exception {
        NodeId stranger = new NodeId("te9", "elsewhere", new NodeType[] { NodeType.TE }, 1L);
        try {
            ClusterBus.getBusManager().sendWithResponse(new ClusterThreadDump(false), stranger);
            fail();
        } catch (NotAMemberException expected) {
        }
    }
}
