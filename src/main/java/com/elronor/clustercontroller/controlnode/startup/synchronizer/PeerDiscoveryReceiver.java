/*
 * Listens on the multicast group for Packets from peer nodes and answers two questions for
 * StartupSynchronizer. awaitQuietPeriod blocks until no packet with the given database id has
 * arrived for RECEIVE_TIMEOUT milliseconds. checkPeerOrdering then listens for three counted
 * rounds and reports whether any peer with that id has a greater node name. Both methods open
 * their own socket, join the group and leave and close it in finally. Both decode datagrams
 * through decodePacket, which yields null for anything that is not a readable Packet.
 */
package com.elronor.clustercontroller.controlnode.startup.synchronizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/** PeerDiscoveryReceiver. */
class PeerDiscoveryReceiver {

    private static final Logger LOG =
            Logger.getLogger(xorDecode(toKeyedChars("")));

    /**
     * Receive buffer size in bytes. A longer datagram is cut to this size, and the cut serialized
     * stream then fails to decode.
     */
    private static final int BUFFER_SIZE = 512;

    private String multicastAddress;
    private int multicastPort;

    private static String strings[] = {
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
    };

    /** Constructor. */
    PeerDiscoveryReceiver(String multicastAddress, int multicastPort) {
        this.multicastAddress = multicastAddress;
        this.multicastPort = multicastPort;
    }

    /**
     * Waits until no packet for the given database id has been received
     * for the receive timeout.
     * @param databaseId database id
     * @throws java.io.IOException -
     */
    public void awaitQuietPeriod(String databaseId) throws IOException {

        LOG.debug(strings[6]);

        InetAddress address = InetAddress.getByName(multicastAddress);
        MulticastSocket listener = new MulticastSocket(multicastPort);
        // With this timeout, receive throws SocketTimeoutException after this many milliseconds
        // without any datagram.
        listener.setSoTimeout(StartupSynchronizer.RECEIVE_TIMEOUT);
        listener.joinGroup(address);

        // One buffer is reused for every receive in the loop.
        DatagramPacket packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);

        try {
            boolean quitELoop = false;
            // Marks the time of the last matching packet. It starts at entry, so a silent group
            // ends the wait after one timeout.
            long quietStart = System.currentTimeMillis();
            while (!quitELoop) {
                listener.receive(packet);
                com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet incomingMessage = decodePacket(packet);
                if (incomingMessage != null && incomingMessage.getDatabaseId().
                                                    equalsIgnoreCase(databaseId)) {
                    // Only a packet with the same id, compared ignoring case, restarts the quiet
                    // period; other traffic does not.
                    quietStart = System.currentTimeMillis();
                }
                // Example: a matching packet arrives at t=0, then unrelated packets at t=1000 and
                // t=2600. After the second, 2600 > 0 + 2500 is true and the loop ends. Without
                // unrelated traffic, receive itself times out at about t=2500.
                quitELoop =
                    System.currentTimeMillis() >
                        quietStart + StartupSynchronizer.RECEIVE_TIMEOUT;
            }
            // Thrown on purpose so that both exits, the elapsed-time check and a receive timeout,
            // end in the same catch.
            throw new SocketTimeoutException();
        } catch (SocketTimeoutException ex) {
            LOG.debug(strings[5] +
                    databaseId + strings[4]);
        } finally {
            listener.leaveGroup(address);
            listener.close();
        }
    }

    /**
     * Listens for packets of other nodes with the same database id;
     * returns false as soon as a node with a greater name is heard.
     * @param nodeName -
     * @param databaseId -
     * @return boolean
     * @throws IOException -
     */
    public boolean checkPeerOrdering(String nodeName, String databaseId) throws
            IOException {

        InetAddress address = InetAddress.getByName(multicastAddress);
        MulticastSocket listener = new MulticastSocket(multicastPort);
        listener.setSoTimeout(StartupSynchronizer.RECEIVE_TIMEOUT);
        listener.joinGroup(address);

        DatagramPacket packet =
            new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);

        try {
            // i counts listening rounds, and three counted rounds are needed to return true. The
            // adjustments below change which rounds count. Example: three timeouts in a row take
            // about 7.5 s and then return true.
            for (int i = 0; i < 3; i++) {
                try {
                    listener.receive(packet);
                    com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet incomingMessage =
                            decodePacket(packet);
                    if (incomingMessage != null
                            && incomingMessage.getDatabaseId().equalsIgnoreCase(databaseId)) {
                        int comparison = nodeName.compareTo(incomingMessage.getNodeName());
                        // A negative result means the incoming name sorts after nodeName, so that
                        // peer takes precedence and the caller must retry.
                        if (comparison < 0) {
                            LOG.debug(strings[7] +
                                    incomingMessage.getNodeName() +
                                    strings[12]);
                            return false;
                        } else if (comparison > 0) {
                            LOG.debug(strings[10] +
                                    incomingMessage.getNodeName() +
                                    strings[8]);
                            // A peer with a smaller name restarts the count. The loop's i++ then
                            // makes i equal 1, so two more counted rounds follow.
                            i = 0;
                        }
                    } else {
                        // Unreadable packets and packets with another id do not count, because i--
                        // cancels the loop's i++. An equal name counts as a round, and so does a
                        // timeout.
                        i--;
                    }
                } catch (SocketTimeoutException ex) {
                    LOG.warn(strings[9]);
                }
            }
        } finally {
            listener.leaveGroup(address);
            listener.close();
        }

        LOG.debug(strings[13] +
                databaseId + strings[11]);
        return true;
    }

    private com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet decodePacket(DatagramPacket dg) {
        LOG.debug(strings[2]);
        com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet container = null;
        // Reads from the whole buffer rather than dg.getLength() bytes. The object stream stops at
        // the end of the object, so leftover bytes from earlier, longer datagrams are not read.
        ByteArrayInputStream bis = new ByteArrayInputStream(dg.getData());
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bis) {
                // Rejects every class descriptor whose name is not Packet's, before that class is
                // loaded. String fields are written as string records and never pass through here.
                // A rejection surfaces as InvalidClassException and is caught below.
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // only packets are accepted from the network
                    if (!Packet.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            container =
                (com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet)ois.readObject();
        } catch (Exception ex) {
            // Any failure, such as bad bytes, a wrong class or a serialVersionUID mismatch, is
            // logged and leaves container null. Callers treat null as a non-matching packet.
            LOG.warn(strings[3] + ex.getMessage());
            LOG.debug("", ex);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    LOG.error(strings[0], e);
                }
            }
        }
        // Logs the literal text null when decoding failed.
        LOG.debug(strings[1] +
                container + "");
        return container;
    }

    /**
     * Same scheme as in Packet, with this class's own key character.
     */
    private static char[] toKeyedChars(String keyedString) {
        char[] arrayArray = keyedString.toCharArray();
        if (arrayArray.length == 1)
            arrayArray[0] ^= '+';
        return arrayArray;
    }

    /**
     * XORs each character with a key chosen by index modulo 5 and returns the interned string.
     */
    private static String xorDecode(char[] keyedChars) {
        for (int i = 0; i < keyedChars.length; i++) {
            int myKey = 0;
            switch (i % 5) {
                case 0: {
                    myKey = 'f';
                    break;
                }
                case 1: {
                    myKey = '*';
                    break;
                }
                case 2: {
                    myKey = '/';
                    break;
                }
                case 3: {
                    myKey = 'd';
                    break;
                }
                default: {
                    myKey = '+';
                    break;
                }
            }
            keyedChars[i] = (char)(keyedChars[i] ^ myKey);
        }
        return new String(keyedChars).intern();
    }
}
