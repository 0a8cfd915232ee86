package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.management.NodeDefinitionManager;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.clustercontroller.api.ClusterInfo;
import com.elronor.clustercontroller.api.Status;
import com.elronor.clustercontroller.executive.clustered.communication.ExecutiveClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The class used to provide information about the cluster
 * and its services.
 */
public class ClusterInfoImpl
    implements ClusterInfo {

    private static final Logger logger = Logger.getLogger(
        decodeString(toCharArray("")));
    /**
     * Gets the Status for the cluster. The status is described as if the cluster
     * is active if some service node belongs to the membership. It is being started
     * if the service node is in the process of starting up. It is not running
     * if none of the service nodes are running or starting.
     *
     * @return The status of the cluster.
     */
    public Status getClusterStatus() {
        HashMap<String, Status> statusMap = getNodeStatuses();
        // just confirm that a service node is running or starting.
        statusMap.keySet().removeAll(getControlNodeNames());
        if(statusMap.values().contains(Status.Running)) {
            return Status.Running;
        }
        if(statusMap.values().contains(Status.Starting)) {
            return Status.Starting;
        }
        return Status.NotRunning;
    }

    /**
     * Gets a collection of names of machines participating in the cluster.
     * The collection contains the host names of the configured and the started nodes.
     *
     * @return Returns a collection of String names for the machines
     */
    public Collection<String> getMachineNames() {
        // Determines the machines participating in the cluster
        HashSet<String> machineSet = new HashSet<String>();
        for(ConfiguredNode node : getConfiguredNodes()) {
            machineSet.add(node.getHostName());
        }
        for(NodeId node : NodeLifecycleManager.getInstance().getStartedNodes()) {
            machineSet.add(node.getHostName());
        }
        return machineSet;
    }

    /**
     * Gets a collection of names of all nodes in the cluster bus membership
     * on the given machine. These names include both control and service nodes.
     *
     * @param hostName The name of the machine.
     * @return Returns a collection of String names for the nodes.
     */

    public Collection<String> getAllNodeNames(String hostName) {
        Collection<String> nodes = new HashSet<String>();

        // Determines the nodes participating in the cluster for this host
        NodeId [] members = ClusterBus.getBusManager().getMembership();
        if(members != null) {
            for(NodeId node: members) {
                if(hostName.equals(node.getHostName())) {
                    nodes.add(node.getName());
                }
            }
        }
        return nodes;
    }

    /**
     * Gets the names of the configured nodes on a machine.
     *
     * @param hostName The network address of the machine.
     * @return The configured node names for the machine
     */
    public Collection<String> getConfiguredNodeNames(String hostName) {
        // Determines all configured nodes for the machine with the
        // specified host name
        Collection<String> nodes = new HashSet<String>();
        for(ConfiguredNode configuredNode: getConfiguredNodes()) {
            if(configuredNode.getHostName().equals(hostName)) {
                nodes.add(configuredNode.getName());
            }
        }
        return nodes;
    }

    /**
     * Gets the machine associated with the service node.
     *
     * @param nodeName The The name of the node
     * @return The name of the machine that the node belongs to or
     *  an empty string if not found.
     */
    public String getMachineName(String nodeName) {
        // Determine the service node the specified name of the node
        try {
            return getConfiguredNode(nodeName).getHostName();
        } catch (NodeNotFoundException e) {
            logger.warn(messages[2] +  nodeName);
            return "";
        }
    }

    /**
     * Gets the start date for the node. If the service node is not active,
     * the time stamp is the start of the "epoch" (Jan 1, 1970).
     * @param nodeName The logical name of the node
     * @return The date indicating the start of the node. If the node is not
     * started, then the date returned will be Jan 1, 1970.
     */
    public Date getNodeStartDate(String nodeName) {
        Collection<NodeId> startedNodes = NodeLifecycleManager.getInstance().getStartedNodes();
        for(NodeId node : startedNodes) {
           if(node.getName().equals(nodeName)) {
               return node.getStartDate();
           }
        }
        return  new Date(0);
    }

    /**
     * Gets the Status for the node.
     *
     * @param nodeName The logical name of the node
     * @return The Status of the node
     */
    public Status getNodeStatus(String nodeName) {
        // Determine the status of the service node
        HashMap<String, Status> statusMap = getNodeStatuses();
        return statusMap.get(nodeName);
    }

    /**
     * Gets the status for the machine.
     *
     * @param hostName The network address for the machine
     * @return The status for the machine. The status is described as if it is active
     *  if some node on it belongs to the cluster. It is being started
     *  if some node on it is in the process of starting up. It is not running
     *  if none of its nodes are running or starting.
     */

    public Status getMachineStatus(String hostName) {
        // Determine the status of the specified machine.
        HashMap<String, Status> statusMap = getNodeStatuses();
        Collection<String> serviceNodes = getAllNodeNames(hostName);
        // just confirm that a node is running or starting.
        statusMap.keySet().retainAll(serviceNodes);
        if(statusMap.values().contains(Status.Running)) {
            return Status.Running;
        }
        if(statusMap.values().contains(Status.Starting)) {
            return Status.Starting;
        }
        return Status.NotRunning;
    }

    /**
     * Gets the NodeType for the node.
     *
     * @param nodeName The logical name of the node
     * @return The NodeType of the node. Returns null if no such node
     */
    public NodeType getNodeType(String nodeName) {
        try {
            // Determine the service node the specified name of the node
            return getConfiguredNode(nodeName).getType();
        } catch (NodeNotFoundException e) {
            logger.debug(messages[3] + nodeName);
        }
        return null;
    }

    /**
     * Gets the Status values for all nodes configured
     * for the cluster.
     *
     * @return A map of Status objects keyed by the node name. If a
     *  node is configured but its machine has no started node
     *  or it is not reported by its machine, then NotRunning is
     *  assigned to it within the map.
     */
    public HashMap<String, Status> getNodeStatuses() {
        HashMap<String, Status> statusMap = new HashMap<String, Status>();


        // create a list of machines that have started nodes
        Collection<String> machinesStartedOn
                       = getStartedHostNames();
        // Determine the complete set of nodes that have been
        // configured on the system

        Collection<ConfiguredNode> configuredNodes = getConfiguredNodes();


        // create a list of nodes configured on each machine.
        Map<String, Collection<String>> hostNameMap =
            new HashMap<String, Collection<String>>();
        for(ConfiguredNode configuredNode : configuredNodes) {
            String hostName = configuredNode.getHostName();
            Collection<String> nodeNames = hostNameMap.get(hostName);
            if(nodeNames == null) {
                nodeNames = new HashSet<String>();
                hostNameMap.put(hostName, nodeNames);
            }
            nodeNames.add(configuredNode.getName());
        }

        for(String hostName : hostNameMap.keySet()) {
            if(!machinesStartedOn.contains(hostName)) {
                // machine is not up, populate the statusMap with
                // the NotRunning value for each of the machine's nodes.
                for(String nodeName : hostNameMap.get(hostName)) {
                    statusMap.put(nodeName, Status.NotRunning);
                }
                continue;
            }
            ExecutiveClient executiveClient = ExecutiveClient.getInstance(hostName);
            Map<String, com.dalrolia.cluster.management.Status> nodeStatuses =
                executiveClient.getNodeStatuses();

            for(String nodeName : nodeStatuses.keySet()) {
                statusMap.put(nodeName,
                    new Status(nodeStatuses.get(nodeName)));
            }
        }

        for(ConfiguredNode configuredNode : configuredNodes) {
            if(!statusMap.keySet().contains(configuredNode.getName())) {
                // since this node has no reported status, set its
                // status to NotRunning
                statusMap.put(configuredNode.getName(), Status.NotRunning);
            }
        }
        return statusMap;
    }

    /**
     * Gets the names of the active service nodes.
     *
     * @return The names of the active service nodes
     */
    public Collection<String> getActiveServiceNodeNames() {

        LinkedList<String> serviceNodeNames = new LinkedList<String>();
        // create a list of machines that have started nodes
        Collection<String> machinesStartedOn
                       = getStartedHostNames();
        for(String hostName : machinesStartedOn) {
            ExecutiveClient executiveClient = ExecutiveClient.getInstance(hostName);
            Map<String, com.dalrolia.cluster.management.Status> nodeStatuses =
                executiveClient.getNodeStatuses();

            for(String nodeName : nodeStatuses.keySet()) {
                // There is the possibility that the node has been removed but is in fact running.
                // Don't count CNs as service nodes, and don't count null node types.
                if(NodeType.CN.equals(getNodeType(nodeName)) || getNodeType(nodeName) == null) {
                    continue;
                }
                serviceNodeNames.add(nodeName);
            }
        }
        return serviceNodeNames;
    }

    /**
     * Gets the list of nodes defined for the cluster.
     *
     * @return The list of configured nodes
     */
    public Collection<ConfiguredNode> getConfiguredNodes() {
        // get the nodes from the database via the NodeDefinitionManager.
        Collection<NodeDefinition> nodeDefinitions = null;
        try {
            nodeDefinitions =
                    NodeDefinitionManager.getInstance().getAll();
        } catch (SQLException e) {
            logger.fatal(messages[1], e);
            System.exit(1);
        }
        return toConfiguredNodes(nodeDefinitions);
    }

    /**
     * Gets the list of nodes defined of a specific type
     * for a cluster.
     * @param nodeType The NodeType definition of service node
     * @return The list of configured nodes
     */
    public Collection<ConfiguredNode> getConfiguredNodes(NodeType nodeType) {
        // get the nodes from the database
        // via the NodeDefinitionManager.
        Collection<NodeDefinition> nodeDefinitions = null;
        try {
            nodeDefinitions =
                    NodeDefinitionManager.getInstance().get(nodeType);
        } catch (SQLException e) {
            logger.fatal(messages[1], e);
            System.exit(1);
        }
        return toConfiguredNodes(nodeDefinitions);
    }

    /**
     * Gets the host names of the Control Nodes that are currently part of the
     * cluster.
     * @return The control node host names.
     */
    public Collection<String> getControlNodeHostNames()  {
        BusManager busManager = BusManager.getInstance();
        NodeId []  members = busManager.getMembership(NodeType.CN);
        ArrayList<String> controlNodes = new ArrayList<String>(members.length);
        for(int i = 0; i < members.length; ++i) {
            controlNodes.add(i, members[i].getHostName() );
        }
        return controlNodes;
    }
    /**
     * Gets the Control Nodes that are currently part of the
     * cluster.
     * @return The control node names.
     */
    public Collection<String> getControlNodeNames()  {
        BusManager busManager = BusManager.getInstance();
        NodeId []  members = busManager.getMembership(NodeType.CN);
        ArrayList<String> controlNodes = new ArrayList<String>(members.length);
        for(int i = 0; i < members.length; ++i) {
            controlNodes.add(i, members[i].getName() );

        }
        return controlNodes;
    }

    /**
     * Gets the list of configured nodes defined for the cluster. The nodes defined
     * include both service nodes and control nodes.
     *
     * @return The list of configured node names
     */
    public Collection<String> getConfiguredNodeNames() {
        LinkedList<String> nodeNames = new LinkedList<String>();
        for(ConfiguredNode configuredNode : getConfiguredNodes()) {
            nodeNames.add(configuredNode.getName());
        }
        return nodeNames;
    }

    /**
     * Gets the configured node for the given node name.
     *
     * @param nodeName The logical name of the node
     * @return The Configured node for this node name
     * @exception NodeNotFoundException if the node is not found
     */
    public ConfiguredNode getConfiguredNode(String nodeName)
        throws NodeNotFoundException {
        // get the node from the database
        // via the NodeDefinitionManager.
        ConfiguredNode configuredNode = null;
        try {
            NodeDefinition nodeDefiniton =
                    NodeDefinitionManager.getInstance().get(nodeName);
             configuredNode =
                new ConfiguredNode(nodeDefiniton);
        } catch (SQLException e) {
            logger.fatal(messages[0] + nodeName, e);
            System.exit(1);
        }
        return configuredNode;
    }

    /*
     * Utility method to convert Collection<NodeDefinition> to Collection<ConfiguredNode>.
     */
    private Collection<ConfiguredNode> toConfiguredNodes(
                    Collection<NodeDefinition> nodeDefinitions) {
        if(nodeDefinitions == null) {
            return null;
        }
        Collection<ConfiguredNode> nodeDefs =
            new ArrayList<ConfiguredNode>(nodeDefinitions.size());
        for(NodeDefinition def : nodeDefinitions) {
            nodeDefs.add(new ConfiguredNode(def));
        }
        return nodeDefs;
    }

    /*
     * Utility method to return the host names of the started nodes
     */
    private Collection<String> getStartedHostNames() {
        Collection<NodeId> startedNodes =
                NodeLifecycleManager.getInstance().getStartedNodes();

        // get a list of machines from the started nodes
        Collection<String> startedHostNames = new HashSet<String>();
        for(NodeId node : startedNodes) {
            startedHostNames.add(node.getHostName());
        }
        return startedHostNames;
    }

    static {
        String [] s = new String[4];
        s[0] = decodeString(toCharArray(""));
        s[1] = decodeString(toCharArray(""));
        s[2] = decodeString(toCharArray(""));
        s[3] = decodeString(toCharArray(""));
        messages = s;
    }



    private static String[] messages;

    private static char[] toCharArray(String s) {
        char[] charArray = s.toCharArray();
        if(charArray.length == 1) {charArray[0] = (char)(charArray[0] ^ '\u0012');}
        return charArray;
    }

    private static String decodeString(char[] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)(i % 5 == 0 ? 'K'
                        : i % 5 == 1 ? 'e' : i % 5 == 2 ? 'B' : i % 5 == 3 ? 'K' : '\u0012'));
        }
        return new String(charArray).intern();
    }

}
