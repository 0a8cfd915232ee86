package com.elronor.common.security.cache;

import org.apache.log4j.Logger;

/**
 * This class periodically flushes all users from a CacheFlushable.
 *
 */
public class PeriodicCacheFlusher extends Thread {
	int intervalMillis;
	CacheFlushable flushable;

	/**
	 * Constructor.
	 *
	 * @param intervalMillis the number of milliseconds to wait between cache flushes
	 * @param flushable an object that implements the CacheFlushable interface.
	 * This object is flushed at the specified interval.
	 *
	 */
	public PeriodicCacheFlusher(int intervalMillis, CacheFlushable flushable) {
		this.intervalMillis = intervalMillis;
		this.flushable = flushable;
	}




	/**
	 * Runs the thread loop that flushes the cache at each interval.
	 *
	 */
	@Override
	public void run() {
		logger.debug(strings[1]);
		while(!interrupted()) {
			// wait for the next flush interval
			try {
				logger.debug(strings[2] + intervalMillis / 60000 + strings[4]);
				sleep(intervalMillis);
				logger.debug(strings[3]);
			} catch(InterruptedException e) {
				return;
			}
			logger.debug(strings[0]);
			flushable.flushUsers();
		}
	}




	private static char[] stringToChars(final String s) {
	  char[] cs = s.toCharArray();

	  if (cs.length == 1) {
	    cs[0] ^= 6;
	  }
	  return cs;
	}




	private static String charsToString(final char[] cs) {
	  int a;
	  for (int i = 0; i < cs.length; i++) {
	    switch (i % 5) {
	    case 0:
	      a = 56;
	      break;

	    case 1:
	      a = 7;
	      break;

	    case 2:
	      a = 92;
	      break;

	    case 3:
	      a = 93;
	      break;

	    default:
	      a = 6;
	      break;
	  }
	  cs[i] ^= a;
	}
	return (new String(cs)).intern();
	}

	private Logger logger = Logger.getLogger(strings[5]);
	private static String strings[] = {
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  	charsToString(stringToChars("")),
	  };

}
