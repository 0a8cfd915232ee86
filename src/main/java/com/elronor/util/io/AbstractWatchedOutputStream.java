package com.elronor.util.io;

import com.dalrolia.util.StringUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class for output streams whose transfer rate is checked by a watcher thread.
 */
public abstract class AbstractWatchedOutputStream extends FilterOutputStream {
	private static Logger logger;
	protected static final int CHUNK_SIZE = 1024;
	protected static final int DEFAULT_MIN_BYTES_PER_SEC = 200;
	protected static final int DEFAULT_SLEEP_SECS = 60;
	protected static int defaultWatcherSleepSecs;
	protected static int defaultMinBytesPerSec;
	private static String[] strings = { decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
			decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")) };
	static {
		logger = Logger.getLogger(decode(xorChars("")));
		defaultWatcherSleepSecs = DEFAULT_SLEEP_SECS;
		defaultMinBytesPerSec = DEFAULT_MIN_BYTES_PER_SEC;
		readSystemProperties();
	}

	protected long byteCount = 0L;
	protected String abortedMsg;
	protected long startMillis;
	protected int watcherSleepSecs;
	protected boolean aborted = false;
	protected boolean paused = false;
	protected int minBytesPerSec;
	protected int watcherSleepMillis;
	protected Thread watcherThread;
	protected Set<Listener> registeredListeners = new HashSet<AbstractWatchedOutputStream.Listener>();

	public AbstractWatchedOutputStream(OutputStream os) {
		super(os);
	}

	public static void readSystemProperties() {
		String propertyName = null;
		try {
			propertyName = strings[2];
			String val = System.getProperties().getProperty(propertyName);
			if (!StringUtil.isNullEmptyOrBlank(val)) {
				defaultMinBytesPerSec = Integer.parseInt(val);
			}
		} catch (NumberFormatException e) {
			System.out.println(strings[1] + propertyName + strings[3] + e.toString());
		}
		try {
			propertyName = strings[0];
			String val = System.getProperties().getProperty(propertyName);
			if (!StringUtil.isNullEmptyOrBlank(val)) {
				defaultWatcherSleepSecs = Integer.parseInt(val);
			}
		} catch (NumberFormatException e) {
			System.out.println(strings[1] + propertyName + strings[3] + e.toString());
		}
	}

	/**
	 * Starts the watcher thread; does nothing if it has already been started.
	 */
	protected final void startWatcherThread() {
		if (null != watcherThread) {
			return;
		}
		logger.debug(strings[5]);
		watcherThread = new Watcher();
		watcherThread.setName(strings[6] + Thread.currentThread().getName());
		watcherThread.start();
	}

	/**
	 * Stop the watcher thread before closing the inner stream.
	 */
	public void stopWatching() {
		announceProgress(); // one last time so registeredListeners can get completion
		if ((null != watcherThread) && !watcherThread.isInterrupted()) {
			logger.debug(strings[4]);
			watcherThread.interrupt();
		}
	}

	public synchronized String getAbortedMsg() {
		return abortedMsg;
	}

	public synchronized boolean getAborted() {
		return aborted;
	}

	protected synchronized void setAborted(String msg) {
		logger.warn(msg);
		aborted = true;
		abortedMsg = msg;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void setPaused(boolean b) {
		paused = b;
	}

	/**
	 * Used to force an abort event to kill a stuck transfer.
	 */
	public synchronized void forceAbort(String msg) {
		setAborted(msg);
	}

	protected synchronized void setByteCount(long count) {
		byteCount = count;
	}

	public void setWatcherSleepSecs(int seconds) {
		watcherSleepSecs = seconds;
		watcherSleepMillis = seconds * 1000;
	}

	public abstract long getBytesPerSec();

	protected abstract void announceAborted();

	protected abstract void announceProgress();

	/**
	 * Registers {@link Listener Listeners} that are notified of events in this stream's activity.
	 */
	public void addListener(Listener l) {
		if (l != null) {
			registeredListeners.add(l);
		}
	}

	public void removeListener(Listener l) {
		registeredListeners.remove(l);
	}

	public void setAborted(boolean b) {
		aborted = b;
	}

	/**
	 * This is a listener class that allows the parent process to be notified of events occuring during OutputStream
	 * operations.
	 */
	public static interface Listener {
		void statusUpdate(AbstractWatchedOutputStream impl, long byteCount, long bytesPerSec);

		void aborted(AbstractWatchedOutputStream impl, String abortMessage);
	}// end interface Listener

	/**
	 * This class periodically reports the OutputStream status to any registered listener threads.
	 */
	protected class Watcher extends Thread {
		private static String[] strings = { decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
				decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
				decode(xorChars("")) };

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			super.run();
			startMillis = System.currentTimeMillis();
			try {
				while (true) {// exits when the rate is too low, on abort or on interrupt
					announceProgress();
					logger.debug(strings[2] + watcherSleepSecs + strings[1]);
					Thread.sleep(watcherSleepMillis);
					long bytesPerSec = getBytesPerSec();
					if ((bytesPerSec < minBytesPerSec) || aborted) {
						try {
							if (!aborted) {
								setAborted(strings[0] + bytesPerSec + strings[6] + minBytesPerSec);
							}
							logger.debug(strings[4]);
							out.close();
							logger.debug(strings[3]);
						} catch (IOException e) {
							logger.error(strings[7] + e.toString()); // don't re-throw
						} finally {
							announceAborted();
						}
						return;
					}
				} // while
			} catch (InterruptedException e) {
				logger.debug(strings[5]);
			}
		}

		private static char[] xorChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1)
				chars[0] ^= '>';
			return chars;
		}

		private static String decode(char[] chars) {
			int n = chars.length;
			for (int i = 0; i < n; i++) {
				chars[i] ^= i % 5 == 0 ? '$' : i % 5 == 1 ? ')' : i % 5 == 2 ? '['//
						: i % 5 == 3 ? '~' : '>';
			}
			return new String(chars).intern();
		}
	}// end inner class Watcher

	/**
	 * Returns the total size read by this stream
	 * 
	 * @return long - size read
	 */
	public long getSizeRead() {
		return sizeRead;
	}

	/**
	 * Sets the total size read into the given long parameter
	 * 
	 * @param sizeRead
	 */
	public void setSizeRead(long sizeRead) {
		this.sizeRead = sizeRead;
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'g';
		return chars;
	}

	private static String decode(char[] chars) {
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			chars[i] ^= i % 5 == 0 ? '/' : i % 5 == 1 ? 'P' : i % 5 == 2 ? '\u0018'//
					: i % 5 == 3 ? '\017' : 'g';
		}
		return new String(chars).intern();
	}

	private long sizeRead = 0L;

}// end abstract class AbstractWatchedOutputStream
