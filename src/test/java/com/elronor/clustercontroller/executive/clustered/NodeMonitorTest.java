package com.elronor.clustercontroller.executive.clustered;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.Status;

import java.io.IOException;
import java.util.HashMap;

import org.junit.Test;

public class NodeMonitorTest {

    /** The launcher shows a node it launched as STARTING, and as RUNNING once the node has reported its start. */
    @Test(timeout = 30000)
    public void launchedNodeIsStartingAndStartedNodeRunning() throws Exception {
        NodeMonitor monitor = new NodeMonitor(null) {
            // createProcess puts the year between all characters of the command (its timestamp mark is blank), so no command runs: cat stands in
            @Override
            public Process createProcess(String cmd) {
                try {
                    return new ProcessBuilder("cat").start();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        try {
            monitor.startProcess("cn1", "cn1", "CN");
            monitor.startProcess("te1", "te1", "TE");
            monitor.nodeStarted(new NodeId("te1", "localhost", new NodeType[] {NodeType.TE}, 1L));
            HashMap<String, Status> statuses = monitor.getNodeStatuses();
            assertEquals(Status.STARTING, statuses.get("cn1"));
            assertEquals(Status.RUNNING, statuses.get("te1"));
        } finally {
            monitor.shutdown();
        }
    }
}
