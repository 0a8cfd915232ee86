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

    private static ToolRun assertStops(Class<?> tool, String arg, String... frames) throws Exception {
        ToolRun run = ToolRun.run(null, tool, arg);
        for (String frame : frames) {
            assertTrue(run.output, run.output.contains("at " + frame + "("));
        }
        return run;
    }

    /** The registry file is found, but its element names are blank words, so setUp fails before Crossworks starts. */
    @Test(timeout = 240000)
    public void toolsStopAtTheRegistryEntries() throws Exception {
        String load = "com.elronor.util.file.FileRegistry.loadRegistry";
        assertStops(CrossworksTool.class, "list", load, "com.elronor.crossworks.tools.CrossworksTool.setUp");
        assertEquals(255, assertStops(CertStats.class, ".", load, "com.elronor.crossworks.tools.CertStats.initialize").exitCode);
        assertEquals(255, assertStops(CsosCertCrlSorter.class, ".", load,
                "com.elronor.crossworks.tools.CsosCertCrlSorter.initialize3").exitCode);
    }

    /**
     * Crossworks reads the PassPort settings from the database (none: not integrated); the FIPS flag and its blank
     * default are equal, so FIPS mode is taken, and the FIPS initialiser's class name is a blank word. CertScan
     * passes over the registry failure itself and prints only the exception.
     */
    @Test(timeout = 300000)
    public void toolsStopAtTheFipsInitialiser() throws Exception {
        String fips = "com.elronor.crossworks.Crossworks.loadFipsInitializer";
        assertStops(CertTool.class, "help", fips, "com.elronor.crossworks.tools.CertTool.<init>");
        assertStops(Pse.class, "list", fips, "com.elronor.crossworks.tools.Pse.<init>");
        assertStops(Msg.class, "digest", fips, "com.elronor.crossworks.tools.Msg.<init>");
        ToolRun run = assertStops(CertScan.class, ".");
        assertTrue(run.output, run.output.trim().endsWith("java.lang.SecurityException:"));
        assertEquals(0, run.exitCode);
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
