package com.elronor.common.system;

/**
 * This exception is thrown when a {@link
 * SystemProperty SystemProperty} cannot be returned as the requested type. This would most commonly
 * occur when {@link SystemProperty#getInt()} is invoked and that property is not able to be
 * converted into an <var>int</var> value.
 * 
 * @see SystemProperties#getInt
 * @see SystemProperty#getInt
 */
public class InvalidPropertyException
extends SystemPropertyException
{
    static final long serialVersionUID = 8395332670046511751L;

    /**
     * Create an InvalidPropertyException.
     * 
     * @param msg The detail message.
     */
    InvalidPropertyException(String msg)
    {
        super(msg);
    } /* InvalidPropertyException() */

} /* InvalidPropertyException */
