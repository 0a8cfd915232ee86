/*
 * Builds an IoClient of a numbered transport type from a settings object, rejecting null or
 * invalid settings first. getIoClient validates the settings, then picks an implementation by type
 * and casts the settings to that implementation's settings class. Every failure surfaces as
 * IoClientFactoryException, carrying the underlying exception as cause where there is one. Log and
 * error texts come from the static messages table, filled at class load by passing each entry
 * through decodeChars and then decodeString.
 */
package com.dalrolia.transport.ioclients;

import com.dalrolia.transport.ioclients.isdnclient.IsdnIoClientImpl;
import com.dalrolia.transport.ioclients.isdnclient.IsdnIoClientSettings;
import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientImpl;
import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientSettings;
import com.dalrolia.transport.ioclients.tcptlsclient.TcpTLSIoClientImpl;
import com.dalrolia.transport.ioclients.tcptlsclient.TcpTLSIoClientSettings;
import com.dalrolia.transport.ioclients.x25client.X25IoClientImpl;
import com.dalrolia.transport.ioclients.x25client.X25IoClientSettings;

import org.apache.log4j.Logger;

/**
 * A factory for IoClients.
 */
public final class IoClientFactory implements IoClientConstants
{
    /**
     * messages` index Strings.
     */
    private  final static int INVALID_SETTINGS_DETAIL = 7;
    private  final static int INVALID_ARGUMENT = 6;
    private  final static int WRONG_SETTINGS_TYPE = 5;
    private  final static int INVALID_SETTINGS = 4;
    private  final static int UNKNOWN_TYPE = 3;
    private  final static int WRONG_SETTINGS_CLASS = 2;
    private  final static int CLIENT_CREATED = 1;
    /**
     * Positions in messages; each must stay below eight, the table's length, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private  final static int CLIENT_CREATION = 0;

    /**
     * IoClientFactory messages.
     */
    private static String[] messages = { 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    // -------------------------------------------------------------------------
    // Static data
    // -------------------------------------------------------------------------
    private final static Logger logger = Logger.getLogger(
        decodeString(
            decodeChars("")
        )
    );

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public static IoClient getIoClient(int type, IoClientSettings settings)
        throws IoClientFactoryException
    {
        // A null settings object is rejected before validate could be called on it.
        if (settings == null) {
            throw new IoClientFactoryException(messages[INVALID_SETTINGS]);
        }

        // A validation failure is rethrown as a factory exception that keeps the settings
        // exception as its cause; the settings text is logged only at debug level.
        try {
            settings.validate();
        } catch (IoClientSettingsException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(messages[INVALID_SETTINGS_DETAIL] + settings);
            }
            throw new IoClientFactoryException(messages[INVALID_SETTINGS], e);
        }

        IoClient result;
        try {
            // Types 1 to 4 select the TCP, TCP with TLS, X.25 and ISDN clients, and any other
            // value throws at once; that exception is not a ClassCastException, so it leaves the
            // method without passing through the catch below.
            switch (type) {
                case 1:
                    result = new TcpIoClientImpl((TcpIoClientSettings)settings);
                    break;
                case 2:
                    result = new TcpTLSIoClientImpl((TcpTLSIoClientSettings)settings);
                    break;
                case 3:
                    result = new X25IoClientImpl((X25IoClientSettings)settings);
                    break;
                case 4:
                    result = new IsdnIoClientImpl((IsdnIoClientSettings)settings);
                    break;
                default:
                    throw new IoClientFactoryException(messages[UNKNOWN_TYPE] + type);
            }
        } catch (ClassCastException e) {
            // Reached when the settings object is not of the class the chosen type expects, for
            // example TcpIoClientSettings passed with type 3.
            if (logger.isDebugEnabled()) {
                logger.debug(messages[WRONG_SETTINGS_CLASS]
                    + type + messages[INVALID_ARGUMENT] + settings.getClass().getCanonicalName());
            }
            throw new IoClientFactoryException(messages[WRONG_SETTINGS_TYPE], e);
        }

        // Logs the client name taken from the new instance together with the settings' toString.
        if (logger.isDebugEnabled()) {
            logger.debug(messages[CLIENT_CREATED]
                + result.getClientName()
                + messages[CLIENT_CREATION]
                + settings.toString());
        }

        return result;
    }

    
    /**
     * Flips only a one-character input with 0x5A; longer arrays pass unchanged to decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        if (chars.length == 1) {
            chars[pos] ^= 0x5A;
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by position modulo five, then returns the
     * interned string; for example, position 7 gives 7 % 5 = 2 and key 0x58.
     */
    private static String decodeString(char[] chars) {
        int per = 5;
        int key = 0;
        int pos = 0;
        char c = 0;
        while(pos < chars.length) {
            c = chars[pos];
            switch(pos % per) { 
            case 0: {
                key = 0x5C;
                break;
            } 
            case 1: {
                key = 0x7D;
                break;
            } 
            case 2: {
                key = 0x58;
                break;
            } 
            case 3: {
                key = 0x64;
                break;
            } 
            default: {
                key = 0x5A;
                break;
            } 
            }
            c ^= key;
            chars[pos] = c;
            ++pos;
        }
        return new String(chars).intern();
    }
}
