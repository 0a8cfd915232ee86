/*
 * Encrypts and decrypts strings with one Cipher that a static initializer gets from the Crossworks
 * security provider, after asking Crossworks to set up its providers. encryptString turns the text
 * into bytes, runs them through the cipher in encrypt mode and Base64-encodes the output.
 * decryptString does the reverse, Base64-decoding before it decrypts. Both methods reinitialize
 * the same static cipher with the key given on each call. Both log any failure and return null
 * instead of throwing.
 */
package com.elronor.cachet.security.util;

import com.elronor.crossworks.Crossworks;
import com.elronor.util.codec.Base64;

import java.security.Key;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

public class Encryptor
{
    public static final String KEY_ALGORITHM = decodeString(decodeChars(""));

    public static final int KEY_LENGTH = 56;

    private static Logger logger = Logger.getLogger(decodeString(decodeChars("")));
    private static Cipher cipher;

    static
    {
        try
        {
            Crossworks.getInstance().initializeSecurityProviders();
            // If provider setup or this lookup throws, the error is only logged and cipher stays
            // null, so every later encrypt or decrypt call lands in its catch block and returns
            // null.
            cipher = Crossworks.getInstance().getSecurityProvider().getCipherDES_ECB().getCipher();
        }

        catch (Exception e)
        {
            logger.error(e);
        }
    }

    public static String encryptString(String value, Key publicKey)
    {
        String retVal = null;
        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes() uses the platform default charset, and decryptString builds its String
            // with the same default, so text round-trips only when both sides share that default.
            byte[] input        = value.getBytes();
            byte[] cipherText   = cipher.doFinal(input);
            retVal = com.elronor.util.codec.Base64.encode(cipherText);
        }

        catch (Exception e)
        {
            logger.error(e);
        }

        return retVal;
    }

    public static String decryptString(String value, Key privateKey)
    {
        String retVal = null;
        try
        {
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Base64 decoding happens first, so malformed input fails before the cipher runs;
            // catching Throwable means any failure, not only exceptions, yields null.
            retVal = new String(cipher.doFinal(com.elronor.util.codec.Base64.decode(value)));
        }

        catch (Throwable e)
        {
            logger.error(e);
        }

        return retVal;
    }
    /**
     * Only a one-character input is altered here. That character is XORed again at index 0 by
     * decodeString, so it is changed twice; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x5F);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each character is XORed in place with one of five keys picked by its index modulo 5; for
        // example, index 7 gives 7 % 5 = 2 and takes the third case.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x57);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 0x15);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x7C);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 0x70);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 0x5F);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return (new String(chars)).intern();
    }
}
