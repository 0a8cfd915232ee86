package com.elronor.common.certificatevalidation;

import com.elronor.alerts.Alert;
import com.elronor.alerts.events.AlertEventSubscriber;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class CertificateValidationEventSubscriber
extends AlertEventSubscriber {
    private static Logger logger;
    public static final String ALERT_MSGS_OWNER;
    public static final String SYS_MGMT_FAULT;
    public static final String PARTY_ID;
    public static final String PARTY_NAME;
    public static final String FRIENDLY_NAME;
    public static final String CERT_ID;
    public static final String TODO_ITEM;
    public static final String DATE;
    public static final String PATH;
    public static final String FAULT_TYPE;
    private static String[] messages;

    static {
        String[] stringArray = new String[2];
        stringArray[0] = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        stringArray[1] = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        messages = stringArray;
        PARTY_NAME = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        TODO_ITEM = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        ALERT_MSGS_OWNER = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        PATH = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        PARTY_ID = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        CERT_ID = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        FRIENDLY_NAME = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        FAULT_TYPE = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        DATE = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        SYS_MGMT_FAULT = CertificateValidationEventSubscriber.decodeChars(CertificateValidationEventSubscriber.stringToChars(""));
        logger = Logger.getLogger(CertificateValidationEventSubscriber.class);
    }

    public CertificateValidationEventSubscriber(String name) {
        super(name);
    }

    @Override
    public void onEvent(Event event) {
        if (event.getEventType().isOneOf(EventType.Administration_Alert_CertificateValidationFault)) {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                ExtendedEventContent extendedEventContent = event.getExtendedContent();
                hashMap.put(PARTY_ID, extendedEventContent.find(PARTY_ID).getValue());
                hashMap.put(PARTY_NAME, extendedEventContent.find(PARTY_NAME).getValue());
                ExtendedEventContent friendlyNameContent = extendedEventContent.find(FRIENDLY_NAME);
                hashMap.put(FRIENDLY_NAME, friendlyNameContent == null ? "" : friendlyNameContent.getValue());
                hashMap.put(CERT_ID, extendedEventContent.find(CERT_ID).getValue());
                hashMap.put(TODO_ITEM, extendedEventContent.find(TODO_ITEM).getValue());
                hashMap.put(DATE, extendedEventContent.find(DATE).getValue());
                hashMap.put(PATH, extendedEventContent.find(PATH).getValue());
                String faultType = extendedEventContent.find(FAULT_TYPE).getValue();
                if (SYS_MGMT_FAULT.equals(faultType)) {
                    this.saveAlert(new Alert(ALERT_MSGS_OWNER, faultType, hashMap));
                } else {
                    logger.error(messages[1] + faultType + "");
                }
            }
            catch (Exception exception) {
                logger.error(messages[0], exception);
            }
        } else if (event.getEventType().isOneOf(EventType.Administration_Alert_CertificateValidationCheck)) {
            CertificateValidationTask.getInstance().checkCertificates();
        }
    }

    // XOR-decodes an encoded string constant
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 103);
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
                    key = '\u0017';
                    break;
                }
                case 1: {
                    key = ']';
                    break;
                }
                case 2: {
                    key = '^';
                    break;
                }
                case 3: {
                    key = '\u0006';
                    break;
                }
                default: {
                    key = 'g';
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
