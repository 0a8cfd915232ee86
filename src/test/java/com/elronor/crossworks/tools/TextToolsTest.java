package com.elronor.crossworks.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Each tool reads every line of its input; its formats are blank words, so a bad number is what shows it. */
public class TextToolsTest {

    private static String[] input(String... lines) throws Exception {
        File in = File.createTempFile("tool", ".txt");
        in.deleteOnExit();
        Files.write(in.toPath(), Arrays.asList(lines));
        return new String[] { in.getPath() };
    }

    /** The fifth field of a listing line is the file size. */
    @Test
    public void crlDirectoryRejectsABadSize() throws Exception {
        try {
            CrlDirectory.main(input("total 8", "-rw-r--r-- 1 a b 1200 Dec 1 10:00 0001.crl", "-rw-r--r-- 1 a b 12x Dec 1 10:00 0002.crl"));
            fail();
        } catch (NumberFormatException e) {
            assertEquals("For input string: \"12x\"", e.getMessage());
        }
    }

    /** The number after the source name's '(' is the count. */
    @Test
    public void hatAnalyzerRejectsABadCount() throws Exception {
        try {
            HatAnalyzer.main(input("noise", "com.x.Source@12 (5 calls)", "com.x.Source@13 (5x calls)"));
            fail();
        } catch (NumberFormatException e) {
            assertEquals("For input string: \"5x\"", e.getMessage());
        }
    }
}
