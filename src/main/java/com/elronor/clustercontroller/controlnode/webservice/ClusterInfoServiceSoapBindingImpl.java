/*
 * Serves read-only cluster information over SOAP. Each public method first rejects a null, empty
 * or blank name argument where it takes one. It then calls checkAccess, refreshes the session and
 * queries either the cluster API or the node-definition manager, converting the results into
 * web-service types: string arrays, Status, ConfiguredNode and NodeStatus. All methods share one
 * session service instance and a static message table built at class load by xorDecode over
 * toXorChars. Because of this order, a bad argument fails before any session work, and a rejected
 * session is never refreshed since checkAccess throws first.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.management.NodeDefinitionManager;
import com.dalrolia.cluster.management.NodeNotFoundException;
import com.dalrolia.util.StringUtil;
import com.elronor.cachet.security.webservice.InvalidSessionException;
import com.elronor.cachet.security.webservice.SessionServiceSoapBindingImpl;
import com.elronor.clustercontroller.api.ClusterApiFactory;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.exception.AuthenticationException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

public class ClusterInfoServiceSoapBindingImpl implements ClusterInfoService_PortType {
  private static final Logger log;
  /**
   * One session service per endpoint instance; checkAccess hands it to the ServiceUtil role
   * checks, and each public method then calls refreshSession on it with the same key.
   */
  private SessionServiceSoapBindingImpl sessionService = new SessionServiceSoapBindingImpl();
  /**
   * Message table read by index: 4 for a blank node name, 3 for a blank machine name, 5 for a
   * blank configured-node name, and 0 to 2 inside checkAccess. Static initializers run in textual
   * order, so this table is filled before the static block below sets the logger.
   */
  private static String[] strings = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  static {
    // The logger name goes through the same decoding as the message table.
    log = Logger.getLogger(xorDecode(toXorChars("")));
  }

  public ClusterInfoServiceSoapBindingImpl() throws AxisFault {}

  /**
   * Returns null when the cluster API reports no type for the node; otherwise returns the type's
   * string form.
   */
  public String getNodeType(byte[] sessionkey, String nodename) throws RemoteException {

    NodeType nodeType;
    if (StringUtil.isNullEmptyOrBlank(nodename)) {
      throw new AxisFault(strings[(4)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    nodeType = ClusterApiFactory.getClusterInfo().getNodeType(nodename);
    return nodeType == null ? null : nodeType.toString();
  }

  /**
   * toArray(new String[0]) makes the collection allocate a correctly sized String array; the cast
   * then only restores the static type.
   */
  public String[] getMachineNames(byte[] sessionkey) throws RemoteException {

    Collection machineNames;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    machineNames = ClusterApiFactory.getClusterInfo().getMachineNames();
    return (String[]) machineNames.toArray(new String[0]);
  }

  public String[] getConfiguredNodeNamesForMachine(byte[] sessionkey, String machineName)
      throws RemoteException {

    Collection nodeNames;
    if (StringUtil.isNullEmptyOrBlank(machineName)) {
      throw new AxisFault(strings[(3)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    nodeNames = ClusterApiFactory.getClusterInfo().getConfiguredNodeNames(machineName);
    return (String[]) nodeNames.toArray(new String[0]);
  }

  public String getMachineName(byte[] sessionkey, String nodeName) throws RemoteException {

    if (StringUtil.isNullEmptyOrBlank(nodeName)) {
      throw new AxisFault(strings[(4)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    return ClusterApiFactory.getClusterInfo().getMachineName(nodeName);
  }

  /**
   * The Date from the cluster API is wrapped in a Calendar built with the server JVM's default
   * time zone and locale.
   */
  public Calendar getNodeStartDate(byte[] sessionkey, String nodeName) throws RemoteException {

    Calendar cal;
    if (StringUtil.isNullEmptyOrBlank(nodeName)) {
      throw new AxisFault(strings[(4)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    cal = Calendar.getInstance();
    cal.setTime(ClusterApiFactory.getClusterInfo().getNodeStartDate(nodeName));
    return cal;
  }

  /**
   * The API Status is carried over by its string form into a new web-service Status; null stays
   * null.
   */
  public Status getNodeStatus(byte[] sessionkey, String nodename) throws RemoteException {

    com.elronor.clustercontroller.api.Status statusCopy;
    if (StringUtil.isNullEmptyOrBlank(nodename)) {
      throw new AxisFault(strings[(4)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    statusCopy = ClusterApiFactory.getClusterInfo().getNodeStatus(nodename);
    return statusCopy == null ? null : new Status(statusCopy.toString());
  }

  /**
   * Same conversion as getNodeStatus, but for a machine, and a blank machine name uses message 3.
   */
  public Status getMachineStatus(byte[] sessionkey, String machineName) throws RemoteException {

    com.elronor.clustercontroller.api.Status statusCopy;
    if (StringUtil.isNullEmptyOrBlank(machineName)) {
      throw new AxisFault(strings[(3)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    statusCopy = ClusterApiFactory.getClusterInfo().getMachineStatus(machineName);
    return statusCopy == null ? null : new Status(statusCopy.toString());
  }

  /**
   * Reads node definitions straight from NodeDefinitionManager, not from the cluster API. A
   * SQLException is wrapped in ClusterServiceException so the client receives it as a SOAP fault.
   * A null or empty result gives null, not an empty array.
   */
  public ConfiguredNode[] getConfiguredNodes(byte[] sessionkey) throws RemoteException {

    ConfiguredNode[] wsNodes;
    ConfiguredNode wsNode;
    Collection nodes;
    Iterator nodeIt;
    NodeDefinition node;
    int i;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    try {
      nodes = NodeDefinitionManager.getInstance().getAll();
    } catch (SQLException sqle) {
      throw new ClusterServiceException(sqle);
    }
    if (nodes == null || nodes.size() == 0) {
      return null;
    }

    nodeIt = nodes.iterator();
    // The array is sized from the collection, and i advances once per element. For example, three
    // definitions fill indices 0, 1 and 2 in iterator order.
    wsNodes = new ConfiguredNode[nodes.size()];
    i = 0;
    while (nodeIt.hasNext()) {
      node = (NodeDefinition) nodeIt.next();
      wsNode = new ConfiguredNode();
      wsNode.setName(node.getName());
      wsNode.setType(node.getType().toString());
      wsNode.setHostName(node.getHostName());
      // The autoRestart field of the web-service node is filled from isStarted().
      wsNode.setAutoRestart(node.isStarted());
      wsNodes[i++] = wsNode;
    }
    return wsNodes;
  }

  /**
   * Same mapping as getConfiguredNodes, restricted to the NodeType that NodeType.getType resolves
   * from the type string. The type string is passed on without the blank check the name-based
   * methods apply.
   */
  public ConfiguredNode[] getConfiguredNodesForType(byte[] sessionkey, String type)
      throws RemoteException {

    ConfiguredNode[] wsNodes;
    ConfiguredNode wsNode;
    Collection nodes;
    Iterator nodeIt;
    NodeDefinition node;
    int i;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    try {
      nodes = NodeDefinitionManager.getInstance().get(NodeType.getType(type));
    } catch (SQLException sqle) {
      throw new ClusterServiceException(sqle);
    }
    if (nodes == null || nodes.isEmpty()) {
      return null;
    }

    nodeIt = nodes.iterator();
    wsNodes = new ConfiguredNode[nodes.size()];
    i = 0;
    while (nodeIt.hasNext()) {
      node = (NodeDefinition) nodeIt.next();
      wsNode = new ConfiguredNode();
      wsNode.setName(node.getName());
      wsNode.setType(node.getType().toString());
      wsNode.setHostName(node.getHostName());
      wsNode.setAutoRestart(node.isStarted());
      wsNodes[i++] = wsNode;
    }
    return wsNodes;
  }

  public String[] getActiveServiceNodeNames(byte[] sessionkey) throws RemoteException {

    Collection nodeNames;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    nodeNames = ClusterApiFactory.getClusterInfo().getActiveServiceNodeNames();
    return (String[]) nodeNames.toArray(new String[0]);
  }

  /**
   * Flattens the node-name-to-Status map into a NodeStatus array. Element order follows HashMap
   * key iteration, which carries no particular order. A null or empty map gives null.
   */
  public NodeStatus[] getNodeStatuses(byte[] sessionkey) throws RemoteException {

    HashMap statusMap;
    String key;
    Iterator keyIt;
    Status wsStatus;
    com.elronor.clustercontroller.api.Status currStatus;
    NodeStatus wsNodeStatus;
    NodeStatus[] nodeStatuses;
    int i;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    statusMap = ClusterApiFactory.getClusterInfo().getNodeStatuses();
    if (statusMap == null || statusMap.isEmpty()) {
      return null;
    }

    keyIt = statusMap.keySet().iterator();
    // One slot per key, so the loop below fills every slot exactly once.
    nodeStatuses = new NodeStatus[statusMap.keySet().size()];
    i = 0;
    while (keyIt.hasNext()) {
      key = (String) keyIt.next();

      currStatus = (com.elronor.clustercontroller.api.Status) statusMap.get(key);

      wsNodeStatus = new NodeStatus();
      wsNodeStatus.setName(key);

      wsStatus = new Status();
      wsStatus.setStatus(currStatus.toString());
      wsNodeStatus.setStatus(wsStatus);

      nodeStatuses[i++] = wsNodeStatus;
    }
    return nodeStatuses;
  }

  /**
   * Uses message 5 for a blank name. NodeNotFoundException and SQLException are both wrapped in
   * ClusterServiceException, and a null definition from the manager gives null.
   */
  public ConfiguredNode getConfiguredNode(byte[] sessionkey, String name) throws RemoteException {

    NodeDefinition node;
    ConfiguredNode wsNode;
    if (StringUtil.isNullEmptyOrBlank(name)) {
      throw new AxisFault(strings[(5)]);
    }
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    try {
      node = NodeDefinitionManager.getInstance().get(name);
    } catch (NodeNotFoundException nnse) {
      throw new ClusterServiceException(nnse);
    } catch (SQLException sqle) {
      throw new ClusterServiceException(sqle);
    }

    if (node == null) {
      return null;
    }

    wsNode = new ConfiguredNode();
    wsNode.setName(node.getName());
    wsNode.setType(node.getType().toString());
    wsNode.setHostName(node.getHostName());
    wsNode.setAutoRestart(node.isStarted());
    return wsNode;
  }

  public String[] getControlNodeNames(byte[] sessionkey) throws RemoteException {

    Collection names;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    names = ClusterApiFactory.getClusterInfo().getControlNodeNames();
    return (String[]) names.toArray(new String[0]);
  }

  public String[] getConfiguredNodeNames(byte[] sessionkey) throws RemoteException {

    Collection names;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);

    names = ClusterApiFactory.getClusterInfo().getConfiguredNodeNames();
    return (String[]) names.toArray(new String[0]);
  }

  public String[] getControlNodeHostNames(byte[] sessionkey) throws RemoteException {

    Collection hostnames;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    hostnames = ClusterApiFactory.getClusterInfo().getControlNodeHostNames();
    return (String[]) hostnames.toArray(new String[0]);
  }

  /**
   * Returns null when the cluster API has no cluster status; otherwise returns a new Status
   * carrying its string form.
   */
  public Status getClusterStatus(byte[] sessionkey) throws RemoteException {

    Status clusterStatus;
    com.elronor.clustercontroller.api.Status statusCopy;
    checkAccess(sessionkey);
    sessionService.refreshSession(sessionkey);
    statusCopy = ClusterApiFactory.getClusterInfo().getClusterStatus();
    if (statusCopy == null) {
      return null;
    }

    clusterStatus = new Status();
    clusterStatus.setStatus(statusCopy.toString());
    return clusterStatus;
  }

  /**
   * Passes if the session holds the admin role or the system-management read role, checked in that
   * order. Otherwise it logs message 2 joined with the user id from the user authority. If that
   * lookup throws AuthenticationException, it logs message 0 with the exception instead. It then
   * throws InvalidSessionException with message 1.
   */
  private void checkAccess(byte[] sessionkey) throws InvalidSessionException {
    if (ServiceUtil.hasAdminRole(sessionService, sessionkey)) {
      return;
    }

    if (ServiceUtil.hasSysmgmtReadRole(sessionService, sessionkey)) {
      return;
    }
    try {
      log.warn(strings[(2)] 

              + ProviderRegistry.getUserAuthority().getUserId(sessionkey));
    } catch (AuthenticationException ae) {
      log.warn(strings[(0)], ae);
    }
    throw new InvalidSessionException(strings[(1)]);
  }

  /**
   * Copies the text into a char array. A one-character input gets an extra XOR with 5 before
   * xorDecode, so its single char ends up XORed with both 5 and 72.
   */
  private static char[] toXorChars(String encodedMessage) {
    char[] buffer;

    buffer = encodedMessage.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 5;

    return buffer;
  }

  /**
   * XORs each char in place with a key chosen by i % 5 from the cycle 72, 92, 25, 23, 5. For
   * example, index 7 gives 7 % 5 = 2, so key 25. The result is interned, so equal results share
   * one String instance.
   */
  private static String xorDecode(char[] buffer) {
    for (int i = 0; i < buffer.length; i++)
      buffer[i] ^= ((char) (i % 5 == 0 ? 72
          : i % 5 == 1 ? 92
              : i % 5 == 2 ? 25
                  : i % 5 == 3 ? 23
                      : 5));

    return (new String(buffer)).intern();
  }
}
