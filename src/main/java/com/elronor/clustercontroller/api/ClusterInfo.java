package com.elronor.clustercontroller.api;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.elronor.clustercontroller.controlnode.ConfiguredNode;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Provides information about the current cluster configuration.
 */
public interface ClusterInfo {

    /**
     * Returns the cluster status.
     * @return the current cluster status
     */
    public Status getClusterStatus();

    /**
     * @return the machine names
     */
    public Collection<String> getMachineNames();

    /**
     * Returns the configured node names for the specified machine.
     * @param machineName the machine to lookup
     * @return the configured node names
     */
    public Collection<String> getConfiguredNodeNames(String machineName);

    /**
     * Returns the machine name for the specified node.
     * @param nodeName the node name to lookup
     * @return node's machine
     */
    public String getMachineName(String nodeName);

    /**
     * Returns the node start date.
     * @param nodeName node to query
     * @return node's start date/time
     */
    public Date getNodeStartDate(String nodeName);

    /**
     * Returns the node's status.
     * @param nodeName name of the node
     * @return the status for the passed node
     */
    public Status getNodeStatus(String nodeName);

    /**
     * Returns the machine's status.
     * @param machineName name of machine to lookup
     * @return the machine's status
     */
    public Status getMachineStatus(String machineName);

    /**
     * Gets the node type for a node.
     * @param nodeName name of the node
     * @return node's type
     */
    public NodeType getNodeType(String nodeName);

    /**
     * Returns all nodes configured to run in the cluster.
     * @return all configured nodes
     */
    public Collection<ConfiguredNode> getConfiguredNodes();

    /**
     * Returns all nodes of a type configured to run in the cluster.
     * @param type the type of nodes to return
     * @return all configured nodes of a specific type
     */
    public Collection<ConfiguredNode> getConfiguredNodes(NodeType type);

    /**
     * Gets the names of all currently active service nodes.
     * @return active node names
     */
    public Collection<String> getActiveServiceNodeNames();

    /**
     * Returns a map of the nodes in the cluster.  Each key is the name of
     * the node and the value is that node's status.
     * @return a map of the nodes and their statuses
     */
    public HashMap<String, Status> getNodeStatuses();

    /**
     * Returns the configured node for a given name.
     * @param nodeName name of the node
     * @return the configured node
     * @throws NodeNotFoundException if the node doesn't exist
     */
    public ConfiguredNode getConfiguredNode(String nodeName)
        throws NodeNotFoundException;

    /**
     * Returns the names of all control nodes.
     * @return the control node names
     */
    public Collection<String> getControlNodeNames();

    /**
     * Returns the names of all nodes.
     * @return all node names
     */
    public Collection<String> getConfiguredNodeNames();

    /**
     * Returns the names of all control node hosts.
     * @return control node hosts
     */
    public Collection<String> getControlNodeHostNames();
}
