/*
 * Runs two command-line XSLT transformers over the same small input and stylesheet, then checks
 * the output file. The stylesheet writes the text of a/b, a dash and parameter p, so the output
 * shows whether a parameter reached the transform.
 */
package com.elronor.transform;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CycloneTemplateTransformerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String[] files() throws Exception {
        File in = dir.newFile("in.xml"), xsl = dir.newFile("style.xsl");
        Files.write(in.toPath(), "<a><b>text</b></a>".getBytes());
        Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:param name='p'/><xsl:template match='/'><out><xsl:value-of select='a/b'/>-<xsl:value-of select='$p'/></out>"
                + "</xsl:template></xsl:stylesheet>").getBytes());
        // The argument order is input, stylesheet, output, then one parameter name/value pair;
        // out.xml is not created here, because the transformer writes it.
        return new String[] {in.getPath(), xsl.getPath(), new File(dir.getRoot(), "out.xml").getPath(), "p", "v"};
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void transformsFromMain() throws Exception {
        String[] a = files();
        // Only the three paths are passed, so p stays empty and the expected output ends at the
        // dash: text-.
        CycloneTemplateTransformer.main(new String[] {a[0], a[1], a[2]});
        assertTrue(read(a[2]), read(a[2]).contains("<out>text-</out>"));
    }

    @Test
    public void xmlUtilToolPassesTheParameter() throws Exception {
        String[] a = files();
        com.elronor.xml.util.transform.CycloneTemplateTransformer.main(a);
        // All five arguments are passed, so p=v reaches the stylesheet and gives text-v; on
        // failure the file contents become the assertion message.
        assertTrue(read(a[2]), read(a[2]).contains("<out>text-v</out>"));
    }
}
