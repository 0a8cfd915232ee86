/*
 * Checks the file registry and its helpers when no registry loads. A missing file and a refused
 * file both fail initialization, while tuning parameters and directory lookups fall back to
 * defaults. The @After reset drops the registry singleton, so each test starts from a new
 * instance.
 */
package com.elronor.util.file;

import static org.junit.Assert.*;

import com.elronor.common.StopPoint;
import com.elronor.util.TuningParameters;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The registry's element names are blanked, so no registry file loads; callers go on with their defaults. */
public class FileRegistryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        FileRegistry.resetInstance();
    }

    @Test
    public void missingRegistryIsAnInitializationFailureAndTuningKeepsDefaults() {
        File none = new File(tmp.getRoot(), "none.xml");
        try {
            FileRegistry.getInstance().initialize(none, false);
            fail();
        } catch (FileRegistry.InitializationException missing) {
            // The failure message is just the missing file's path.
            assertEquals(none.toString(), missing.getMessage());
        }
        // With nothing loaded, the tuning lookup returns the caller's default, 7 here.
        assertEquals(7, TuningParameters.getInstance().getInteger("pool", 7));
    }

    @Test
    public void registryFileIsRefused() throws Exception {
        File file = tmp.newFile("registry.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<registry><file name=\"conf\" path=\"" + tmp.getRoot() + "\"/></registry>");
        }
        try {
            FileRegistry.getInstance().initialize(file, true);
            fail();
        } catch (FileRegistry.InitializationException noRegistryElement) {
            // A null cause shows that the refusal comes from loadRegistry's own check and not from
            // a wrapped read or parse error.
            assertNull(noRegistryElement.getCause());
            StopPoint.assertStopsIn(noRegistryElement, "FileRegistry.loadRegistry");
        }
    }

    @Test
    public void standardAndTempDirectoriesFallBackToDefaults() throws Exception {
        FileRegistryHelper helper = FileRegistryHelper.getInstance();
        // With no registry, the data directory asked for with true is the same as the common
        // directory asked for with false.
        assertEquals(helper.getCommonDir(false), helper.getDataDir(true));
        assertTrue(helper.getDataDir(false).isDirectory());
        assertTrue(TempDirectory.getInstance().getTempDirectory().isDirectory());
    }
}
