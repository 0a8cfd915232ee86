package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.x509.GeneralName;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
* <p><b>Description:</b><br>
* Convenience methods for creating ProofOfPossession objects.</p>
**/
public class ProofOfPossessionBuilder
{
	/**
	* Constructor.
	**/
	public ProofOfPossessionBuilder()
	{
	}

	/**
	* Default is indirect proof-of-possession method.
	**/
	public ProofOfPossession buildIndirectPOPForEncryptionKey()
	{
		POPOPrivKey popopk = new POPOPrivKey();
		popopk.setSubsequentMessage(0);
		return new ProofOfPossession(popopk);
	}
	
	/**
	* Default PoP method.
	* @param keyPair The public and private keys.
	* @param macAlgorithm The algorithm used to calculate the MAC of public key.
	* @param password The MAC algorithm used the password to calculate the PoP.
	* @return the propert PoP instance
	**/
	public ProofOfPossession buildPOPForSigningKey(
		KeyPair keyPair, AlgorithmIdentifier macAlgorithm, SecretKey password)
		throws CodingException, GeneralSecurityException
	{
		POPOSigningKeyInputVersionTwo input =
			new POPOSigningKeyInputVersionTwo(keyPair.getPublic(),
			macAlgorithm, password);
		POPOSigningKey pop = new POPOSigningKeyVersionTwo(input);
		pop.sign(keyPair.getPrivate());
		return new ProofOfPossession(pop);
	}

	/**
	* PoP method with the sender name specified.
	**/

	public ProofOfPossession buildPOPForSigningKey(GeneralName sender,
		KeyPair keyPair)
		throws CodingException, GeneralSecurityException
	{
		POPOSigningKeyInputVersionTwo input =
			new POPOSigningKeyInputVersionTwo(keyPair.getPublic(), sender);
		POPOSigningKey pop = new POPOSigningKeyVersionTwo(input);
		pop.sign(keyPair.getPrivate());
		return new ProofOfPossession(pop);
	}

	/**
	* Entrust uses particular implementation of sender-produced-POPO.
	**/

	public ProofOfPossession buildEntrustPOPForSigningKey(
		KeyPair keyPair, AlgorithmIdentifier macAlgorithm, PrivateKey privateKey)
		throws CodingException, GeneralSecurityException
	{
		byte[] signature = Crypto.sign(macAlgorithm.getTransformation(),
			privateKey, keyPair.getPublic().getEncoded());

		byte[] encoded = DerCoder.encode(new BIT_STRING(signature));
		
		POPOSigningKeyInput input =
			new POPOSigningKeyInputVersionTwo(keyPair.getPublic(), (GeneralName)null);
		input.setPublicKeyMACAlgorithm(AlgorithmIdentifier.passwordBasedMac);
		input.setPublicKeyMAC(encoded);
		POPOSigningKey pop = new POPOSigningKeyVersionTwo(input);
		pop.sign(keyPair.getPrivate());
		return new ProofOfPossession(pop);
	}
}
