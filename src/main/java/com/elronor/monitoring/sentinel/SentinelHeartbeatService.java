/*
 * Starts, when a system property enables it, a background thread that sends periodic heartbeat
 * events to a Sentinel receiver. start reads the node id, node name and enable flag from system
 * properties and logs them. The thread loops without end and re-reads SentinelConfig on each pass.
 * While power and heartbeat are both on, it sleeps the configured delay, checks the config again,
 * and sends an event with the node start time, node name, delay, date and time through a cached
 * SentinelConnector. Otherwise it polls every 30 seconds.
 */
package com.elronor.monitoring.sentinel;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.util.EventedThread;
import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Service that monitors config, and when enabled uses TrkApi API to send TrkMessageUAEvents to send
 * heartbeat messages to a sentinel receiver.
 */
public class SentinelHeartbeatService implements ServiceStarter {
    private static final Logger logger = Logger.getLogger(SentinelHeartbeatService.class);

    private static String[] RES = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")) };

    /**
     * SentinelHeartbeatService
     */
    public SentinelHeartbeatService() {
    }

    /**
     *
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#start()
     */
    public void start() {
        logger.debug(RES[6]);

        String nodeId = System.getProperties().getProperty(RES[2]);

        String nodeName = System.getProperties().getProperty(RES[5]);

        // When the property is unset, RES[7] is used; Boolean.valueOf is true only for "true"
        // ignoring case, so any other value disables the heartbeat.
        String enabled = System.getProperties().getProperty(RES[3], RES[7]);
        boolean disabled = !Boolean.valueOf(enabled);

        if (!disabled) {
            // Each start call that finds the flag enabled launches a new thread.
            new MyThread().start();
        }
        logger.info(RES[4] + nodeId + RES[0] + nodeName + RES[1] + disabled);
    }

    /**
     *
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#stop()
     */
    public void stop() {
        logger.info(RES[8]);
        // notify must hold this object's monitor, hence the synchronized block; it wakes only
        // threads waiting on this service instance.
        synchronized (this) {
            notify();
        }
        return;
    }

    /**
     * Thread that periodically sends heartbeat events while enabled in the config.
     */
    protected class MyThread extends EventedThread {
        /**
         * The inner class keeps its own keys and XOR helpers, separate from the outer class's RES.
         */
        private static String[] RES = {
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")) };

        /**
         * MyThread
         */
        public MyThread() {
            super();
        }

        /**
         * {@inheritDoc}
         * 
         * @see com.dalrolia.util.EventedThread#primRun()
         */
        @Override
        protected void primRun() {
            // The loop has no exit condition, and an interrupt during either sleep is ignored.
            for (;;) {
                SentinelConfig config = SentinelConfig.getInstance();

                // If config tells us its ok to send heartbeat, then continue.
                if (config.getPowerOn() && config.getSendHeartbeat()) {
                    // get delay between heartbeats.
                    int delay = config.getHeartbeatDelay();

                    // wait delay seconds.
                    try {
                        // The delay is in seconds, so 60 becomes 60000 ms; the product is an int,
                        // so a delay above 2,147,483 overflows.
                        Thread.sleep(delay * 1000);
                    } catch (InterruptedException ie) {
                    }

                    // get config object again.

                    config = SentinelConfig.getInstance();

                    // does user still want to send heartbeat?
                    if (config.getPowerOn() && config.getSendHeartbeat()) {
                        // The config is re-read after the sleep, so a change made during the delay
                        // is honoured before sending.
                        String sentinelHostName = config.getPrimaryHost();
                        int sentinelPort = config.getPrimaryPort();
                        // With no primary host or a zero port, this pass sends nothing, and the
                        // loop waits the full delay again.
                        if (sentinelHostName != null && sentinelPort != 0) {
                            // The raw HashMap is passed to sendEvent(String, String,
                            // HashMap<String, String>), and every value put into it is a String.
                            HashMap properties = new HashMap();

                            // startup Time
                            String startTime;
                            // The node's start time is sent as the decimal text of the long value.
                            startTime = Long.toString(ClusterBus.getBusManager().getLocalNodeId()
                                    .getStartTime());
                            properties.put(RES[2], startTime);

                            // node name
                            String nodeName = ClusterBus.getBusManager().getLocalNodeId().getName();
                            properties.put(RES[1], nodeName);

                            // heartbeat delay
                            properties.put(RES[3], Integer.toString(delay));

                            // Send date and time
                            Date now = new Date();
                            // Date and time are formatted from one Date, so both fields describe
                            // the same instant.
                            String date = HeartbeatTrackedObject.SENTINEL_FORMAT_DATE.format(now);
                            String time = HeartbeatTrackedObject.SENTINEL_FORMAT_TIME.format(now);
                            properties.put(RES[0], date);
                            properties.put(RES[5], time);

                            // Now send event.
                            SentinelConnector connector = SentinelConnectorManager
                                    .getSentinelConnector(sentinelHostName, sentinelPort);
                            // The connector is cached per node, host and port, so heartbeats reuse
                            // it; sendEvent drops null values and queues the message for the
                            // connector's sender thread.
                            connector.sendEvent(RES[4], RES[6], properties);
                        }
                    }
                } else { // sleep 30 seconds and try again
                    try {
                        // While disabled, the config is polled every 30 seconds, so a re-enable is
                        // seen within that time, and the first heartbeat then follows one full
                        // delay later.
                        Thread.sleep(30000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }

        private static char[] toXorChars(String value) {
            char[] result = value.toCharArray();
            if (result.length == 1) {
                // A one-character input gets an extra XOR with 66 before decodeXor applies its
                // index-0 key.
                result[0] ^= 66;
            }
            return result;
        }

        private static String decodeXor(char[] source) {
            int length = source.length;
            char[] data = source;
            for (int j = 0; j < length; j++) {
                // The key cycles with the index mod 5 through 20, 47, 41, 103 and 66. The array is
                // changed in place.
                data[j] ^= (char) (j % 5 == 0 ? 20 : j % 5 == 1 ? 47 : j % 5 == 2 ? 41 :
                        j % 5 == 3 ? 103 : 66);
            }
            return new String(data).intern();
        }
    }

    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            // A one-character input gets an extra XOR with 27 before the outer decodeXor applies
            // its index-0 key.
            result[0] ^= 27;
        }
        return result;
    }

    private static String decodeXor(char[] source) {
        int length = source.length;
        char[] data = source;
        for (int j = 0; j < length; j++) {
            // The key cycles with the index mod 5 through 2, 81, 78, 19 and 27; for example, index
            // 9 gives 9 % 5 = 4, so key 27.
            data[j] ^= (char) (j % 5 == 0 ? 2 : j % 5 == 1 ? 81 : j % 5 == 2 ? 78 : j % 5 == 3 ? 19
                    : 27);
        }
        return new String(data).intern();
    }
}
