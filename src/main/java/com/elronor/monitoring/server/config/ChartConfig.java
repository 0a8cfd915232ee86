package com.elronor.monitoring.server.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class ChartConfig implements Serializable {

	private String title          = strings[8];
	private int historyValue      = 60;
	private int historyUnitIndex  = 0;
	private boolean showDataPoints;
	private String rangeTtile     = "";
	private boolean autoRange     = true;
	private int maxRange          = 100;
	private int minRange          = 0;

	private HashMap<String, HashSet<String>> stats = new HashMap<String, HashSet<String>> ();

	/**serialVersionUID*/
	static final long serialVersionUID = -3307028801007169473L;
	private static String[] strings = { decodeString(encodeChars("")),
                decodeString(encodeChars("")), decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")), decodeString(encodeChars(""))
,
                decodeString(encodeChars("")) };

	/**
	 * @return chart title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Chart title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return Title of Range axis
	 */
	public String getRangeTitle() {
		return rangeTtile;
	}

	/**
	 * Sets Title of Range axis
	 */
	public void setRangeTitle(String title) {
		this.rangeTtile = title;
	}

	/**
	 * @return true if auto range is enabled
	 */
	public boolean getAutoRange() {
		return autoRange;
	}

	/**
	 * Sets auto-ranging of activity
	 * @param on true to enable auto-ranging; false to disable auto-ranging
	 */
	public void setAutoRange(boolean on) {
		this.autoRange = on;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public int getMinRange() {
		return minRange;
	}

	/**
	 * Set min and max values for activity axis
	 * @param min minimum value for activity axis
	 * @param max maximum value for activity axis
	 */
	public void setRange(int min, int max) {
		this.minRange = min;
		this.maxRange = max;
	}

	/**
	 * @return length of history to keep
	 */
	public int getHistoryValue() {
		return historyValue;
	}

	/**
	 * @return index of the history's time unit
	 */
	public int getHistoryUnitIndex() {
		return historyUnitIndex;
	}

	/**
	 * Set the length of history to keep and the index of its time unit
	 */
	public void setHistory(int value, int unitIndex) {
		this.historyValue = value;
		this.historyUnitIndex = unitIndex;
	}

	/**
	 * If true, will show data point indicators on the plot
	 * @param on 
	 */
	public void showDataPoints(boolean on) {
		showDataPoints = on;
	}

	/**
	 * Whether data point markers are shown on the plot
	 * @return true if data point markers are shown on the plot (default is false)
	 */
	public boolean getShowDataPoints() {
		return showDataPoints;
	}

	/**
	 * Statistics to show on the chart, keyed by stats name
	 * @return map of statistics names
	 */
	public HashMap<String, HashSet<String>> getStats() {
		return stats;
	}

	/**
	 * Set statistics to show in the chart
	 */
	public void setStats(HashMap<String, HashSet<String>> stats) {
		this.stats = stats;
	}
	
	/**
	 * @return string representation of this chart
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(strings[7]).append(title);
		buffer.append(strings[4]).append(historyValue);
		buffer.append(strings[5]).append(historyUnitIndex);
		buffer.append(strings[3]).append(showDataPoints);
		buffer.append(strings[1]).append(rangeTtile);
		buffer.append(strings[0]).append(autoRange);
		buffer.append(strings[2]).append(maxRange);
		buffer.append(strings[6]).append(minRange);				
		return buffer.toString();
	}

	private static char[] encodeChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1)  chars[0] ^= 113;
                return chars; }
        private static String decodeString(char[] chars) {
                for (int i = 0, n = chars.length; i < n; i++)
                        chars[i] ^= (i % 5 == 0) ? 127 : (i % 5 == 1) ? 72 : (i % 5 == 2) ? 58 : (i % 5 == 3) ? 47 : 113;
                return new String(chars).intern();
        }
}
