package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.PublicKeyInfo;

import java.security.PublicKey;

/**
* <p><b>Description:</b><br>
* Implements the ProtocolEncryptionKey control syntax.
* <blockquote>
*	ProtocolEncrKey ::= SubjectPublicKeyInfo
* </blockquote></p>
**/
public class ProtocolEncrKey implements Control
{
	private PublicKeyInfo keyInfo;
	
	public ProtocolEncrKey(PublicKey key)
		throws CodingException
	{
		keyInfo = new PublicKeyInfo(key.getEncoded());
	}
	
	public ProtocolEncrKey(ASN1Object obj)
		throws CodingException
	{
		keyInfo = new PublicKeyInfo(obj);
	}
	
	public void decode(ASN1Object obj)
		throws CodingException
	{
		if (keyInfo == null)
			keyInfo = new PublicKeyInfo(obj);
		keyInfo.decode(obj);
	}

	/**
	* Returns the corresponding OID.
	**/
	public ObjectID getID()
	{
		return ObjectID.id_regCtrl_protocolEncrKey;
	}
	
	/**
	* Returns this as an encoded SEQUENCE.
	**/
	public ASN1Object toASN1Object()
		throws CodingException
	{
		return keyInfo.toASN1Object();
	}
	
	/**
	* Prints flat output.
	**/
	@Override
	public String toString()
	{
		return toString(false);
	}
	
	/**
	* Prints flat output.
	**/
	public String toString(boolean embedded)
	{
		return keyInfo.toString();
	}
}
