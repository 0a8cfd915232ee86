package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.elronor.clustercontroller.api.ClusterController;

/**
 * A singleton ClusterController whose operations do nothing.
 */
public class ClusterControllerStub implements ClusterController {

    static private ClusterControllerStub instance = new ClusterControllerStub();

    /**
     * A static method to get the singleton instance
     */
    static public ClusterControllerStub getInstance() {
       return instance;
     }

    /**
     * Constructor
     */
    private ClusterControllerStub() {}

    /**
     * Never allows a service node to be added.
     * @param type The type of node.
     * @return Always false.
     */
    public boolean canAddServiceNode(NodeType type) { return false; }

    /**
     * Adds no service node.
     *
     * @param hostName The machine that is to host the node.
     * @param type The type of node.
     * @return Always null.
     */
    public String addServiceNode(String hostName, NodeType type) { return null; }

    /**
     * Does nothing.
     *
     * @param nodeName The logical name of the node to remove
     */
    public void removeServiceNode(String nodeName) throws NodeNotFoundException { }

    /**
     * Does nothing.
     *
     * @param nodeName The logical name of the node
     */
    public void startServiceNode(String nodeName) throws NodeNotFoundException {  }

    /**
     * Does nothing.
     *
     * @param nodeName The logical name of the node
     */
    public void stopServiceNode(String nodeName) throws NodeNotFoundException {  }

    /**
     * Does nothing.
     *
     * @param nodeName The logical name of the node
     */
    public void restartServiceNode(String nodeName) throws NodeNotFoundException {  }

    /**
     * Does nothing.
     */
    public void startServiceNodes() { }

    /**
     * Does nothing.
     */
    public void stopServiceNodes() { }

    /**
     * Does nothing.
     */
    public void restartServiceNodes() { }

    /**
     * Does nothing.
     */
    public void stopCluster() { }

    /**
     * Does nothing.
     */
    public void restartCluster() { }
}
