package com.elronor.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class simply holds a {@link VirtualData} object inside an {@link OutputStream}.
 */
public class VirtualDataOutputStream extends OutputStream {

    /**
     * Virtual data  we're writing  to.
     */
    protected VirtualData buf;

    /**
     * Creates a new output stream backed by a default virtual data object.
     */
    public VirtualDataOutputStream() {
        buf = new VirtualData();
    }

    /**
     * Creates a new output stream backed by a virtual data object of
     * initial size <code>size</code>.
     *
     * @param  size  initial size.
     */
    public VirtualDataOutputStream(int size) {
        buf = new VirtualData(size);
    }

    /**
     * Creates a new VirtualDataOutputStream initialized with the existing VirtualData  object
     * passed in.
     *
     * @param  vd  A previously allocated virtual data object.
     */
    public VirtualDataOutputStream(VirtualData vd) {
        buf = vd;
    }

    /**
     * Creates a new output stream backed by a virtual data object built
     * from the given values.
     *
     * @param size  initial size.
     * @param ratio  memory to file ratio.
     * @param expectedLen  expected file length.
     */
    public VirtualDataOutputStream(int size, int ratio, int expectedLen) {
        buf = new VirtualData(size, ratio, expectedLen);
    }

    /**
     * @see OutputStream#write(int)
     */
    public synchronized void write(int b) throws IOException {
        buf.write(b);
    }

    /**
     * @see OutputStream#write(byte[], int, int)
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        buf.write(b, off, len);
    }

    /**
     * Use to emulate {@link java.io.ByteArrayOutputStream#writeTo(OutputStream)}.
     */
    public synchronized void writeTo(OutputStream os) throws IOException {
        buf.writeTo(os);
    }

    /**
     * @see java.io.ByteArrayOutputStream#reset()
     */
    public synchronized void reset() {
        buf.reset();
    }

    public long size() {
        return buf.length();
    }


    /**
     * Closes the stream by closing the overflow of the underlying virtual data.
     *
     * @exception  IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        buf.closeOverflow();
    }

    /**
     * Returns a reference to our underlying virtual data object.
     *
     * @return  ref to our virtual data.
     */
    public VirtualData getVirtualData() {
        return buf;
    }

}
