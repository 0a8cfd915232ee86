// Stand-in for the secure-relay agent's password manager: keeps a password in a file, encrypted (AES-GCM, key
// derived with PBKDF2 from a fixed phrase and a random salt) and readable by the owner only.
package com.dalrolia.xsr.agent.security.password;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DefaultPasswordManager {
    private static final char[] PHRASE = "dmz-agent-password-store".toCharArray();
    private static final int SALT = 16, IV = 12;

    private static Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = f.generateSecret(new PBEKeySpec(PHRASE, salt, 10000, 128)).getEncoded();
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    public void storePassword(byte[] password, File file) throws PasswordManagerException {
        try {
            byte[] salt = new byte[SALT], iv = new byte[IV];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] ct = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(password);
            byte[] all = ByteBuffer.allocate(SALT + IV + ct.length).put(salt).put(iv).put(ct).array();
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(file.toPath(), Base64.getEncoder().encode(all));
            file.setReadable(false, false);
            file.setReadable(true, true);
            file.setWritable(false, false);
            file.setWritable(true, true);
        } catch (Exception e) {
            throw new PasswordManagerException(file.getPath(), e);
        }
    }

    public byte[] getPassword(File file) throws PasswordManagerException {
        try {
            byte[] all = Base64.getDecoder().decode(Files.readAllBytes(file.toPath()));
            ByteBuffer b = ByteBuffer.wrap(all);
            byte[] salt = new byte[SALT], iv = new byte[IV], ct = new byte[all.length - SALT - IV];
            b.get(salt).get(iv).get(ct);
            return cipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(ct);
        } catch (Exception e) {
            throw new PasswordManagerException(file.getPath(), e);
        }
    }
}
