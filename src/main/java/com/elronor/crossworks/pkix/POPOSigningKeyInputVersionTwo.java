/*
 * Encodes and decodes the signing-key input in the second layout. Here a sender name is a tagged
 * choice (tag 0), but the MAC is written as an untagged PKMACValue that carries both the MAC bytes
 * and their algorithm. decode reads component 0 through AuthInfo and component 1 as the public
 * key. toASN1Object writes the MAC form when a MAC is present and the sender form otherwise. The
 * two-argument MAC constructor supplies a default password-based MAC algorithm through
 * getRequiredMacAlg.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.provider.PBMParameterSpec;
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
public class POPOSigningKeyInputVersionTwo extends POPOSigningKeyInput
{
	/**
	* Constructor.
	**/
	public POPOSigningKeyInputVersionTwo()
	{
	}

	public POPOSigningKeyInputVersionTwo(ASN1Object obj)
		throws CodingException
	{
		// decode is called directly here; the implicit no-argument base constructor leaves every
		// field null beforehand.
		decode(obj);
	}
	
	/**
	* Constructor with MAC calculation.
	**/
	public POPOSigningKeyInputVersionTwo(PublicKey key,
		AlgorithmIdentifier macAlgorithm, SecretKey password)
		throws CodingException, GeneralSecurityException
	{
		super(key, macAlgorithm, password);
	}

	/**
	* Constructor with MAC calculation.
	**/
	public POPOSigningKeyInputVersionTwo(PublicKey key, SecretKey password)
		throws CodingException, GeneralSecurityException
	{
		// getRequiredMacAlg is static because an argument to super() cannot use the instance under
		// construction.
		super(key, getRequiredMacAlg(), password);
	}

	/**
	* Constructor with sender specified.
	**/
	public POPOSigningKeyInputVersionTwo(PublicKey key, GeneralName name)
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
		AuthInfo ai = new AuthInfo(obj.getComponentAt(0));
		if (ai.getTag() == 0) {
			setSender((GeneralName)ai.getChoice());
		}else {
			// Any tag other than 0 is taken as the default PKMACValue, and both its bytes and its
			// algorithm identifier are stored.
			PKMACValue macValue = (PKMACValue)ai.getChoice();
			setPublicKeyMAC(macValue.getValue());
			setPublicKeyMACAlgorithm(macValue.getAlgId());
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
		SEQUENCE seq = new SEQUENCE();
		
		// The MAC takes precedence when both are set; the PKMACValue goes in untagged, matching
		// the default class in AuthInfo's map.
		if (getPublicKeyMAC() != null) {
			seq.addComponent(
				new PKMACValue(getPublicKeyMAC(), getPublicKeyMACAlgorithm()));
		} else if (getSender() != null) {
			seq.addComponent(new AuthInfo(0, getSender()));
		}
		seq.addComponent(_publicKey);
		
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
			ASN1ChoiceMap map = new ASN1ChoiceMap();
			map.addContextSpecific(GeneralName.class);
			// An element that is not context-specific decodes as a PKMACValue rather than failing.
			map.setDefaultClass(PKMACValue.class);
			return map;
		}
	}

	protected static AlgorithmIdentifier getRequiredMacAlg()
		throws GeneralSecurityException
	{
		// The parameters come from PBMParameterSpec's no-argument constructor;
		// PasswordBasedMac.init rejects any spec that is not a PBMParameterSpec.
		return new AlgorithmIdentifier(
			ObjectID.passwordBasedMac, new PBMParameterSpec());
	}
}
