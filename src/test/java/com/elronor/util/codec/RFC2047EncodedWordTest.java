package com.elronor.util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * main stops at the blanked Japanese charset name; the Q encoding runs with a given charset.
 * The B encoding cannot: its word is blanked, and FixedBASE64Encoder names a blanked charset for its output.
 */
public class RFC2047EncodedWordTest {
    @Test
    public void quotedPrintableWordAndMimeBase64Decode() throws Exception {
        assertTrue(RFC2047EncodedWord.encode("caf\u00e9", "UTF-8", "Q").contains("caf=C3=A9"));
        assertArrayEquals("hello world".getBytes("US-ASCII"), Base64.decode("aGVsbG8g\r\nd29ybGQ=\r\n"));
    }
}
