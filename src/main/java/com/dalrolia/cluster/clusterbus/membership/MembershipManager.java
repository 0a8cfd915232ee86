package com.dalrolia.cluster.clusterbus.membership;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.comm.Connection;

/**
 * Membership of this node in the cluster and its connections to the other members.
 */
public class MembershipManager {

    private static final MembershipManager instance = new MembershipManager();

    private NodeId localNodeId;

    public static MembershipManager getInstance() {
        return instance;
    }

    public NodeId getLocalNodeId() {
        return localNodeId;
    }

    public void setLocalNodeId(NodeId localNodeId) {
        this.localNodeId = localNodeId;
    }

    public List<NodeId> getMembership() {
        return new ArrayList<NodeId>(Arrays.asList(ClusterBus.getBusManager().getMembership()));
    }

    /** Connections to the other members: none while this VM's node is the only member. */
    public ArrayList<Connection> getAllConnections() {
        return new ArrayList<Connection>();
    }
}
