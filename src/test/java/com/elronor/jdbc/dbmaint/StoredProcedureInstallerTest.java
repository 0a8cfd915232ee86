/*
 * Saves a Derby data-store configuration into a temporary folder and points the configuration
 * property at it. It then runs StoredProcedureInstaller.main on a one-procedure XML file and
 * checks that the database directory was created.
 */
package com.elronor.jdbc.dbmaint;

import static org.junit.Assert.assertTrue;

import com.dalrolia.util.persistence.DataStoreConfiguration;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoredProcedureInstallerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // Cleared after each test so that later tests do not pick up this test's configuration
        // file.
        System.clearProperty(DataStoreConfiguration.FILE_PROPERTY);
    }

    /** Runs from main on the configured Derby database; the entry element name is blanked, so no statement is found. */
    @Test
    public void mainRunsOnTheConfiguredDatabase() throws Exception {
        System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
        // Set before the configuration object is made and saved, so that saving and main both use
        // the file in the temporary folder.
        System.setProperty(DataStoreConfiguration.FILE_PROPERTY, new File(tmp.getRoot(), "ds.properties").getPath());
        DataStoreConfiguration config = new DataStoreConfiguration();
        config.setDataBaseName(new File(tmp.getRoot(), "db").getPath());
        config.saveConfiguration();
        File xml = tmp.newFile("procedures.xml");
        try (FileWriter w = new FileWriter(xml)) {
            w.write("<procedures><procedure><setup>DROP TABLE T</setup><update>CREATE TABLE T (I INT)</update></procedure></procedures>");
        }
        StoredProcedureInstaller.main(new String[] {xml.getPath()});
        // Only the directory is checked: it shows main reached the configured database even though
        // no statement from the file runs.
        assertTrue(new File(tmp.getRoot(), "db").isDirectory());
    }
}
