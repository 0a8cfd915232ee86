/*
 * Remote port interface for cluster control calls, implemented on the server side and by the stubs
 * the locator builds. Each operation takes the caller's session token as raw bytes first. Access
 * problems are reported as InvalidSessionException, request problems as ClusterServiceException,
 * and RemoteException is declared as every Remote method must.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.InvalidSessionException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface ClusterControllerService_PortType extends Remote
{
    /**
     * Returns the id of the node created on the named machine for the given type text.
     */
    public abstract String addNode(byte[] session, String machineName, String type)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    /**
     * Single-node operations identify their target by the node id that addNode returned.
     */
    public abstract void stopNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void removeNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void startNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void restartNode(byte[] session, String nodeId)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    /**
     * Bulk calls take only the session and carry no node id.
     */
    public abstract void startNodes(byte[] session)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void stopNodes(byte[] session)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void restartNodes(byte[] session)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void stopCluster(byte[] session)
        throws RemoteException, InvalidSessionException, ClusterServiceException;

    public abstract void restartCluster(byte[] session)
        throws RemoteException, InvalidSessionException, ClusterServiceException;
}
