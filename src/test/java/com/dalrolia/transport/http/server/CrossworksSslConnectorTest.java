package com.dalrolia.transport.http.server;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CrossworksSslConnectorTest {

    /**
     * The key is read with the key password, not the keystore's, so the factory gets past the key manager; it stops
     * at the SSL context, whose protocol name is a blank word.
     */
    @Test(expected = NoSuchAlgorithmException.class)
    public void theKeyIsReadWithTheKeyPassword() throws Exception {
        KeyStore ks = KeyStore.getInstance("JCEKS");
        ks.load(null, null);
        ks.setEntry("k", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection("key".toCharArray()));
        new CrossworksSslConnector(ks, "key".toCharArray(), "store".toCharArray()).createFactory();
    }
}
