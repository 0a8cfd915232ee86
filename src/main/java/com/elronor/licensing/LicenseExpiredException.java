package com.elronor.licensing;

/**
 * Defines the exception thrown when a license has expired.
 */
public class LicenseExpiredException extends LicenseException
{
	static final long serialVersionUID = -2741001132768481860L;

	public LicenseExpiredException()
	{
		super();
	}

	public LicenseExpiredException(String message)
	{
		super(message);
	}
}
