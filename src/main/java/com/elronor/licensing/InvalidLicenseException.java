package com.elronor.licensing;

/**
 * Exception which is thrown if the license file is not valid
 * 
 */
public class InvalidLicenseException
	extends LicenseException
{
	static final long serialVersionUID = 2299834922661387052l;
	
	public InvalidLicenseException() {}
	
	public InvalidLicenseException(String msg)
	{
		super(msg);
	}
}
