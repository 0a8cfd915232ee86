package com.elronor.clustercontroller.api;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeNotFoundException;

/**
 * Management console for the cluster service.  Any of the node manipulation
 * commands require the name parameter to indentify the node that should be
 * acted upon.
 */
public interface ClusterController
{

    /**
     * Determine if a node can be added.
     * @param nodeType type of node
     * @return true if the node can be added, false otherwise
     */
    public boolean canAddServiceNode(NodeType nodeType);

    /**
     * Creates and starts a new service node of the specified type. The name
     * of the new node is returned.
     * @param nodeType type of node
     * @return the name of the created node
     */
    public String addServiceNode(String forcedHost, NodeType nodeType);

    /**
     * Remove a service node from the cluster.
     * @param nodeName name of the node to remove
     * @throws NodeNotFoundException
     */
    public void removeServiceNode(String nodeName)
        throws NodeNotFoundException;

    /**
     * Starts a single stopped service node.
     * @param serviceNode
     * @exception NodeNotFoundException
     */
    public void startServiceNode(String serviceNode)
        throws NodeNotFoundException;

    /**
     * Stops a single running service node.
     * @param serviceNode
     * @exception NodeNotFoundException
     */
    public void stopServiceNode(String serviceNode)
        throws NodeNotFoundException;

    /**
     * Force the specified node to restart.
     * @param serviceNode
     * @exception NodeNotFoundException
     */
    public void restartServiceNode(String serviceNode)
        throws NodeNotFoundException;

    /**
     * Start all the service nodes currently in the stopped state.
     */
    public void startServiceNodes();

    /**
     * Stop all the service nodes currently in the running state.
     */
    public void stopServiceNodes();

    /**
     * Restart all the service nodes.
     */
    public void restartServiceNodes();

    /**
     * Shuts down the cluster.
     */
    public void stopCluster();

    /**
     * Restarts the cluster.
     */
    public void restartCluster();
}
