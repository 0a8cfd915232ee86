package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;

/**
* <p><b>Description:</b><br>
* Implements the POPOSigningKey ASN.1 syntax.</p>
*
* POPOSigningKey ::= SEQUENCE {
*    poposkInput      [0] EXPLICIT POPOSigningKeyInput OPTIONAL,
*    algorithmIdentifier   AlgorithmIdentifier,
*    signature             BIT STRING }
*    -- The signature (using "algorithmIdentifier") is on the
*    -- DER-encoded value of poposkInput.
*/
public class POPOSigningKeyVersionTwo extends POPOSigningKey
{
	/**
	* Constructor.
	**/
	public POPOSigningKeyVersionTwo()
	{
	}

	/**
	* Decoding constructor.
	**/
	public POPOSigningKeyVersionTwo(ASN1Object obj)
		throws CodingException
	{
		super(obj);
	}
	
	/**
	* Constructor.
	**/
	public POPOSigningKeyVersionTwo(POPOSigningKeyInput pskInput)
	{
		super(pskInput);
	}

	/**
	* Returns true or false depending on whether EXPLICIT is used for the
	* _pskInput element within the sequence in the toASN1Object() method.
	**/
	@Override
	boolean usesExplicitTag()
	{
		return true;
	}

	/**
	* Create a POPOSigningKeyInput compatible with this instance.
	**/
	@Override
	protected POPOSigningKeyInput createPOPOSigningKeyInput()
	{
		return new POPOSigningKeyInputVersionTwo();
	}
}
