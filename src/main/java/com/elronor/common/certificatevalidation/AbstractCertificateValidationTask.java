package com.elronor.common.certificatevalidation;

import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.elronor.alerts.events.AlertEventSubscriber;
import com.elronor.util.UnitOfTime;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AbstractCertificateValidationTask
extends Task
implements ClusterSingleton {
    private static final Logger logger;
    public static final String TODO_ITEM_NOT_YET_VALID;
    public static final String TODO_ITEM_EXPIRED;
    public static final String TODO_ITEM_ABOUT_TO_EXPIRE;
    public static final String TODO_ITEM_REVOKED;
    public static final String TODO_ITEM_NOT_OP;
    public static final String ALERTS_CONFIG_FILE;
    protected static final int DEFAULT_INTERVAL = 60;
    protected AlertEventSubscriber subscriber;
    private Document configurationDocument;
    static final long serialVersionUID = -5320538541198865945L;
    private static String[] messages;

    static {
        String[] stringArray = new String[19];
        TODO_ITEM_REVOKED = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        TODO_ITEM_ABOUT_TO_EXPIRE = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        TODO_ITEM_NOT_OP = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        TODO_ITEM_EXPIRED = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        TODO_ITEM_NOT_YET_VALID = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        ALERTS_CONFIG_FILE = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[0] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[1] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[2] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[3] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[4] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[5] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[6] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[7] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[8] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[9] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[10] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[11] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[12] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[13] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[14] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[15] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[16] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[17] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        stringArray[18] = AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars(""));
        messages = stringArray;
        logger = Logger.getLogger(AbstractCertificateValidationTask.decodeChars(AbstractCertificateValidationTask.stringToChars("")));
    }

    protected abstract String getClusterBusKey();

    public void start() {
        try {
            logger.info(messages[14] + this.getClusterBusKey() + messages[3]);
            this.loadConfiguration();
            this.startSubscriber();
            this.execute();
            logger.info(messages[16] + this.getClusterBusKey() + messages[3]);
        }
        catch (Exception exception) {
            logger.warn(messages[4] + this.getClusterBusKey() + messages[15], exception);
        }
    }

    public void stop() {
        try {
            logger.info(messages[2] + this.getClusterBusKey() + messages[3]);
            this.stopSubscriber();
            logger.info(messages[1] + this.getClusterBusKey() + messages[3]);
        }
        catch (Exception exception) {
            logger.warn(messages[4] + this.getClusterBusKey() + messages[0], exception);
        }
    }

    public abstract void startSubscriber();

    public void stopSubscriber() {
        this.subscriber.close();
    }

    @Override
    public void execute() {
        if (this.shouldCheckCertificates()) {
            this.checkCertificates();
        }
        this.schedule(UnitOfTime.createMinutes(this.getIntervalMinutes()));
    }

    // Checks when alerts are pending, otherwise only during the first hours of the day
    private boolean shouldCheckCertificates() {
        logger.debug(messages[6] + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + messages[5] + this.getAlertCount() + "");
        if (this.getAlertCount() > 0) {
            return true;
        }
        int hourLimit = 1;
        if (this.getIntervalMinutes() > 60) {
            hourLimit = this.getIntervalMinutes() / 60 + 1;
        }
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < hourLimit;
    }

    protected abstract int getAlertCount();

    private int getIntervalMinutes() {
        int interval = 60;
        if (this.configurationDocument != null) {
            Element element = this.configurationDocument.getRootElement().element(messages[9]);
            if (element == null) {
                logger.warn(messages[8] + interval);
            } else {
                try {
                    interval = Integer.parseInt(element.attributeValue(messages[13]));
                }
                catch (NumberFormatException numberFormatException) {
                    logger.warn(messages[12] + element.attributeValue(messages[13]) + messages[11]);
                }
                logger.debug(messages[10] + interval + messages[7]);
            }
        }
        return interval;
    }

    private Document loadConfiguration() throws FileNotFoundException, DocumentException, SAXException {
        if (this.configurationDocument == null) {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            this.configurationDocument = reader.read(new FileInputStream(this.getConfigFile()));
        }
        return this.configurationDocument;
    }

    private File getConfigFile() {
        return FileRegistry.getInstance().getFile(ALERTS_CONFIG_FILE, System.getProperties().getProperty(messages[18], messages[17]) + ALERTS_CONFIG_FILE);
    }

    protected abstract void checkCertificates();

    // XOR-decodes an encoded string constant
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 5);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key = '\u0000';
            switch (i % 5) {
                case 0: {
                    key = '\u0002';
                    break;
                }
                case 1: {
                    key = '0';
                    break;
                }
                case 2: {
                    key = 'd';
                    break;
                }
                case 3: {
                    key = '\u0003';
                    break;
                }
                default: {
                    key = '\u0005';
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
