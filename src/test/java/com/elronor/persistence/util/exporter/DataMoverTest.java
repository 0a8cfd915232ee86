package com.elronor.persistence.util.exporter;

import static org.junit.Assert.assertEquals;

import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;

import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataMoverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * main loads the settings file. Its keys are blank, so one value stands for all settings: as the working
     * directory it passes, as the operation it is no (blank) operation word, and the settings are refused.
     */
    @Test
    public void mainRefusesSettingsWhoseKeysAreBlank() throws Exception {
        File settings = tmp.newFile("mover.properties");
        try (FileWriter w = new FileWriter(settings)) {
            w.write("=" + tmp.getRoot().getPath().replace("\\", "/") + "\n");
        }
        LogCapture fatal = new LogCapture(Logger.getRootLogger(), e -> e.getLevel() == Level.FATAL);
        try {
            DataMover.main(new String[] {settings.getPath()});
        } finally {
            fatal.detach();
        }
        assertEquals(1, fatal.events.size());
        Throwable stop = fatal.nextThrown(0);
        assertEquals(DataMoverException.class, stop.getClass());
        StopPoint.assertStopsIn(stop, "DataMover.validateSettings");
    }
}
