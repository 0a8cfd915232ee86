package com.elronor.licensing;

/**
 * Exception which is thrown if a feature is not licensed in the
 * corresponding license file.
 * 
 */
public class FeatureNotLicensedException
	extends LicenseException
{
	static final long serialVersionUID = 62833275778298119l;
	
	public FeatureNotLicensedException() {}
	
	public FeatureNotLicensedException(String msg)
	{
		super(msg);
	}
}
