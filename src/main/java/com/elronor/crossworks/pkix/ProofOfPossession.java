package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.NULL;

/**
* <p><b>Description:</b><br>
* Implements the ProofOfPossession ASN.1 syntax.</p>
*
*     ProofOfPossession ::= CHOICE {
*         raVerified        [0] NULL,
*         -- used if the RA has already verified that the requester is in
*         -- possession of the private key
*         signature         [1] POPOSigningKey,
*         keyEncipherment   [2] POPOPrivKey }
*/

public class ProofOfPossession extends ASN1Choice
{

	/**
	* Constructor.
	**/
	public ProofOfPossession(POPOSigningKey popo)
	{
		super();
		setSignature(popo);
	}
	
	/**
	* Constructor.
	**/
	public ProofOfPossession(POPOPrivKey popo)
	{
		super();
		setKeyEncipherment(popo);
	}
	
	/**
	* Decoding constructor.
	**/
	public ProofOfPossession(ASN1Object obj)
		throws CodingException
	{
		decode(obj);
	}

	/**
	* Set the default CHOICE map.
	**/
	@Override
	protected ASN1ChoiceMap getDefaultChoiceMap()
	{
		ASN1ChoiceMap map = new ASN1ChoiceMap();
		map.addContextSpecific(NULL.class, true);
		map.addContextSpecific(POPOSigningKeyVersionTwo.class, true);
		map.addContextSpecific(POPOPrivKey.class, false);
		map.addContextSpecific(POPOPrivKey.class, false);
		return map;
	}
	
	/**
	* Returns true if set to isSignature.
	* @return true if set to isSignature.
	**/
	public boolean isSignature()
	{
		return getChoice() instanceof POPOSigningKey;
	}

	/**
	* Returns true if set to isEncipherment.
	* @return true if set to isEncipherment.
	**/
	public boolean isKeyEncipherment()
	{
		return getTag() == 2;
	}

	/**
	* Set to encipherment.
	**/
	public void setKeyEncipherment(POPOPrivKey popo)
	{
		setChoice(2, popo);
	}

	/**
	* Set to signature.
	**/
	public void setSignature(POPOSigningKey popo)
	{
		setChoice(1, popo);
	}
}
