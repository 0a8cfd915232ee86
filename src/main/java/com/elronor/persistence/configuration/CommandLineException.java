/*
 * Checked exception carrying a user-facing message about bad configurator command-line input.
 */
package com.elronor.persistence.configuration;

public class CommandLineException
	extends Exception
{
	static final long serialVersionUID = -8318537290712120446L;

	public CommandLineException()
	{
	}

	public CommandLineException(String message)
	{
		super(message);
	}
}
