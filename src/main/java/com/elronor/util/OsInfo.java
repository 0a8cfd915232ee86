/*
 * Reads three system properties once, when the class loads, each with a fallback value, and
 * derives boolean platform flags from substring tests on lowercased copies. Every getter returns
 * one of these cached static values, so property changes made after class loading are not seen.
 * The derived flags read earlier fields, so the initializers must keep their textual order.
 */
package com.elronor.util;

public class OsInfo {

    // Constants.
    private static final String osName = System.getProperties().getProperty(xorDecode(toXorChars("")),
            xorDecode(toXorChars("")));

    private static final String osArchitecture = System
            .getProperties().getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));

    private static final String osVersion = System.getProperties().getProperty(xorDecode(toXorChars("")),
            xorDecode(toXorChars("")));

    /**
     * Lowercasing makes the later indexOf tests independent of the property's letter case.
     */
    private static final String osNameLower = osName.toLowerCase();
    private static final String osArchitectureLower = osArchitecture
            .toLowerCase();

    private static final boolean windows = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1;
    private static final boolean linux = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1;
    private static final boolean mac = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1;
    private static final boolean aix = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1;
    private static final boolean hpux = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1;
    /**
     * The && short-circuits, so the architecture is searched only when hpux is already true;
     * hpuxItanium below follows the same rule.
     */
    private static final boolean hpuxRisc = hpux
            && osArchitectureLower.indexOf(xorDecode(toXorChars(""))) != -1;
    private static final boolean hpuxItanium = hpux
            && osArchitectureLower.indexOf(xorDecode(toXorChars(""))) != -1;
    /**
     * True when either of two substrings occurs in the lowercased name.
     */
    private static final boolean solaris = osNameLower
            .indexOf(xorDecode(toXorChars(""))) != -1
            || osNameLower.indexOf(xorDecode(toXorChars(""))) != -1;

    public static String getOSName() {
        return osName;
    }

    public static String getOSArchitecture() {
        return osArchitecture;
    }

    public static String getOSVersion() {
        return osVersion;
    }

    public static boolean isWindows() {
        return windows;
    }

    public static boolean isLinux() {
        return linux;
    }

    public static boolean isMac() {
        return mac;
    }

    public static boolean isAix() {
        return aix;
    }

    public static boolean isHpux() {
        return hpux;
    }

    public static boolean isHpuxRisc() {
        return hpuxRisc;
    }

    public static boolean isHpuxItanium() {
        return hpuxItanium;
    }

    public static boolean isSolaris() {
        return solaris;
    }

    // Helpers that decode the obfuscated string constants of the class.
    private static char[] toXorChars(String s) {
        // toCharArray gives a fresh array that xorDecode may change in place; a one-character
        // input is XORed once here before its per-index key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\'';
        }
        return chars;
    }

    private static String xorDecode(char[] xored) {
        // Each character is XORed with one of five keys chosen by index mod 5, so indexes 0 and 5
        // share the key 78, and the result is interned.
        for (int i = 0, l = xored.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 39;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }
}
