/*
 * A JAX-RPC service interface for the session port: it gives the port's address, or a client bound
 * to the default endpoint or to a given URL.
 */
package com.elronor.cachet.security.webservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * Web service giving the SessionService port.
 */
public interface SessionServiceService extends Service {
    String getSessionServiceAddress();

    SessionService_PortType getSessionService() throws ServiceException;

    SessionService_PortType getSessionService(URL portAddress) throws ServiceException;
}
