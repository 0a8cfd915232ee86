package com.dalrolia.dmznode.ssh;

import com.dalrolia.dmznode.DmzConstants;

/**
 * timestamp of the last activity; idle after one minute without a new stamp
 */
public class ConnectionActivity
{
	private long stamp;

	public ConnectionActivity()
	{
		setStamp();
	}

	synchronized public long getStamp()
	{
		return stamp;
	}

	synchronized public void setStamp()
	{
		stamp = System.currentTimeMillis();
	}

	synchronized public boolean isIdle()
	{
		return (System.currentTimeMillis() - stamp) > DmzConstants.DMZ_NODE_IDLE_KEY_EXCHANGE_MILLIS;
	}
}
