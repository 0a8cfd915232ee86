/*
 * Hands out one SentinelConnector per local node, host and port, creating and configuring each on
 * first request and caching it in a static table. The synchronized static getSentinelConnector
 * lazily builds the singleton and table. It returns null until the cluster bus reports itself
 * initialized, and otherwise returns the cached connector or builds a new one with a product name
 * and an overflow file under a registry directory.
 */
package com.elronor.monitoring.sentinel;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.elronor.common.system.SystemProperties;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.util.Hashtable;

/**
 * Creates and caches Sentinel connectors per local node, host and port.
 */
public class SentinelConnectorManager {

    private static SentinelConnectorManager instance;

    private static Hashtable<String, SentinelConnector> connectors;

    /**
     * This subclass exists only to read ClusterBus's protected initialized flag.
     */
    private ClusterBusStatus clusterBusStatus = new ClusterBusStatus();

    private static String[] RES = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")) };

    /**
     * Creates a new instance.
     */
    private SentinelConnectorManager() {
        super();
    }

    /**
     * Accesses the static Sentinel connector implementation
     * 
     * @param host Sentinel
     * @param port Sentinel port
     * @return the sentinel connector implementation
     */

    public synchronized static SentinelConnector getSentinelConnector(String host, int port) {
        if (instance == null) {
            instance = new SentinelConnectorManager();
            connectors = new Hashtable();
        }
        // Nothing is created or cached while the bus is uninitialized, so callers must handle
        // null, and a later call tries again.
        if (!instance.clusterBusStatus.isInitialized()) {
            return null;
        }
        String nodeName = ClusterBus.getBusManager().getLocalNodeId().getName();
        // The key concatenates the three parts; for example, node "node1", host "mon" and port
        // 1099 give "node1mon1099". The same key also names the overflow file.
        String key = nodeName + "" + host + "" + port;
        SentinelConnector rc = connectors.get(key);
        if (rc != null)
            return rc;
        // create rejects a null manager, and passing the singleton satisfies that check.
        rc = SentinelConnector.create(instance, host, port);

        rc.setProductName(RES[4]);
        // Overflow files live in one shared subdirectory, which is created with any missing
        // parents.
        File node = new File(FileRegistry.getInstance().getFile(RES[3]), RES[2]);
        if (!node.exists())
            node.mkdirs();
        File overflowFile = new File(node, key);
        String ovfFile = overflowFile.getAbsolutePath();

        int ovfFileSize = -1;
        try {
            // A missing or unparsable property is swallowed and leaves -1; any value of zero or
            // less falls back to the default parsed from RES[1].
            ovfFileSize = SystemProperties.getInt(RES[0]);
        } catch (Exception e) {
            ;
        }
        if (ovfFileSize <= 0) {
            ovfFileSize = Integer.parseInt(RES[1]);
        }
        // Size is in megabytes; setOverflowFile also picks the sender's sleep time, 2500 or 5000
        // ms, from the file path.
        rc.setOverflowFile(ovfFile, ovfFileSize);
        // The connector is stored only after it is configured, and because the method is
        // synchronized, concurrent callers with the same key share one connector.
        connectors.put(key, rc);
        return rc;
    }

    /**
     * Class to allow access to ClusterBus protected field 'initialized'.
     */
    private class ClusterBusStatus extends ClusterBus {
        /**
         * Returns whether the ClusterBus is initialized.
         * 
         * @return initialized
         */
        public boolean isInitialized() {
            // initialized is the protected field inherited from ClusterBus.
            return initialized;
        }
    }

    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            // A one-character input gets an extra XOR with 63 before decodeXor applies its index-0
            // key.
            result[0] ^= 63;
        }
        return result;
    }

    private static String decodeXor(char[] source) {
        int length = source.length;
        char[] data = source;
        for (int j = 0; j < length; j++) {
            // The key cycles with the index mod 5 through 13, 100, 95, 117 and 63. The array is
            // changed in place.
            data[j] ^= (char) (j % 5 == 0 ? 13 : j % 5 == 1 ? 100 : j % 5 == 2 ? 95 :
                    j % 5 == 3 ? 117 : 63);
        }
        return new String(data).intern();
    }
}
