package com.dalrolia.transport;

/**
 * Marker interface shared by the transport settings and handlers.
 */
public interface TransportConstants
{
}
