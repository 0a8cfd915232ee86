package com.elronor.monitoring.sentinel;

import com.dalrolia.trkapiua.TrkApiUA;
import com.dalrolia.trkapiua.TrkMessageUA;
import com.dalrolia.trkapiua.TrkMessageUAEvent;
import com.dalrolia.trkapiua.TrkMessageUALink;
import com.dalrolia.trkapiua.TrkMessageUAUpdate;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.StringUtil;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.DataType;
import com.elronor.alerts.SourceData;
import com.elronor.common.system.SystemProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SentinelConnector
 */
public class SentinelConnector {
    public static final String PRODUCT_NAME = decodeXor(toXorChars(""));

    public static final String PRODUCT_NAME_ABBREVIATED = decodeXor(toXorChars(""));

    private static final Logger logger = Logger.getLogger(SentinelConnector.class);

    private static EventQueueThread messageSender;

    private TrkApiUA primaryApi;

    /**
     * API used to send messages directly; see sendEventNow method.
     */
    private TrkApiUA sendNowApi;

    private int overflowSizeMb;

    private static String[] RES = new String[10];

    static {
        RES[0] = decodeXor(toXorChars(""));
        RES[1] = decodeXor(toXorChars(""));
        RES[2] = decodeXor(toXorChars(""));
        RES[3] = decodeXor(toXorChars(""));
        RES[4] = decodeXor(toXorChars(""));
        RES[5] = decodeXor(toXorChars(""));
        RES[6] = decodeXor(toXorChars(""));
        RES[7] = decodeXor(toXorChars(""));
        RES[8] = decodeXor(toXorChars(""));
        RES[9] = decodeXor(toXorChars(""));
    }

    /**
     * Creates a connector to the given Sentinel host and port.
     * 
     * @param host host
     * @param port port
     */
    private SentinelConnector(String host, int port) {
        if (logger.isDebugEnabled()) {
            logger.debug(RES[8] + host + " " + port);
        }

        String jgroupsPropsFilename = SystemProperties.getValueAsString(RES[9], "");

        if (StringUtil.isNullEmptyOrBlank(jgroupsPropsFilename)) {
            primaryApi = new TrkApiUA(host, Integer.toString(port));
            sendNowApi = new TrkApiUA(host, Integer.toString(port));
        } else {
            primaryApi = new TrkApiUA(host, Integer.toString(port), jgroupsPropsFilename);
            sendNowApi = new TrkApiUA(host, Integer.toString(port), jgroupsPropsFilename);
        }
        messageSender = new EventQueueThread();
        messageSender.start();
    }

    /**
     * Create a sentinel connector
     * 
     * @param sentinelConnectorManager SentinelConnectorManager
     * @param host String
     * @param port int
     * @return SentinelConnector
     */
    static SentinelConnector create(SentinelConnectorManager sentinelConnectorManager, String host,
            int port) {
        if (sentinelConnectorManager == null)
            throw new IllegalArgumentException(RES[2]);
        if (logger.isDebugEnabled())
            logger.debug(RES[1] + host + RES[0] + port);
        return new SentinelConnector(host, port);
    }

    /**
     * sends a SENTINEL event with the given parameters.
     * 
     * @param type String
     * @param subtype String
     * @param properties HashMap
     */
    public void sendEvent(String type, String subtype, HashMap<String, String> properties) {
        TrkMessageUAEvent msgEvt = new TrkMessageUAEvent(this.primaryApi, type, subtype);
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            if (null != value) {
                msgEvt.setAttribute(key, value);
            }
        }
        this.messageSender.enqueue(msgEvt);
    }

    /**
     * This method is the same as sendEvent except that it is sent directly, rather than queued for
     * delivery.
     * 
     * @see SentinelConnector#sendEvent(String, String, HashMap)
     * 
     * @param type
     * @param subtype
     * @param properties
     */
    public void sendEventNow(String type, String subtype, HashMap<String, String> properties) {
        TrkMessageUAEvent msgEvt = new TrkMessageUAEvent(this.primaryApi, type, subtype);
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            if (null != value) {
                msgEvt.setAttribute(key, value);
            }
        }
        int errCode = this.sendNowApi.sendMessage(msgEvt);
        if (errCode != 0) {
            logger.warn(RES[6] + errCode + RES[7]);
            // queue message for later transmission
            this.messageSender.enqueue(msgEvt);
        }
    }

    /**
     * sends a SENTINEL event with the given parameters.
     * 
     * @param type String
     * @param subtype String
     * @param data SourceData
     */
    public void sendEvent(String type, String subtype, SourceData data) {
        TrkMessageUAEvent msgEvt = new TrkMessageUAEvent(this.primaryApi, type, subtype);
        for (DataElement element : data.getData()) {
            if (element.getValue() != null) {
                if (element.getDataType().equals(DataType.String)) {
                    msgEvt.setAttribute(element.getName(), (String) element.getValue());
                } else if (element.getDataType().equals(DataType.Long)) {
                    msgEvt.setAttribute(element.getName(), ((Long) element.getValue()).toString());
                } else if (element.getDataType().equals(DataType.Integer)) {
                    msgEvt.setAttribute(element.getName(), ((Integer) element.getValue())
                            .toString());
                } else if (element.getDataType().equals(DataType.Double)) {
                    msgEvt.setAttribute(element.getName(), ((Double) element.getValue()).toString());
                } else if (element.getDataType().equals(DataType.Date)) {
                    msgEvt.setAttribute(element.getName(), SystemTrackedObject.SENTINEL_FORMAT_DATE
                            .format((Date) element.getValue()));
                } else if (element.getDataType().equals(DataType.SentinelTime)) {
                    msgEvt.setAttribute(element.getName(), SystemTrackedObject.SENTINEL_FORMAT_TIME
                            .format((Date) element.getValue()));
                }
            }
        }
        this.messageSender.enqueue(msgEvt);
    }

    /**
     * Sends a link
     * 
     * @param type String
     * @param idSrc String
     * @param subtype String
     * @param idDest String
     */
    public void sendLink(String type, String idSrc, String subtype, String idDest) {
        TrkMessageUALink msgLink = new TrkMessageUALink(this.primaryApi, type, idSrc, subtype,
                idDest);
        this.messageSender.enqueue(msgLink);
    }

    /**
     * Sends an update
     * 
     * @param type String
     * @param id String
     * @param value String
     */
    public void sendUpdate(String type, String id, String value) {
        TrkMessageUAUpdate msgUpdate = new TrkMessageUAUpdate(this.primaryApi, type, id, value);
        this.messageSender.enqueue(msgUpdate);
    }

    /**
     * getOverflowFilePercentFull
     * 
     * @return int
     */
    public int getOverflowFilePercentFull() {
        return primaryApi.getOvfFileTaux();
    }

    /**
     * Method getPendingMessagesCount.
     * 
     * @return long
     */
    public long getPendingMessagesCount() {
        return primaryApi.getPendingMessagesCount();
    }

    /**
     * set the backup sentinel host
     * 
     * @param hostName new host
     * @param port new Port
     */
    public void setSecondaryHostAndPort(String hostName, int port) {
        primaryApi.setServerBKUP(hostName, Integer.toString(port));
    }

    /**
     * setProductName
     * 
     * @param name name
     */
    public void setProductName(String name) {
        primaryApi.setProductName(name);
        sendNowApi.setProductName(name);
    }

    /**
     * Set the overflow file.
     * 
     * @param file filename
     * @param size in megabytes
     */
    public void setOverflowFile(String file, int size) {
        overflowSizeMb = size;
        primaryApi.setOverflowFile(file, size);

        if (file.indexOf(RES[4]) != -1) {
            logger.debug(RES[5]);
            primaryApi.setSleepTime(2500);
        } else {
            logger.debug(RES[3]);
            primaryApi.setSleepTime(5000);
        }
    }

    /**
     * Get the size, in megabytes, of the overflow file
     * 
     * @return size
     */
    public int getOverflowSizeMb() {
        return overflowSizeMb;
    }

    // ----------------------------------------------------------------------
    // helper class to enqueue and send messages in a second thread
    // ----------------------------------------------------------------------
    /**
     * EventQueueThread
     */
    private class EventQueueThread extends EventedThread {

        Vector<TrkMessageUA> queue;

        private boolean running;

        /**
         * Creates an event queue thread.
         */
        public EventQueueThread() {
            this.queue = new Vector();
            this.running = true;
        }

        /**
         * Enqueues a message
         * 
         * @param msg TrkMessageUA
         */
        public void enqueue(TrkMessageUA msg) {
            queue.add(msg);
        }

        /**
         * {@inheritDoc}
         * 
         * @see com.dalrolia.util.EventedThread#run()
         */
        @Override
        public void run() {
            while (running) {
                while (queue.size() > 0) {
                    try {
                        primaryApi.sendMessage(queue.remove(0));
                    } catch (Exception e) {
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                } // ignore
            }
        }
    }

    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 66;
        }
        return result;
    }

    private static String decodeXor(char[] source) {
        int length = source.length;
        char[] data = source;
        for (int j = 0; j < length; j++) {
            data[j] ^= (char) (j % 5 == 0 ? 26 : j % 5 == 1 ? 64 : j % 5 == 2 ? 119 :
                    j % 5 == 3 ? 52 : 66);
        }
        return new String(data).intern();
    }
}
