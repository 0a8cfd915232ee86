/*
 * Reports resource counts to monitoring as name-to-count maps. The local count comes from
 * ResourceManager on any node. Allocation counts and requester queue depths come from
 * ResourceManagerCoordinator, and only on the node where isSingletonRunner is true; other nodes
 * get the shared empty map. A null result is replaced by that same map.
 */
package com.dalrolia.cluster.resourcemanager;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes resource counts and queue depths; cluster-wide values are only available on the singleton runner.
 */
public class ResourceManagerMBean extends AbstractCycloneMBean
{
	/**
	 * One instance is handed to every caller, so changing it would change what later calls return.
	 */
	private static final Map<String, Integer> empty = new HashMap<>(0);

	public Map<String, Integer> getLocallyAcquiredResourceCount()
	{
		final ResourceManager mgr = ResourceManager.getInstance();
		Map<String, Integer> p = mgr.getLocalState();
		return nullToEmpty(p);
	}

	public Map<String, Integer> getAllocatedResourceCount()
	{
		if (!ClusterBus.getBusManager().isSingletonRunner()) return empty;
		final ResourceManagerCoordinator mgr = ResourceManagerCoordinator.getInstance();
		Map<String, Integer> p = mgr.getAllocatedResourceCount();
		return nullToEmpty(p);
	}

	public Map<String, Integer> getRequestersQueueDepth()
	{
		if (!ClusterBus.getBusManager().isSingletonRunner()) return empty;
		final ResourceManagerCoordinator mgr = ResourceManagerCoordinator.getInstance();
		Map<String, Integer> p = mgr.getRequestersQueueDepth();
		return nullToEmpty(p);
	}

	private Map<String, Integer> nullToEmpty(final Map<String, Integer> p)
	{
		return p == null ? empty : p;
	}
}
