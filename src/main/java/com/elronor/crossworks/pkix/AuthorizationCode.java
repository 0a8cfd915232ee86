package com.elronor.crossworks.pkix;

import com.dalrolia.util.StringUtil;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shared secret a CA hands out for the first request; its bytes key the password-based MAC.
 */
public class AuthorizationCode {
	protected String authCode;

	public AuthorizationCode(String authCode) {
		this.authCode = authCode;
	}

	/** The secret bytes of the code. */
	protected byte[] transform() throws InvalidKeyException {
		if (authCode == null) throw new InvalidKeyException();
		return StringUtil.encode(authCode);
	}

	public SecretKey toSecretKey() throws InvalidKeyException {
		return new SecretKeySpec(transform(), "PBM");
	}
}
