package com.dalrolia.cluster.clusterbus;

import java.net.InetAddress;

/**
 * Start settings of the cluster bus: the node's name and types. The bus runs within one VM, so the
 * ports, bind address and retry settings its callers pass are not used.
 */
public class ClusterBusConfig {

    private final String nodeName;
    private final String nodeTypes;

    public ClusterBusConfig(String nodeName, String nodeTypes, int unicastPort, int broadcastPort,
            InetAddress bindAddress, int maxTries, int socketTimeout) {
        this.nodeName = nodeName;
        this.nodeTypes = nodeTypes;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeTypes() {
        return nodeTypes;
    }
}
