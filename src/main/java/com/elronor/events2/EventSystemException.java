/*
 * A checked exception for the event system whose four constructors pass any message and cause
 * straight to Exception unchanged.
 */
package com.elronor.events2;

public class EventSystemException
    extends Exception
{
    /**
     * A fixed value keeps serialized instances compatible when this class is recompiled.
     */
    static final long serialVersionUID = 5382521354239347662L;

    /**
     * @see Exception#Exception()
     */
    public EventSystemException()
    {
        super();
    }

    /**
     * @see Exception#Exception(String)
     */
    public EventSystemException( String msg )
    {
        super( msg );
    }

    /**
     * @see Exception#Exception(Throwable)
     */
    public EventSystemException( Throwable nested )
    {
        super( nested );
    }

    /**
     * @see Exception#Exception(String, Throwable)
     */
    public EventSystemException( String msg, Throwable nested )
    {
        super( msg, nested );
    }
}
