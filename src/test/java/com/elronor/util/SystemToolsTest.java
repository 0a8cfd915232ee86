package com.elronor.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.junit.Test;

import com.elronor.common.StopPoint;

public class SystemToolsTest {
    /** The system report runs to its end: the VM line's memory figures (ByteFormat, blank unit names) come just before the charset. */
    @Test
    public void systemUtilPrintsTheMemoryFigures() {
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(report));
        try {
            SystemUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String memoryThenCharset = "\\d" + Pattern.quote(Charset.defaultCharset().toString());
        assertTrue(report.toString(), Pattern.compile(memoryThenCharset).matcher(report.toString()).find());
    }

    /** The directory report runs on the temp directory; the test file name is blanked, so writing it fails. */
    @Test
    public void dirTesterReportsThenStopsAtTheBlankTestFile() throws Exception {
        try {
            DirTester.main(new String[0]);
            fail();
        } catch (FileNotFoundException blankFileName) {
            StopPoint.assertStopsIn(blankFileName, "DirTester.runWriteTest");
        }
    }
}
