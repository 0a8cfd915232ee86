package com.dalrolia.transport.ioclients;

// exception thrown by IoClientFactory when no client can be created
public class IoClientFactoryException extends Exception
{
    public IoClientFactoryException()
    {
    }

    public IoClientFactoryException(String s)
    {
        super(s);
    }

    public IoClientFactoryException(String s, Throwable cause)
    {
        super(s, cause);
    }

    public IoClientFactoryException(Throwable cause)
    {
        super(cause);
    }

    static final long serialVersionUID = 1759164133711322555L;
}
