/*
 * Checks that DataStoreConfiguration reads the settings file named by a system property. It must
 * decode a base64 password and also accept a plain one.
 */
package com.dalrolia.util.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoreConfigurationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // Clearing the property after each test keeps later tests from reading this temporary
        // file.
        System.clearProperty(DataStoreConfiguration.FILE_PROPERTY);
    }

    /** The configurator stores the password in base64; a settings file written by hand may hold it plain. */
    @Test
    public void readsTheStoredAndThePlainPassword() throws Exception {
        File file = new File(tmp.getRoot(), "ds.properties");
        System.setProperty(DataStoreConfiguration.FILE_PROPERTY, file.getPath());
        // Two passes: first the base64 of "app-pass!" in UTF-8, then the plain text. Both must
        // read back as "app-pass!". The '!' is outside the base64 alphabet, so the plain value is
        // not valid base64.
        for (String stored : new String[] {Base64.getEncoder().encodeToString("app-pass!".getBytes("UTF-8")), "app-pass!"}) {
            try (FileWriter w = new FileWriter(file)) {
                w.write("user=app\npassword=" + stored + "\n");
            }
            // A new DataStoreConfiguration is built on each pass so that the file just written is
            // read again.
            assertEquals("app-pass!", new DataStoreConfiguration().getAuthentication().getPassword());
        }
    }
}
