package com.elronor.licensing;

/**
 * Defines the base exception for reporting errors having occurred
 * while working with licenses.
 */
public class LicenseException extends Exception
{
	static final long serialVersionUID = -8817972904327709948L;

	public LicenseException()
	{
		super();
	}

	public LicenseException(String message)
	{
		super(message);
	}
}
