/*
 * Holds a cipher's display name, algorithm identifier and key-length range in public fields, which
 * are also readable through getCommonKeyLengths. The constructors chain down to the five-argument
 * form. The single-length forms set the minimum, the maximum and a one-element common list to the
 * same value, and the name-only forms use one string as both display name and identifier. toString
 * reports the identifier and the lengths, and lists the common lengths only when the minimum and
 * maximum differ.
 */
package com.elronor.crossworks;

/**
 * Contains information about a particular cipher (aka Algorithm).
 */
public class CipherCapabilities {

    /**
     * Name of the cipher for display.
     */
    public String displayName;
     /**
     * Algorithm identifier of the cipher.
     */
     public String algorithmID;

    /**
     * When the minimum equals the maximum, the cipher has one fixed key length, and toString then
     * takes its short branch.
     */
    public int minKeyLengthInBits;
    public int maxKeyLengthInBits;
 
    /** Common key lengths of the cipher.
      */
    public int[] commonKeyLengths;

    /**
     * Empty name with length 0, so the minimum, the maximum and the single common length are all
     * 0.
     */
    public CipherCapabilities() {
        this("", 0);
    }

    public CipherCapabilities(String cipher, int keyLengthInBits) {
        this(cipher, cipher, keyLengthInBits);
    }
    
    // minimum key length = maximum key length
    public CipherCapabilities(String displayName, String algorithmID, int keyLengthInBits) {
        this(displayName, algorithmID, keyLengthInBits, 
                keyLengthInBits, new int[] { keyLengthInBits });
    }

    public CipherCapabilities(String name, int minKeyLength, int maxKey, int[] keyLengths) {
        this(name, name, minKeyLength, maxKey, keyLengths);
    }

    public CipherCapabilities(String displayName, String algorithmID, 
            int minKeyLength, int maxKey, int[] keyLengths) {
        this.displayName = displayName;
        this.algorithmID = algorithmID;
        this.minKeyLengthInBits = minKeyLength;
        this.maxKeyLengthInBits = maxKey;
        this.commonKeyLengths = keyLengths;
    }

    public int[] getCommonKeyLengths() {
        return commonKeyLengths;
    }

    @Override
    public String toString() {
        // With "AES" fixed at 128 the result is "AES 128" followed by strings[0]; with a minimum
        // of 128 and a maximum of 256 the else branch runs instead and appends each common length.
        String buf = algorithmID;
        if (minKeyLengthInBits == maxKeyLengthInBits) {
            buf += " " + maxKeyLengthInBits + strings[0];
        }
        else {
           buf = buf + " " + minKeyLengthInBits + "" + maxKeyLengthInBits + strings[0];
            buf += strings[1];
            // commonKeyLengths must be non-null here; each length is followed by a space, so the
            // text ends with one.
            for (int i = 0; i < commonKeyLengths.length; i++) {
                buf += commonKeyLengths[i] + " ";
            }
        }
        return buf;
    }

    private static String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 88; // short strings get an extra XOR on the first character
        return chars;
    }

    /**
     * Keys repeat every five positions; for example position 9 gives 9 % 5 = 4 and uses key 88.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            int xorkey;
            switch (i % 5) {
                default:
                case 0x0:
                    xorkey = 124;
                    break;
                case 0x1:
                    xorkey = 103;
                    break;
                case 0x2:
                    xorkey = 68;
                    break;
                case 0x3:
                    xorkey = 68;
                    break;
                case 0x4:
                    xorkey = 88;
                    break;
            }
            chars[i] ^= (char) xorkey;
        }
        return new String(chars).intern();
    }

}
