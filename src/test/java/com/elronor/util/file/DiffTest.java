/*
 * Drives Diff directly on small files in a temporary folder. It checks the result code for equal,
 * different, empty, unequal-length and missing files, and the difference count in full and
 * first-difference modes.
 */
package com.elronor.util.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Diff's main takes every argument as an option (blanked prefix), so the comparison is driven directly. */
public class DiffTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /** A full compare reads both files to the end and reports through ByteFormat. */
    @Test
    public void comparesEqualFilesToTheEnd() throws Exception {
        assertEquals(Diff.RESULT_CODE_SAME, new Diff(file("a", "abcdef"), file("b", "abcdef")).diff());
    }

    @Test
    public void countsDifferencesAndChecksLengths() throws Exception {
        File a = file("a", "abcdef");
        File c = file("c", "xbcdex");
        Diff full = new Diff(a, c);
        // abcdef and xbcdex differ at positions 0 and 5, so the full compare counts 2.
        assertEquals(Diff.RESULT_CODE_DIFFERENT, full.diff());
        assertEquals(2, full.getDiffCount());
        Diff first = new Diff(a, c);
        // Stops at position 0, so the count below is 1.
        first.setReturnOnFirstDiff(true);
        assertEquals(Diff.RESULT_CODE_DIFFERENT, first.diff());
        assertEquals(1, first.getDiffCount());
        // Two empty files give RESULT_CODE_EMPTY, not SAME.
        assertEquals(Diff.RESULT_CODE_EMPTY, new Diff(file("e1", ""), file("e2", "")).diff());
        // Six bytes against three give DIFFERENT_LENGTHS and not a byte count.
        assertEquals(Diff.RESULT_CODE_DIFFERENT_LENGTHS, new Diff(a, file("d", "abc")).diff());
        assertEquals(Diff.RESULT_CODE_FILE_NOT_FOUND, new Diff(a, new File(tmp.getRoot(), "none")).diff());
    }
}
