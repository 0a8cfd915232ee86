/*
 * Builds a SecretKey from raw key bytes and an algorithm name. generate compares the name,
 * ignoring case, with two entries of a static strings table: one match wraps the bytes in a
 * DESKeySpec, the other in a DESedeKeySpec, and any other name gets a generic SecretKeySpec. It
 * then gets a SecretKeyFactory for the same name and has it turn the spec into the key. When debug
 * logging is on, it first logs the algorithm, the factory class and the provider name.
 */
package com.elronor.cachet.security.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class SecretKeyGenerator
{
    /**
     * Entries 0 and 3 choose the key-spec type in generate; entries 2, 1 and 4 are, in that order,
     * the fragments of the debug message.
     */
    private static String[] strings = {decodeString(decodeChars("")),
                                       decodeString(decodeChars("")),
                                       decodeString(decodeChars("")),
                                       decodeString(decodeChars("")),
                                       decodeString(decodeChars(""))};
    private static final Logger logger = Logger.getLogger(decodeString(decodeChars("")));
    public static SecretKey generate(final byte[] value, final String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException
    {
        KeySpec keySpec = null;

        if (strings[0].equalsIgnoreCase(algorithm))
        {
            // DESKeySpec reads the first 8 bytes of value and throws InvalidKeyException when
            // fewer are supplied; DESedeKeySpec likewise needs 24.
            keySpec = new DESKeySpec(value);
        }

        else if (strings[3].equalsIgnoreCase(algorithm))
        {
            keySpec = new DESedeKeySpec(value);
        }

        else
        {
            keySpec = new SecretKeySpec(value, algorithm);
        }

        // Throws NoSuchAlgorithmException when no installed provider has a factory for this name,
        // even though a SecretKeySpec was already built for it.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);

        if (logger.isDebugEnabled())
        {
            logger.debug(strings[2] + algorithm +
                    strings[1] + keyFactory.getClass().getName() +
                    strings[4] + keyFactory.getProvider().getName());
        }

        // The factory throws InvalidKeySpecException if it cannot accept the spec type chosen
        // above.
        return keyFactory.generateSecret(keySpec);
    }
    /**
     * A single-character input is XORed here and again by decodeString at index 0; any other
     * length is returned untouched.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x3B);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Characters are XORed in place with a key chosen by index modulo 5, so positions 0, 5, 10
        // and so on share the first key.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x4E);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 0x73);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x7B);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 0x24);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 0x3B);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
