/*
 * A JAX-RPC service interface for the cluster controller port: it gives the port's address, or a
 * client bound to the default endpoint or to a given URL.
 */
package com.elronor.clustercontroller.controlnode.webservice;

/**
 * Web service giving the ClusterControllerService port.
 */
public interface ClusterControllerServiceService extends javax.xml.rpc.Service {
    String getClusterControllerServiceAddress();

    ClusterControllerService_PortType getClusterControllerService() throws javax.xml.rpc.ServiceException;

    ClusterControllerService_PortType getClusterControllerService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
