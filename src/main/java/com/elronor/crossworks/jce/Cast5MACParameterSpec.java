package com.elronor.crossworks.jce;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the CAST5 MAC, as the callers pass them (8, 10).
 */
public class Cast5MACParameterSpec implements AlgorithmParameterSpec {
	private final int macLength;
	private final int keyLength;

	public Cast5MACParameterSpec(int macLength, int keyLength) {
		this.macLength = macLength;
		this.keyLength = keyLength;
	}
}
