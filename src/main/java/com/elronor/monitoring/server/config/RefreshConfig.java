package com.elronor.monitoring.server.config;

import java.io.Serializable;

/**
 * Auto-refresh settings of the stats viewer.
 */
public class RefreshConfig implements Serializable {
    
	private boolean autoRefresh;
	private int refreshInterval;
	private int refreshUnitsIndex;
	
	static final long serialVersionUID = -2103602590900225152L;
	
	private static String[] labels = new String[] { fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),fromXorChars(toXorChars(""))};

	/**
	 * Get the auto refresh.
	 * @return The boolean.
	 */
	public boolean getAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Set the auto refresh.
	 * @param autoRefresh The auto refresh to set.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * Get the refresh interval.
	 * @return The int.
	 */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Set the refresh interval.
	 * @param refreshInterval The refresh interval to set.
	 */
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Get the refresh units index.
	 * @return The int.
	 */
	public int getRefreshUnitsIndex() {
		return refreshUnitsIndex;
	}

	/**
	 * Set the refresh units index.
	 * @param refreshUnitsIndex The refresh units index to set.
	 */
	public void setRefreshUnitsIndex(int refreshUnitsIndex) {
		this.refreshUnitsIndex = refreshUnitsIndex;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        StringBuilder refreshConfig = new StringBuilder();
        refreshConfig.append(labels[1]).append(autoRefresh);
        refreshConfig.append(labels[2]).append(refreshInterval);
        refreshConfig.append(labels[0]).append( refreshUnitsIndex);
                
        return refreshConfig.toString();
    }


	private static char[] toXorChars( final String data ) {
		final char[] chars = data.toCharArray();
		if (chars.length == 1) {
		    chars[ 0 ] ^= 0x13;
		}
		return chars;
	}

	private static String fromXorChars(final char[]chars) {      
		for (int i = 0; i < chars.length ; i++) {
		    int key;
		    switch (i % 5) {
		        case 0: key = 74; break;
		        case 1: key = 62; break;
		        case 2: key = 66; break;
		        case 3: key = 117; break;
		        default: key = 19; break;
		    }
		    chars[i] ^= key;
		}
		return new String( chars ).intern();
	}
}
