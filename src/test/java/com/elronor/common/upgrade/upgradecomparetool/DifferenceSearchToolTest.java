package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DifferenceSearchToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Object blankProperty = System.getProperties().get("");

    @After
    public void restoreBlankProperty() {
        if (blankProperty == null)
            System.getProperties().remove("");
        else
            System.getProperties().put("", blankProperty);
    }

    /**
     * An empty argument matches the blank "add path" option word and takes the next one; another is reported as
     * unknown. The MY directory (blank-named property cut before a blanked marker) comes out empty, reported as
     * the working directory, and the UPGRADE directory's registry key is blank (blank message): neither is found
     * and nothing is compared.
     */
    @Test
    public void runStopsWithoutMyAndUpgradeDirectories() throws Exception {
        System.getProperties().setProperty("", folder.getRoot().getPath());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            DifferenceSearchTool.main(new String[] {"", "lib", "-noSuchOption"});
        } finally {
            System.setOut(stdout);
        }
        String nl = System.lineSeparator();
        assertEquals("-noSuchOption" + nl + new File("").getAbsolutePath() + nl + nl, printed.toString());
    }
}
