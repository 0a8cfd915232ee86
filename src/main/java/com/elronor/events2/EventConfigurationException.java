package com.elronor.events2;

/**
 * Thrown when an error occurs while configuring the event system.
 */
public class EventConfigurationException extends EventSystemException
{
	static final long serialVersionUID = -1686326099429102651L;

	public EventConfigurationException()
	{}

	public EventConfigurationException(String message)
	{
		super(message);
	}

	public EventConfigurationException(Throwable cause)
	{
		super(cause);
	}

	public EventConfigurationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
