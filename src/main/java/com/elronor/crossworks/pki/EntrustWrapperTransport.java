/*
 * Sends and receives PKI messages over a socket, each wrapped in an EntrustWrapper. Outgoing
 * messages are wrapped, tagged with their body tag and passed to the inherited send. Incoming data
 * is framed as a single DER element. The code peeks at up to nine header bytes, works out the
 * element's total encoded length and then reads exactly that many bytes, header included.
 */
package com.elronor.crossworks.pki;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.pkix.EntrustWrapper;
import com.elronor.crossworks.pkix.PKIMessage;
import com.elronor.crossworks.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

class EntrustWrapperTransport extends SocketTransport {
    private static PkiLogger logger;

    protected EntrustWrapperTransport() {
    }

    protected EntrustWrapperTransport(String host, int port) {
        super(host, port);
    }

    /**
     * Wraps the message, records its body tag in the wrapper and hands the wrapper's encoding to
     * the inherited send.
     */
    public void sendPKIMessage(PKIMessage msg) throws IOException, CodingException {
    	EntrustWrapper wrapper = new EntrustWrapper();
        wrapper.setPkiMessage(msg);
        wrapper.setInt2(msg.getBodyTag());
        send(wrapper.getBytes());
    }

    public PKIMessage receivePKIMessage() throws IOException, CodingException {
        EntrustWrapper wrapper = new EntrustWrapper(receive());
        PKIMessage msg = wrapper.getPkiMessage();
        // A wrapper that yields no PKIMessage is reported as an IOException rather than returned
        // as null.
        if (msg == null)
            throw new IOException(strings[0]);
        return msg;
    }

    public byte[] receive() throws IOException {
        return readPayload(input);
    }
    
    protected byte[] readPayload(InputStream in) throws IOException {
    	byte[] header = new byte[9];
    	// The pushback buffer of 10 bytes holds the whole 9-byte header, so every peeked byte can
    	// be pushed back. readBytes then reads the element from its first tag byte.
    	PushbackInputStream pushbackStream = new PushbackInputStream(in, 10);
    	int count = pushbackStream.readNBytes(header, 0, header.length);
    	// readNBytes blocks until 9 bytes arrive or the stream ends, so a count of 0 means the
    	// stream ended before any data.
    	if (count == 0) 
    		throw new IOException(strings[1]);
    	pushbackStream.unread(header, 0, count);
    	int length = parseLength(header);
    	return readBytes(length, pushbackStream);
    }
    
    protected byte[] readBytes(int length, InputStream in) throws IOException {
    	if (logger.isDebugEnabled()) logger.debug(strings[2] + length);
        if (length < 0)
            throw new IOException("Invalid length: " + length);
        // Capping the initial capacity at 8192 stops a large declared length from being allocated
        // before any data arrives.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 8192));
        for (int ii = 0; ii < length; ++ii) {
            int c = in.read();
            // The stream ending before the declared length is reached is an error, so truncated
            // elements are never returned.
            if (c == -1)
                throw new IOException(strings[3]);
            bytes.write(c);
        }
        return bytes.toByteArray();
    }
    
    /**
     * Returns the encoded length of the element whose header is given:
     * tag, length octets and content.
     */
    protected int parseLength(byte[] header) throws IOException {
    	if (logger.isDebugEnabled()) {
    		logger.debug(strings[7] + Util.toString(header));
            logger.debug(strings[5], header);
    	}
        
        int offset = 1; // skip first byte
        // When the low five tag bits are all set, the tag continues in later bytes for as long as
        // bit 0x80 is set.
        if ((header[0] & 0x1f) == 0x1f) 
            while (offset < header.length && (header[offset++] & 0x80) != 0);
        if (offset >= header.length)
            throw new IOException("Invalid header");
      
        
        if (logger.isDebugEnabled()) 
        	logger.debug(strings[4] + header[offset]);
        int length = header[offset++] & 0xff;
        // Short form counts one tag byte, one length byte and the content: header 30 05 gives 5 +
        // 2 = 7.
        if (length <= 0x7f) 
        	return length +2;
        int n = length & 0x7f;
        if (logger.isDebugEnabled()) logger.debug(strings[8] + n);  //$NON-NLS-1$
        // A count of 0 is the indefinite form, which cannot be framed by length, and more than 4
        // octets would overflow an int.
        if (n ==0)  throw new IOException( strings[6] );    //$NON-NLS-1$
        if (n > 4 || offset + n > header.length)
            throw new IOException("Invalid length octets: " + n);
        int remaining = n;
        // For example, 30 82 01 00 gives n = 2 and length 0x0100 = 256, so the method returns 256
        // + 2 + 2 = 260.
        for (length = 0; --remaining >= 0;) 
            length = (length << 8) | (header[offset++] & 0xff);
        // This check keeps the sum in the return statement from overflowing an int.
        if (length < 0 || length > Integer.MAX_VALUE - n - 2)
            throw new IOException("Invalid length: " + length);
        return length + n + 2;
    }
    static {
        logger = PkiLogger.getLogger(EntrustWrapperTransport.class);
    }

    private static String[] strings = {
    	decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
    };

    private static char[] toChars(String value) {
    	char[] chars = value.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= 2;
    	}
    	return chars;
    }

    /**
     * XORs each char with a key picked by its position modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
    	for (int ii = 0, len = chars.length; ii < len; ii++) {
    		switch (ii % 5) {
    		case 0 : chars[ii] = (char)(chars[ii]^'m'); break;
    		case 1 : chars[ii] = (char)(chars[ii]^'a'); break;
    		case 2 : chars[ii] = (char)(chars[ii]^'_'); break;
    		case 3 : chars[ii] = (char)(chars[ii]^'C'); break;
    		default : chars[ii] = (char)(chars[ii]^2); break;
    		}
    	}
    	return new String(chars).intern();
    }
}
