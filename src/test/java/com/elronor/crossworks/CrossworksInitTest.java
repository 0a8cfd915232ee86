package com.elronor.crossworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.tools.ToolRun;

import org.junit.Test;

public class CrossworksInitTest {

    /**
     * main reads the PassPort settings through the persistence stand-in (none: not integrated), takes the FIPS
     * provider set (the FIPS flag and its blank default are equal) and prints its capabilities; the labels are blank.
     */
    @Test(timeout = 90000)
    public void mainPrintsTheCapabilities() throws Exception {
        ToolRun run = ToolRun.run(null, Crossworks.class);
        assertTrue(run.output, run.output.contains("512 1024 2048"));
        assertEquals(0, run.exitCode);
    }
}
