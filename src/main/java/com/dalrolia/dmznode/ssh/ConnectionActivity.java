package com.dalrolia.dmznode.ssh;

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
		return (System.currentTimeMillis() - stamp) > 60 * 1000;
	}
}
