/*
 * Encodes and decodes the signing-key input as a two-element SEQUENCE: a tagged authInfo choice
 * followed by the public key. decode reads the choice through AuthInfo. It stores either a sender
 * name (tag 0) or raw MAC bytes from a BIT STRING (tag 1) in the inherited fields, then decodes
 * the key. toASN1Object builds the same shape, preferring the MAC over the sender. The
 * constructors defer to the base class, which for the MAC form computes the MAC over the encoded
 * public key.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.PublicKeyInfo;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
* <p><b>Description:</b><br>
* Implements the POPOSigningKeyInput ASN.1 syntax.</p>
*
* <p>The abstract POPOSigningKeyInput is identical to POPOSigningKeyInput,
* but is subtly different in its ASN.1 encoding.</p>
*
* POPOSigningKeyInput ::= SEQUENCE {
*    authInfo           CHOICE  {
*         sender              [0] GeneralName,
*         publicKeyMAC        PKMACValue },
*    publicKey           SubjectPublicKeyInfo
*  }  -- information used by POP scheme for signing keys
*/
public class POPOSigningKeyInputVersionOne extends POPOSigningKeyInput
{
	/**
	* Constructor.
	**/
	public POPOSigningKeyInputVersionOne()
	{
	}
	
	/**
	* Constructor.
	**/
	public POPOSigningKeyInputVersionOne(ASN1Object obj)
		throws CodingException
	{
		// The base constructor calls decode, which dispatches to the override below, so the fields
		// are filled by this class's tag rules.
		super(obj);
	}

	/**
	* Constructor with MAC calculation.
	**/
	public POPOSigningKeyInputVersionOne(PublicKey key,
		AlgorithmIdentifier macAlgorithm, SecretKey password)
		throws CodingException, GeneralSecurityException
	{
		super(key, macAlgorithm, password);
	}

	/**
	* Constructor with sender specified.
	**/
	public POPOSigningKeyInputVersionOne(PublicKey key, GeneralName name)
		throws CodingException
	{
		super(key, name);
	}
	
	/**
	* Decode.
	**/
	@Override
	public void decode(ASN1Object obj)
		throws CodingException
	{
		// Component 0 is the authInfo choice; AuthInfo's map resolves its tag to a GeneralName or
		// a BIT_STRING.
		AuthInfo ai = new AuthInfo(obj.getComponentAt(0));
		int choice = ai.getTag();
		switch (choice) {
		case 0:
			setSender((GeneralName)ai.getChoice());
			break;
		case 1:
			// Only the MAC bytes are kept here; this layout carries no MAC algorithm, so that
			// field is not set by decoding.
			setPublicKeyMAC((byte[])((BIT_STRING)ai.getChoice()).getValue());
			break;
		default:
			// Any tag other than 0 or 1 is rejected, with the tag number placed between two
			// message fragments.
			throw new CodingException(messages[1] + choice + messages[0]);
		}
		setPublicKey(new PublicKeyInfo(obj.getComponentAt(1)));
	}

	/**
	* To SEQUENCE.
	**/
	@Override
	public ASN1Object toASN1Object()
		throws CodingException
	{
		ASN1Type obj;
		SEQUENCE seq = new SEQUENCE();
		
		// When both a MAC and a sender are set, only the MAC is written; when neither is set, the
		// sequence holds just the public key.
		if (getPublicKeyMAC() != null) {
			obj = new AuthInfo(1, new BIT_STRING(getPublicKeyMAC()));
			seq.addComponent(obj);
		} else if (getSender() != null) {
			obj = new AuthInfo(0, getSender());
			seq.addComponent(obj);
		}
		seq.addComponent(_publicKey.toASN1Object());
		
		return seq;
	}
	
	protected static class AuthInfo extends ASN1Choice
	{
		public AuthInfo(ASN1Object obj) throws CodingException
		{
			super(obj);
		}
		
		public AuthInfo(int tag, Object value)
		{
			super(tag, value);
		}
		
		@Override
		protected ASN1ChoiceMap getDefaultChoiceMap()
		{
			// GeneralName and BIT_STRING are registered in this order to match tags 0 and 1 as
			// used by decode and toASN1Object.
			ASN1ChoiceMap map = new ASN1ChoiceMap();
			map.addContextSpecific(GeneralName.class);
			map.addContextSpecific(BIT_STRING.class);
			return map;
		}
	}
	
	/**
	 * Message fragments for the decode error are built once, when the class loads.
	 */
	private static String[] messages = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	private static char[] toXorChars(String value)
	{
		char[] c = value.toCharArray();
		if (c.length == 1)
			c[0] ^= 0x79;
		return c;
	}

	private static String xorDecode(char[] x)
	{
		int n = x.length;
		for (int i=0; i<n; i++) {
			int j;
			switch (i % 5) {
			case 0: j = 84; break;
			case 1: j = 122; break;
			case 2: j = 59; break;
			case 3: j = 95; break;
			default: j = 121;
			}
			x[i] = (char)(x[i] ^ j);
		}
		return new String(x).intern();
	}
}
