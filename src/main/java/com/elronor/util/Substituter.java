package com.elronor.util;

import java.util.HashMap;

/**
 *  Performs delimited string substitution on a piece of text, replacing
 * values between delimiters with new values specified by caller.
 *  The substituter is configured with values that will be used to replace
 * strings between delimiters. The default delimiter is $ although this can be
 * overridden in the constructor to replace it with other delimiters. By simply
 * calling process() with a string containing placeholder values, each of
 * those placeholders will be processed and any found to be defined in the
 * mapping table will be replaced with the value of the mapping.
 * 
 *  Substituter sub = new Substituter(); <dl><dd>
 * sub.set("NAME", "value"); </dd></dl>
 * 
 * String orig = "Text with $NAME$."; String pro =
 * sub.process(orig);
 * 
 * If the delimiter is doubled then this will be replaced with a single one.
 * If a string is encountered between two delimiters but is not configured,
 * then it is removed.
 * 
 * @see #defaultDelimiter
 * 
 */
public class Substituter {

    // Factory default delimiter used for identifying substitution strings
    private final static char defaultDelimiter = '$';

    /**
     * Default constructor for the substituter class. Initializes the container
     * to use the default delimiter.
     * 
     * @see #Substituter(char)
     */
    public Substituter() {
        super();
        delimiter = defaultDelimiter;
    }

    /**
     * Creates an instance of substituter configured with the specified delimiter
     * to use to identify substitution candidates.
     * 
     * @param delim
     *            the delimiter to use for substitution strings.
     */
    public Substituter(char delim) {
        super();
        delimiter = delim;
    }

    /**
     * Simple demonstration entry point.
     */
    public static void main(String[] args) {
        Substituter sub = new Substituter();
        sub.set(strings[2], strings[0]);
        sub.set(strings[7], strings[6]);
        String orig = strings[5];
        String pro = sub.process(orig);
        System.out.println("" + pro + ""); 
        String orig2 = strings[4];
        pro = sub.process(orig2);
        System.out.println("" + pro + ""); 
        String orig3 = strings[1];
        pro = sub.process(orig3);
        System.out.println("" + pro + ""); 
        String whole = orig + ' ' + orig2 + ' ' + orig3;
        pro = sub.process(whole);
        System.out.println(strings[3] + pro); 
    }

    // Actual delimiter used for substitutions
    private char delimiter;

    // configured substitutions
    private HashMap<String, String> replacements = new HashMap<String, String>();

    /**
     * Performs substitution on a string replacing all strings matching
     * substitution strings with the values specified for them.
     * 
     * @param str
     *            the string to perform substitution on.
     * @return the string with all mappings substituted.
     */
    public String process(String str) {
        int len = str.length();
        StringBuffer phrase = new StringBuffer();
        StringBuffer built = new StringBuffer(len);
        boolean capturing = false;
        // the phrase buffer holds the text since the last delimiter and is
        // reset and reused
        int phraseStart = -1;
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (delimiter == c) {
                if (capturing) {
                    // a doubled delimiter yields a single delimiter
                    if (i == phraseStart + 1) {
                        built.append(delimiter);
                    } else {
                        // exact match of the phrase against the replacements
                        String phrStr = phrase.toString();
                        String repl = replacements.get(phrStr);
                        if (null != repl) {
                            built.append(repl);
                        }
                    }
                    capturing = false;
                    phrase.setLength(0);
                } else {
                    // flush the plain text and start capturing a phrase
                    built.append(phrase);
                    phrase.setLength(0);
                    capturing = true;
                    phraseStart = i;
                }
            } else {
                phrase.append(c);
            }
        }
        built.append(phrase);
        return built.toString();
    }

    /**
     * Sets a key/value pair within this instance making it possible to
     * substitute information with information at a later time.
     * 
     * @param key
     *            the key to store the item under.
     * @param value
     *            the value to store with the key.
     */
    public void set(String key, String value) {
        replacements.put(key, value);
    }

    // Helpers that decode the obfuscated string constants of the class.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'I';
        }
        return chars;
    }

    private static String xorDecode(char[] xored) {
        for (int i = 0, l = xored.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 73;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }

    private static String[] strings = new String[] {
            xorDecode(toXorChars("")), // 0
            xorDecode(toXorChars("")), // 1
            xorDecode(toXorChars("")), // 2
            xorDecode(toXorChars("")), // 3
            xorDecode(toXorChars("")), // 4
            xorDecode(toXorChars("")), // 5
            xorDecode(toXorChars("")), // 6
            xorDecode(toXorChars("")), // 7
    };

}
