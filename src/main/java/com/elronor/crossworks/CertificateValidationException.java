/*
 * Base validation exception that records which certificate in a path failed, with -1 meaning no
 * position is known. The index-taking constructors store their index in pathIndex, and toString
 * puts a marker chosen by that index in front of the superclass text. The marker pieces come from
 * a table built when the class loads, using toXorChars and fromXorChars.
 */
package com.elronor.crossworks;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;

/**
 * This exception signals a problem with the certificates in a
 * particular CertPath during the validation of a trust chain.
 * Each subclass indicates a category of problem.
 */
public class CertificateValidationException extends CertPathValidatorException {

    /**
     * Sentinel -1 marks that no path position was given; toString tests for it.
     */
    protected int pathIndex = -1;
    static final long serialVersionUID = -9000404917583147337L;

    public CertificateValidationException(String reason) {
        super(reason);
    }

    public CertificateValidationException(String reason, Throwable e) {
        super(reason, e);
    }

    public CertificateValidationException(String reason, int index) {
        // Goes through the one-argument superclass constructor, so only pathIndex carries the
        // position, not CertPathValidatorException's own index.
        this(reason);
        pathIndex = index;
    }

    public CertificateValidationException(String message, Throwable cause, CertPath certPath, int index) {
        super(message, cause, certPath, index);
        this.pathIndex = index;
    }

    public int getPathIndex() {
        return pathIndex;
    }

    @Override
    public String toString() {
        // With pathIndex 3 the prefix is strings[2], then "3", then strings[0]; with -1 it is
        // strings[1] alone.
        String s = pathIndex == -1 ? strings[1] : strings[2] + pathIndex + strings[0];
        return s + super.toString();
    }

    private static String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 108; // short strings get an extra XOR on the first character
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key picked by its position modulo five; for example
        // position 6 gives 6 % 5 = 1 and uses key 108.
        for (int i = 0, n = chars.length; i < n; ++i) {
            int xorkey;
            switch (i % 5) {
                default:
                case 0x0:
                    xorkey = 117;
                    break;
                case 0x1:
                    xorkey = 108;
                    break;
                case 0x2:
                    xorkey = 10;
                    break;
                case 0x3:
                    xorkey = 93;
                    break;
                case 0x4:
                    xorkey = 108;
                    break;
            }
            chars[i] ^= (char) xorkey;
        }
        return new String(chars).intern();
    }

}
