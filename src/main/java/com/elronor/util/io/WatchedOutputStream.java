package com.elronor.util.io;

import com.elronor.util.ByteFormat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The WatchedOutputStream normally pipes data to it's output stream. It will
 * tell the caller if a slow transmission is occuring and will abort the
 * transfer if the bytes-per-second value becomes too low.
 * <BR>
 * The stream must not be buffered (must not be a java.io.BufferedOutputStream).
 */
public class WatchedOutputStream extends AbstractWatchedOutputStream {
	private static Logger logger;

	private static String[] strings = new String[] {//
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")) };

	static {
		logger = Logger.getLogger(decode(xorChars("")));
	}

	/**
	 * This is an accessor method.
	 * 
	 * @return int number of seconds the watcher Thread sleeps before checking
	 *         on the transfer rate of the transfer taking place.
	 */
	public static int getDefaultWatcherSleepSecs() {
		return defaultWatcherSleepSecs;
	}

	/**
	 * This is an accessor method.
	 * 
	 * @return int minimum bytes per second that the transfer must maintain
	 *         during the transfer
	 */
	public static int getDefaultMinBytesPerSec() {
		return defaultMinBytesPerSec;
	}

	/**
	 * Create a new WatchedOutputStream on an OutputStream. The target stream
	 * must not be buffered (must not be a java.io.BufferedOutputStream).
	 * Throws a java.lang.IllegalArgumentException
	 * if the stream is a java.io.BufferedOutputStream.
	 * 
	 * @param os
	 *            An OutputStream to be watched. The stream must not be a
	 *            java.io.BufferedOutputStream.
	 */
	public WatchedOutputStream(OutputStream os) {
		this(os, defaultWatcherSleepSecs, defaultMinBytesPerSec);
	}

	/**
	 * Create a new WatchedOutputStream on an OutputStream. The target stream
	 * must not be buffered.
	 * 
	 * @param os
	 *            An OutputStream to be watched. The stream must not be a
	 *            java.io.BufferedOutputStream.
	 * @param watcherSleepSecs
	 *            The number of seconds the watcher Thread sleeps between
	 *            checking bytes transferred.
	 * @param minBytesPerSec
	 *            The minimum average bytes per second that must be maintained
	 *            by the stream.
	 */
	public WatchedOutputStream(OutputStream os, int watcherSleepSecs,
			int minBytesPerSec) {
		super(os);
		logger.debug(strings[1]);
		if (os instanceof BufferedOutputStream) {
			throw new IllegalArgumentException(strings[0]);
		}
		logger.debug(strings[5] + watcherSleepSecs);
		logger.debug(strings[4] + minBytesPerSec);
		if (watcherSleepSecs <= 0) {
			throw new IllegalArgumentException(strings[2]);
		}
		if (minBytesPerSec <= 0) {
			throw new IllegalArgumentException(strings[3]);
		}
		this.watcherSleepSecs = watcherSleepSecs;
		watcherSleepMillis = watcherSleepSecs * 1000;
		this.minBytesPerSec = minBytesPerSec;
	}

	/**
	 * Writes to the target stream one byte at a time. This should be avoided
	 * for performance reasons.
	 * 
	 * @param b
	 *            An integer, all but the first byte will be ignored.
	 * @throws IOException
	 *             when the file can't be written to
	 */
	public void write(int b) throws IOException {
		startWatcherThread();
		out.write(b);
		setByteCount(getByteCount() + 1);
	}

	/**
	 * Writes to the target stream in chunks of size CHUNK_SIZE.
	 * 
	 * @param b
	 *            A byte[] source
	 * @param off
	 *            index to start writing in the byte[]
	 * @param len
	 *            number of bytes to write from the byte[]
	 * @throws IOException
	 *             when the file can't be written to
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		startWatcherThread();
		int bytesToWrite;
		int destOff = off;
		int bytesRemaining = len;
		while (bytesRemaining > 0) {
			bytesToWrite = Math.min(CHUNK_SIZE, bytesRemaining);
			out.write(b, destOff, bytesToWrite);
			setByteCount(getByteCount() + bytesToWrite);
			destOff += bytesToWrite;
			bytesRemaining -= bytesToWrite;
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void close() throws IOException {
		logger.debug(strings[9]);
		stopWatching();
		out.close();
	}

	public long getBytesPerSec() {
		long elapsedMillis = System.currentTimeMillis() - startMillis;
		if (elapsedMillis <= 1000L) {
			logger.debug(strings[7]);
			return getByteCount(); // to avoid divide-by-zero later
		}
		long elapsedSecs = elapsedMillis / 1000L;
		long bytesPerSec = getByteCount()/elapsedSecs;
		if (logger.isDebugEnabled()) {
			logger.debug(strings[8]
					+ new ByteFormat().format(bytesPerSec) + strings[6]);
		}
		return bytesPerSec;
	}

	public synchronized long getByteCount() {
		return byteCount;
	}

	protected void announceAborted() {
		Iterator<Listener> i = registeredListeners.iterator();
		while (i.hasNext()) {
			Listener l = i.next();
			l.aborted(WatchedOutputStream.this, getAbortedMsg());
		}
	}

	protected void announceProgress() {
		Iterator<Listener> i = registeredListeners.iterator();
		while (i.hasNext()) {
			Listener l = i.next();
			l.statusUpdate(WatchedOutputStream.this, getByteCount(), getBytesPerSec());
		}
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\'';
		return chars;
	}

	private static String decode(char[] chars) {
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			chars[i] ^= i % 5 == 0 ? '\002' : i % 5 == 1 ? '\030' : i % 5 == 2 ? '^'
					: i % 5 == 3 ? ']' : '\'';
		}
		return new String(chars).intern();
	}

}// end class WatchedOutputStream
