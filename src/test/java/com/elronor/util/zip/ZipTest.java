/*
 * Round-trips one file through the zip utility: archives it, lists it through main, counts the
 * entries, extracts it and compares the text.
 */
package com.elronor.util.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void archivesListsAndExtractsAFile() throws Exception {
        File source = tmp.newFile("data.txt");
        Files.write(source.toPath(), "zip content".getBytes("UTF-8"));
        File archive = new File(tmp.getRoot(), "out.zip");
        // Passing the file's folder as base names the entry data.txt relative to it, which the
        // listing and extracted path both rely on.
        Zip.archive(source, tmp.getRoot(), new FileOutputStream(archive));

        // main's list command (its word is blanked, so the empty word selects it)
        PrintStream out = System.out;
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        // The listing is captured by pointing System.out at a buffer; finally puts the real stream
        // back so a failure in main cannot leave it swapped.
        System.setOut(new PrintStream(listing));
        try {
            Zip.main(new String[] {"", archive.getPath()});
        } finally {
            System.setOut(out);
        }
        // Tab-bounded so only a whole data.txt field matches.
        assertTrue(listing.toString().contains("\tdata.txt\t"));

        File target = tmp.newFolder("extracted");
        assertEquals(1, Zip.countEntries(new FileInputStream(archive)));
        Zip.extract(new FileInputStream(archive), target);
        assertEquals("zip content", new String(Files.readAllBytes(new File(target, "data.txt").toPath()), "UTF-8"));
    }
}
