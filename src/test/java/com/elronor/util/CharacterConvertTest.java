package com.elronor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The conversion tables are blanked to {}, so only the byte-per-byte pass and the value ranges are checked. */
public class CharacterConvertTest {
    @Test
    public void convertsByteForByteAndKnowsPrintableRanges() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CharacterConvert.asciiToEbcdic(new ByteArrayInputStream("ABC\n".getBytes("US-ASCII")), out);
        assertEquals(4, out.size());
        assertTrue(CharacterConvert.isPrintableAscii('~'));
        assertTrue(CharacterConvert.isPrintableEbcdic(0xC1));
        assertEquals(-1, CharacterConvert.asciiToEbcdic(300));
    }
}
