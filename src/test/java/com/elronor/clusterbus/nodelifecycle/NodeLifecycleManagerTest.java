package com.elronor.clusterbus.nodelifecycle;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.common.LogCapture;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class NodeLifecycleManagerTest {

    /** A node that starts (and is notified) after the waiter found it missing but before it waits still ends the wait. */
    @Test(timeout = 10000)
    @SuppressWarnings("unchecked")
    public void waitEndsWhenNodeStartsJustBeforeWaiting() throws Exception {
        NodeLifecycleManager manager = new NodeLifecycleManager();
        Field field = NodeLifecycleManager.class.getDeclaredField("startedNodes");
        field.setAccessible(true);
        final Set<NodeId> startedNodes = (Set<NodeId>) field.get(manager);
        final NodeId node = new NodeId("n1", "localhost", new NodeType[] {NodeType.CN}, 1L);
        Logger logger = Logger.getLogger("");
        Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        // the waiter logs once it found the node missing: the node starts there, as onNodeStarted does it
        LogCapture startsNow = new LogCapture(logger, e -> {
            if (startedNodes.add(node)) {
                synchronized (startedNodes) {
                    startedNodes.notifyAll();
                }
            }
            return false;
        });
        try {
            manager.waitForNodeToStart(node);
        } finally {
            startsNow.detach();
            logger.setLevel(level);
        }
    }
}
