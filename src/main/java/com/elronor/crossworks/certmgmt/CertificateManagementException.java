/*
 * Signals general certificate provider management errors; each constructor passes its message,
 * cause or both straight to CrossworksException.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.CrossworksException;

/**
 * This exception is thrown when an general CertificateProvider
 * management error occurs.
 */
public class CertificateManagementException extends CrossworksException {

	/**
	 * Fixed serialization identifier; changing it breaks deserializing instances written earlier.
	 */
	static final long serialVersionUID = -7361375050506034065L;
	
	public CertificateManagementException() {
	}
	
	public CertificateManagementException(String message) {
		super(message);
	}
	
	public CertificateManagementException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CertificateManagementException(Throwable cause) {
		super(cause);
	}
}
