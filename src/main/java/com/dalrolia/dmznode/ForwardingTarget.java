/*
 * Declares what a forwarding destination exposes: an enabled flag, sorted partial rules, a node
 * type, default and local ports, a DmzZone, a unique id and security termination params. The shown
 * code has no implementations.
 */
package com.dalrolia.dmznode;

import com.dalrolia.cluster.clusterbus.NodeType;

import java.util.List;

public abstract interface ForwardingTarget
{
  public abstract boolean isForwardingEnabled();

  public abstract void setForwardingEnabled(boolean forwardingEnabled);

  public abstract List<PartialForwardingRule> getSortedForwardingRules();

  public abstract NodeType getNodeType();

  public abstract void setForwardingRules(List<PartialForwardingRule> forwardingRules);

  public abstract int getDefaultPort();

  public abstract int getLocalPort();

  public abstract DmzZone getDmzZone();

  public abstract void setDmzZone(DmzZone dmzZone);

  public abstract String getUniqueForwardingTargetId();

  public abstract TerminationSecurityParams getSecurityTerminationParams();

}
