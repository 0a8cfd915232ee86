package com.dalrolia.cluster.resourcemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts uses of limited resources (e.g. outgoing lines) on this node.
 */
public class ResourceManager
{
	private static final ResourceManager instance = new ResourceManager();

	private final Map<String, Integer> local = new HashMap<String, Integer>();

	public static ResourceManager getInstance()
	{
		return instance;
	}

	/** Takes one unit of the resource if fewer than max are in use cluster-wide. */
	public boolean tryAcquireResource(String resourceId, int max)
	{
		if (!ResourceManagerCoordinator.getInstance().acquire(resourceId, max)) return false;
		synchronized (local)
		{
			local.merge(resourceId, 1, Integer::sum);
		}
		return true;
	}

	public void returnResource(String resourceId)
	{
		synchronized (local)
		{
			Integer n = local.get(resourceId);
			if (n == null) return;
			if (n <= 1) local.remove(resourceId);
			else local.put(resourceId, n - 1);
		}
		ResourceManagerCoordinator.getInstance().release(resourceId);
	}

	/** Units of each resource this node holds. */
	public Map<String, Integer> getLocalState()
	{
		synchronized (local)
		{
			return new HashMap<String, Integer>(local);
		}
	}
}
