package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SnapshotGenerationToolTest {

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
     * The blank output option word matches an empty argument, so the output file is taken. The install directory
     * comes from a blank-named property (set here as `java -D=dir` would) cut before a blanked marker, which
     * leaves an empty path: the tool reports that path (the working directory) missing and writes no snapshot.
     */
    @Test
    public void outputIsTakenAndRunStopsAtTheInstallDirectoryCut() throws Exception {
        File out = new File(folder.getRoot(), "snapshot.txt");
        System.getProperties().setProperty("", folder.getRoot().getPath());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            SnapshotGenerationTool.main(new String[] {"", out.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(new File("").getAbsolutePath() + System.lineSeparator(), printed.toString());
        assertFalse(out.exists());
    }
}
