package com.elronor.monitoring.server.config;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Represents the configuration for a tab.  Within a tab there are charts.
 * 
 */
public class TabConfig implements Serializable {

	private String name;
	private LinkedList<ChartConfig> chartConfigs = new LinkedList<ChartConfig>();;

	static final long serialVersionUID = 27743820839722683L;
	
	private static String[] labels = new String[] { fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))};

	/**
	 * Get the name.
	 * @return The String.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name.
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/*
	 * Add a chart configuration to the tab.
	 * @param chartConfig The chart cfg.
	 */
	public void add(ChartConfig chartConfig) {
		chartConfigs.add(chartConfig);
	}

	/**
	 * The chart configs property list.
	 * @return The List of ChartConfigs.
	 */
	public LinkedList<ChartConfig> getChartConfigs() {
		return chartConfigs;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        StringBuilder value = new StringBuilder();
        value.append(labels[0]).append(name);
        value.append(labels[1]).append(Arrays.deepToString(chartConfigs.toArray()));
        return value.toString();
    }
	
	private static char[] toXorChars( final String data ) {
		final char[] chars = data.toCharArray();
		if (chars.length == 1) {
		    chars[ 0 ] ^= 0x6e;
		}
		return chars;
	}

	private static String fromXorChars(final char[]chars) {      
		for (int i = 0; i < chars.length ; i++) {
		    int key;
		    switch (i % 5) {
		        case 0: key = 112; break;
		        case 1: key = 22; break;
		        case 2: key = 96; break;
		        case 3: key = 105; break;
		        default: key = 110; break;
		    }
		    chars[i] ^= key;
		}
		return new String( chars ).intern();
	}
}
