package com.elronor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elronor.common.LogCapture;

import java.io.File;

import org.apache.log4j.Logger;
import org.junit.Test;

public class VersionInformationTest {
    /**
     * The version jar names are blanked, so the class path lookup finds the first class-path folder: opening it as
     * a jar fails with a warning and main prints no versions.
     */
    @Test
    public void mainWarnsThatTheBlankJarNamesFindAFolder() {
        String folder = new File(Thread.currentThread().getContextClassLoader().getResource("").getPath()).getPath();
        String warning = "java.io.FileNotFoundException: " + folder + " (Is a directory)";
        LogCapture warnings = new LogCapture(Logger.getRootLogger(), e -> warning.equals(e.getRenderedMessage()));
        try {
            VersionInformation.resetInstance();
            VersionInformation.main(new String[0]);
        } finally {
            warnings.detach();
        }
        assertFalse(warnings.events.isEmpty());
        assertTrue(VersionInformation.getInstance().getVersionProperties().isEmpty());
    }
}
