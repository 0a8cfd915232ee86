package com.elronor.persistence.providers.jdo.kodo;

/**
 * Thrown when a commit fails for a reason other than a JDO exception.
 */
public class CommitFailedException extends RuntimeException
{
	public CommitFailedException(Exception cause)
	{
		super(cause);
	}
}
