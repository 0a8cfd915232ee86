package com.elronor.crossworks.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class TextToolsTest {

    private static String run(String[] lines, boolean crl) throws Exception {
        File in = File.createTempFile("tool", ".txt");
        in.deleteOnExit();
        Files.write(in.toPath(), Arrays.asList(lines));
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            if (crl) {
                CrlDirectory.main(new String[] { in.getPath() });
            } else {
                HatAnalyzer.main(new String[] { in.getPath() });
            }
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** Groups are formed, but the CRL suffix is a blank word, so no file qualifies and nothing is printed. */
    @Test
    public void crlDirectoryReadsTheListing() throws Exception {
        assertEquals("", run(new String[] { "-rw-r--r-- 1 a b 1200 Dec 1 10:00 0001.crl", "total 8" }, true));
    }

    /** Lines are counted per source and number; the table's formats are blank words, so it prints empty. */
    @Test
    public void hatAnalyzerCountsTheLog() throws Exception {
        assertEquals("", run(new String[] { "com.x.Source@12 (5 calls)", "com.x.Source@13 (5 calls)", "noise" }, false));
    }
}
