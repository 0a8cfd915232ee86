package com.dalrolia.passportintegration.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.tools.ToolRun;

import java.io.File;

import org.junit.Test;

public class PassPortIntegrationConfiguratorTest {

    /**
     * No option word matches (all blank), so only the blank header and footer are written, to the defaults path,
     * which is the value of the blank-named property.
     */
    @Test(timeout = 90000)
    public void writesTheDefaultsFileAtTheConfiguredPath() throws Exception {
        File target = File.createTempFile("passport", ".xml");
        target.delete();
        ToolRun run = ToolRun.run(target.getPath(), PassPortIntegrationConfigurator.class, "value");
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(target.isFile());
        assertEquals(0, target.length());
        target.delete();
    }

    /** An empty argument is taken for a help word (blank), so the usage (blank) is printed and nothing written. */
    @Test(timeout = 90000)
    public void anEmptyArgumentAsksForHelp() throws Exception {
        File target = File.createTempFile("passport", ".xml");
        target.delete();
        ToolRun run = ToolRun.run(target.getPath(), PassPortIntegrationConfigurator.class, "", "value");
        assertEquals(run.output, 0, run.exitCode);
        assertEquals(System.lineSeparator(), run.output);
        assertTrue(!target.exists());
    }
}
