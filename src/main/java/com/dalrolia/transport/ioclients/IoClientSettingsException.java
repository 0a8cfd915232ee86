/*
 * Signals that settings failed validation; the factory catches it from validate and wraps it as
 * the cause of its own exception.
 */
package com.dalrolia.transport.ioclients;

// exception thrown when IoClientSettings fail validation
public class IoClientSettingsException extends Exception
{
    public IoClientSettingsException(String s)
    {
        super(s);
    }

    public IoClientSettingsException(String s, Throwable cause)
    {
        super(s, cause);
    }

    static final long serialVersionUID = -5574507124873664318L;
}
