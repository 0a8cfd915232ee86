/*
 * Signals failures in CRL management within the certificate provider; every constructor simply
 * forwards its message, cause or both to CrossworksException.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.CrossworksException;

/**
 * Exception specific to the CRL management within CertificateProvider.
 */
public class CRLManagementException extends CrossworksException {
	
    /**
     * Fixed serialization identifier; changing it makes previously serialized instances fail to
     * deserialize.
     */
    static final long serialVersionUID = 5063169102391274361L;
	
    public CRLManagementException() {
    }
	
    public CRLManagementException(String message) {
	super(message);
    }
	
    public CRLManagementException(String message, Throwable cause) {
	super(message, cause);
    }
	
    public CRLManagementException(Throwable cause) {
	super(cause);
    }
}
