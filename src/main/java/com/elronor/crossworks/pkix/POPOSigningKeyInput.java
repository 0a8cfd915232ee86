package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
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
public abstract class POPOSigningKeyInput
{
	protected PublicKeyInfo				_publicKey;
	protected GeneralName				_sender;
	protected byte[]					_publicKeyMac;
	protected AlgorithmIdentifier		_publicKeyMacAlg;

	/**
	* Constructor.
	**/
	public POPOSigningKeyInput()
	{
	}
	
	/**
	* Constructor.
	**/
	public POPOSigningKeyInput(ASN1Object obj)
		throws CodingException
	{
		decode(obj);
	}
	
	/**
	* Constructor with MAC calculation.
	**/
	public POPOSigningKeyInput(
		PublicKey key, AlgorithmIdentifier macAlg, SecretKey password)
		throws CodingException, GeneralSecurityException
	{
		setPublicKey(new PublicKeyInfo(key));
		macPublicKey(macAlg, password);
	}
	
	/**
	* Constructor with sender specified.
	**/
	public POPOSigningKeyInput(PublicKey key, GeneralName name)
		throws CodingException
	{
		setPublicKey(new PublicKeyInfo(key));
		setSender(name);
	}

	/**
	* Decode.
	**/
	public abstract void decode(ASN1Object obj)
		throws CodingException;

	/**
	* To SEQUENCE.
	**/
	public abstract ASN1Object toASN1Object()
		throws CodingException;
	
	/**
	* Returns public key.
	* @return the public key.
	**/
	public PublicKeyInfo getPublicKey()
	{
		return _publicKey;
	}
	
	/**
	* Returns MAC calculated over public key.
	* @return the MAC calculated over the public key.
	**/
	public byte[] getPublicKeyMAC()
	{
		return _publicKeyMac;
	}
	
	/**
	* Returns the algorithm used to calculate _publicKeyMac.
	* @return the algorithm used to calculate getPublicKeyMAC().
	**/
	public AlgorithmIdentifier getPublicKeyMACAlgorithm()
	{
		return _publicKeyMacAlg;
	}
	
	/**
	* Returns sender name.
	* @return the sender name.
	**/
	public GeneralName getSender()
	{
		return _sender;
	}

	/**
	* Set sender name.
	**/
	public void setSender(GeneralName name)
	{
		_sender = name;
	}
	
	/**
	* Set the public key.
	**/
	public void setPublicKey(PublicKeyInfo key)
	{
		_publicKey = key;
	}
	
	/**
	* Set the MAC value.
	**/
	public void setPublicKeyMAC(byte[] mac)
	{
		_publicKeyMac = mac;
	}
	
	/**
	* Set the algorithm used to calculate the MAC.
	**/
	public void setPublicKeyMACAlgorithm(AlgorithmIdentifier alg)
	{
		_publicKeyMacAlg = alg;
	}
	
	/**
	* Calculate the MAC value.
	**/
	public void macPublicKey(AlgorithmIdentifier macAlg, SecretKey password)
		throws GeneralSecurityException
	{
		PasswordBasedMac pbm = new PasswordBasedMac();
		pbm.init(password, macAlg.getAlgorithmParameterSpec());
		_publicKeyMac = pbm.calculate(getPublicKey().getEncoded());
		_publicKeyMacAlg = macAlg;
	}
	
	/**
	* For debug.
	**/
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(prefix);
		buf.append(_publicKey.toString());
		return buf.toString();
	}
	
	private static char[] toXorChars(String value)
	{
		char[] c = value.toCharArray();
		if (c.length == 1)
			c[0] ^= 0x64;
		return c;
	}

	private static String xorDecode(char[] x)
	{
		int n = x.length;
		for (int i=0; i<n; i++) {
			int j;
			switch (i % 5) {
			case 0: j = 1; break;
			case 1: j = 88; break;
			case 2: j = 77; break;
			case 3: j = 119; break;
			default: j = 100;
			}
			x[i] = (char)(x[i] ^ j);
		}
		return new String(x).intern();
	}
	
	private static String prefix = xorDecode(toXorChars(""));
}
