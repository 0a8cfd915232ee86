package com.dalrolia.cluster.clusterbus;

import com.dalrolia.cluster.clusterbus.membership.MembershipManager;
import com.dalrolia.util.NetUtil;
import com.dalrolia.util.persistence.DataStoreConfiguration;

/**
 * Entry to the cluster bus: started once per node with {@link #initialize(ClusterBusConfig)}.
 */
public class ClusterBus {

    protected static boolean initialized;

    private static BusManager busManager;

    protected ClusterBus() {
    }

    public static synchronized void initialize(ClusterBusConfig config) throws ClusterBusException {
        if (initialized) throw new ClusterBusException(config.getNodeName());
        NodeType[] types = NodeType.getTypes(config.getNodeTypes());
        NodeId local = new NodeId(config.getNodeName(), NetUtil.getInstance().getMachineName(), types,
            System.currentTimeMillis());
        busManager = new com.dalrolia.cluster.clusterbus.impl.BusManager(local);
        MembershipManager.getInstance().setLocalNodeId(local);
        initialized = true;
    }

    public static synchronized void shutdown() {
        if (!initialized) return;
        busManager.shutdown();
        busManager = null;
        initialized = false;
    }

    /** The bus of this node; fails when the bus has not been started. */
    public static synchronized BusManager getBusManager() {
        if (busManager == null) throw new IllegalStateException(ClusterBus.class.getName());
        return busManager;
    }

    /** Identifies the cluster: the database its nodes share. */
    public static String getClusterIdText() {
        DataStoreConfiguration.ConnectionInfo info = new DataStoreConfiguration().getConnectionInfo();
        return info == null ? "" : info.getConnectionUrl();
    }
}
