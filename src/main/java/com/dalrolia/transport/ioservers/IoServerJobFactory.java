package com.dalrolia.transport.ioservers;

/**
 * Creates a new {@link IoServerJob} for each accepted connection.
 */
public interface IoServerJobFactory
{
	IoServerJob getNewInstance();
}
