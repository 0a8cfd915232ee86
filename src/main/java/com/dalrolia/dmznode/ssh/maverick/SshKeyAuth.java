package com.dalrolia.dmznode.ssh.maverick;

import com.dalrolia.dmznode.DmzException;
import com.dalrolia.xsr.agent.security.password.DefaultPasswordManager;
import com.dalrolia.xsr.agent.security.password.PasswordManagerException;
import com.elronor.util.file.FileRegistryHelper;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

/**
 * Provides the public key authentication used for outgoing SSH connections.
 */
public class SshKeyAuth {

    /**
     * The single instance of this class
     */
    private static SshKeyAuth instance;

    /**
     * The authentication object. Cached for quick return if multiple channels are needed.
     */
    private PublicKeyAuthentication auth;

    private final static Logger logger;

    static {
        logger = Logger.getLogger(decode(toChars("")));
    }

    private SshKeyAuth(PublicKeyAuthentication auth) {
        assert auth != null;
        this.auth = auth;
    }

    /**
     * Return the singleton instance.
     *
     * If the key password file does not exist, a default one is created first.
     *
     * @return the singleton instance
     * @throws DmzException if there is an error creating the password file or loading the sshkeys
     */
    public synchronized static SshKeyAuth getInstance() throws DmzException {
        File keysDir = FileRegistryHelper.getInstance().getKeysDir(true);
        if (instance == null) {
            if (!new File(keysDir, DEFAULT_KEY_PASSWORD_FILE).exists()) {
                try {
                    savePassword(DEFAULT_KEY_PASSWORD.getBytes(), new File(keysDir, DEFAULT_KEY_PASSWORD_FILE));
                } catch (PasswordManagerException e) {
                    throw new DmzException(ERROR_CANT_CREATE_DEFAULT_PASSWORD_FILE, e);
                }
            }
            instance = new SshKeyAuth(loadAuthentication(keysDir));
        }
        return instance;
    }

    /**
     * Save the default password so it can be read by the password manager
     *
     * @param password the password to save
     * @param passwordFile the file to save the password in
     * @throws PasswordManagerException on error
     */
    private static void savePassword(byte[] password, File passwordFile) throws PasswordManagerException {
        new DefaultPasswordManager().storePassword(password, passwordFile);
    }

    /**
     * Obtain the authentication object
     * @return the authentication object
     */
    public PublicKeyAuthentication get() {
        return auth;
    }

    /**
     * Actually load the keys from the file
     */
    private static PublicKeyAuthentication loadAuthentication(File keyDir) throws DmzException {
        logger.debug(DEBUG_KEY_FILE + resolveKeyFile(keyDir));
        if (!resolveKeyFile(keyDir).exists()) {
            throw new DmzException(ERROR_MISSING_KEY_CERT_FILE + resolveKeyFile(keyDir).getAbsolutePath());
        }
        try {
            FileInputStream is = new FileInputStream(resolveKeyFile(keyDir));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int data;
            while((data = is.read()) > -1) {
                out.write(data);
            }
            is.close();
            SshKeyPair pair =
                SshPrivateKeyFileFactory.parse(out.toByteArray())
                    .toKeyPair(new String(new DefaultPasswordManager().getPassword(new File(FileRegistryHelper.getInstance().getKeysDir(true), DEFAULT_KEY_PASSWORD_FILE))));
            PublicKeyAuthentication auth = new PublicKeyAuthentication();
            auth.setPrivateKey(pair.getPrivateKey());
            auth.setPublicKey(pair.getPublicKey());
            auth.setUsername(USER_NAME);
            return auth;
        } catch (Exception e) {
            throw new DmzException(ERROR_CANNOT_LOAD_CERT +
                resolveKeyFile(keyDir).getAbsolutePath() + ERROR_CANNOT_LOAD_CERT_SECONDPART
                            + ERROR_CANNOT_LOAD_CERT_THIRDPART, e);
        }
    }

    private static File resolveKeyFile(File keyDir) {
        return new File(keyDir, KEY_FILE);
    }

    /**
     * Single characters carry an extra mask before the positional one.
     */
    private static char[] toChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
           value[0] = (char) (value[0] ^ 15);
        }
        return value;
    }

    private static String decode(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            value[i] = (char) (value[i] ^ getXorByte(i));
        }
        return new String(value).intern();
    }

    private static String[] encodedStrings = new String[] {decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    private static String DEFAULT_KEY_PASSWORD_FILE = encodedStrings[0];
    private static String ERROR_MISSING_KEY_CERT_FILE = encodedStrings[1];
    private static String ERROR_CANNOT_LOAD_CERT_SECONDPART = encodedStrings[2];
    private static String DEBUG_KEY_FILE = encodedStrings[3];
    private static String ERROR_CANNOT_LOAD_CERT_THIRDPART = encodedStrings[4];
    private static String ERROR_CANNOT_LOAD_CERT = encodedStrings[5];
    private static String USER_NAME = encodedStrings[6];
    private static String DEFAULT_KEY_PASSWORD = encodedStrings[7];
    private static String ERROR_CANT_CREATE_DEFAULT_PASSWORD_FILE = encodedStrings[8];
    private static String KEY_FILE = encodedStrings[9];

    private static int getXorByte(int offset) {
        switch(offset % 5) {
            case 0:
                return 51;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 111;
            default:
                return 15;
        }
    }
}
