package com.elronor.crossworks.pki;

import static org.junit.Assert.assertArrayEquals;

import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class EntrustWrapperTransportTest {

    /** A message that arrives in segments of four bytes, as a socket may hand it on, is read whole and unchanged. */
    @Test
    public void messageArrivingInShortSegmentsIsReadUnchanged() throws Exception {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 1; i <= 4; i++)
            seq.addComponent(new INTEGER(i));
        byte[] message = DerCoder.encode(seq);
        EntrustWrapperTransport transport = new EntrustWrapperTransport();
        transport.setInputStream(new ByteArrayInputStream(message) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 4));
            }

            @Override
            public synchronized int available() {
                return 0; // the next segment has not come in yet
            }
        });

        assertArrayEquals(message, transport.receive());
    }
}
