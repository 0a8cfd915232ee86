package com.elronor.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The version jar names are blanked, so the class path lookup finds a directory, not a jar: main runs
 * through, skipping it, and prints no versions.
 */
public class VersionInformationTest {
    @Test
    public void mainSkipsResourcesThatAreNoJars() {
        VersionInformation.main(new String[0]);
        assertTrue(VersionInformation.getInstance().getVersionProperties().isEmpty());
    }
}
