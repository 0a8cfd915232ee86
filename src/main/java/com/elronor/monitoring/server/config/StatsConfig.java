package com.elronor.monitoring.server.config;

import com.elronor.monitoring.server.StatsMessage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents the configuration for the stats viewing software.
 */
public class StatsConfig extends StatsMessage implements Serializable {

	private RefreshConfig refreshConfig = new RefreshConfig();	
	private LinkedList<TabConfig> tabConfigs = new LinkedList<TabConfig>();
	private int selectedTab;
	
	static final long serialVersionUID = -3546952026149528623L;
	
	private static String[] labels = new String[] {	fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")),fromXorChars(toXorChars(""))};
	
	/*
	 * (non-Javadoc)
	 * @see com.elronor.monitoring.server.StatsMessage#isConfig()
	 */
	public boolean isConfig() {
		return true;
	}

	/**
	 * The refreshConfig property.
	 * @return the refreshConfig.
	 */
	public RefreshConfig getRefreshConfig() {
		return refreshConfig;
	}
	/**
	 * Set the refresh config.
	 * @param refreshConfig The config set.
	 */
	public void setRefreshConfig(RefreshConfig refreshConfig) {
		this.refreshConfig = refreshConfig;
	}
	
	/**
	 * Get the tab configs.
	 * @return The List of TabConfigs.
	 */
	public List<TabConfig> getTabConfigs() {
		return tabConfigs;
	}
	
	/**
	 * Add a tab configuration.
	 * @param tabConfig The tab config to add.
	 */
	public void add(TabConfig tabConfig) {
		this.tabConfigs.add(tabConfig);
	}

	/**
	 * Set the selected tab.
	 * @param selectedTab The selected tab to set.
	 */
	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	/**
	 * Get the selected tab.
	 * @return The int.
	 */
	public int getSelectedTab() {
		return selectedTab;
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        StringBuilder value = new StringBuilder();
        value.append(labels[0]).append(refreshConfig);
        value.append(labels[2]).append(Arrays.deepToString(tabConfigs.toArray()));
        value.append(labels[1]).append(selectedTab);                
        return value.toString();
    }

	private static char[] toXorChars( final String data ) {
		final char[] chars = data.toCharArray();
		if (chars.length == 1) {
		    chars[ 0 ] ^= 0x25;
		}
		return chars;
	}

	private static String fromXorChars(final char[]chars) {      
		for (int i = 0; i < chars.length ; i++) {
		    int key;
		    switch (i % 5) {
		        case 0: key = 13; break;
		        case 1: key = 120; break;
		        case 2: key = 53; break;
		        case 3: key = 15; break;
		        default: key = 37; break;
		    }
		    chars[i] ^= key;
		}
		return new String( chars ).intern();
	}

}
