package com.elronor.util;

import static org.junit.Assert.assertNotNull;

import java.io.FileNotFoundException;

import org.junit.Test;

public class SystemToolsTest {
    /** OS figures come out; the memory figures stop in ByteFormat, whose divisor table is blanked to {}. */
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void systemUtilReportsOsThenStopsAtMemoryFormat() {
        assertNotNull(SystemUtil.getInstance().getOsInfo());
        SystemUtil.main(new String[0]);
    }

    /** The directory report runs on the temp directory; the test file name is blanked, so writing it fails. */
    @Test(expected = FileNotFoundException.class)
    public void dirTesterReportsThenStopsAtTheBlankTestFile() throws Exception {
        DirTester.main(new String[0]);
    }
}
