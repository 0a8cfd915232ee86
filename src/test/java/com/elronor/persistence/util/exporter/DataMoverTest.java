package com.elronor.persistence.util.exporter;

import static org.junit.Assert.assertEquals;

import com.elronor.common.StopPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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
        final List<Throwable> fatal = new ArrayList<Throwable>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.FATAL)
                    fatal.add(event.getThrowableInformation().getThrowable());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(capture);
        try {
            DataMover.main(new String[] {settings.getPath()});
        } finally {
            Logger.getRootLogger().removeAppender(capture);
        }
        assertEquals(1, fatal.size());
        assertEquals(DataMoverException.class, fatal.get(0).getClass());
        StopPoint.assertStopsIn(fatal.get(0), "DataMover.validateSettings");
    }
}
