/*
 * Checked exception for transport failures; each constructor hands its message, cause, both or
 * neither straight to Exception.
 */
package com.dalrolia.transport;

/**
 * Base exception of the transport layer.
 */
public class TransportException extends Exception
{
    public TransportException()
    {
        super();
    }

    public TransportException(String message)
    {
        super(message);
    }

    public TransportException(Throwable cause)
    {
        super(cause);
    }

    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
