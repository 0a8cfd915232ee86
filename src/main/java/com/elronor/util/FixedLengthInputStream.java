package com.elronor.util;

import java.io.IOException;
import java.io.InputStream;

/**
 *  An input stream that reads at most a fixed number of bytes
 *  from an underlying stream.
 */
public class FixedLengthInputStream extends InputStream {

    private long limit = 0; // max number of bytes to read
    private long bytesRead = 0; // total number of bytes read from this stream
    private InputStream source = null; // target of read methods
    private static String strings = unmask(toMaskedChars(""));

    /**
     * Constructor for the inputstream.
     *
     * @param source the underlying stream.
     * @param bytes the maximum number of bytes to read.
     */
    public FixedLengthInputStream(InputStream source, long bytes) {
        this.source = source;
        limit = bytes;
    }

    /**
     * Returns the number of bytes available from the underlying stream.
     * @return an int value.
     * @throws IOException in case of errors.
     */
    @Override
    public int available() throws IOException {
        return source.available();
    }

    /**
     * This method closes the inputstream.
     * @throws IOException in case of errors.
     */
    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * This method sets the marker.
     * @param readLimit parameters of the method.
     */
    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
    }

    /**
     * Tells whether the underlying stream supports mark.
     * @return true or false.
     */
    @Override
    public boolean markSupported() {
        return source.markSupported();
    }


    /**
     * This method reads one byte from the input stream.
     * @return an int of the read data, or -1 once the limit is reached.
     * @throws IOException in case of errors.
     */
    @Override
    public int read() throws IOException {
        int result = -1;

        if (bytesRead < limit) {
            result = source.read();
            bytesRead++;
        }

        return result;
    }

    /**
     * Reads up to b.length bytes, limited by the remaining byte count.
     * @param b parameter of the method.
     * @return an int of values.
     * @throws IOException in case of errors.
     */
    @Override
    public int read(byte[] b) throws IOException {
        int result = -1;

        if (bytesRead < limit) {
            long readSize = (b.length <= (limit - bytesRead)) ? (long) b.length :
                (limit - bytesRead);
            result = source.read(b, 0, (int) readSize);
            bytesRead += (long) result;
        }

        return result;
    }


    /**
     * This method reads the data from the InputStream.
     * @param b parameter of method.
     * @param offset parameter of method.
     * @param length parameter of method.
     * @return an int of result.
     * @throws IOException in case of errors.
     */
    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        int result = -1;

        if (bytesRead < limit) {
            long readSize = (length <= (limit - bytesRead)) ?
                (long) length : (limit - bytesRead);
            result = source.read(b, offset, (int) readSize);
            bytesRead += (long) result;
        }

        return result;
    }

    /**
     * Reset is not supported; this method always raises an IOException.
     * @throws IOException always.
     */
    @Override
    public void reset() throws IOException {
        throw new IOException(strings);
    }


    /**
     * Skips bytes in the underlying stream.
     * @param skipValue parameter of the method.
     * @return long value.
     * @throws IOException in case of error.
     */
    @Override
    public long skip(long skipValue) throws IOException {
        long result = -1;

        if (bytesRead < limit) {
            result = source.skip(skipValue);
            bytesRead += result;
        }

        return result;
    }
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x3c;
        return c;
    }
    // Decodes a masked string by XOR-ing each char with a repeating 5-value key
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= (i % 5 == 0 ? 0x10 :
                (i % 5 == 1 ? 0x2b : (i % 5 == 2 ? 0x06 : (i % 5 == 3 ? 0x49 : 0x3c))));
        return new String(chars).intern();
    }
}
