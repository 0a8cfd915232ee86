/*
 * Unchecked exception for an empty event queue, so callers need not declare it.
 */
package com.elronor.events2;

public class EmptyEventQueueException extends RuntimeException
{
	static final long serialVersionUID = -3681966008680823545L;


	public EmptyEventQueueException()
	{}

	public EmptyEventQueueException(String message)
	{
		super(message);
	}
}
