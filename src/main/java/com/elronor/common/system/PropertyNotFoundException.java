package com.elronor.common.system;

/**
 * This exception is thrown when a {@link
 * SystemProperty SystemProperty} cannot not be found. This would most commonly
 * occur when {@link SystemProperties#getProp} is invoked and that property is not defined.
 * 
 * @see SystemProperties#getProp
 */
public class PropertyNotFoundException extends SystemPropertyException
{
    static final long serialVersionUID = -840764367768763188L;

    /**
     * Create an PropertyNotFoundException.
     * 
     * @param msg The detail message.
     */
    PropertyNotFoundException(String msg)
    {
        super(msg);
    } // PropertyNotFoundException

} // PropertyNotFoundException
