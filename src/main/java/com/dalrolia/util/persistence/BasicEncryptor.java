package com.dalrolia.util.persistence;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base of the stored-password encryptors: the cipher's initialisation vector and the plain
 * (base64) decoding of a stored password.
 */
public class BasicEncryptor {

    /** Initialisation vector of the AES/CBC cipher (one block). */
    protected static byte[] iv = new byte[16];

    /** Decodes a password stored in base64; returns the stored form when it is not base64. */
    static String decodeBase64(String stored) {
        if (stored == null) return null;
        try {
            return new String(Base64.getDecoder().decode(stored.replaceAll("[\\r\\n]", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return stored;
        }
    }
}
