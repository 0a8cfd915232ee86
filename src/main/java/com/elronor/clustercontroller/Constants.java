/*
 * Holds six startup, database and fatal message strings as public constants, each decoded once
 * when the class is initialised.
 */
package com.elronor.clustercontroller;

public class Constants {

    public static final String STARTUP_MESSAGE =
            decodeString(toXorChars(""));

    public static final String STARTUP_COMPLETE_MESSAGE =
            decodeString(toXorChars(""));

    public static final String DB_CREATE_MESSAGE =
            decodeString(toXorChars(""));

    public static final String DB_UPGRADE_MESSAGE =
            decodeString(toXorChars(""));

    public static final String DB_UPGRADE_MESSAGE2 =
            decodeString(toXorChars(""));

    public static final String FATAL_MESSAGE = 
            decodeString(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, XORed with 0x36; input of any other length is
        // returned as is.
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five positions: index 5 gives 5 % 5 = 0 and key 39, and index 8
            // gives 3 and key 71.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
