/*
 * Starts and stops the process-wide cluster bus through static synchronized methods that share the
 * started flag. startup builds a ClusterBusConfig from the given cluster name and node id, the
 * bind address from NetUtil, and zero for the ports, retry count and timeout. It then initializes
 * ClusterBus and starts the event translator. shutdown stops the translator, shuts the bus down
 * and resets the remote commit provider's instance.
 */
package com.elronor.clustercontroller.controlnode.startup;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusConfig;
import com.dalrolia.cluster.clusterbus.ClusterBusException;
import com.dalrolia.util.NetUtil;
import com.elronor.clusterbus.persistence.ClusterRemoteCommitProvider;
import com.elronor.clustercontroller.event.ClusterBusEventTranslator;

import org.apache.log4j.Logger;

/**
 * This class is responsible for starting up clusterbus.
 *  
 *
 */
public class ClusterBusStarter
{
    /**
     * The logger name and the already-started message are both built by decodeXor when the class
     * loads.
     */
    private static Logger log = Logger.getLogger( decodeXor( toXorChars("") ) );
    private static boolean started = false;
    private static String alreadyStartedMessage = decodeXor( toXorChars(""));

    /**
     * Startup the clusterbus.
     * 
     * @param clusterConfigText The cluster specific configuration string.
     * @param nodeIdText The node specific configuration string.
     * 
     * @throws ClusterBusException
     */
    public static synchronized void startup( String clusterConfigText, String nodeIdText ) throws ClusterBusException
    {
        // A repeat call while started only logs and returns, so the arguments passed on that call
        // are ignored.
        if ( started )
        {
            log.info( alreadyStartedMessage );
            return;
        }

        //TODO - extract port numbers from config!
        int maxTries = 0;
        // The retry count, socket timeout and both ports are zero on every call; nothing in
        // clusterConfigText changes them.
        int socketTimeout = 0;
        String clusterName = clusterConfigText;
        String nodeID = nodeIdText;
        int uniCastPort = 0;
        int broadCastPort = 0;
        java.net.InetAddress bindAddress = NetUtil.getInstance().getBindAddress();

        // If initialize throws ClusterBusException, the translator is not started and started
        // stays false, so a later call tries again.
        ClusterBus.initialize(
            new ClusterBusConfig( 
                clusterName, nodeID, uniCastPort, 
                broadCastPort, bindAddress, maxTries, socketTimeout
            
            )
        );

        // The translator is started only after the bus has been initialized.
        ClusterBusEventTranslator.start();

        // The flag is set last, so a call counts as started only when both the bus and the
        // translator started without throwing.
        started = true;
    }
    
    /**
     * Bring the clusterbus down.  Guarantees only one thread can do the shutdown.
     *
     */
    public static synchronized void shutdown()
    {
        // shutdown does not check started; it runs the whole sequence in reverse order of startup
        // whether or not startup ran, then clears the flag.
        ClusterBusEventTranslator.stop();
        
        ClusterBus.shutdown();
        ClusterRemoteCommitProvider.resetInstance();
        
        started = false;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed; other lengths pass through as a fresh array.
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters by i % 5; for example, index 3 and index 8 both
            // use the case 3 value.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
