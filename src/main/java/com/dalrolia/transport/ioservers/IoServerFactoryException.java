package com.dalrolia.transport.ioservers;

public class IoServerFactoryException extends Exception
{
//*********************************************************************
//Static constants
//*********************************************************************
	static final long serialVersionUID = 4652031980794406907L;
//*********************************************************************
//Public methods
//*********************************************************************

	/**
	 * Create exception without any message.
	 */
	public IoServerFactoryException()
	{
		super();
	}
	/**
	 * Create exception with given message.
	 *
	 * @param msg  Message for the exception.
	 */
	public IoServerFactoryException(String msg)
	{
		super(msg);
	}
	/**
	 * Create exception with given message and cause for error.
	 *
	 * @param msg    Message for the exception.
	 * @param cause  Cause for the error.
	 */
	public IoServerFactoryException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	/**
	 * Create exception with given cause for error.
	 *
	 * @param cause  Cause for the error.
	 */
	public IoServerFactoryException(Throwable cause)
	{
		super(cause);
	}
}
