package com.dalrolia.transport.ioservers;

/**
 * Marker interface of the IoServer factory (server types are 1 TCP, 2 TLS, 3 X.25, 4 ISDN, 5 TLS fixed protocols).
 */
public interface IoServerConstants
{
}
