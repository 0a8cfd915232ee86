package com.elronor.cachet.security.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Port type of the session web service (log in and out, keep a session alive, read its permissions).
 */
public interface SessionService_PortType extends Remote {
    byte[] login(String username, String password) throws RemoteException, InvalidCredentialsException;

    void logout(byte[] sessionToken) throws RemoteException, InvalidSessionException;

    void refreshSession(byte[] sessionToken) throws RemoteException, InvalidSessionException;

    String[] getPermissionsForUserId(byte[] sessionToken, String userId) throws RemoteException, InvalidSessionException;

    String[] getPermissions(byte[] sessionToken) throws RemoteException, InvalidSessionException;
}
