/*
 * Adds four public String constants for heartbeat tracking to SystemTrackedObject, each built at
 * class load by passing a literal through the two private XOR helpers below.
 */
package com.elronor.monitoring.sentinel;

import org.apache.log4j.Logger;

/**
 * HeartbeatTrackedObject
 */
public class HeartbeatTrackedObject extends SystemTrackedObject {

    private static final Logger logger = Logger.getLogger(HeartbeatTrackedObject.class);

    public static final String TRACKED_OBJECT_NAME = decodeXor(toXorChars(""));

    public static final String TRACKED_OBJECT_VERS = decodeXor(toXorChars(""));

    public static final String PRODUCT_ID = decodeXor(toXorChars(""));

    public static final String DELAY = decodeXor(toXorChars(""));

    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        // A one-character input is XORed with 19 here and again with decodeXor's index-0 key.
        if (result.length == 1) {
            result[0] ^= 19;
        }
        return result;
    }

    private static String decodeXor(char[] source) {
        int length = source.length;
        char[] data = source;
        for (int j = 0; j < length; j++) {
            // The key cycles with the index mod 5 through 78, 12, 127, 8 and 19; index 5 wraps
            // back to 78. The array is changed in place.
            data[j] ^= (char) (j % 5 == 0 ? 78 : j % 5 == 1 ? 12 : j % 5 == 2 ? 127 :
                    j % 5 == 3 ? 8 : 19);
        }
        return new String(data).intern();
    }

}
