package com.elronor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The conversion tables are blanked to {}, so every byte converts to the out-of-table -1. */
public class CharacterConvertTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The blank encode flag matches an empty argument: main converts the file byte for byte and exits 0. */
    @Test
    public void mainConvertsTheFileByteForByte() throws Exception {
        File src = tmp.newFile("in.txt");
        Files.write(src.toPath(), "ABC\n".getBytes("US-ASCII"));
        File dst = new File(tmp.getRoot(), "out.ebc");
        assertEquals(0, ExitTrap.run(() -> CharacterConvert.main(new String[] {"", src.getPath(), dst.getPath()})));
        assertArrayEquals(new byte[] {-1, -1, -1, -1}, Files.readAllBytes(dst.toPath()));
    }
}
