/*
 * Carries a node name and a database id between nodes as a Java-serialized value.
 * PacketBroadcaster serializes one and multicasts it, and PeerDiscoveryReceiver deserializes
 * received bytes back into one to compare the ids and names.
 */
package com.elronor.clustercontroller.controlnode.startup.synchronizer;

import java.io.Serializable;

class Packet implements Serializable {

    /**
     * Sender and receiver must agree on this value. If they differ, deserialization fails and the
     * receiver treats the datagram as unreadable.
     */
    static final long serialVersionUID = 8989270968266287663L;

    private String nodeName;

    private String databaseId;

    /**
     * Built once at class load by the two helpers below and used only by toString.
     */
    private static String separator = xorDecode(toKeyedChars(""));

    /**
     * Constructor.
     * @param nodeName -
     * @param databaseId -
     */
    public Packet(String nodeName, String databaseId) {
        this.nodeName = nodeName;
        this.databaseId = databaseId;
    }

    /**
     * Get a node name.
     * @return String
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * Get a database id.
     * @return String
     */
    public String getDatabaseId() {
        return databaseId;
    }

    /**
     * Returns the node name and the database id joined by the separator.
     * @return String
     */
    public String toString() {
        return nodeName + separator + databaseId;
    }

    /**
     * XORs a one-character input with the same key that xorDecode applies at index 4. Longer
     * inputs pass through unchanged.
     */
    private static char[] toKeyedChars(String keyedString) {
        char[] arrayArray = keyedString.toCharArray();
        if (arrayArray.length == 1)
            arrayArray[0] ^= '[';
        return arrayArray;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned result.
     */
    private static String xorDecode(char[] keyedChars) {
        for (int i = 0; i < keyedChars.length; i++) {
            int myKey = 0;
            switch (i % 5) {
                case 0: {
                    myKey = 'Y';
                    break;
                }
                case 1: {
                    myKey = 'w';
                    break;
                }
                case 2: {
                    myKey = '1';
                    break;
                }
                case 3: {
                    myKey = 'S';
                    break;
                }
                default: {
                    myKey = '[';
                    break;
                }
            }
            keyedChars[i] = (char)(keyedChars[i] ^ myKey);
        }
        return new String(keyedChars).intern();
    }
}
