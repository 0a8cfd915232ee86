/*
 * Parses an unencrypted private-key structure: a SEQUENCE of a version INTEGER, an algorithm
 * identifier, the key octets and an optional context-specific attribute set. Each public
 * constructor parses into _privateKeyInfo and then calls init, which fills the fields and passes
 * the key octets to decode, a hook left empty here. getPrivateKeyWithoutAttributes re-encodes the
 * first three fields and turns them into a JCA PrivateKey through the algorithm's KeyFactory.
 */
package com.elronor.crossworks.pkcs.pkcs8;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo implements PrivateKey {

	/**
	 * All fields stay null here, so a subclass must fill them before calling any method that reads
	 * them.
	 */
	protected PrivateKeyInfo() {
	}

	public PrivateKeyInfo(ASN1Object encoded) throws CodingException {
		_privateKeyInfo = new ASN1(encoded);
		init();
	}

	public PrivateKeyInfo(InputStream is) throws CodingException, IOException {
		_privateKeyInfo = new ASN1(is);
		init();
	}

	public PrivateKeyInfo(byte encoded[]) throws CodingException {
		_privateKeyInfo = new ASN1(encoded);
		init();
	}

	public String getAlgorithm() {
		return _privateKeyAlgorithm.getTransformationAlgorithm();
	}

	/**
	 * This is null when the fourth component is absent or not context-specific.
	 */
	public Attribute[] getAttributes() {
		return _attributes;
	}

	/**
	 * These are the bytes as parsed, attributes included, unlike the encoding built by
	 * getPrivateKeyWithoutAttributes.
	 */
	public byte[] getEncoded() {
		return _privateKeyInfo.getBytes();
	}

	public String getFormat() {
		return messages[2];
	}

	/**
	 * The attributes are left out of the spec. An rsaEncryption identifier is replaced by a clone
	 * of the rsa identifier before the key-factory lookup.
	 */
	public PrivateKey getPrivateKeyWithoutAttributes() throws GeneralSecurityException {
		byte keyInfoBytes[] = DerCoder.encode(toASN1ObjectWithoutAttributes());
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyInfoBytes);
		AlgorithmIdentifier algorithm = _privateKeyAlgorithm;
		if (_privateKeyAlgorithm.equals(AlgorithmIdentifier.rsaEncryption))
			algorithm = (AlgorithmIdentifier) AlgorithmIdentifier.rsa.clone();
		return algorithm.getSecurityAlgorithm().getKeyFactory().generatePrivate(keySpec);
	}

	public ASN1Object toASN1Object() throws CodingException {
		return _privateKeyInfo.toASN1Object();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(messages[1]);
		sb.append(_privateKeyAlgorithm.getName()).append(messages[0]);
		return sb.toString();
	}

	/**
	 * This hook does nothing here. init calls it last with the raw key octets.
	 */
	protected void decode(byte encodedPrivateKey[]) throws CodingException {
	}

	/**
	 * This rebuilds only the first three components, writing the version back from its int value.
	 */
	protected ASN1Object toASN1ObjectWithoutAttributes() throws CodingException {
		SEQUENCE object = new SEQUENCE();
		object.addComponent(new INTEGER(_version));
		object.addComponent(_privateKeyAlgorithm.toASN1Object());
		object.addComponent(new OCTET_STRING(_encodedPrivateKey));
		return object;
	}

	/**
	 * This returns null here.
	 */
	protected byte[] encode() {
		return null;
	}

	protected void init() throws CodingException {
		// Components are read by position; only the fourth is optional.
		_version = ((BigInteger) _privateKeyInfo.getComponentAt(0).getValue()).intValue();
		_privateKeyAlgorithm = new AlgorithmIdentifier(_privateKeyInfo.getComponentAt(1));
		_encodedPrivateKey = (byte[]) _privateKeyInfo.getComponentAt(2).getValue();
		if (_privateKeyInfo.countComponents() > 3) {
			ASN1Object obj = _privateKeyInfo.getComponentAt(3);
			// Attributes are parsed only from a context-specific fourth component. Any other
			// fourth component is ignored.
			if (obj.isA(ASN.ContextSpecific))
				_attributes = (Attribute[]) ((ContextSpecific) obj).getValueAsSequence()
						.parseSequenceOf(Attribute.class);
		}
		// This is called last so that an overriding decode sees the version, algorithm and
		// attributes already set.
		decode(_encodedPrivateKey);
	}

	// XORs each character with a repeating five-value key to recover an obfuscated string
	private static String keyedString(char arr[]) {
		int i = 0;
		for (int size = arr.length; size > i; i++)
			switch (i % 5) {
				case 0:
					arr[i] ^= 7;
					break;

				case 1:
					arr[i] ^= 'G';
					break;

				case 2:
					arr[i] ^= ')';
					break;

				case 3:
					arr[i] ^= 29;
					break;

				default:
					arr[i] ^= 1;
					break;
			}

		return (new String(arr)).intern();
	}

	/**
	 * A one-character input gets an extra XOR here before keyedString applies its own.
	 */
	private static char[] keyedChars(String s) {
		char arr[] = s.toCharArray();
		if (arr.length == 1)
			arr[0] ^= 1;
		return arr;
	}

	protected ASN1 _privateKeyInfo;
	protected int _version;
	protected AlgorithmIdentifier _privateKeyAlgorithm;
	protected byte _encodedPrivateKey[];
	protected Attribute _attributes[];
	static final long serialVersionUID = 692691006733257291L;
	/**
	 * Index 2 is returned by getFormat, and indexes 1 and 0 frame the algorithm name in toString.
	 */
	private static String messages[] = { keyedString(keyedChars("")), keyedString(keyedChars("")),
			keyedString(keyedChars("")) };

}
