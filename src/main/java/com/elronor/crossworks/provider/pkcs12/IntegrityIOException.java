package com.elronor.crossworks.provider.pkcs12;

import java.io.IOException;

/**
 *  Exception signalling an integrity failure of a pkcs#12 keystore.
 */
public class IntegrityIOException extends IOException {
	static final long serialVersionUID = -384087172323860267L;

	public IntegrityIOException(String s) {
		super(s);
	}
}
