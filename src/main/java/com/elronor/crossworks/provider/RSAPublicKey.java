/*
 * Parses an RSA public key from DER bytes and keeps its modulus and public exponent. The
 * constructor accepts either a wrapping structure, whose first component is a SEQUENCE holding the
 * algorithm identifier and whose second component carries the key bytes, or the bare key sequence.
 * Both paths end in parseKey, which fills the two BigInteger fields that the getters, getBitLength
 * and toString read.
 */
package com.elronor.crossworks.provider;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

import java.math.BigInteger;

public class RSAPublicKey {
	protected ObjectID _publicKeyAlgorithm;
	protected BigInteger _publicExponent;
	protected BigInteger _modulus;

	public RSAPublicKey() {
	}

	public RSAPublicKey(byte[] publicKeyInfo) throws CodingException {
		ASN1 start = new ASN1(publicKeyInfo);
		// check to see if we have a SubjectPublicKeyInfo object
		if (start.getComponentAt(0).isA(ASN.SEQUENCE)) {
			// The algorithm is the first element of the nested sequence, not the sequence itself.
			_publicKeyAlgorithm = (ObjectID) start.getComponentAt(0)
					.getComponentAt(0);
			// the actual public key data
			parseKey((byte[]) start.getComponentAt(1).getValue());
		} else // decode the raw form
			parseKey(publicKeyInfo);
	}

	private void parseKey(byte[] keyData) throws CodingException {
		ASN1 key = new ASN1(keyData);
		// The key sequence must list the modulus first and the public exponent second.
		_modulus = (BigInteger) key.getComponentAt(0).getValue();
		_publicExponent = (BigInteger) key.getComponentAt(1).getValue();
	}

	public int getBitLength() {
		if (_modulus == null)
			return 0;
		// BigInteger.bitLength leaves out the sign bit for negative values, so one is added back:
		// -128 has bitLength 7 and yields 8.
		if (_modulus.signum() == -1)
			return _modulus.bitLength() + 1;
		else
			return _modulus.bitLength();
	}

	public BigInteger getPublicExponent() {
		return _publicExponent;
	}

	public BigInteger getModulus() {
		return _modulus;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(_publicExponent.toString(16) + "\n");
		sb.append(_modulus.toString(16) + "\n");

		return sb.toString();
	}
}
