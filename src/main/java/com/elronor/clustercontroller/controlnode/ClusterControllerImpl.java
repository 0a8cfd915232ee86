package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.MembershipChangeListener;
import com.dalrolia.cluster.clusterbus.Message;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.management.NodeDefinitionManager;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.clustercontroller.api.ClusterApiFactory;
import com.elronor.clustercontroller.api.ClusterController;
import com.elronor.clustercontroller.api.ClusterInfo;
import com.elronor.clustercontroller.api.Status;
import com.elronor.clustercontroller.executive.clustered.communication.ExecutiveClient;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.clustercontroller.msg.ControlNodeMessage;
import com.elronor.clustercontroller.msg.RestartControlNodeMessage;
import com.elronor.clustercontroller.msg.RestartServiceNodeMessage;
import com.elronor.clustercontroller.msg.StopControlNodeMessage;
import com.elronor.clustercontroller.msg.StopServiceNodeMessage;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.licensing.NodeTypeNotLicensedException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/** Singleton implementation of a cluster controller */
public class ClusterControllerImpl implements ClusterController, MembershipChangeListener {
    private static final Logger logger = Logger.getLogger(decode(prepare("")));

    /** masked message texts, decoded when the class is initialised */
    private static final String[] messages = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                                                   decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /** singleton instance */
    private static ClusterControllerImpl instance;

    /** @return singleton instance */
    public static synchronized ClusterControllerImpl getInstance() {
        if (instance == null) {
            instance = new ClusterControllerImpl();
        }

        return instance;
    }

    /** Instantiates a new ClusterControllerImpl object. */
    private ClusterControllerImpl() {
        super();

        // register for membership changes
        ClusterBus.getBusManager().registerMembershipChangeListener(this);
    }

    /**
     * Starts all serviceNodes that are defined on the current host and have the auto start flag set.
     */
    public void startAutoStartServiceNodes() {
        logger.debug(messages[19]);

        try {
            Collection configured = NodeDefinitionManager.getInstance().getAll();
            Collection active = getClusterInfo().getActiveServiceNodeNames();

            Iterator it = configured.iterator();

            while (it.hasNext()) {
                NodeDefinition snDef = (NodeDefinition) it.next();

                logger.debug(messages[17] + snDef);

                String localHostName = ClusterBus.getBusManager().getLocalNodeId().getHostName();

                // check if the name is on this local host
                if (!snDef.getHostName().equals(localHostName)) {
                    logger.debug(messages[18] + localHostName + messages[21] + snDef);

                    continue;
                }

                // check if the auto start flag is set
                if (!snDef.isStarted()) {
                    logger.debug(messages[20] + snDef);

                    continue;
                }

                // check if there is already a node with this name running
                if (active.contains(snDef.getName())) {
                    logger.debug(messages[6] + snDef);

                    continue;
                }

                // start the node
                startNode(snDef);
            }
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[16], sqle);

            System.exit(1);
        }
    }

    /**
     * Indicates whether or not more service nodes of the specified node type may be added to the cluster, depending on
     * the cluster&apos;s license.
     * @param nodeType node type of the service node-s desired to be added
     * @return <code>true</code> if one can add
     */
    public boolean canAddServiceNode(NodeType nodeType) {
        if (!LicenseManager.getInstance().isInitialized()) {
            throw new IllegalStateException(messages[1]);
        }

        int maxNodes = getMaxNodes(LicenseManager.getInstance().getLicense(), nodeType);

        if ((maxNodes == 0) || ((maxNodes != -1) && (maxNodes > getClusterInfo().getConfiguredNodes(nodeType).size()))) {
            return true;
        }

        return false;
    }

    /**
     * Adds a service node for the given node type to the specified host name.
     * @param hostName host name to add service node to
     * @param nodeType node type
     * @return the name of the newly added node
     */
    public String addServiceNode(String hostName, NodeType nodeType) {
        String newNodeName = generateNodeName(hostName, nodeType);
        NodeDefinition nodeDef = new NodeDefinition(newNodeName, hostName, nodeType.toString());

        try {
            NodeDefinitionManager.getInstance().store(nodeDef);

            logger.info(messages[35] + newNodeName);

            // generate event when we successfully store the node
            ExtendedEventContent eventContent = Node.getExtendedEventContent(nodeDef);

            Event.publish(EventType.Administration_Configuration_Node_Added, eventContent);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[34], sqle);

            System.exit(1);
        }

        return newNodeName;
    }

    /**
     * Removes a service node from the cluster.
     * @param nodeName node name to remove
     * @throws NodeNotFoundException if no node with this name is defined
     */
    public void removeServiceNode(String nodeName) throws NodeNotFoundException {
        try {
            // retrieve the node definition for the specified node name
            NodeDefinition nodeDefinition = NodeDefinitionManager.getInstance().get(nodeName);

            // if the service node is active, stop it (we do not render a warning)
            if (getClusterInfo().getActiveServiceNodeNames().contains(nodeName)) {
                stopServiceNode(nodeName);
            }

            // get the event content for the node definition
            ExtendedEventContent eventContent = Node.getExtendedEventContent(nodeDefinition);

            // remove service node from the cluster
            NodeDefinitionManager.getInstance().delete(nodeName);

            logger.info(messages[43] + nodeName);

            // generate event when we successfully removed the node
            Event.publish(EventType.Administration_Configuration_Node_Removed, eventContent);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[44] + nodeName, sqle);

            System.exit(1);
        }
    }

    /**
     * Starts a service node with the given name.
     * @param nodeName node name to start
     * @throws NodeNotFoundException if no node with this name is defined
     */
    public void startServiceNode(String nodeName) throws NodeNotFoundException {
        try {
            // check if the node definition exists
            NodeDefinition snDef = NodeDefinitionManager.getInstance().get(nodeName);
            Collection active = getClusterInfo().getActiveServiceNodeNames();

            // if it running raise an exception
            if (active.contains(nodeName)) {
                throw new IllegalStateException(messages[13] + nodeName + messages[14]);
            }

            // start the node
            startNode(snDef);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[15] + nodeName, sqle);

            System.exit(1);
        }
    }

    /**
     * Stops a service node with the given name.
     * @param nodeName node name to stop
     * @throws NodeNotFoundException if no node with this name is defined
     */
    public void stopServiceNode(String nodeName) throws NodeNotFoundException {
        try {
            stopNode(nodeName, true);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[36] + nodeName, sqle);

            System.exit(1);
        }
    }

    /**
     * Restarts a service node with the given name.
     * @param nodeName node name to restart
     * @throws NodeNotFoundException if no node with this name is defined
     */
    public void restartServiceNode(String nodeName) throws NodeNotFoundException {
        logger.debug(messages[7] + nodeName);

        NodeDefinition snDef = null;

        try {
            // check if the node definition exists
            snDef = NodeDefinitionManager.getInstance().get(nodeName);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[9] + nodeName, sqle);

            System.exit(1);
        }

        if (getClusterInfo().getActiveServiceNodeNames().contains(snDef.getName())) {
            NodeId nodeId = findNodeId(nodeName);

            sendMessage(new RestartServiceNodeMessage(), snDef.getName());
            awaitNodeStopped(nodeId);
        } else {
            logger.warn(messages[8] + nodeName);
        }
    }

    /** Starts the service nodes that are configured on the hosts where the Control Nodes are running. */
    public void startServiceNodes() {
        logger.debug(messages[5]);

        try {
            Collection configured = NodeDefinitionManager.getInstance().getAll();
            Collection active = getClusterInfo().getActiveServiceNodeNames();
            Collection machines = getClusterInfo().getControlNodeHostNames();
            Iterator it = configured.iterator();

            while (it.hasNext()) {
                NodeDefinition snDef = (NodeDefinition) it.next();

                logger.debug(messages[3] + snDef);

                // check if the node's host runs a Control Node
                if (!machines.contains(snDef.getHostName())) {
                    logger.debug(messages[4] + snDef);
                    logger.debug(messages[2] + machines);

                    continue;
                }

                // check if there is already a node with this name running
                if (active.contains(snDef.getName())) {
                    logger.debug(messages[6] + snDef);

                    continue;
                }

                // start the node
                startNode(snDef);
            }
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[0], sqle);

            System.exit(1);
        }
    }

    /** Shuts down all active Service Nodes. */
    public void stopServiceNodes() {
        try {
            stopActiveNodes(true);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[0], sqle);

            System.exit(1);
        }
    }

    /** Restarts all Service Nodes. */
    public void restartServiceNodes() {
        logger.debug(messages[38]);

        Iterator i = getClusterInfo().getActiveServiceNodeNames().iterator();
        String nodeName;

        while (i.hasNext()) {
            // fetch the name of the active nodes
            nodeName = (String) i.next();

            try {
                // attempt to restart the node
                restartServiceNode(nodeName);
            } catch (NodeNotFoundException nnfe) {
                // the node is no longer defined
                logger.warn(messages[37] + nodeName, nnfe);
            }
        }
    }

    /** Shuts down all active Service Nodes and Control Nodes. */
    public void stopCluster() {
        logger.info(messages[12]);

        try {
            stopActiveNodes(false);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[11], sqle);

            System.exit(1);
        }

        logger.debug(messages[10]);
        broadcastControlMessage(new StopControlNodeMessage());
    }

    /** Shuts down all active Service Nodes and Control Nodes and restarts each Control Node. */
    public void restartCluster() {
        logger.info(messages[23]);

        try {
            stopActiveNodes(false);
        } catch (SQLException sqle) {
            // persistence subsystem failed. cluster controller cannot continue in a consistent state. shutdown.
            logger.fatal(messages[24], sqle);

            System.exit(1);
        }

        logger.debug(messages[25]);
        broadcastControlMessage(new RestartControlNodeMessage());
        ControlNode.getInstance().restart();
    }

    /** @see MembershipChangeListener#memberAdded(NodeId) */
    public void memberAdded(NodeId nodeId) {
        // do nothing
    }

    /**
     * Wakes a thread waiting for a node to leave the cluster.
     * @param objectId ID of the node that left
     */
    public synchronized void memberRemoved(NodeId objectId) {
        logger.debug(messages[41] + objectId.getName() + messages[42]);

        // a node has left the system. wake one of the awaiting entities if it is the case
        this.notify();
    }

    /**
     * generate a node name from the host name and type.
     * @param nodeHost host name of the node
     * @param type node type
     * @return a node name not yet configured
     */
    private String generateNodeName(String nodeHost, NodeType type) {
        String root = nodeHost.toLowerCase() + "" + type.toString().toLowerCase();
        Collection existingConfiguredNodeNames = getClusterInfo().getConfiguredNodeNames();

        if (!existingConfiguredNodeNames.contains(root)) {
            return root;
        }

        // otherwise we have clash so attempt to increment the node name until we hit one that doesn't exist
        int suffix = 2;
        String newName;

        do {
            newName = root + suffix++;
        } while (existingConfiguredNodeNames.contains(newName));

        // return the unique name
        return newName;
    }

    /**
     * Starts the specified node.
     * @param snDef definition of the node to start
     */
    private void startNode(NodeDefinition snDef) throws SQLException {
        // check if the node is allowed to start according to the LicenseManager license
        if (!isNodeTypeAllowed(snDef.getType())) {
            logger.info(messages[30] + snDef.getName() + messages[33]);

            return;
        }

        // if the machine where the node is supposed to run is not available, we cannot start the node
        if (getClusterInfo().getMachineStatus(snDef.getHostName()) != Status.Running) {
            logger.info(messages[30] + snDef.getName() + messages[28] + snDef.getHostName() + messages[27] + snDef.getHostName());

            return;
        }

        // otherwise start the node
        logger.debug(messages[31] + snDef.getName() + messages[29] + snDef.getType() + messages[32] + snDef.getHostName());
        ExecutiveClient.getInstance(snDef.getHostName()).startNode(snDef.getName(), snDef.getType().toString());

        snDef.setStarted(true);
        NodeDefinitionManager.getInstance().update(snDef);
    }

    /**
     * stops every active service node and waits for each to shut down
     * @param updateNodeDefinitions if set to true, mark all nodes as stopped
     */
    private void stopActiveNodes(boolean updateNodeDefinitions) throws SQLException {
        logger.debug(ClusterControllerImpl.messages[51]);

        Iterator i = getClusterInfo().getActiveServiceNodeNames().iterator();
        String nodeName;

        while (i.hasNext()) {
            // fetch the name of the active nodes
            nodeName = (String) i.next();

            logger.debug(ClusterControllerImpl.messages[50] + nodeName);

            try {
                // attempt to stop the node
                stopNode(nodeName, updateNodeDefinitions);
            } catch (NodeNotFoundException nnfe) {
                // the node is no longer defined
                logger.warn(ClusterControllerImpl.messages[37] + nodeName, nnfe);
            }
        }
    }

    /**
     * sends a stop message to the node and waits for its shutdown
     * @param nodeName name of the node to stop
     * @param updateNodeDefinitions if set to true, mark the node as stopped
     */
    private void stopNode(String nodeName, boolean updateNodeDefinitions) throws NodeNotFoundException, SQLException {
        logger.debug(ClusterControllerImpl.messages[39] + nodeName);

        // check if the node exists
        NodeDefinition nodeDef = NodeDefinitionManager.getInstance().get(nodeName);

        // mark the node as stopped;
        if (updateNodeDefinitions) {
            nodeDef.setStarted(false);
            NodeDefinitionManager.getInstance().update(nodeDef);
        }

        // nothing to stop if the node is not active
        if (!getClusterInfo().getActiveServiceNodeNames().contains(nodeName)) {
            logger.warn(ClusterControllerImpl.messages[40] + nodeName);

            return;
        }

        // attempt to stop nodes from the identified machine
        NodeId nodeId = findNodeId(nodeName);

        sendMessage(new StopServiceNodeMessage(), nodeName);
        awaitNodeStopped(nodeId);
    }

    /**
     * Waits for the node with the specified node ID to finish and log out of the cluster bus.
     * @param nodeId ID of the node to wait for
     */
    private synchronized void awaitNodeStopped(NodeId nodeId) {
        // only wait if the node is still in the cluster bus
        if ((nodeId == null) || !NodeLifecycleManager.getInstance().getStartedNodes().contains(nodeId)) {
            return;
        }

        logger.debug(messages[26]);

        try {
            this.wait();
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Sends a management message to the remote nodes whose name is <code>targetName</code>.
     * @param message message to send
     * @param targetName name of the receiving node
     */
    public void sendMessage(Message message, String targetName) {
        logger.debug(messages[49] + getSimpleClassName(message) + messages[47] + targetName);

        if (findNodeId(targetName) == null) {
            logger.warn(messages[48] + getSimpleClassName(message) + messages[45] + targetName + messages[46]);

            return;
        }

        try {
            ClusterBus.getBusManager().send(message, findNodeId(targetName));
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Broadcasts a message to all the Control Nodes in the cluster.
     * @param message message to broadcast and execute locally
     */
    private void broadcastControlMessage(ControlNodeMessage message) {
        try {
            ClusterBus.getBusManager().exclusiveBroadcast(NodeType.CN, message);
        } catch (Exception e) {
            // do nothing
        }

        message.execute();
    }

    private String getSimpleClassName(Object target) {
        String fqcn = target.getClass().getName();

        return fqcn.substring(fqcn.lastIndexOf("") + 1);
    }

    private NodeId findNodeId(String nodeName) {
        Iterator i = java.util.Arrays.asList(ClusterBus.getBusManager().getMembership()).iterator();
        NodeId nodeId;

        while (i.hasNext()) {
            nodeId = (NodeId) i.next();

            if (nodeId.getName().equals(nodeName)) {
                return nodeId;
            }
        }

        // we did not find the ID
        return null;
    }

    /** @return data representation of the Cluster */
    private ClusterInfo getClusterInfo() {
        return ClusterApiFactory.getClusterInfo();
    }

    /**
     * Inspects the current license and decides whether or not this node should start.
     * @return <CODE>true</CODE> if the node can start, <CODE>false</CODE> otherwise
     */
    private synchronized boolean isNodeTypeAllowed(NodeType nodeType) throws SQLException {
        if (!LicenseManager.getInstance().isInitialized()) {
            throw new IllegalStateException(messages[1]);
        }

        ClusterLicense license = LicenseManager.getInstance().getLicense();

        if (license.isExpired()) {
            return false;
        }

        int maxNodes = getMaxNodes(license, nodeType);

        if (maxNodes == 0) {
            // nodes is unlimited, return true
            return true;
        }

        return ((maxNodes != -1) && (maxNodes > countActiveNodes(nodeType)));
    }

    /**
     * @param license cluster license to inspect
     * @param nodeType node type to look up
     * @return 0 for unlimited, -1 for none, or a positive integer for the maximum nodes allowed
     */
    private int getMaxNodes(ClusterLicense license, NodeType nodeType) {
        try {
            String nodesAllowed = license.getMaxNodesAllowed(nodeType.toString());

            if (nodesAllowed.equals(messages[22])) {
                return 0;
            }

            try {
                return Integer.parseInt(nodesAllowed);
            } catch (NumberFormatException nfe) {
                logger.error(nfe);

                return -1;
            }
        } catch (LicenseExpiredException licex) {
            logger.warn(licex);

            return -1;
        } catch (NodeTypeNotLicensedException lex) {
            logger.warn(lex);

            return -1;
        }
    }

    private int countActiveNodes(NodeType nodeType) throws SQLException {
        Collection active = ClusterApiFactory.getClusterInfo().getActiveServiceNodeNames();
        Iterator i = active.iterator();
        String curName;
        int numInstances = 0;

        while (i.hasNext()) {
            curName = (String) i.next();

            try {
                NodeDefinition def = NodeDefinitionManager.getInstance().get(curName);

                if (def.getType().equals(nodeType)) {
                    numInstances++;
                }
            } catch (NodeNotFoundException nnex) {
                // it shouldn't happen as we get the list from ClusterInfo
                continue;
            }
        }

        return numInstances;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }

        return chars;
    }

    /** XORs each character with a key chosen by its position. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 115;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
