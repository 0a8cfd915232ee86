/*
 * Exposes cluster-bus connection and message-executer statistics as monitoring attributes. The
 * three map getters each fetch a fresh connection list from the MembershipManager singleton and
 * key their results by remote node name. The three Integer getters read their values from the
 * executer returned by MessageExecuterFactory.
 */
package com.elronor.clusterbus.comm;

import com.dalrolia.cluster.clusterbus.comm.Connection;
import com.dalrolia.cluster.clusterbus.comm.MessageExecuterFactory;
import com.dalrolia.cluster.clusterbus.membership.MembershipManager;
import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClusterBusConnectionMBean extends AbstractCycloneMBean {

    /**
     * Built once at class load by passing the literal through toXorChars and then xorDecode;
     * getMessageTypeCount uses it to join the node name and message type in each key.
     */
    private static String keySeparator = xorDecode(toXorChars(""));

    /**
     * A new map is built on each call, so callers get a snapshot. With no connections the map is
     * empty, and nodes that share a name keep only the last value put.
     */
    public HashMap<String, Integer> getRequestQueueDepth() {
        final HashMap<String, Integer> requestQueueDepth = new HashMap<String, Integer>();
        final ArrayList<Connection> connections = MembershipManager.getInstance().getAllConnections();
        for (final Connection connection : connections) {
            requestQueueDepth.put(connection.getRemoteNode().getName(), connection.getRequestQueueSize());
        }
        return requestQueueDepth;
    }

    public HashMap<String, Integer> getResponseQueueDepth() {
        final HashMap<String, Integer> responseQueueDepth = new HashMap<String, Integer>();
        final ArrayList<Connection> connections = MembershipManager.getInstance().getAllConnections();
        for (final Connection connection : connections) {
            responseQueueDepth.put(connection.getRemoteNode().getName(), connection.getResponseQueueSize());
        }
        return responseQueueDepth;
    }

    public HashMap<String, String> getMessageTypeCount() {
        final HashMap<String, String> messageCount = new HashMap<String, String>();
        final ArrayList<Connection> connections = MembershipManager.getInstance().getAllConnections();
        for (final Connection connection : connections) {
            final HashMap<String, Integer> tempMessageCount = connection.getMessageTypeCounts();
            final Iterator<String> it = tempMessageCount.keySet().iterator();
            while (it.hasNext()) {
                final String msgTypeName = it.next();
                // For example, if the connection to node A counted 5 messages of type T, the map
                // gets key A + keySeparator + T with the value "5".
                messageCount.put(connection.getRemoteNode().getName() + keySeparator + msgTypeName, tempMessageCount
                        .get(msgTypeName).toString());
            }
        }
        return messageCount;
    }

    public Integer getMessageExecuteQueueDepth() {
        // The cast requires the factory to return a GIMessageExecuter, and the two getters below
        // rely on the same thing; any other executer type throws ClassCastException.
        return ((GIMessageExecuter) MessageExecuterFactory.getMessageExecuter()).getExecuteQueueSize();
    }

    public Integer getMessageExecuteMaxThreads() {
        return ((GIMessageExecuter) MessageExecuterFactory.getMessageExecuter()).getMaxExecuteThreadPool();
    }

    public Integer getMessageExecuteRunningThreads() {
        return ((GIMessageExecuter) MessageExecuterFactory.getMessageExecuter()).getRunningExecuteThreadCount();
    }

    /**
     * Only a one-character input is altered: XOR with 0x13 here, then XOR with 0x17 at index 0 in
     * xorDecode, gives a net XOR of 0x04.
     */
    private static char[] toXorChars(final String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x13);
        }
        return ca;
    }

    private static String xorDecode(final char[] ca) {
        final int len = ca.length;
        for (int i = 0; i < len; i++) {
            char c = ca[i];
            // The key cycles by index modulo 5, so indexes 0 and 5 both use 0x17. The array is
            // rewritten in place and the resulting string is interned.
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 0x17);
                break;
            case 1:
                c = (char) (c ^ 0x45);
                break;
            case 2:
                c = (char) (c ^ 0x42);
                break;
            case 3:
                c = (char) (c ^ 0x34);
                break;
            default:
                c = (char) (c ^ 0x13);
            }
            ca[i] = c;
        }
        return new String(ca).intern();
    }
}
