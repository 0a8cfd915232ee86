package com.elronor.crossworks.pki;

import com.elronor.crossworks.pkix.PKIMessage;

import java.security.GeneralSecurityException;
import java.util.Collection;

/**
 * One CMP exchange: builds the request and handles the CA's response.
 */
public interface CMPMessage {
	PKIMessage buildRequest() throws GeneralSecurityException;

	Collection handleResponse(PKIMessage response) throws GeneralSecurityException;
}
