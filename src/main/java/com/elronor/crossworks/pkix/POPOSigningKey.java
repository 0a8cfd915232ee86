/*
 * Holds a signature-based proof of possession: a signed input, the signature algorithm and the
 * signature bits, encoded as a SEQUENCE whose first element wraps the input in context-specific
 * tag 0. Subclasses supply the concrete input type through createPOPOSigningKeyInput and set the
 * tag mode through usesExplicitTag. A requester builds the object from an input, which also fixes
 * the algorithm from the input's public key, and then calls sign. A receiver decodes it and calls
 * verify against the public key inside that same input.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.PublicKeyInfo;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * POPO Signing Key
 */
public abstract class POPOSigningKey implements ASN1Type 
{
	protected ASN1 _popoSigningKey;
	protected POPOSigningKeyInput _poposkInput;
	protected AlgorithmIdentifier _algorithmIdentifier;
	protected byte[] _signature;

	protected POPOSigningKey() 
	{
	}

	/**
	 * The algorithm is derived from the input's public key, so the input must already hold that
	 * key. The signature stays unset until sign is called.
	 */
	protected POPOSigningKey(POPOSigningKeyInput poposkInput) 
	{
		setPopoSigningKeyInput(poposkInput);
		setAlgorithmFromKey(poposkInput.getPublicKey());
	}
	/**
	 * Creates a POPOSigningKey object and decodes ASN.1 structure
	 * into the object
	 * 
	 * @param popoSigningKeyASN1  ASN.1 structure containing new POPOSigningKey.
	 * @exception CodingException a decoding error has occurred.
	 */
	protected POPOSigningKey(ASN1Object popoSigningKeyASN1) throws CodingException 
	{
		// decode calls the abstract factory while this constructor is still running, before any
		// subclass field initializers, so the factory must not depend on subclass state.
		decode(popoSigningKeyASN1);
	}

	protected abstract POPOSigningKeyInput createPOPOSigningKeyInput();

	public void decode(ASN1Object asn1) throws CodingException 
	{
		this._poposkInput = createPOPOSigningKeyInput();
		// Component 0 is the context-specific wrapper, and getValue unwraps it to the input's own
		// structure without checking the tag number.
		this._poposkInput.decode((ASN1Object)asn1.getComponentAt(0).getValue());
		this._algorithmIdentifier = new AlgorithmIdentifier(asn1.getComponentAt(1));
		this._signature = (byte[])((BIT_STRING)asn1.getComponentAt(2)).getValue();
	}

	abstract boolean usesExplicitTag();

	public ASN1Object toASN1Object() throws CodingException 
	{
		SEQUENCE asn1 = new SEQUENCE();
		// The tag mode must match what the peer expects. decode accepts either mode only to the
		// extent that getValue unwraps it.
		asn1.addComponent(new ContextSpecific(0,this._poposkInput.toASN1Object(), usesExplicitTag()));
		asn1.addComponent(this._algorithmIdentifier.toASN1Object());
		asn1.addComponent(new BIT_STRING(_signature));
		return asn1;
	}

	public POPOSigningKeyInput getPopoSigningKeyInput() 
	{
		return this._poposkInput;
	}

	public void setPopoSigningKeyInput(POPOSigningKeyInput poposkInput) 
	{
		this._poposkInput = poposkInput;
	}

	public AlgorithmIdentifier getAlgorithm() 
	{
		return this._algorithmIdentifier;
	}

	public void setAlgorithm(AlgorithmIdentifier algIdent) 
	{
		this._algorithmIdentifier = algIdent;
	}

	public void setAlgorithmFromKey(PublicKeyInfo publicKeyInfo) 
	{
		AlgorithmIdentifier algIdent = publicKeyInfo.getAlgorithm();
		// An RSA or rsaEncryption key gives sha1WithRSAEncryption, and a DSA key gives
		// dsaWithSHA1. Any other key throws IllegalArgumentException and leaves the previous
		// algorithm in place.
		if (algIdent.equals(AlgorithmIdentifier.rsa) || 
				algIdent.equals(AlgorithmIdentifier.rsaEncryption))
			_algorithmIdentifier = AlgorithmIdentifier.sha1WithRSAEncryption;
		else if (algIdent.equals(AlgorithmIdentifier.dsa))
			_algorithmIdentifier = AlgorithmIdentifier.dsaWithSHA1;
		else
			throw new IllegalArgumentException(labels[3]);
	}

	public byte[] getSignature() 
	{
		return this._signature;
	}
	public void setSignature(byte[] bitValue) 
	{
		this._signature = bitValue;
	}
	public void setSignature(BIT_STRING bitString) 
	{
		this._signature = (byte[])bitString.getValue();
	}

	public void sign(PrivateKey key) throws GeneralSecurityException 
	{
		if (_poposkInput == null)
			throw new GeneralSecurityException(labels[6]);
		// The algorithm identifier supplies the JCA transformation name, so it must be set before
		// signing.
		Signature sig = Signature.getInstance(_algorithmIdentifier.getTransformation());
		sig.initSign(key);
		// Only the DER encoding of the input is signed, so changing the input after signing makes
		// verify fail.
		byte[] data = DerCoder.encode(_poposkInput.toASN1Object());
		sig.update(data);
		setSignature(sig.sign());
	}

	public void verify() throws GeneralSecurityException 
	{
		if (_poposkInput == null)
			throw new GeneralSecurityException(labels[5]);
		// The key comes from the signed input itself, so a pass shows that the signer held the
		// private key matching the key being certified.
		PublicKeyInfo pki	 = _poposkInput.getPublicKey();
		PublicKey publicKey = pki.toPublicKey();
		Signature sig = Signature.getInstance(_algorithmIdentifier.getTransformation());
		sig.initVerify(publicKey);
		sig.update(DerCoder.encode(_poposkInput.toASN1Object()));
		// A mismatch is reported by an exception, so returning normally means the signature
		// checked out.
		if (!sig.verify(this._signature)) {
			throw new SignatureException(labels[4]);
		}
	}

	public String toString() 
	{
		return toString(false);
	}

	public String toString(boolean inner) 
	{
		StringBuilder b = new StringBuilder();
		b.append(labels[2]);
		b.append(_poposkInput.toString());
		b.append(labels[0]);
		b.append(_algorithmIdentifier.toString());
		b.append(labels[1]);
		b.append(Arrays.toString(_signature));
		return b.toString();

	}

	/**
	 * Labels 2, 0 and 1 prefix the fields in toString. Label 3 is thrown for an unsupported key
	 * type, label 4 for a failed check, and labels 5 and 6 for a missing input in verify and sign.
	 */
	private static final String[] labels = {
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
	};

	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= 's';
	    }
	    return chars;
	}

	private static String unscramble(char[] chars) {
	    for (int i = 0, length = chars.length; i < length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= 'i';
	                break;
	            case 1:
	                chars[i] ^= '\u0015';
	                break;
	            case 2:
	                chars[i] ^= '{';
	                break;
	            case 3:
	                chars[i] ^= '5';
	                break;
	            default:
	                chars[i] ^= 's';
	        }
	    }
	    return new String(chars).intern();
	}
}
