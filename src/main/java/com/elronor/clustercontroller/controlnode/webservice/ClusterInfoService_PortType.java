/*
 * The remote interface of the cluster information service. Every query takes the session token
 * first and may throw InvalidSessionException. Queries about a single node or machine also take
 * its name, and getConfiguredNode alone also declares ClusterServiceException.
 */
package com.elronor.clustercontroller.controlnode.webservice;

/**
 * Port type of the cluster information web service (one operation per ClusterInfo query).
 */
public interface ClusterInfoService_PortType extends java.rmi.Remote {
    /**
     * Takes a configured node name and returns that node's type as a string.
     */
    String getNodeType(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String[] getMachineNames(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String[] getConfiguredNodeNamesForMachine(byte[] sessionToken, String machineName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String getMachineName(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    java.util.Calendar getNodeStartDate(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    Status getNodeStatus(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    /**
     * Although it reports a machine's status, it takes a configured node name rather than a
     * machine name.
     */
    Status getMachineStatus(byte[] sessionToken, String configuredNodeName) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    ConfiguredNode[] getConfiguredNodes(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    ConfiguredNode[] getConfiguredNodesForType(byte[] sessionToken, String nodeType) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String[] getActiveServiceNodeNames(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    NodeStatus[] getNodeStatuses(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    /**
     * This is the only query here that declares ClusterServiceException alongside the session
     * fault.
     */
    ConfiguredNode getConfiguredNode(byte[] sessionToken, String configuredNode) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException, ClusterServiceException;

    String[] getControlNodeNames(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String[] getConfiguredNodeNames(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    String[] getControlNodeHostNames(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;

    Status getClusterStatus(byte[] sessionToken) throws java.rmi.RemoteException, com.elronor.cachet.security.webservice.InvalidSessionException;
}
