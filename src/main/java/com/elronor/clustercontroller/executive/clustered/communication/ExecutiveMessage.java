package com.elronor.clustercontroller.executive.clustered.communication;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.elronor.clustercontroller.executive.clustered.ClusteredExecutive;

import java.io.Serializable;

/**
 * Messages exchanged between ExecutiveClient and ExecutiveServerThread. The server executes each
 * message it reads and sends a non-null return value back to the client as the reply.
 */
public interface ExecutiveMessage extends Serializable {

    /**
     * Executes the desired function on the server, returning the result.
     *
     * @return Result from the server, or null if there is no reply.
     */
    Serializable execute();

    /**
     * Sent when a node has started.
     */
    class NodeStarted implements ExecutiveMessage {

        static final long serialVersionUID = 7955860682712278634L;
        // Must be initialized before any string is decoded.
        private static final int[] KEYS = { 0x48, 0x03, 0x65, 0x72, 0x29 };
        private static String prefix = decodeStrings(toKeyChars(""));
        private NodeId node;

        NodeStarted(NodeId node) {
            this.node = node;
        }

        @Override
        public Serializable execute() {
            ClusteredExecutive.getInstance().nodeStarted(node);
            return null;
        }

        @Override
        public String toString() {
            return prefix + node;
        }

        private static char[] toKeyChars(String encrypted) {
            char[] chars = encrypted.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x29;
            }
            return chars;
        }

        private static String decodeStrings(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Sent to start a node.
     */
    class StartNode implements ExecutiveMessage {

        static final long serialVersionUID = -6929954995119806261L;
        // Must be initialized before any string is decoded.
        private static final int[] KEYS = { 0x2f, 0x52, 0x67, 0x25, 0x59 };
        private static String[] strings = {decodeStrings(toKeyChars("")), decodeStrings(toKeyChars(""))};
        private String name;
        private String type;

        StartNode(String name, String type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public Serializable execute() {
            ClusteredExecutive.getInstance().startNode(name, type);
            return null;
        }

        @Override
        public String toString() {
            return strings[0] + name + strings[1] + type;
        }

        private static char[] toKeyChars(String encrypted) {
            char[] chars = encrypted.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x59;
            }
            return chars;
        }

        private static String decodeStrings(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Gets node statuses.
     */
    class GetNodeStatuses implements ExecutiveMessage {

        static final long serialVersionUID = 2363200159671854843L;
        // Must be initialized before any string is decoded.
        private static final int[] KEYS = { 0x5a, 0x37, 0x1c, 0x32, 0x2b };
        private static String text = decodeStrings(toKeyChars(""));

        @Override
        public Serializable execute() {
            return ClusteredExecutive.getInstance().getNodeStatuses();
        }

        @Override
        public String toString() {
            return text;
        }

        private static char[] toKeyChars(String encrypted) {
            char[] chars = encrypted.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2b;
            }
            return chars;
        }

        private static String decodeStrings(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
            }
            return new String(chars).intern();
        }
    }
}
