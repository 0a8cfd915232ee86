package com.elronor.persistence.providers.jdo.kodo;

import org.apache.log4j.Logger;

/**
 * Keeps track of system-wide statistics on the database layer.
 * Statistics are only gathered while debug logging is enabled.
 */
public class DataStoreStats {

	/**
	 * The log4j logger for this class.
	 */
	private static final Logger log =
		Logger.getLogger(decodeString(decodeChars((""))));

	private static DataStoreStats instance;

	private long totalCommitTime = 0;
	private long totalCommits = 0;
	private static String[] encodedStrings =
	{
		decodeString(decodeChars((""))),
		decodeString(decodeChars(("")))
	};

	static {
		instance = new DataStoreStats();
	}

	/**
	 * Singleton.
	 */
	public static DataStoreStats getInstance() {
		return instance;
	}

	/**
	 * Records the commit time in milliseconds for a single commit.
	 */
	public void addCommitTime(long time) {
		if (log.isDebugEnabled()) {
			synchronized(this) {
				totalCommitTime += time;
				totalCommits++;
				logSummary();
			}
		}
	}

	/**
	 * Returns the total time spent committing the database.
	 */
	public long getTotalCommitTime() {
		return totalCommitTime;
	}

	/**
	 * Returns the total number of commits.
	 */
	public long getTotalCommits() {
		return totalCommits;
	}

	/**
	 * Outputs all of the stats to the logs in a summary form.
	 */
	private void logSummary() {
		StringBuffer results = new StringBuffer();
		results.append(encodedStrings[0]);
		results.append(getTotalCommits());
		results.append(encodedStrings[1]);
		results.append(getTotalCommitTime());
		log.debug(results.toString());
	}
	private static char[] decodeChars(String encodedChars)
	{
		char[] chars = encodedChars.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 41;
		return chars;
	}

	private static String decodeString(char[] chars){
		for (int i = 0, length = chars.length; length > i; i++)
			chars[i] ^= i % 5 == 0 ? 97 : i % 5 == 1 ? 30 : i % 5 == 2 ? 59 : i % 5 == 3 ? 114 : 41;
		return new String(chars).intern();
	}
}
