/*
 * A JAX-RPC service interface with the same three methods as ClusterInfoServiceService: the
 * cluster information port's address, or a client for it.
 */
package com.elronor.clustercontroller.controlnode.webservice;

/**
 * Web service giving the ClusterInfoService port.
 */
public interface ClusterInfoService_PortTypeService extends javax.xml.rpc.Service {
    String getClusterInfoServiceAddress();

    ClusterInfoService_PortType getClusterInfoService() throws javax.xml.rpc.ServiceException;

    ClusterInfoService_PortType getClusterInfoService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
