package com.dalrolia.transport.ioservers;

public class IoServerSettingsException extends Exception
{
//*********************************************************************
//Static constants
//*********************************************************************
	static final long serialVersionUID = 4510913205837424907L;

//*********************************************************************
//Public methods
//*********************************************************************

	/**
	 * Create exception with given message.
	 *
	 * @param msg  Message for the exception.
	 */
	public IoServerSettingsException(String msg)
	{
		super(msg);
	}
	/**
	 * Create exception with an message and cause for the error.
	 *
	 * @param msg    Message for the exception.
	 * @param cause  Cause for the error.
	 */
	public IoServerSettingsException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
