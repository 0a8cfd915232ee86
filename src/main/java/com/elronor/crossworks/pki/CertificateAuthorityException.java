package com.elronor.crossworks.pki;

import java.security.GeneralSecurityException;

/**
 * A CertificateAuthorityException is thrown when an error occurs in a CA operation.
 */
public class CertificateAuthorityException extends GeneralSecurityException {
	
    static final long serialVersionUID = -1426596711527406049L;

public CertificateAuthorityException(){
		super();
	}
	public CertificateAuthorityException(String msg){
		super(msg);
	}

}
