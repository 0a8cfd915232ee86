package com.dalrolia.cluster.clusterbus;

import java.net.InetAddress;

/**
 * Start settings of the cluster bus: the node's name and types, ports, bind address and retry settings.
 */
public class ClusterBusConfig {

    private final String nodeName;
    private final String nodeTypes;
    private final InetAddress bindAddress;

    public ClusterBusConfig(String nodeName, String nodeTypes, int unicastPort, int broadcastPort,
            InetAddress bindAddress, int maxTries, int socketTimeout) {
        this.nodeName = nodeName;
        this.nodeTypes = nodeTypes;
        this.bindAddress = bindAddress;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeTypes() {
        return nodeTypes;
    }

    public InetAddress getBindAddress() {
        return bindAddress;
    }
}
