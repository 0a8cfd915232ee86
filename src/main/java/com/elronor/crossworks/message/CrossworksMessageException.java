package com.elronor.crossworks.message;

import java.security.GeneralSecurityException;

/**
 * Generic exception used when an error occurs processing a
 * CMS message of some type. 
 */
public class CrossworksMessageException extends GeneralSecurityException
{
	static final long serialVersionUID = -6674755348489163218L;

	public CrossworksMessageException()
	{
		super();
	}

	public CrossworksMessageException(String method)
	{
		super(method);
	}

	public CrossworksMessageException(String method, Throwable cause)
	{
		super(method);
		initCause(cause);
	}
}
