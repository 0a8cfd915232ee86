package com.elronor.crossworks.asn1;

import java.security.GeneralSecurityException;

/**
 * Thrown when an exception occurs during binary or DER encoding and
 * decoding of ASN.1 types.
 *
 */
public class CodingException extends GeneralSecurityException {

	static final long serialVersionUID = 6299292220673072136L;

	public CodingException() {
		super();
	}

	/**
	 * Creates a new CodingException object with the given detail.
	 *
	 */
	public CodingException(String detail) {
		super(detail);
	}
	
	public CodingException(Throwable cause) {
		super(cause);
	}

	public CodingException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
