/*
 * Repeatedly multicasts one serialized Packet on a daemon thread until told to stop.
 * startBroadcasting fixes the packet, sets the running flag and starts the thread. run serializes
 * the packet once, then sends the same datagram every SEND_INTERVAL milliseconds and checks the
 * flag after each sleep. stopBroadcasting only clears that flag, so the loop ends after its
 * current sleep. A Thread can be started only once, so each new round of broadcasting needs a new
 * instance.
 */
package com.elronor.clustercontroller.controlnode.startup.synchronizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.log4j.Logger;

/**
 * PacketBroadcaster.
 */
class PacketBroadcaster
    extends Thread {

    private static final Logger LOG = Logger.getLogger(
            xorDecode(toKeyedChars("")));

    private String multicastAddress = null;
    private int multicastPort;
    /**
     * Set by startBroadcasting and cleared by stopBroadcasting. run reads it after every sleep.
     */
    private boolean running;
    private com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet packet;

    private static String strings[] = {
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars("")),
        xorDecode(toKeyedChars(""))
    };

    PacketBroadcaster(String multicastAddress, int multicastPort) {
        this.multicastAddress = multicastAddress;
        this.multicastPort = multicastPort;
    }

    void startBroadcasting(String nodeName, String databaseId) {
        this.running = true;
        this.packet = new com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet(nodeName, databaseId);
        // This must be set before start, which Thread enforces. As a daemon, the thread does not
        // keep the JVM alive.
        setDaemon(true);
        setName(strings[5]);
        // running and packet are assigned above, so run sees both from its first step.
        super.start();
    }

    /**
     * run.
     */
    public void run() {
        LOG.debug(strings[3]);
        try {
            InetAddress group = InetAddress.getByName(multicastAddress);
            MulticastSocket theSocket = new MulticastSocket(multicastPort);
            // A time-to-live of 5 limits how many router hops each datagram may cross.
            theSocket.setTimeToLive(5);
            theSocket.joinGroup(group);
            // The packet never changes after startBroadcasting, so it is serialized once and the
            // same bytes are resent every round.
            byte[] buf = serialize(packet);
            DatagramPacket dg =
                new DatagramPacket(buf, buf.length, group, multicastPort);

            while (true) {

                LOG.debug(strings[2] +
                        packet.getDatabaseId());

                theSocket.send(dg);

                // The flag is tested only after this sleep, so at least one datagram is always
                // sent. A stop during the sleep takes effect up to 500 ms later.
                try {
                    Thread.sleep(StartupSynchronizer.SEND_INTERVAL);
                } catch (InterruptedException e) {
                    LOG.warn(strings[1], e);
                    return;
                }

                if (!running) {
                    break;
                }
            }

            theSocket.leaveGroup(group);
            theSocket.close();

        } catch (IOException e) {
            LOG.warn(strings[0], e);
        }
    }

    void stopBroadcasting() {
        running = false;
    }

    /**
     * Writes the packet into an in-memory buffer with Java serialization. On IOException the error
     * is logged and whatever bytes were written so far are returned.
     */
    private byte[] serialize(com.elronor.clustercontroller.controlnode.startup.synchronizer.Packet serializable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);
        } catch (IOException e) {
            LOG.error(strings[4], e);
        }
        return baos.toByteArray();
    }

    /**
     * Same scheme as in Packet, with this class's own key character.
     */
    private static char[] toKeyedChars(String keyedString) {
        char[] arrayArray = keyedString.toCharArray();
        if (arrayArray.length == 1)
            arrayArray[0] ^= '$';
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
                    myKey = '0';
                    break;
                }
                case 1: {
                    myKey = '\007';
                    break;
                }
                case 2: {
                    myKey = '<';
                    break;
                }
                case 3: {
                    myKey = '\017';
                    break;
                }
                default: {
                    myKey = '$';
                    break;
                }
            }
            keyedChars[i] = (char)(keyedChars[i] ^ myKey);
        }
        return new String(keyedChars).intern();
    }
}
