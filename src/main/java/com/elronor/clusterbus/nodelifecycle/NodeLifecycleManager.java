package com.elronor.clusterbus.nodelifecycle;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.MembershipChangeListener;
import com.dalrolia.cluster.clusterbus.NodeComparator;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.dalrolia.cluster.nodelifecycle.NodeLifecycleListener;
import com.dalrolia.cluster.nodelifecycle.NotifyListenerThread;
import com.elronor.clustercontroller.executive.clustered.communication.ExecutiveClient;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * NodeLifecycleManager gets notification of nodes joining and leaving the cluster, and makes this information
 * available to registered listeners.
 * <p>
 * A network message is used to tell all nodes in the cluster that we are starting up, and also a message when we stop.
 * 
 * Startup: Start this component, and tell all other nodes in the cluster we have started.
 * 
 * Shutdown: Tell other nodes in the cluster we are stopping and notify all listeners.
 */
public class NodeLifecycleManager implements MembershipChangeListener {

    /** our log system */
    private static final Logger log;

    /** our singleton instance */
    private static NodeLifecycleManager instance;

    /** have we started yet? */
    private boolean started = false;

    /** our management listeners */
    private final Set<NodeLifecycleListener> listeners = Collections.synchronizedSet(new HashSet<NodeLifecycleListener>());

    /**
     * Currently known set of started nodes of the cluster, sorted with the same comparator as the BusManager.
     */
    private final SortedSet<NodeId> startedNodes = Collections.synchronizedSortedSet(new TreeSet<NodeId>(
            new NodeComparator()));

    /**
     * Object for all messages module should generate.
     */
    private static String[] messages = { xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))

    };

    static {
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    /**
     * Returns the singleton instance of the NodeLifecycleManager. The first call to this method will allocate the
     * instance.
     * 
     * @return The singleton instance of the NodeLifecycleManager.
     */
    public static synchronized NodeLifecycleManager getInstance() {
        if (instance == null) {
            instance = new NodeLifecycleManager();
        }

        return instance;
    }

    /**
     * Resets the instance so that it will be recreated with stopped status when getInstance is called.
     */
    public static synchronized void resetInstance() {
        ClusterBus.getBusManager().deregisterMembershipChangeListener(instance);
        instance = null;
    }

    public synchronized void start() {

        if (!started) {
            if (log.isDebugEnabled()) {
                log.debug(messages[16]);
            }

            /**
             * now subscribe to the membership change listener
             */
            ClusterBus.getBusManager().registerMembershipChangeListener(this);
            /**
             * fetch current set of started nodes
             */
            startedNodes.addAll(fetchStartedNodes());

            // Announce to the group here
            announceLocalNode(true);
            onNodeStarted(ClusterBus.getBusManager().getLocalNodeId());
            started = true;
        }
    }

    public synchronized void stop() {

        // check if we are still running
        if (started) {
            /**
             * unsubscribe from the membership change unit
             */
            ClusterBus.getBusManager().deregisterMembershipChangeListener(instance);

            // Announce that we are stopping.
            announceLocalNode(false);
            onNodeStopped(ClusterBus.getBusManager().getLocalNodeId());

            started = false;
            log.info(messages[1] + ClusterBus.getBusManager().getLocalNodeId().getName() + messages[2]);
        }
    }

    public void memberAdded(NodeId nodeId) {
        // do nothing
    }

    public void memberRemoved(NodeId nodeId) {
        onNodeStopped(nodeId);
    }

    /**
     * Registers a listener that will be notified of nodes starting and stopping.
     * 
     * @param listener
     *            The listener to register
     */
    public void registerListener(NodeLifecycleListener listener) {
        if (log.isDebugEnabled()) {
            log.debug(messages[10] + listener.getClass());
        }

        listeners.add(listener);
    }

    /**
     * Removes a listener that was previously registered.
     * 
     * @param listener
     *            the listener to remove
     * 
     * @see #registerListener(NodeLifecycleListener)
     */
    public void deregisterListener(NodeLifecycleListener listener) {
        if (log.isDebugEnabled()) {
            log.debug(messages[10] + listener.getClass());
        }

        listeners.remove(listener);
    }

    /**
     * Provides a snapshot of the nodes currently considered started. The list is not verified to make sure that any
     * nodes in it are actually still running.
     * 
     * @return The nodes that are currently started.
     */
    public TreeSet<NodeId> getStartedNodes() {
        if (log.isDebugEnabled()) {
            log.debug(messages[0] + describeStartedNodes());
        }

        synchronized (startedNodes) {
            return new TreeSet<NodeId>(startedNodes);
        }
    }

    /**
     * Returns the list of started nodes that match the specified nodeType.
     * 
     * @param nodeType
     *            The nodeType for which the started nodes are requested.
     * @return A list containing all the started nodes that match the nodeType.
     */
    public TreeSet<NodeId> getStartedNodes(NodeType nodeType) {
        if (log.isDebugEnabled()) {
            log.debug(messages[0] + describeStartedNodes());
        }

        TreeSet<NodeId> startedNodes = getStartedNodes();
        Iterator<NodeId> iter = startedNodes.iterator();
        while (iter.hasNext()) {
            if (!iter.next().isType(nodeType)) {
                iter.remove();
            }
        }
        return startedNodes;
    }

    /**
     * Provides the uptime for the nodes of a given type, measured from the start time of the first started node.
     * 
     * @param nodeTypeThe
     *            node type
     * @return The milliseconds this cluster has been running, or -1 if no nodes of this type are started.
     */
    public long getRunningMillis(NodeType nodeTypeThe) {
        TreeSet<NodeId> startedNodes = getStartedNodes(nodeTypeThe);

        if (startedNodes.isEmpty()) {
            return -1;
        }

        NodeId firstNode = startedNodes.first();
        long firstNodeStartTime = firstNode.getStartTime();
        return System.currentTimeMillis() - firstNodeStartTime;
    }

    /**
     * This method blocks until the specified node is found in the started nodes list.
     * 
     * @param nodeId
     *            The nodeId of the node you wish to wait for
     */
    public void waitForNodeToStart(NodeId nodeId) {
        while (!startedNodes.contains(nodeId)) {
            log.debug(messages[12] + nodeId.getName() + messages[14]);
            try {
                synchronized (startedNodes) {
                    if (!startedNodes.contains(nodeId)) {
                        startedNodes.wait();
                    }
                }
            } catch (InterruptedException e) {
                log.error(messages[11] + nodeId.getName() + messages[14], e);
                throw new IllegalStateException(messages[1] + nodeId.getName() + messages[13]);
            }
        }
    }

    /**
     * Notifies listeners that the specified NodeId has started.
     * 
     * @param startedNodeId
     *            The started node
     */
    void onNodeStarted(NodeId startedNodeId) {
        log.info(messages[1] + startedNodeId.getName() + messages[17]);
        Event.publish(EventType.Administration_System_Node_StartupCompleted, startedNodeId.getName());

        startedNodes.add(startedNodeId);

        synchronized (startedNodes) {
            startedNodes.notifyAll();
        }

        if (log.isDebugEnabled()) {
            log.debug(messages[0] + describeStartedNodes());
        }

        notifyListeners(startedNodeId, true);
    }

    /**
     * Notifies listeners that the specified NodeId has stopped.
     * 
     * @param stoppedNodeId
     *            The stopped node
     */
    void onNodeStopped(NodeId stoppedNodeId) {
        log.info(messages[1] + stoppedNodeId.getName() + messages[2]);
        Event.publish(EventType.Administration_System_Node_ShutdownCompleted, stoppedNodeId.getName());

        if (startedNodes.remove(stoppedNodeId)) {
            notifyListeners(stoppedNodeId, false);
        } else {
            log.debug(messages[15]);
        }

        if (log.isDebugEnabled()) {
            log.debug(messages[0] + describeStartedNodes());
        }
    }

    /**
     * Rather than try and guess what everybody in the cluster knows, we instead request the list of started nodes from
     * the first node in the cluster.
     */
    private TreeSet<NodeId> fetchStartedNodes() {

        NodeId[] membership = ClusterBus.getBusManager().getMembership();
        if (membership == null || membership.length == 0) {
            return new TreeSet<NodeId>(new NodeComparator());
        }

        // Get some basic info about who to contact
        NodeId firstNodeId = membership[0];
        NodeId localNodeId = ClusterBus.getBusManager().getLocalNodeId();
        if (localNodeId.equals(firstNodeId)) {
            return new TreeSet<NodeId>(new NodeComparator());
        }

        try {

            // Obtain the list
            TreeSet<NodeId> oNodeList = (TreeSet<NodeId>) ClusterBus.getBusManager().sendWithResponse(
                    new GetStartedNodesMessage(), firstNodeId);
            return oNodeList;

        } catch (NotAMemberException e) {
            return fetchStartedNodes();
        } catch (InterruptedException e) {
            return new TreeSet<NodeId>(new NodeComparator());
        }

    }

    /**
     * Notifies all listeners that the specified node has changed state using threads.
     * 
     * @param node
     *            The node that changed state
     * @param started
     *            The state the node transitioned to
     */
    private void notifyListeners(NodeId node, boolean started) {
        Iterator listenersCopy = null;

        synchronized (listeners) {
            listenersCopy = new LinkedList(listeners).iterator();
        }

        while (listenersCopy.hasNext()) {
            NodeLifecycleListener listener = (NodeLifecycleListener) listenersCopy.next();

            // Notify the listener via a thread
            NotifyListenerThread thread = new NotifyListenerThread(listener, node, started);
            thread.start();
        }
    }

    /**
     * Notifies all the nodes that we are starting or stopping.
     * 
     * @param started
     */
    private void announceLocalNode(boolean started) {

        // Send a message to the cluster telling we are starting or stopping
        notifyPeers(started);

        // Announce remote we are starting
        if (started) {
            NodeId localNodeId = ClusterBus.getBusManager().getLocalNodeId();
            ExecutiveClient.getInstance().nodeStarted(localNodeId);
        }
    }

    /**
     * Notifies all the other nodes via the cluster bus that we started or stopped.
     * 
     * @param started
     */
    private void notifyPeers(boolean started) {

        String localNodeName = ClusterBus.getBusManager().getLocalNodeId().getName();

        Iterator iter = ClusterBus.getBusManager().getExclusiveMembership().iterator();
        while (iter.hasNext()) {
            NodeId currentNodeId = (NodeId) iter.next();
            if (log.isDebugEnabled()) {
                log.debug(messages[7] + currentNodeId.getName() + messages[4] + localNodeName + 
                		messages[6] + (started ? messages[5] : messages[9]));
            }

            try {
                ClusterBus.getBusManager().send(new NodeLifecycleMessage(started), currentNodeId);
            } catch (Throwable e) {
                log.warn(messages[8] + currentNodeId.getName());
            }
        }
    }

    /**
     * Provides a friendly string version of who the cluster knows we started at this moment
     */
    private String describeStartedNodes() {
        StringBuffer sb = new StringBuffer();
        Iterator startedNodesCopy = null;

        synchronized (startedNodes) {
            startedNodesCopy = new LinkedList(startedNodes).iterator();
        }

        while (startedNodesCopy.hasNext()) {
            sb.append(startedNodesCopy.next());
            if (startedNodesCopy.hasNext()) {
                sb.append(messages[3]);
            }
        }
        return sb.toString();
    }

    private static char[] toXorChars(final String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x35);
        }
        return ca;
    }

    private static String xorDecode(final char[] ca) {
        final int len = ca.length;
        for (int i = 0; i < len; i++) {
            char c = ca[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 0x32);
                break;
            case 1:
                c = (char) (c ^ 0x6D);
                break;
            case 2:
                c = (char) (c ^ 0xE);
                break;
            case 3:
                c = (char) (c ^ 0x2A);
                break;
            default:
                c = (char) (c ^ 0x35);
            }
            ca[i] = c;
        }
        return new String(ca).intern();
    }
}
