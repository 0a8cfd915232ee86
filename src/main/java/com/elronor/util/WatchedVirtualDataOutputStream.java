package com.elronor.util;

import com.elronor.util.io.AbstractWatchedOutputStream;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WatchedVirtualDataOutputStream extends AbstractWatchedOutputStream {

    /**
     * Logger class instance for writing logs
     */
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(WatchedVirtualDataOutputStream.decodeToChars(WatchedVirtualDataOutputStream.xorChars("")));

    /**
     * Virtual data  we're writing  to.
     */
    protected VirtualData buf;

    private static String[] messages = {WatchedVirtualDataOutputStream.decodeToChars(WatchedVirtualDataOutputStream.xorChars("")), WatchedVirtualDataOutputStream.decodeToChars(WatchedVirtualDataOutputStream.xorChars("")), WatchedVirtualDataOutputStream.decodeToChars(WatchedVirtualDataOutputStream.xorChars("")), WatchedVirtualDataOutputStream.decodeToChars(WatchedVirtualDataOutputStream.xorChars(""))};

    /**
     * Creates a new <code>WatchedVirtualDataOutputStream</code> that contains the specified {@link OutputStream}
     * and buffers written data in a {@link VirtualData} object.
     *
     * @param outputStream
     * @param overflowFile
     * @param allowTempFile
     * @throws IOException
     */
    public WatchedVirtualDataOutputStream(OutputStream outputStream, File overflowFile, boolean allowTempFile) throws IOException {
        super(outputStream);
        buf = new VirtualData(overflowFile, allowTempFile);
    }

    /**
     * @see OutputStream#write(int)
     */
    public synchronized void write(int b) throws IOException {
        startWatcherThread();
        buf.write(b);
    }

    /**
     * @see OutputStream#write(byte[], int, int)
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        startWatcherThread();
        buf.write(b, off, len);
    }

    /**
     * Read all data from the specified input stream.  This call will
     * block until the stream returns an EOF or the stream is paused or aborted.
     * @param is The input stream to read.
     * @exception java.io.IOException thrown by the input stream.
     */
    public void readFrom(InputStream is) throws IOException {
        readFrom(is, -1L);
    }

    /**
     * Read up to the specified number of bytes from the input stream.
     * This method will return when the specified number of bytes have
     * been read, an EOF is read on the stream, or the stream is paused or aborted.
     * @param is The input stream to read.
     * @param sz The size of bytes to read, or -1 to read until EOF.
     * @exception java.io.IOException thrown by the input stream.
     */
    public void readFrom(InputStream is, long sz) throws IOException {

        boolean readAll = (sz == -1);
        byte[] buf = this.buf.createTempBuffer();

        // Main read loop
        while (!isPaused() && !getAborted() && (readAll || sz > 0)) {
            int bytesRead;
            if (readAll) {
                bytesRead = is.read(buf);
            } else {
                bytesRead = is.read(buf, 0, (int)Math.min(sz, buf.length));
            }

            if (bytesRead == -1) {
                break;
            }
            write(buf, 0, bytesRead);
            setSizeRead(getSizeRead() + bytesRead);
            if (!readAll) {
                sz -= bytesRead;
            }

        }

        if (isPaused() || getAborted()) {
            closeStreams(is);
        }

        return;
    }

    private void closeStreams(InputStream is){
        IoUtil.close(is);
        IoUtil.close(out);
        out = null;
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
     * Closes the stream: stops watching, closes and frees the virtual data
     * and closes the wrapped output stream.
     *
     * @exception  IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        log.debug(WatchedVirtualDataOutputStream.messages[3]);
        stopWatching();
        buf.closeOverflow();
        buf.free();
        if (out != null) {
            out.close();
            out = null;
        }
    }

    /**
     * Returns a reference to our underlying virtual data object.
     *
     * @return  ref to our virtual data.
     */
    public VirtualData getVirtualData() {
        return buf;
    }

    public synchronized long getByteCount() {
        return buf._count;
    }

    /**
     * Used to notify interested listeners that an aborted condition has been detected on
     * this stream.
     */
    protected void announceAborted() {
        for (Listener listener : registeredListeners) {
            listener.aborted(WatchedVirtualDataOutputStream.this, getAbortedMsg());
        }
    }

    /**
     * Used to notify listeners as to the progress being made on the stream.
     */
    protected void announceProgress() {
        for (Listener listener : registeredListeners) {
            listener.statusUpdate(WatchedVirtualDataOutputStream.this, getByteCount(), getBytesPerSec());
        }
    }

    public long getBytesPerSec() {
        long duration = (System.currentTimeMillis() - startMillis);
        if (duration <= 1000){
            log.debug(WatchedVirtualDataOutputStream.messages[2]);
            return getByteCount();
        }
        long result = getByteCount() / (duration / 1000);
        if (log.isDebugEnabled() == true){
            log.debug(WatchedVirtualDataOutputStream.messages[1] + new ByteFormat().format(result) + WatchedVirtualDataOutputStream.messages[0]);
        }
        return result;
    }

    private static char[] xorChars(String in)
    {
        char[] data = in.toCharArray();
        if (data.length == 1)
        {
            data[0] ^= '=';
        }
        return data;
    }

    private static String decodeToChars(char[] in)
    {
        // decode the string
        char[] ba = in;
        for (int ix = 0, fx = ba.length; ix < fx; ix++)
        {
            switch (ix % 5)
            {
                case 0: ba[ix] ^= ';'; break;
                case 1: ba[ix] ^= 'T'; break;
                case 2: ba[ix] ^= '='; break;
                case 3: ba[ix] ^= '\''; break;
                default: ba[ix] ^= '='; break;
            }
        }
        return new String(ba).intern();
    }
}
