package com.dalrolia.util.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

public class DataStoreConfigurationTest {

    private final File file = new File(System.getProperty("java.io.tmpdir"), "h1-datastore-" + System.nanoTime() + ".properties");

    @After
    public void cleanUp() {
        System.clearProperty(DataStoreConfiguration.FILE_PROPERTY);
        file.delete();
    }

    @Test
    public void defaultIsEmbeddedDerbyAndSavedSettingsAreReadBack() throws Exception {
        System.setProperty(DataStoreConfiguration.FILE_PROPERTY, file.getPath());
        DataStoreConfiguration config = new DataStoreConfiguration();
        assertEquals("org.apache.derby.jdbc.EmbeddedDriver", config.getConnectionInfo().getDriverName());
        assertEquals("jdbc:derby:db;create=true", config.getConnectionInfo().getConnectionUrl());

        // as the upgrade does when it cannot encrypt: the password is stored base64-encoded
        config.setUserName("scott");
        config.setPassword(Base64.getEncoder().encodeToString("tiger".getBytes("UTF-8")));
        config.setDataBaseName("other");
        config.saveConfiguration();

        DataStoreConfiguration reread = new DataStoreConfiguration();
        assertEquals("scott", reread.getAuthentication().getUserName());
        assertEquals("tiger", reread.getAuthentication().getPassword());
        assertEquals("jdbc:derby:other;create=true", reread.getConnectionInfo().getConnectionUrl());
    }
}
