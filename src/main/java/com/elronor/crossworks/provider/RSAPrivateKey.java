package com.elronor.crossworks.provider;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.pkcs.pkcs8.PrivateKeyInfo;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * Implementation of the PKCS#1 format RSA private key.
 */
public class RSAPrivateKey extends PrivateKeyInfo implements RSAPrivateCrtKey, Serializable {
	/**
	 * The complete ASN.1 object.
	 */
	private ASN1 _rsaPrivateKey;
	/**
	 * The key version number.
	 */
	private int _version;
	/**
	 * Private exponent D.
	 */
	private BigInteger _privateExponent;
	/**
	 * Public exponent E.
	 */
	private BigInteger _publicExponent;
	/**
	 * Modulus N.
	 */
	private BigInteger _modulus;
	/**
	 * First prime number P.
	 */
	private BigInteger _primeP;
	/**
	 * Second prime number Q.
	 */
	private BigInteger _primeQ;
	/**
	 * First prime CRT exponent.
	 */
	private BigInteger _primeExponentP;
	/**
	 * Second prime CRT exponent.
	 */
	private BigInteger _primeExponentQ;
	/**
	 * CRT Coefficient.
	 */
	private BigInteger _crtCoefficient;
	/**
	 * Convenience for zero value.
	 */
	final static BigInteger ZERO = BigInteger.valueOf(0L);
	/**
	 * Convenience for value of one.
	 */
	final static BigInteger ONE = BigInteger.valueOf(1L);

	static final long serialVersionUID = -8414569327042937311L;

	/**
	 * Creates an empty key.
	 */
	protected RSAPrivateKey() {
	}

	/**
	 * RSAPrivateKey constructor, either PrivateKeyInfo or RSAPrivateKey
	 * can be passed to the constructor and either will be acceptable.
	 * 
	 * @param info
	 *            bytes containing either RSAPrivateKey or PrivateKeyInfo
	 *            encoded private key.
	 * @throws CodingException
	 *             Errors parsing the data.
	 */
	public RSAPrivateKey(byte[] info) throws CodingException {
		// try to detect whether we have a RSAPrivateKey or a
		// PrivateKeyInfo before we process with decoding
		ASN1 start = new ASN1(info);

		// check to see if we have a PrivateKeyInfo object
		if (start.getComponentAt(1).isA(ASN.SEQUENCE)) {
			_privateKeyInfo = start;

			_version = ((BigInteger) _privateKeyInfo.getComponentAt(0)
					.getValue()).intValue();
			_privateKeyAlgorithm = new AlgorithmIdentifier(_privateKeyInfo
					.getComponentAt(1));
			// the actual RSAPrivateKey data
			decode((byte[]) _privateKeyInfo.getComponentAt(2).getValue());
		} else {
			// decode the raw form
			decode(info);
			// defaults for PrivateKeyInfo members
			_version = 0;
			_privateKeyAlgorithm = (AlgorithmIdentifier) AlgorithmIdentifier.rsa
					.clone();
			createPrivateKeyInfo();
		}
	}

	/**
	 * Generates a PrivateKeyInfo object that wraps the RSAPrivateKey object
	 * that was parsed into this object.
	 * 
	 * @exception CodingException
	 *                Thrown when an encoding error occurs.
	 */
	protected void createPrivateKeyInfo() throws CodingException {
		// PrivateKeyInfo ::= SEQUENCE {
		// version Version,
		// privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
		// privateKey PrivateKey,
		// attributes [0] IMPLICIT Attributes OPTIONAL }
		SEQUENCE pki = new SEQUENCE();
		pki.addComponent(new INTEGER(_version));
		pki.addComponent(_privateKeyAlgorithm.toASN1Object());
		pki.addComponent(new OCTET_STRING(encode()));

		_privateKeyInfo = new ASN1(pki);
	}

	/**
	 * Decodes the bytes as a raw RSAPrivateKey sequence.
	 * 
	 * @param info
	 *            binary data to be decoded.
	 * @exception CodingException
	 *                Thrown when an decoding error occurs.
	 */
	@Override
	protected void decode(byte[] info) throws CodingException {
		_rsaPrivateKey = new ASN1(info);

		// RSAPrivateKey ::= SEQUENCE {
		// version Version,
		// modulus INTEGER, -- n
		// publicExponent INTEGER, -- e
		// privateExponent INTEGER, -- d
		// prime1 INTEGER, -- p
		// prime2 INTEGER, -- q
		// exponent1 INTEGER, -- d mod (p-1)
		// exponent2 INTEGER, -- d mod (q-1)
		// coefficient INTEGER -- (inverse of q) mod p }
		_version = ((BigInteger) _rsaPrivateKey.getComponentAt(0).getValue())
				.intValue();
		_modulus = (BigInteger) _rsaPrivateKey.getComponentAt(1).getValue();
		_publicExponent = (BigInteger) _rsaPrivateKey.getComponentAt(2)
				.getValue();
		_privateExponent = (BigInteger) _rsaPrivateKey.getComponentAt(3)
				.getValue();
		_primeP = (BigInteger) _rsaPrivateKey.getComponentAt(4).getValue();
		_primeQ = (BigInteger) _rsaPrivateKey.getComponentAt(5).getValue();
		_primeExponentP = (BigInteger) _rsaPrivateKey.getComponentAt(6)
				.getValue();
		_primeExponentQ = (BigInteger) _rsaPrivateKey.getComponentAt(7)
				.getValue();
		_crtCoefficient = (BigInteger) _rsaPrivateKey.getComponentAt(8)
				.getValue();

		if (_primeP.compareTo(_primeQ) < 0) {
			// swap P, and Q
			BigInteger aux = _primeP;
			_primeP = _primeQ;
			_primeQ = aux;
			// recalculate the CRT values for the swapped primes
			computeCrtValues();
		}
	}

	/**
	 * Recomputes the CRT values from the private exponent and the primes.
	 */
	private void computeCrtValues() {
		_primeExponentP = _privateExponent.mod(_primeP.subtract(ONE));
		_primeExponentQ = _privateExponent.mod(_primeQ.subtract(ONE));
		_crtCoefficient = _primeQ.modInverse(_primeP);
	}

	/**
	 * Re-Encode the raw private key struct--not the PKCS#8 one.
	 * 
	 * @return The raw private key in DER format.
	 */
	@Override
	public byte[] encode() {
		return _rsaPrivateKey.getBytes();
	}

	/**
	 * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
	 * @return The private exponent.
	 */
	public BigInteger getPrivateExponent() {
		return _privateExponent;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPublicExponent()
	 * @return The public exponent.
	 */
	public BigInteger getPublicExponent() {
		return _publicExponent;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateKey#getModulus()
	 * @return The modulus.
	 */
	public BigInteger getModulus() {
		return _modulus;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeP()
	 * @return Prime P.
	 */
	public BigInteger getPrimeP() {
		return _primeP;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeQ()
	 * @return Prime Q.
	 */
	public BigInteger getPrimeQ() {
		return _primeQ;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentP()
	 * @return P-prime exponent.
	 */
	public BigInteger getPrimeExponentP() {
		return _primeExponentP;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentQ()
	 * @return Q-prime exponent.
	 */
	public BigInteger getPrimeExponentQ() {
		return _primeExponentQ;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getCrtCoefficient()
	 * @return CRT coefficient.
	 */
	public BigInteger getCrtCoefficient() {
		return _crtCoefficient;
	}

	/**
	 * @see java.security.Key#getAlgorithm()
	 * @return The algorithm name.
	 */
	@Override
	public String getAlgorithm() {
		return strings[0];
	}

	/**
	 * @see java.lang.Object#hashCode()
	 * @return hash code.
	 */
	@Override
	public int hashCode() {
		return _modulus.hashCode() ^ _publicExponent.hashCode()
				^ _privateExponent.hashCode() ^ _primeP.hashCode()
				^ _primeQ.hashCode() ^ _primeExponentP.hashCode()
				^ _primeExponentQ.hashCode() ^ _crtCoefficient.hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 * @return contents in a string buffer.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(strings[5] + _modulus.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[7] + _publicExponent.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[8] + _privateExponent.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[1] + _primeP.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[4] + _primeQ.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[3] + _primeExponentP.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[2] + _primeExponentQ.toString(16) + "\n"); //$NON-NLS-1$
		sb.append(strings[6] + _crtCoefficient.toString(16) + "\n"); //$NON-NLS-1$

		return sb.toString();
	}

   // prepares the characters of an encoded string
   private static char[] keyedChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1) chars[0] ^= 0x7f;
      return chars;
   }
   
   // decodes a string encoded with a position-dependent XOR key
   private static String keyedString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
         switch (i % 5) {
            case 0: chars[i] ^= '{';   break;
            case 1: chars[i] ^= '$';   break;
            case 2: chars[i] ^= '9';   break;
            case 3: chars[i] ^= 'b';   break;
            default: chars[i] ^= 127;  break;
         }
      }
      return new String(chars).intern();
   }

   private static String[] strings = {
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars("")),
      keyedString(keyedChars(""))
   };
}
