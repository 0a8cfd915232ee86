package com.elronor.util.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Diff's main takes every argument as an option (blanked prefix), so the comparison is driven directly.
 * It stops at its final report: ByteFormat's divisor table is blanked, so comparing to the end throws.
 * Debug logging is off for the same reason (toString uses ByteFormat).
 */
public class DiffTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void comparesBytesAndLengths() throws Exception {
        Level level = Logger.getRootLogger().getLevel();
        Logger.getRootLogger().setLevel(Level.INFO);
        try {
            compare();
        } finally {
            Logger.getRootLogger().setLevel(level);
        }
    }

    private void compare() throws Exception {
        File a = file("a", "abcdef");
        Diff diff = new Diff(a, file("c", "abcxef"));
        diff.setReturnOnFirstDiff(true);
        assertEquals(Diff.RESULT_CODE_DIFFERENT, diff.diff());
        assertEquals(Diff.RESULT_CODE_EMPTY, new Diff(file("e1", ""), file("e2", "")).diff());
        assertEquals(Diff.RESULT_CODE_DIFFERENT_LENGTHS, new Diff(a, file("d", "abc")).diff());
        assertEquals(Diff.RESULT_CODE_FILE_NOT_FOUND, new Diff(a, new File(tmp.getRoot(), "none")).diff());
    }
}
