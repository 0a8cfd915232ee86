package com.elronor.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class VersionInformationTest {
    /**
     * The version jar names are blanked, so the class path lookup finds the first class-path folder: opening it as
     * a jar fails with a warning and main prints no versions.
     */
    @Test
    public void mainWarnsThatTheBlankJarNamesFindAFolder() {
        final List<String> warnings = new ArrayList<String>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                warnings.add(event.getRenderedMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(capture);
        try {
            VersionInformation.resetInstance();
            VersionInformation.main(new String[0]);
        } finally {
            Logger.getRootLogger().removeAppender(capture);
        }
        String folder = new File(Thread.currentThread().getContextClassLoader().getResource("").getPath()).getPath();
        assertTrue(warnings.toString(), warnings.contains("java.io.FileNotFoundException: " + folder + " (Is a directory)"));
        assertTrue(VersionInformation.getInstance().getVersionProperties().isEmpty());
    }
}
