package com.dalrolia.cluster.resourcemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Allocates resource units for the cluster; runs on the node that runs the cluster singletons.
 */
public class ResourceManagerCoordinator
{
	private static final ResourceManagerCoordinator instance = new ResourceManagerCoordinator();

	private final Map<String, Integer> allocated = new HashMap<String, Integer>();

	public static ResourceManagerCoordinator getInstance()
	{
		return instance;
	}

	synchronized boolean acquire(String resourceId, int max)
	{
		int n = allocated.getOrDefault(resourceId, 0);
		if (n >= max) return false;
		allocated.put(resourceId, n + 1);
		return true;
	}

	synchronized void release(String resourceId)
	{
		Integer n = allocated.get(resourceId);
		if (n == null) return;
		if (n <= 1) allocated.remove(resourceId);
		else allocated.put(resourceId, n - 1);
	}

	public synchronized Map<String, Integer> getAllocatedResourceCount()
	{
		return new HashMap<String, Integer>(allocated);
	}

	/** Nodes waiting for each resource: none, as a request that cannot be met is refused at once. */
	public synchronized Map<String, Integer> getRequestersQueueDepth()
	{
		return new HashMap<String, Integer>();
	}
}
