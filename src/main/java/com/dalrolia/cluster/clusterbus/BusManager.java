package com.dalrolia.cluster.clusterbus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

import com.dalrolia.cluster.clusterbus.comm.MessageExecuterFactory;

/**
 * The node's access to the cluster bus: membership, messages to members, cluster singletons and
 * listeners. The members are the nodes known to this bus; a node started alone in its VM is the only
 * member, and messages to it are executed inside the VM by the message executer.
 */
public class BusManager {

    private static final Logger log = Logger.getLogger(BusManager.class);

    private final NodeId localNodeId;
    private final List<NodeId> members = new CopyOnWriteArrayList<NodeId>();
    private final Map<String, ClusterSingleton> singletons = new LinkedHashMap<String, ClusterSingleton>();
    private final List<MembershipChangeListener> membershipListeners = new CopyOnWriteArrayList<MembershipChangeListener>();
    private final List<ClusterBusEventListener> eventListeners = new CopyOnWriteArrayList<ClusterBusEventListener>();

    protected BusManager(NodeId localNodeId) {
        this.localNodeId = localNodeId;
        members.add(localNodeId);
    }

    public static BusManager getInstance() {
        return ClusterBus.getBusManager();
    }

    public NodeId getLocalNodeId() {
        return localNodeId;
    }

    public NodeId[] getMembership() {
        return members.toArray(new NodeId[0]);
    }

    public NodeId[] getMembership(NodeType type) {
        List<NodeId> result = new ArrayList<NodeId>();
        for (NodeId n : members) {
            if (n.isType(type)) result.add(n);
        }
        return result.toArray(new NodeId[result.size()]);
    }

    /** The members other than this node. */
    public Collection<NodeId> getExclusiveMembership() {
        List<NodeId> result = new ArrayList<NodeId>(members);
        result.remove(localNodeId);
        return result;
    }

    /** Sends the message to the member; it is executed there without waiting. */
    public void send(Message message, NodeId target) throws NotAMemberException {
        deliver(message, target);
    }

    /** Sends the message to the member and waits for its response (null when it gives none). */
    public Serializable sendWithResponse(Message message, NodeId target) throws NotAMemberException, InterruptedException {
        CompletableFuture<Object> response = message instanceof AbstractMessage
            ? ((AbstractMessage) message).expectResponse() : null;
        deliver(message, target);
        if (response == null) return null;
        try {
            return (Serializable) response.get();
        } catch (ExecutionException e) {
            throw new NotAMemberException(String.valueOf(target), e.getCause());
        }
    }

    /** Sends the message to every member, this node included. */
    public void broadcast(Message message) throws BroadcastException {
        broadcast(members, message);
    }

    /** Sends the message to every member but this node. */
    public void exclusiveBroadcast(Message message) throws BroadcastException {
        broadcast(getExclusiveMembership(), message);
    }

    /** Sends the message to every member of the type but this node. */
    public void exclusiveBroadcast(NodeType type, Message message) throws BroadcastException {
        List<NodeId> targets = new ArrayList<NodeId>();
        for (NodeId n : getExclusiveMembership()) {
            if (n.isType(type)) targets.add(n);
        }
        broadcast(targets, message);
    }

    private void broadcast(Collection<NodeId> targets, Message message) throws BroadcastException {
        for (NodeId target : targets) {
            try {
                deliver(message, target);
            } catch (NotAMemberException e) {
                throw new BroadcastException(e.getMessage(), e);
            }
        }
    }

    private void deliver(Message message, NodeId target) throws NotAMemberException {
        if (!members.contains(target)) throw new NotAMemberException(String.valueOf(target));
        if (!target.equals(localNodeId)) throw new NotAMemberException(String.valueOf(target));
        if (message instanceof AbstractMessage) ((AbstractMessage) message).setSource(localNodeId);
        MessageExecuterFactory.getMessageExecuter().executeMessage(message);
    }

    /** The node that runs the cluster singletons: the oldest control node. */
    public NodeId getClusterSingletonNode() {
        NodeId oldest = null;
        for (NodeId n : getMembership(NodeType.CN)) {
            if (oldest == null || new NodeComparator().compare(n, oldest) < 0) oldest = n;
        }
        return oldest;
    }

    public NodeId findNodeRunningSingleton(String name) {
        return getClusterSingletonNode();
    }

    public boolean isSingletonRunner() {
        return localNodeId.equals(getClusterSingletonNode());
    }

    /** Registers the singleton and starts it if this node runs the singletons. */
    public void registerClusterSingleton(String name, ClusterSingleton singleton) {
        synchronized (singletons) {
            if (singletons.containsKey(name)) return;
            singletons.put(name, singleton);
        }
        if (isSingletonRunner()) singleton.start();
    }

    public void deregisterClusterSingleton(String name) {
        ClusterSingleton singleton;
        synchronized (singletons) {
            singleton = singletons.remove(name);
        }
        if (singleton != null && isSingletonRunner()) singleton.stop();
    }

    public void registerMembershipChangeListener(MembershipChangeListener listener) {
        membershipListeners.add(listener);
    }

    public void deregisterMembershipChangeListener(MembershipChangeListener listener) {
        membershipListeners.remove(listener);
    }

    public void registerEventListener(ClusterBusEventListener listener) {
        eventListeners.add(listener);
    }

    public void deregisterEventListener(ClusterBusEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Stops the singletons this node runs. */
    void shutdown() {
        List<ClusterSingleton> running;
        synchronized (singletons) {
            running = new ArrayList<ClusterSingleton>(singletons.values());
            singletons.clear();
        }
        if (isSingletonRunner()) {
            for (ClusterSingleton s : running) {
                try {
                    s.stop();
                } catch (RuntimeException e) {
                    log.error(e.toString(), e);
                }
            }
        }
    }
}
