package com.elronor.licensing;

/**
 * Defines the error thrown when an attempt is made to start a node of a type
 * that is not licensed.
 */
public class NodeTypeNotLicensedException extends LicenseException
{
	static final long serialVersionUID = 3121513012779138172L;
	
}
