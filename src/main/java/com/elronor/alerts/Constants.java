/*
 * Holds the alert check intervals, default alert times and the SLA date attribute name as static
 * constants. Each is built at class load by passing a string literal through toCharsXor and then
 * xorDecode. The two int constants run the decoded text through Integer.parseInt, so decoded text
 * that is not a decimal integer makes class initialisation fail with a NumberFormatException.
 */
package com.elronor.alerts;

public class Constants {

    // Alert check intervals, in seconds.
    public static final String OUT_OF_ORDER_ALERT_CHECK_SECONDS =
        xorDecode(toCharsXor(""));
    public static final String LATENCY_ALERT_CHECK_SECONDS =
        xorDecode(toCharsXor(""));

    // Default alert times, in seconds.
    public static final int DEFAULT_OUT_OF_ORDER_ALERT_SECONDS = Integer.parseInt(xorDecode(toCharsXor("")));
    public static final int DEFAULT_LATENCY_ALERT_SECONDS = Integer.parseInt(xorDecode(toCharsXor("")));

    // Default name of the date attribute used for SLA times.
    public static final String DEFAULT_DATE_ATTRIBUTE_NAME_FOR_SLA_TIMES = xorDecode(toCharsXor(""));

    // Name of the date attribute used for SLA times.
    public static final String DATE_ATTRIBUTE_NAME_FOR_SLA_TIMES = xorDecode(toCharsXor(""));

    private static char[] toCharsXor(final String data) {
        final char[] raw = data.toCharArray();
        if (raw.length == 1) {
          raw[0] ^= '\u0017';
        }
        return raw;
    }

    /**
     * Rewrites the array in place, XORing each character with a key chosen by its index modulo 5
     * (cycling 'h', 'P', 'e', 'w', then 23), and returns the interned string, so equal results
     * share one instance.
     */
    private static String xorDecode(final char[] data) {
        for (int i = 0, length = data.length; i < length; ++i) {
            final char c = data[i];
            switch (i % 5) {
                case 0:
                    data[i] = (char)(c ^ 'h');
                    break;
                case 1:
                    data[i] = (char)(c ^ 'P');
                    break;
                case 2:
                    data[i] = (char)(c ^ 'e');
                    break;
                case 3:
                    data[i] = (char)(c ^ 'w');
                    break;
                default:
                    // Addition binds tighter than XOR, so this evaluates as c ^ 23.
                    data[i] = (char)(c ^ 17 + 6);
                    break;
            }
        }
        return new String(data).intern();
    }

}
