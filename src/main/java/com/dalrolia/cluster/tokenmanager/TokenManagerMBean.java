/*
 * Reads live from TokenManager.getInstance() on every call: per-name queue depths, reported as
 * blocked threads, and the count of outstanding tokens.
 */
package com.dalrolia.cluster.tokenmanager;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.HashMap;

public class TokenManagerMBean extends AbstractCycloneMBean
{
	public HashMap<String, Integer> getBlockedThreads()
	{
		return TokenManager.getInstance().getQueueDepths();
	}
	
	public Integer getOutstandingTokens()
	{
		return TokenManager.getInstance().getNumOutstandingTokens();
	}
}
