/*
 * Holds a node back at startup until no peer with the same database id and a greater node name is
 * heard on a multicast group. start waits for a quiet period, begins broadcasting, then checks
 * peer ordering. If a greater name is heard, it stops broadcasting and repeats. After a successful
 * return the broadcaster keeps running until stop is called. Address and port come from tuning
 * parameters with built-in defaults, and a tuning flag skips the whole process.
 */
package com.elronor.clustercontroller.controlnode.startup.synchronizer;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.elronor.util.TuningParameters;

import java.io.IOException;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * StartupSynchronizer.
 */
public class StartupSynchronizer {

    private static final Logger LOG =
            Logger.getLogger(xorDecode(toKeyedChars("")));

    protected static final String DEFAULT_MULTICAST_ADDRESS = xorDecode(toKeyedChars(""));

    protected static final String DEFAULT_MULTICAST_PORT = xorDecode(toKeyedChars(""));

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
    };

    /**
     * Static fields initialize in textual order, so this must stay below strings. Constructing the
     * instance runs the field initializers that read strings[1] and strings[0].
     */
    private static StartupSynchronizer instance = new StartupSynchronizer();

    /**
     * Milliseconds PacketBroadcaster sleeps between sends.
     */
    public static final int SEND_INTERVAL = 500;

    /**
     * Milliseconds used both as the socket receive timeout and as the length of the quiet period.
     */
    public static final int RECEIVE_TIMEOUT = 2500;

    private String multicastAddress = TuningParameters.getInstance().
            getString(strings[1], DEFAULT_MULTICAST_ADDRESS);

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric configured value. That would
     * fail class initialization, because the single instance is built statically.
     */
    private int multicastPort =
        Integer.parseInt
            (TuningParameters.getInstance().
                    getString(strings[0], DEFAULT_MULTICAST_PORT));

    /**
     * Replaced on each pass of start's loop, so stop acts only on the latest one.
     */
    private com.elronor.clustercontroller.controlnode.startup.synchronizer.PacketBroadcaster broadcaster;

    /**
     * Get a reference to the single instance of this class.
     * @return StartupSynchronizer
     */
    public static StartupSynchronizer getInstance() {
        return instance;
    }

    private StartupSynchronizer() {
        // hide this constructor
    }

    /**
     * start.
     * @param nodeName -
     * @throws IOException -
     */
    public void start(String nodeName) throws IOException {

        // check to see if the startup synchronizer is disabled
        boolean disabled =
            TuningParameters.getInstance().getBoolean(strings[3], false);

        if (disabled) {
            LOG.info(strings[2]);
            return;
        }

        try {
            // Only peers that report this same id affect the waiting and ordering below.
            String databaseId = ClusterBus.getClusterIdText();

            LOG.info(strings[8] +
                    databaseId + strings[6]);
            LOG.debug(strings[7] + multicastAddress + "" + multicastPort);

            boolean isOldest = false;

            PeerDiscoveryReceiver receiver =
                new PeerDiscoveryReceiver(multicastAddress, multicastPort);

            while (!isOldest) {
                // A fresh broadcaster is created on each pass because a Thread cannot be
                // restarted.
                broadcaster =
                    new PacketBroadcaster(multicastAddress, multicastPort);
                // Broadcasting begins only once the group is quiet for this id. Ordering is then
                // checked while this node's own packets are being sent.
                receiver.awaitQuietPeriod(databaseId);
                broadcaster.startBroadcasting(nodeName, databaseId);
                isOldest = receiver.checkPeerOrdering(nodeName, databaseId);
                if (!isOldest) {
                    // Silences this node before the next quiet-period wait, since its own packets
                    // carry the same id and could keep restarting that wait.
                    broadcaster.stopBroadcasting();
                }
            }

            LOG.info(strings[5]);

        } catch (SocketException ex) {
            // Only SocketException is caught here, and start then returns normally. Other
            // IOExceptions reach the caller.
            LOG.warn(strings[4], ex);
        }
    }

    /**
     * stop.
     */
    public void stop() {
        // Nothing to stop when start was disabled or never created a broadcaster.
        if (broadcaster != null) {
            broadcaster.stopBroadcasting();
        }
    }

    /**
     * Same scheme as in Packet, with this class's own key value.
     */
    private static char[] toKeyedChars(String keyedString) {
        char[] arrayArray = keyedString.toCharArray();
        if (arrayArray.length == 1)
            arrayArray[0] ^= 46;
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
                    myKey = ')';
                    break;
                }
                case 1: {
                    myKey = 'O';
                    break;
                }
                case 2: {
                    myKey = 'x';
                    break;
                }
                case 3: {
                    myKey = 's';
                    break;
                }
                default: {
                    myKey = '.';
                    break;
                }
            }
            keyedChars[i] = (char)(keyedChars[i] ^ myKey);
        }
        return new String(keyedChars).intern();
    }
}
