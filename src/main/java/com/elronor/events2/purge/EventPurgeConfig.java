/*
 * Holds the event purge settings: whether it is enabled, and an age given as years, months and
 * days. Those settings are stored as system properties; strings[0], [3] and [4] name the years,
 * months and days keys and strings[2] the enabled flag. getEventPurgeConfig builds a snapshot from
 * those properties, and setEventPurgeConfig writes new values back. Instances are plain value
 * holders, so changing one with its setters does not alter the stored properties.
 */
package com.elronor.events2.purge;

import com.elronor.common.system.SystemProperties;

import org.apache.log4j.Logger;

public class EventPurgeConfig {

	private boolean enabled;
	private int years, months, days;
	
	private static Logger logger;
	
	public EventPurgeConfig(boolean enabled, int years, int months, int days) {
		super();		
		this.enabled = enabled;
		this.years = years;
		this.months = months;
		this.days = days;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public int getYears() {
		return years;
	}
	public void setYears(int years) {
		this.years = years;
	}
	public int getMonths() {
		return months;
	}
	public void setMonths(int months) {
		this.months = months;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	
	
	/**
	 * If any of the three age properties reads -1, it logs, writes defaults back into the
	 * properties, and returns a config built from the same defaults. Otherwise it returns the four
	 * stored values, and the enabled flag is never tested for -1.
	 */
	public static synchronized EventPurgeConfig getEventPurgeConfig () {
		// Check if properties are set. If not use the defaults.				
		if (SystemProperties.getValueAsInteger(strings[0]) == -1 ||
			SystemProperties.getValueAsInteger(strings[3]) == -1 ||
			SystemProperties.getValueAsInteger(strings[4]) == -1) {

			logger.info(strings[5]);			
			// System not set up for Event Purge
			SystemProperties.setValue(strings[0], Integer.parseInt(""));
			SystemProperties.setValue(strings[3], Integer.parseInt(""));
			SystemProperties.setValue(strings[4], Integer.parseInt(strings[6]));
			SystemProperties.setValue(strings[2], Boolean.parseBoolean(strings[7]));

			// Use default values
			return new EventPurgeConfig(Boolean.parseBoolean(strings[7]),
					 Integer.parseInt(""),
					 Integer.parseInt(""),
					 Integer.parseInt(strings[6]));
			
		} else return new EventPurgeConfig(
				 SystemProperties.getValueAsBoolean(strings[2]),
				 SystemProperties.getValueAsInteger(strings[0]),
				 SystemProperties.getValueAsInteger(strings[3]),
				 SystemProperties.getValueAsInteger(strings[4]));
	}
	
	/**
	 * Synchronized on the class along with getEventPurgeConfig, so a write cannot interleave with
	 * that method's check-then-write of defaults. The purge thread sees the values on its next
	 * pass.
	 */
	public static synchronized void setEventPurgeConfig(boolean enabled, int years, int months, int days) {
		logger.info(strings[1]);
		SystemProperties.setValue(strings[0], years);
		SystemProperties.setValue(strings[3], months);
		SystemProperties.setValue(strings[4], days);
		SystemProperties.setValue(strings[2], enabled);
		
	}
	// XOR key used to decode the string table
	private static final char[] key = { 46, 9, 93, 72, 97 };
	private static final String strings[];
	static
	{
		String as[] = new String[8];
		as[0] = getString(getChars(""));
		as[1] = getString(getChars(""));
		as[2] = getString(getChars(""));
		as[3] = getString(getChars(""));
		as[4] = getString(getChars(""));
		as[5] = getString(getChars(""));
		as[6] = getString(getChars(""));
		as[7] = getString(getChars(""));
		strings = as;
		logger = Logger.getLogger(getString(getChars("")));
	}
	/**
	 * XORs each char in place with key, cycling through its five entries, and returns the interned
	 * result.
	 */
	private static String getString(char data[])
	{
		int i = 0;
		for(int l = data.length; l > i; i++)
			data[i] ^= key[i % 5];

		return (new String(data)).intern();
	}

	/**
	 * A one-char input is XORed with 0x61 before getString applies the key.
	 */
	private static char[] getChars(String s)
	{
		char aC[] = s.toCharArray();
		if(aC.length == 1)
			aC[0] ^= 0x61;
		return aC;
	}
	
	
}
