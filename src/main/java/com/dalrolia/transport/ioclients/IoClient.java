package com.dalrolia.transport.ioclients;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * A connection to a remote peer over one of the transports (TCP, TLS, X.25, ISDN).
 */
public interface IoClient
{
    boolean connect() throws IOException, GeneralSecurityException;

    void disconnect() throws IOException;

    int send(ByteBuffer buf) throws IOException;

    ByteBuffer read(int len) throws IOException;

    ByteBuffer readPacket() throws IOException;

    String getClientName();

    boolean preservesPacketBoundaries();

    String getRemoteDescription();
}
