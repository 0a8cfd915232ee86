package com.elronor.clustercontroller.controlnode.startup.valence;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.elronor.common.system.SystemProperties;
import com.elronor.crossworks.certmgmt.ManagedX509CRLUpdateSchedule;
import com.elronor.util.UnitOfTime;
import com.elronor.util.task.Task;

import org.apache.log4j.Logger;

/**
 *  Schedule the Managed CRL Update Schedule. This is a singleton that is started by 
 *  the cluster services system, it will run its own schedule when started.
 *
 */
 
public class CrlUpdateTask extends Task implements ClusterSingleton
{
    // the system property that will contain the update interval for CRLs
    private static final String intervalPropertyKey = decodeString(encodeChars(""));

    // our name
    private static final String singletonName = decodeString(encodeChars(""));

    // the number of seconds to wait if the property isn't found
    private static final int defaultIntervalSeconds = 
        Integer.parseInt(decodeString(encodeChars("")));

    // the cluster task instance
    private static CrlUpdateTask instance;

    // the serial number to overwrite diferences in serialization
    static final long serialVersionUID = 5672078660202346438L;

    //
    // Common
    //

    private static String[] strings = new String[] {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
        };

    // the logger instance
    private static final Logger logger =
        Logger.getLogger(decodeString(encodeChars("")));

/**
 *  Return the singleton instance.
 *
 *  @return the single shared instance
 */
    public static synchronized CrlUpdateTask getInstance() {
        // return the instance
        if (instance == null) {
            instance = new CrlUpdateTask();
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
            instance.cleanup();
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
 *  Start the singleton by scheduling its first run ten seconds from now.
 */
    public void start() {
        schedule(UnitOfTime.createSeconds(10));
    }

/**
 * Stop the singleton.
 */
    public void stop() {
        
    }

/**
 *  When the task is run, update each of the Managed X509 CRLs.
 *
 */
    @Override
    public void execute() {
        try {
            logger.debug(strings[0]);
            // update the CRLs
            ManagedX509CRLUpdateSchedule.updateAll();
            logger.debug(strings[1]);
        } finally {
            // build the task for the next interval, the next interval takes into account
            // the amount of time to download and reparse all of the CRLs. As a result,
            // this won't be exact, but it should be very close.
            logger.debug(strings[3] + getInterval().toSeconds() + strings[2]);
            schedule(getInterval());
        }
    }

/**
 *  Returns the interval to be used when we reschedule the task next.
 *
 *  @return The interval to next run this task on
 */ 
    private UnitOfTime getInterval() {
        return UnitOfTime.createSeconds(SystemProperties.getValueAsInteger(intervalPropertyKey,
            defaultIntervalSeconds));
    }

    //
    // Methods
    //

  private CrlUpdateTask() {}

/**
 *  Clean up, call when the instance is being destroyed
 */
    private void cleanup() {
    }

    //
    // Private methods
    //

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0014';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsLength = chars.length;
        for (int i = 0; i < charsLength; i++) {
            chars[i] ^= (i % 5 == 0) ? '9' : ((i % 5 == 1) ? '7' : ((i % 5 == 2) ? 'x' : ((i % 5 == 3) ? 'E' : '\u0014')));
        }
        return new String(chars).intern();
    }
}
