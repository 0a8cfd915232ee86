package com.elronor.crossworks.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

/** Each tool from its main, on the persistence stand-in: where its blank words stop it. */
public class ToolsTest {

    private static void assertStops(ToolRun run, String... frames) {
        for (String frame : frames) {
            assertTrue(run.output, run.output.contains("at " + frame + "("));
        }
    }

    /** The registry file is found, but its element names are blank words, so setUp fails before Crossworks starts. */
    @Test(timeout = 90000)
    public void crossworksToolStopsAtTheRegistryEntries() throws Exception {
        assertStops(ToolRun.run(null, CrossworksTool.class, "list"), "com.elronor.util.file.FileRegistry.loadRegistry",
                "com.elronor.crossworks.tools.CrossworksTool.setUp");
    }

    /**
     * Crossworks reads the PassPort settings from the database (none: not integrated); the FIPS flag and its blank
     * default are equal, so FIPS mode is taken, and the FIPS initialiser's class name is a blank word.
     */
    @Test(timeout = 90000)
    public void certToolStopsAtTheFipsInitialiser() throws Exception {
        assertStops(ToolRun.run(null, CertTool.class, "help"), "com.elronor.crossworks.Crossworks.loadFipsInitializer",
                "com.elronor.crossworks.tools.CertTool.<init>");
    }

    @Test(timeout = 90000)
    public void pseStopsAtTheFipsInitialiser() throws Exception {
        assertStops(ToolRun.run(null, Pse.class, "list"), "com.elronor.crossworks.Crossworks.loadFipsInitializer",
                "com.elronor.crossworks.tools.Pse.<init>");
    }

    @Test(timeout = 90000)
    public void msgStopsAtTheFipsInitialiser() throws Exception {
        assertStops(ToolRun.run(null, Msg.class, "digest"), "com.elronor.crossworks.Crossworks.loadFipsInitializer",
                "com.elronor.crossworks.tools.Msg.<init>");
    }

    /** CertScan passes over the registry failure itself, then stops in Crossworks' FIPS start like the others. */
    @Test(timeout = 90000)
    public void certScanStopsAtTheFipsInitialiser() throws Exception {
        ToolRun run = ToolRun.run(null, CertScan.class, ".");
        assertTrue(run.output, run.output.trim().endsWith("java.lang.SecurityException:"));
        assertEquals(0, run.exitCode);
    }

    @Test(timeout = 90000)
    public void certStatsStopsAtTheRegistryEntries() throws Exception {
        ToolRun run = ToolRun.run(null, CertStats.class, ".");
        assertStops(run, "com.elronor.util.file.FileRegistry.loadRegistry", "com.elronor.crossworks.tools.CertStats.initialize");
        assertEquals(255, run.exitCode);
    }

    @Test(timeout = 90000)
    public void csosSorterStopsAtTheRegistryEntries() throws Exception {
        ToolRun run = ToolRun.run(null, CsosCertCrlSorter.class, ".");
        assertStops(run, "com.elronor.util.file.FileRegistry.loadRegistry",
                "com.elronor.crossworks.tools.CsosCertCrlSorter.initialize3");
        assertEquals(255, run.exitCode);
    }

    /** The field delimiter is a blank word: the whole line, less its outer quotes, is parsed as the issuer's name. */
    @Test
    public void listCertsReportsEachLine() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ListCerts().listCerts(new BufferedReader(new StringReader("\"CN=a\" \"01\" \"CN=b\" \"AAAA\"\n")),
                new PrintStream(out, true));
        String text = out.toString();
        assertTrue(text, text.contains("1\ncom.elronor.crossworks.dnparser.ParseException"));
    }
}
