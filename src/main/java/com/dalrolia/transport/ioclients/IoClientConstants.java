package com.dalrolia.transport.ioclients;

/**
 * Marker interface of the IoClient factory (client types are 1 TCP, 2 TLS, 3 X.25, 4 ISDN).
 */
public interface IoClientConstants
{
}
