/*
 * Holds one configured SSH public key and accepts a host only when the key it presents equals that
 * key. The constructor parses the configured key once, and verifyHost then compares each presented
 * key against it, logging both fingerprints at debug level. With no configured key, verifyHost
 * rejects every host. The logger name and all log and error texts come from a static table that
 * XOR-decodes character arrays while the class initializes.
 */
package com.dalrolia.dmznode.ssh.maverick;

import com.dalrolia.dmznode.DmzException;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Manages the verification of the host for outgoing SSH connections.
 */
public class SshHostKeyVerification implements HostKeyVerification {

    /**
     * Static initializers run in text order, so this logger is set before encodedStrings exists;
     * it can still call decode because decode only uses the constant switch in getXorByte.
     */
    private final static Logger logger;

    static {
        logger = Logger.getLogger(decode(enc("")));
    }

    /**
     * Stays null when the constructor gets null, which verifyHost treats as reject all.
     */
    private SshPublicKey hostKey;

    /**
     * Construct an instance
     * <p>
     * If the {@code hostKeyFileName} parameter is null, no host key is configured and every host is rejected.
     *
     * @param hostKeyFileName the acceptable host key, in a public key file format.
     * @throws DmzException if an error occurs
     */
    public SshHostKeyVerification(String hostKeyFileName) throws DmzException {
        if (hostKeyFileName == null) {
            return;
        }
        try {
            // The argument's own bytes are parsed as key content in the platform default charset,
            // not read from a path.
            SshPublicKeyFile file = SshPublicKeyFileFactory
                    .parse(hostKeyFileName.getBytes());
            if (file == null) {
                throw new DmzException(ERROR_HOST_KEY_MISSING + hostKeyFileName);
            }
            // If toPublicKey returns null, the exception below means the object is never used, so
            // a half-set field cannot leak out.
            hostKey = file.toPublicKey();
            if (hostKey == null) {
                throw new DmzException(ERROR_HOST_KEY_INVALID + hostKeyFileName);
            }
        } catch (IOException e) {
            throw new DmzException(ERROR_HOST_KEY_PARSING, e);
        }
    }

    public boolean verifyHost(String host, SshPublicKey publicKey) {
        // The guard avoids computing two fingerprints when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(DEBUG_CONNECTION_HOST + host + DEBUG_PUBLIC_KEY
                    + fingerprint(publicKey) + DEBUG_CONFIGURED_KEY + fingerprint(hostKey));
        }
        // No configured key means every host fails, even one presenting a key.
        if (hostKey == null) { // no host key configured
            if (logger.isDebugEnabled()) {
                logger.debug(DEBUG_SKIP_HOST_KEY_VERIFICATION_1 + host + DEBUG_SKIP_HOST_KEY_VERIFICATION_2);
            }
            return false;
        }
        if (publicKey == null) {
            logger.error(ERROR_PUBLIC_KEY_NULL + host);
            return false;
        }
        // The result depends entirely on the key class's equals.
        boolean match = publicKey.equals(hostKey);
        if (!match) {
            logger.debug(HOST_KEY_MISMATCH_1 + fingerprint(publicKey) + HOST_KEY_MISMATCH_2
              + fingerprint(hostKey) + HOST_KEY_MISMATCH_3 + host + HOST_KEY_MISMATCH_4);
        }
        return match;
    }

    /**
     * Returns a string representation of the public key. Returns <code>null</code> if the public
     * key is null.
     *
     * @param publicKey the public key to write a string version of.
     * @return a fingerprint
     */
    private static String fingerprint(SshPublicKey publicKey) {
        // Returning null instead of throwing keeps logging safe inside verifyHost; concatenation
        // then prints the text null.
        if (publicKey == null) {
            return null;
        }
        try {
            return publicKey.getFingerprint();
        } catch (SshException e) {
            logger.warn(WARN_CANNOT_READ_FINGERPRINT);
            return null;
        }
    }

    private static String decode(char[] value) {
        // Each character is XORed in place with a mask chosen by its index, for example index 6
        // gives 6 % 5 = 1, so mask 109.
        for (int i = 0, length = value.length; i < length; i++) {
            value[i] = (char) (value[i] ^ getXorByte(i));
        }
        // Interning makes equal decoded texts share one instance.
        return new String(value).intern();
    }

    /**
     * The constants below read this array, so it must stay declared above them; if it is moved
     * lower, the array is still null at their assignment and class loading fails.
     */
    private static String[] encodedStrings = new String[] {decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc("")),
        decode(enc(""))};

    private static String ERROR_PUBLIC_KEY_NULL = encodedStrings[0];
    private static String DEBUG_CONFIGURED_KEY = encodedStrings[1];
    private static String DEBUG_CONNECTION_HOST = encodedStrings[2];
    private static String DEBUG_PUBLIC_KEY = encodedStrings[3];
    private static String HOST_KEY_MISMATCH_3 = encodedStrings[4];
    private static String HOST_KEY_MISMATCH_4 = encodedStrings[5];
    private static String HOST_KEY_MISMATCH_2 = encodedStrings[6];
    private static String DEBUG_SKIP_HOST_KEY_VERIFICATION_2 = encodedStrings[7];
    private static String HOST_KEY_MISMATCH_1 = encodedStrings[8];
    private static String DEBUG_SKIP_HOST_KEY_VERIFICATION_1 = encodedStrings[9];
    private static String ERROR_HOST_KEY_MISSING = encodedStrings[10];
    private static String ERROR_HOST_KEY_PARSING = encodedStrings[11];
    private static String ERROR_HOST_KEY_INVALID = encodedStrings[12];
    private static String WARN_CANNOT_READ_FINGERPRINT = encodedStrings[13];

    /**
     * Single characters carry an extra mask before the positional one.
     */
    private static char[] enc(String obfuscated) {
        char[] value = obfuscated.toCharArray();
        // A one-character array is masked twice: first with 8 here, then with 99 for index 0 in
        // decode, so the net mask is 8 ^ 99 = 107.
        if (value.length == 1) {
           value[0] = (char) (value[0] ^ 8);
        }
        return value;
    }

    private static int getXorByte(int offset) {
        // The mask cycles with period five: offsets 0 to 4 give 99, 109, 8, 33, 8, and offset 7
        // wraps to case 2, giving 8.
        switch(offset % 5) {
            case 0:
                return 99;
            case 1:
                return 109;
            case 2:
                return 8;
            case 3:
                return 33;
            default:
                return 8;
        }
    }
}
