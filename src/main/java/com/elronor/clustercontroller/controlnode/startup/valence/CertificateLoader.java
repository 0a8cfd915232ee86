package com.elronor.clustercontroller.controlnode.startup.valence;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.util.EventedThread;
import com.elronor.crossworks.Crossworks;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This singleton will import all CAs in the certificate directory.
 */
 
public class CertificateLoader implements ClusterSingleton, Runnable
{
    // single instance
    private static CertificateLoader instance;
    
    // name of the singleton
    private static final String singletonName =
        decodeString(encodeChars(""));

    // the serial number to overwrite diferences in serialization
    static final long serialVersionUID = -103305961016740032L;

    //
    // Common
    //

    private static String[] strings = new String[] {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
        };

    private static final Logger logger =
        Logger.getLogger(decodeString(encodeChars("")));

/**
 *  Return the singleton instance.
 *
 *  @return the single shared instance
 */
    public static synchronized CertificateLoader getInstance() {
        // return the instance
        if (instance == null) {
            instance = new CertificateLoader();
        }
        return instance;
    }

/**
 *  Shuts down the instance.
 */
    public static synchronized void resetInstance() {
        // reset the instance
        if (instance != null)
        {
            instance.release();
            instance = null;
        }
    }

/**
 *  Call to register the singleton with the ClusterBus. Once registered the singleton will be
 *  managed by the cluster. This call ensures that the singleton will exist on only one node
 *  on a cluster at a time
 *
 *  @see com.dalrolia.cluster.clusterbus.ClusterBus#registerClusterSingleton
 */
    public static void startup() {
        ClusterBus.getBusManager().registerClusterSingleton(singletonName, getInstance());
    }

/**
 *  Call to deregister the singleton with the ClusterBus
 *
 *  @see com.dalrolia.cluster.clusterbus.ClusterBus#deregisterClusterSingleton
 */
    public static void shutdown() {
        ClusterBus.getBusManager().deregisterClusterSingleton(singletonName);
    }

/**
 *  Start the singleton running in its own thread.
 */
    public void start() {
        logger.debug(strings[5]);
        // create an evented thread and name it after the singleton, so we know who it is
        Thread thread = new EventedThread(this);
        thread.setName(singletonName);
        thread.start();
    }

/**
 * Stop the singleton.
 */
    public void stop() {
        
    }

/**
 *  When the Thread is run, install the certificates known about
 *
 */
    public void run() {
        logger.debug(strings[0]);
        // install all certificates in the directory
        loadCertificates();
        // deregister the singleton
        shutdown();
        logger.debug(strings[1]);
    }

        /**
     *  Install all of the certs found in the known cert directory.
     */ 
    private void loadCertificates() {
        File certDir = Crossworks.getInstance().getCertificateDirectory();
        // see if we actually got a directory back, if not we won't load them
        if (certDir == null) {
            logger.debug(strings[4]);
        } else {
            // verify the directory exists and is a directory
            // if it exists, add all the certs from it, else log an error
            if ((!certDir.exists()) || (!certDir.isDirectory())) {
                logger.error(strings[2] + 
                             certDir.getAbsolutePath() + 
                             strings[3]);
            } else {
                Crossworks.getInstance().getCertificateStore().addCertificates(certDir);
            }
        }
    }

    //
    // Methods
    //

  private CertificateLoader() {}

/**
 *  Clean up, call when the instance is being destroyed
 */
    private void release() {
    }

    //
    // Private methods
    //

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'E';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsLength = chars.length;
        for (int i = 0; i < charsLength; i++) {
            chars[i] ^= (i % 5 == 0) ? 5 : ((i % 5 == 1) ? 24 : ((i % 5 == 2) ? 81 : ((i % 5 == 3) ? 5 : 'E')));
        }
        return new String(chars).intern();
    }
}
