package com.dalrolia.cluster.tokenmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Cluster-wide named tokens (locks). {@link #getToken(String)} waits until the token is free; the thread
 * holding a token may take it again, and each take is matched by a {@link #returnToken(String)}.
 */
public class TokenManager
{
	private static TokenManager instance;

	private final Map<String, Holder> tokens = new HashMap<String, Holder>();
	private final HashMap<String, Integer> waiting = new HashMap<String, Integer>();
	private TransactionCoordinator transactionCoordinator;

	private static class Holder
	{
		Thread owner;
		int count;
	}

	public static synchronized TokenManager getInstance()
	{
		if (instance == null) instance = new TokenManager();
		return instance;
	}

	public static synchronized void resetInstance()
	{
		instance = null;
	}

	public synchronized void setTransactionCoordinator(TransactionCoordinator coordinator)
	{
		this.transactionCoordinator = coordinator;
	}

	public void getToken(String name)
	{
		getToken(name, false);
	}

	/**
	 * Takes the token, waiting while another thread holds it. With returnAtTransactionEnd and a
	 * transaction active, the token is returned when that transaction ends.
	 */
	public synchronized void getToken(String name, boolean returnAtTransactionEnd)
	{
		Thread me = Thread.currentThread();
		Holder h = tokens.get(name);
		boolean interrupted = false;
		while (h != null && h.owner != me)
		{
			waiting.merge(name, 1, Integer::sum);
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
			finally
			{
				waiting.merge(name, -1, Integer::sum);
				if (waiting.get(name) == 0) waiting.remove(name);
			}
			h = tokens.get(name);
		}
		if (h == null)
		{
			h = new Holder();
			h.owner = me;
			tokens.put(name, h);
		}
		h.count++;
		if (interrupted) me.interrupt();
		if (returnAtTransactionEnd && transactionCoordinator != null && transactionCoordinator.isTransactionActive())
		{
			transactionCoordinator.registerTransactedAction(name);
		}
	}

	public synchronized void returnToken(String name)
	{
		Holder h = tokens.get(name);
		if (h == null) return;
		if (--h.count <= 0)
		{
			tokens.remove(name);
			notifyAll();
		}
	}

	/** Number of threads waiting for each token. */
	public synchronized HashMap<String, Integer> getQueueDepths()
	{
		return new HashMap<String, Integer>(waiting);
	}

	public synchronized Integer getNumOutstandingTokens()
	{
		return tokens.size();
	}
}
