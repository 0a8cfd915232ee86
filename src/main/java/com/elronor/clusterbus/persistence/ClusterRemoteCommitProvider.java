/*
 * Publishes persistence commit events to other cluster nodes over the cluster bus and delivers
 * commit events received from them to local listeners. broadcast wraps an event in a
 * TransactionCommittedMessage and picks the target node types from the local node's type. When the
 * bus runs that message, execute looks up the static instance and calls fireEvent, which tallies
 * the event in RemoteCommitCounts and then passes it to the inherited event manager. The
 * constructor sets the static instance and registers a RemoteCommitMBean, and close clears the
 * instance and unregisters the bean, so a message run while no instance is set is dropped.
 */
package com.elronor.clusterbus.persistence;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.BroadcastException;
import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;

import kodo.event.AbstractRemoteCommitProvider;
import kodo.event.RemoteCommitEvent;

import org.apache.log4j.Logger;

public class ClusterRemoteCommitProvider extends AbstractRemoteCommitProvider {
    /**
     * The message holds only the event and finds the provider when it runs, so it does not depend
     * on any provider object from the sending side.
     */
    public static class TransactionCommittedMessage extends AbstractMessage {

        @Override
        public void execute() {
            ClusterRemoteCommitProvider provider = ClusterRemoteCommitProvider
                    .getInstance();
            if (provider != null)
                provider.fireEvent(event);
        }

        private RemoteCommitEvent event;
        /**
         * Sender and receiver must agree on this value, or Java deserialization of the message
         * fails with InvalidClassException.
         */
        static final long serialVersionUID = 3743652157572136133L;

        protected TransactionCommittedMessage(RemoteCommitEvent event) {
            this.event = event;
        }
    }

    public ClusterRemoteCommitProvider() {
        // A second construction throws IllegalStateException unless the system property named by
        // encodedStrings[4] is true. In that case the new object replaces the old one as the
        // instance.
        if (instance != null && !Boolean.getBoolean(encodedStrings[4]))
            throw new IllegalStateException(
                    encodedStrings[5]);
        LOGGER.debug(encodedStrings[3]);
        instance = this;
        mbean = new RemoteCommitMBean();
        mbean.register();
    }

    /**
     * Routing depends on the local node type: a CN node broadcasts without naming a type, a TX
     * node sends to CN and TX, and any other node sends to CN and TE. Exceptions are logged rather
     * than thrown, so a failed broadcast does not reach the caller.
     */
    public void broadcast(RemoteCommitEvent event) {
        // The guard avoids calling toString on both id collections when debug logging is off.
        if (LOGGER.isDebugEnabled())
            LOGGER.debug((new StringBuilder()).append(encodedStrings[1])
                    .append(describeEvent(event)).toString());
        TransactionCommittedMessage message = new TransactionCommittedMessage(
                event);
        try {
            NodeId id = ClusterBus.getBusManager().getLocalNodeId();
            if (id.isType(NodeType.CN))
                ClusterBus.getBusManager().exclusiveBroadcast(message);
            else if (id.isType(NodeType.TX)) {
                ClusterBus.getBusManager().exclusiveBroadcast(NodeType.CN,
                        message);
                ClusterBus.getBusManager().exclusiveBroadcast(NodeType.TX,
                        message);
            } else {
                ClusterBus.getBusManager().exclusiveBroadcast(NodeType.CN,
                        message);
                ClusterBus.getBusManager().exclusiveBroadcast(NodeType.TE,
                        message);
            }
        } catch (BroadcastException be) {
            LOGGER.warn((new StringBuilder()).append(encodedStrings[2])
                    .append(be.getMessage()).toString());
        } catch (Exception e) {
            LOGGER.error(encodedStrings[0], e);
        }
    }

    /**
     * A failure while counting is caught and only logged, so listeners still receive the event.
     */
    public void fireEvent(RemoteCommitEvent event) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug((new StringBuilder()).append(encodedStrings[6])
                    .append(describeEvent(event)).toString());
        try {
            RemoteCommitCounts.getInstance().recordEvent(event);
        } catch (Exception e) {
            LOGGER.warn(encodedStrings[7], e);
        }
        eventManager.fireEvent(event);
    }

    /**
     * Lists the updated ids, then the deleted ids, joined by two table strings. Added objects are
     * left out.
     */
    private static String describeEvent(RemoteCommitEvent event) {
        String dirtyNames = event.getUpdatedObjectIds().toString();
        String deletedNames = event.getDeletedObjectIds().toString();
        String msg = (new StringBuilder()).append(encodedStrings[10])
                .append(dirtyNames).append(encodedStrings[9])
                .append(encodedStrings[8]).append(deletedNames).append("")
                .toString();
        return msg;
    }

    public void close() {
        instance = null;
        if (mbean != null)
            mbean.unregister();
    }

    public static ClusterRemoteCommitProvider getInstance() {
        return instance;
    }

    /**
     * Unlike close, this leaves the MBean registered.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Only a one-character input is changed here, XORed with 0x75. Longer input is returned as its
     * own char array, which decodeString then changes in place.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Decodes an obfuscated string using a rotating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key cycles every five characters. For example, index 7 uses the key for 7 % 5 = 2,
        // which is 115. The result is interned, so equal decoded strings share one String object.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private RemoteCommitMBean mbean;
    private static final Logger LOGGER;
    private static ClusterRemoteCommitProvider instance;
    /**
     * Fixed table of log prefixes, the property name and the error text, read by index in the
     * methods above.
     */
    private static String encodedStrings[] = {
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    static {
        LOGGER = Logger.getLogger(decodeString(prepareChars("")));
    }
}
