/*
 * Checked exception that plugin lifecycle methods throw to report failure; each constructor hands
 * its message and cause straight to Exception.
 */
package com.dalrolia.common.plugin;

import org.apache.log4j.Logger;

public class PluginException extends Exception {
    private static final Logger logger = Logger.getLogger(xorToString(toCharArray("")));
    /**
     * Keeps the serialization identity fixed, so serialized instances stay readable while this
     * value is unchanged.
     */
    static final long serialVersionUID = -1198663099959376847L;

    public PluginException() {
    }

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before xorToString applies its repeating
        // key.
        if (chars.length == 1) {
            chars[0] ^= '\f';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            char key;
            // The key repeats every five characters, so character i uses case i % 5; index 7, for
            // example, uses case 2.
            switch(i % 5) {
            case 0:
                key = 'J';
                break;
            case 1:
                key = '\u001b';
                break;
            case 2:
                key = ']';
                break;
            case 3:
                key = 'g';
                break;
            default:
                key = '\f';
            }

            c[i] = (char)(c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
