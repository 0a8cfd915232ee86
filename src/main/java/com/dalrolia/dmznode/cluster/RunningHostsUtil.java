package com.dalrolia.dmznode.cluster;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.membership.MembershipManager;
import com.dalrolia.dmznode.ForwardingOptions;
import com.dalrolia.dmznode.ForwardingRule;
import com.dalrolia.dmznode.ForwardingTarget;
import com.dalrolia.dmznode.PartialForwardingRule;
import com.dalrolia.dmznode.PrevTargetPortMap;
import com.dalrolia.util.StringUtil;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Assigns the sorted forwarding rules of a {@link ForwardingTarget} to the running hosts of the cluster. <br>
 * <br>
 * Hosts are ordered by age; the host at index n gets the n-th rule of the target. The port used by a host for a target
 * is stored as a {@link PrevTargetPortMap} in the data store and is reused on later calls.
 */
public class RunningHostsUtil
{
	private final static Logger log = Logger.getLogger(decryptString(decryptChars("")));

	/**
	 * get rule for the local host ... on fail return null and log error!
	 * 
	 * @return ForwardingRule
	 */
	public static ForwardingRule getLocalRule(ForwardingTarget fwdTarget, boolean removeMapping)
	{
		return getLocalRule(fwdTarget, getHostNamesByAge(fwdTarget.getNodeType()), MembershipManager.getInstance().getLocalNodeId().getHostName(), removeMapping);
	}

	/**
	 * get rule for the given host: a stored port mapping is reused, otherwise the rule at the host's index is taken and
	 * its port stored ... on fail return null and log error!
	 * 
	 * @return ForwardingRule
	 */
	@SuppressWarnings("unchecked")
	public static ForwardingRule getLocalRule(ForwardingTarget fwdTarget, List<String> hostNamesOfSameType, String localHostName, boolean removeMapping)
	{
		if (log.isDebugEnabled()) log.debug(strings[1] + fwdTarget);
		// no rule when forwarding is disabled for this target
		if (!fwdTarget.isForwardingEnabled())
		{
			if (log.isDebugEnabled()) log.debug(strings[8] + fwdTarget);
			return null;
		}
		List<PartialForwardingRule> sortedRules = fwdTarget.getSortedForwardingRules();
		if (sortedRules.size() < hostNamesOfSameType.size())
			log.warn(strings[15] + hostNamesOfSameType + strings[11] + sortedRules.size() + strings[7] + fwdTarget);
		if (log.isDebugEnabled())
			log.debug(strings[3] + localHostName + strings[2] + hostNamesOfSameType);
		List<PrevTargetPortMap> storedMappings = getPrevTargetPortMap();
		if (log.isDebugEnabled()) log.debug(strings[12] + getTargetKey(fwdTarget));
		for (PrevTargetPortMap mapping : storedMappings)
		{
			if (mapping.getHostName().equals(localHostName)
				&& mapping.getForwardingTarget().equals(getTargetKey(fwdTarget)))
			{
				log.info(strings[0] + getTargetKey(fwdTarget));
				ForwardingOptions fwdopts = buildForwardingOptions(fwdTarget);
				ForwardingRule rule = new ForwardingRule(null, mapping.getPort(), localHostName, fwdTarget.getLocalPort(), fwdopts);
				if (log.isDebugEnabled()) log.debug(strings[13] + mapping.getPort());
				if (removeMapping)
				{
					// delete the stored mapping when requested
					DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
					dsm.beginTransaction();
					dsm.delete(mapping);
					dsm.commit();
					if (log.isDebugEnabled()) log.debug(strings[6]);
				}
				return rule;
			}
		}
		// the index of the local host in the list decides which rule it runs ...
		int idx = 0;
		for (String hostName : hostNamesOfSameType)
		{
			if (log.isDebugEnabled()) log.debug(idx + strings[17] + hostName);
			if (localHostName.equals(hostName))
			{
				if (idx < sortedRules.size())
				{
					PartialForwardingRule pfrMatch = sortedRules.get(idx);
					DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
					dsm.beginTransaction();
					dsm.store(new PrevTargetPortMap(localHostName, getTargetKey(fwdTarget), pfrMatch.getFromPort()));
					dsm.commit();
					if (log.isDebugEnabled()) log.debug(strings[14] + getTargetKey(fwdTarget) + strings[10] + localHostName);
					return new ForwardingRule(null, pfrMatch.getFromPort(), localHostName, fwdTarget.getLocalPort(), buildForwardingOptions(fwdTarget));
				}
				break;
			}
			++idx;
		}
		log.error(strings[5] + localHostName + strings[4] + hostNamesOfSameType + strings[9] + sortedRules.size() + strings[16] + fwdTarget);
		return null;
	}

	/**
	 * get unique key for this fwdTarget - the ForwardingTarget's uniqueForwardingTargetId cut to at most 256 chars
	 */
	private static String getTargetKey(ForwardingTarget fwdTarget)
	{
		return StringUtil.cutToMaxSize(fwdTarget.getUniqueForwardingTargetId(), 256);
	}

	/**
	 * build forwarding options from the target's DMZ zone name and security termination params
	 */
	private static ForwardingOptions buildForwardingOptions(ForwardingTarget fwdTarget)
	{
		String accountName = (fwdTarget.getDmzZone() == null) ? null : fwdTarget.getDmzZone().getName();
		return new ForwardingOptions(accountName, fwdTarget.getSecurityTerminationParams());
	}

	/**
	 * all stored host/target/port mappings
	 */
	@SuppressWarnings("unchecked")
	public static List<PrevTargetPortMap> getPrevTargetPortMap()
	{
		return DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(PrevTargetPortMap.class).execute();
	}

	/**
	 * @return List<String> of host names for instances of the requested type
	 */
	public static List<String> getHostNamesByAge(NodeType type)
	{
		return getHostNamesByAge(type, MembershipManager.getInstance().getMembership());
	}

	/**
	 * @return List<String> of distinct host names for instances of the requested type, oldest first
	 */
	public static List<String> getHostNamesByAge(NodeType type, List<NodeId> membership)
	{
		NodeId[] nodes = membership.toArray(new NodeId[membership.size()]);
		List<String> hostNames = new ArrayList<String>(nodes.length);
		while (true)
		{
			NodeId oldestId = null;
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i] != null)
					if (!nodes[i].isType(type))
						nodes[i] = null;
					else if (oldestId == null || nodes[i].getAge() > oldestId.getAge()) oldestId = nodes[i];
			// no node of the type left means: oldestId is null
			if (oldestId == null) break;
			hostNames.add(oldestId.getHostName());
			for (int i = 0; i < nodes.length; i++)
				if (nodes[i] != null && nodes[i].getHostName().equals(oldestId.getHostName())) nodes[i] = null;
		}
		return hostNames;
	}

	/**
	 * returns index of this running host
	 * 
	 * @return 0-based index, -1 on nomatch
	 */
	public static int getMyHostNameIndex(List<String> hostNames)
	{
		String localHostName = MembershipManager.getInstance().getLocalNodeId().getHostName();
		int idx = 0;
		for (String hostName : hostNames)
		{
			if (localHostName.equals(hostName))
			{
				return idx;
			}
			++idx;
		}
		log.error(strings[18] + localHostName + strings[19] + hostNames);
		return -1;
	}

	private static String[] strings;

	/**
	 * make a char[] from string, xor on the first char of strings shorter than two chars
	 */
	private static char[] decryptChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length == 1)
			x[0] ^= 53;
		return x;
	}

	/**
	 * make a string from char[] via xor (running index)
	 */
	private static String decryptString(char[] x)
	{
		final int color[] = { 123, 8, 86, 6, 53 };
		for (int i = 0, leni = x.length; i < leni; x[i] ^= color[i % color.length], i++)
			;
		return new String(x).intern();
	}

	static
	{
		strings = new String[] {
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars(""))
		};
	}
}
