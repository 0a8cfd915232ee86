/*
 * Holds a private key in password-encrypted form, as a SEQUENCE of an algorithm identifier and an
 * octet string of ciphertext. Decoding fills the parsed ASN.1, the algorithm and the ciphertext.
 * encrypt generates PBE parameters, stores them in the algorithm identifier and encrypts the key's
 * encoding. decrypt derives a key from the password with deriveKey, picks a cipher by whether the
 * algorithm is PBES2, and turns the plaintext into a key through PrivateKeyInfo. _privateKey works
 * as a cache: once it is set, decrypt returns it directly.
 */
package com.elronor.crossworks.pkcs.pkcs8;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.pkcs.pkcs12.SafeBagContent;
import com.elronor.crossworks.provider.pkcs12.PKCS12PBEKeySpec;
import com.elronor.crossworks.provider.pkcs5.PBES2ParameterSpec;
import com.elronor.crossworks.util.Util;

import iaik.security.spec.PBEKeyAndParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedPrivateKeyInfo implements PrivateKey, Serializable, SafeBagContent {

	/**
	 * The default algorithm stays in place until encrypt or decode replaces it.
	 */
	public EncryptedPrivateKeyInfo() {
		_encryptionAlgorithm = AlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC;
	}

	/**
	 * Only the plaintext key is kept, so _encryptedData stays null until encrypt is called.
	 */
	public EncryptedPrivateKeyInfo(PrivateKey privateKey) {
		this();
		_privateKey = privateKey;
	}

	public EncryptedPrivateKeyInfo(InputStream is) throws CodingException, IOException {
		decode(DerCoder.decode(is));
	}

	public EncryptedPrivateKeyInfo(byte encoded[]) throws CodingException {
		decode(DerCoder.decode(encoded));
	}

	/**
	 * Component 0 must be the algorithm identifier and component 1 the octet string. The parsed
	 * ASN1 is kept because decrypt reads the ciphertext from it again.
	 */
	public void decode(ASN1Object encodedData) throws CodingException {
		_encryptedPrivateKeyInfo = new ASN1(encodedData);
		_encryptionAlgorithm = new AlgorithmIdentifier(_encryptedPrivateKeyInfo.getComponentAt(0));
		_encryptedData = (byte[]) _encryptedPrivateKeyInfo.getComponentAt(1).getValue();
	}

	public void encrypt(char password[], AlgorithmIdentifier algorithm, SecureRandom random)
			throws GeneralSecurityException {
		// The parameters set below go onto this copy rather than onto the identifier passed in.
		_encryptionAlgorithm = (AlgorithmIdentifier) algorithm.clone();
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance(messages[0]);
		apg.init(8, random);
		AlgorithmParameters params = apg.generateParameters();
		PBEParameterSpec paramSpec = (PBEParameterSpec) params.getParameterSpec(pbeParameterSpecClass);
		// The generated parameters are stored in the identifier, so they are encoded with the
		// ciphertext. They are also the spec handed to the cipher.
		_encryptionAlgorithm.setAlgorithmParameters(params);
		Cipher cipher = Cipher.getInstance(_encryptionAlgorithm.getTransformation());
		// This must come after the parameters are set, because deriveKey branches on
		// _encryptionAlgorithm and reads its parameters in the PBES2 case.
		SecretKey key = deriveKey(password);
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec, random);
		_encryptedData = cipher.doFinal(_privateKey.getEncoded());
	}

	/**
	 * There are three paths. For MD5/DES, a secret-key factory takes a PBEKeySpec that holds only
	 * the password. For PBES2, the salt and iteration count come from the key-derivation
	 * function's parameters and the key length from the encryption scheme, and all of these go to
	 * a key generator. For any other algorithm, the password is wrapped in PKCS12PBEKeySpec and
	 * the salt and count reach the cipher through its parameter spec.
	 */
	private SecretKey deriveKey(char password[]) throws GeneralSecurityException {
		if (_encryptionAlgorithm.equals(AlgorithmIdentifier.pbeWithMD5AndDES_CBC)) {
			PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
			return SecretKeyFactory.getInstance(messages[6]).generateSecret(pbeKeySpec);
		}
		if (_encryptionAlgorithm.equals(AlgorithmIdentifier.pbes2)) {
			PBES2ParameterSpec pbes2ParamSpec = (PBES2ParameterSpec) _encryptionAlgorithm.getAlgorithmParameterSpec();
			PBEParameterSpec pbeParamSpec = (PBEParameterSpec) pbes2ParamSpec.getKeyDerivationFunc()
					.getAlgorithmParameterSpec();
			PBEKeyAndParameterSpec keyAndParamSpec = new PBEKeyAndParameterSpec(toByteArray(password),
					pbeParamSpec.getSalt(), pbeParamSpec.getIterationCount(),
					getKeyLength(pbes2ParamSpec.getEncryptionScheme()));
			KeyGenerator keyGenerator = KeyGenerator.getInstance(messages[5]);
			keyGenerator.init(keyAndParamSpec);
			return keyGenerator.generateKey();
		} else {
			return new PKCS12PBEKeySpec(password);
		}
	}

	/**
	 * The algorithm must already be known from decode or encrypt, since the derivation path
	 * depends on it.
	 */
	public PrivateKey decrypt(char password[]) throws GeneralSecurityException {
		SecretKey key = deriveKey(password);
		return decrypt(key);
	}

	public PrivateKey decrypt(SecretKey key) throws GeneralSecurityException {
		// The cached key is returned without using the given key. This covers instances built from
		// a plaintext key and repeat calls.
		if (_privateKey != null)
			return _privateKey;
		Cipher cipher;
		// For PBES2 the cipher and its parameters, such as an IV, come from the inner encryption
		// scheme. Other algorithms use the outer identifier's transformation and PBEParameterSpec
		// with no random source.
		if (_encryptionAlgorithm.equals(AlgorithmIdentifier.pbes2)) {
			PBES2ParameterSpec param = (PBES2ParameterSpec) _encryptionAlgorithm.getAlgorithmParameterSpec();
			AlgorithmIdentifier encryptionScheme = param.getEncryptionScheme();
			cipher = Cipher.getInstance(encryptionScheme.getTransformation());
			AlgorithmParameters algParams = encryptionScheme.getAlgorithmParameters();
			cipher.init(Cipher.DECRYPT_MODE, key, algParams);
		} else {
			PBEParameterSpec paramSpec = (PBEParameterSpec) _encryptionAlgorithm.getAlgorithmParameterSpec();
			cipher = Cipher.getInstance(_encryptionAlgorithm.getTransformation());
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec, null);
		}
		// The ciphertext is read from the parsed structure, so this path depends on the instance
		// having been decoded.
		byte decryptedData[] = cipher.doFinal((byte[]) _encryptedPrivateKeyInfo.getComponentAt(1).getValue());
		// The plaintext is parsed as a PrivateKeyInfo and rebuilt through a key factory, with any
		// attributes left out.
		_privateKey = (new PrivateKeyInfo(decryptedData)).getPrivateKeyWithoutAttributes();
		return _privateKey;
	}

	/**
	 * Components are written in the same order that decode reads them.
	 */
	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE object = new SEQUENCE();
		object.addComponent(_encryptionAlgorithm.toASN1Object());
		object.addComponent(new OCTET_STRING(_encryptedData));
		return object;
	}

	/**
	 * The result is null if encoding throws.
	 */
	public byte[] getEncoded() {
		byte encoded[] = null;
		try {
			encoded = DerCoder.encode(toASN1Object());
		} catch (CodingException e) {
		}
		return encoded;
	}

	public String getAlgorithm() {
		return messages[7];
	}

	public String getFormat() {
		return messages[9];
	}

	/**
	 * When an algorithm is set, the output shows its name and the wrapped ciphertext. Otherwise it
	 * shows the plain key's algorithm.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(messages[4]);
		if (_encryptionAlgorithm != null) {
			sb.append(messages[2]).append(_encryptionAlgorithm.getName()).append("\n");
			sb.append(messages[1]).append(StringUtil.wrapLine(Util.toString(_encryptedData))).append("\n");
		} else {
			sb.append(_privateKey.getAlgorithm()).append(messages[3]).append("\n");
		}
		sb.append("");
		return sb.toString();
	}

	/**
	 * Each char is narrowed to its low byte, for example 'A' (65) becomes byte 65.
	 */
	private byte[] toByteArray(char password[]) {
		byte result[] = new byte[password.length];
		for (int i = 0; i < password.length; i++)
			result[i] = (byte) password[i];

		return result;
	}

	/**
	 * Only DES-CBC (8 bytes) and DES-EDE3-CBC (24 bytes) are mapped; any other scheme throws, with
	 * the scheme appended to the message.
	 */
	private int getKeyLength(AlgorithmIdentifier encryptionScheme) throws GeneralSecurityException {
		if (encryptionScheme.equals(AlgorithmIdentifier.des_CBC))
			return 8;
		if (encryptionScheme.equals(AlgorithmIdentifier.des_EDE3_CBC))
			return 24;
		throw new GeneralSecurityException(messages[8] + encryptionScheme);
	}

	// XORs each character with a repeating five-value key to recover an obfuscated string
	private static String keyedString(char arr[]) {
		int i = 0;
		for (int size = arr.length; size > i; i++)
			switch (i % 5) {
				case 0:
					arr[i] ^= 96;
					break;

				case 1:
					arr[i] ^= '2';
					break;

				case 2:
					arr[i] ^= '#';
					break;

				case 3:
					arr[i] ^= '\005';
					break;

				default:
					arr[i] ^= '1';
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
			arr[0] ^= '1';
		return arr;
	}

	ASN1 _encryptedPrivateKeyInfo;
	PrivateKey _privateKey;
	AlgorithmIdentifier _encryptionAlgorithm;
	byte _encryptedData[];
	/**
	 * This is resolved by name in the static block and used by encrypt to extract the
	 * PBEParameterSpec. A failed lookup makes class initialization fail with NoClassDefFoundError.
	 */
	static Class pbeParameterSpecClass;
	static final long serialVersionUID = 544716938571394334L;
	/**
	 * Entries are read by index. 0, 5 and 6 name JCA algorithms, 7 and 9 are the getAlgorithm and
	 * getFormat results, 8 prefixes an error, and 1 to 4 label toString.
	 */
	private static String messages[] = { keyedString(keyedChars("")), keyedString(keyedChars("")),
			keyedString(keyedChars("")),
			keyedString(keyedChars("")),
			keyedString(keyedChars("")), keyedString(keyedChars("")),
			keyedString(keyedChars("")), keyedString(keyedChars("")),
			keyedString(keyedChars("")), keyedString(keyedChars("")) };

	static {
		try {
			pbeParameterSpecClass = Class.forName(keyedString(keyedChars("")));
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
