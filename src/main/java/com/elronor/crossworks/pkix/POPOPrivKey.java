package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;

import java.math.BigInteger;

/**
 * Proof of possession using the private key associated with the public key
 * for which the certificate is being requested.
 */
public class POPOPrivKey extends ASN1Choice
{
	/** Subsequent messages for returning the encoded certificate. */
	public interface SubsequentMessage 
	{
		/** Request the server to send an encrypted certificate */
		int encrCert = 0;
		/** Request the server to send a challenge expecting a response. */
		int challengeResp = 1;
	}

	public POPOPrivKey() 
	{
		super();
		setChoice(SubsequentMessage.challengeResp,new INTEGER(SubsequentMessage.encrCert));
	}

	/**
	 * Creates a POPOPrivKey from an ASN.1 structure 
	 * 
	 * @param popoPrivKeyASN1  ASN.1 structure containing new POPOPrivKey.
	 * @exception CodingException a decoding error has occurred.
	 */
	public POPOPrivKey(ASN1Object popoPrivKeyASN1) throws CodingException
	{
		decode(popoPrivKeyASN1);
	}

	protected ASN1ChoiceMap getDefaultChoiceMap() 
	{
		Class[] taggedClasses = new Class[] { BIT_STRING.class, INTEGER.class, BIT_STRING.class, null };
		return new ASN1ChoiceMap(null, taggedClasses, true);
	}

	public int getSubsequentMessage()
	{
		return ((BigInteger) ((INTEGER)getChoice()).getValue()).intValue();
	}

	/**
	 * Whether the chosen alternative is the subsequent message.
	 */
	public boolean isSubsequentMessage() 
	{
		return this.getTag() == SubsequentMessage.challengeResp;
	}
	public void setSubsequentMessage(int message)
	{
		setChoice(SubsequentMessage.challengeResp, new INTEGER(message));
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append(text);
		return b.toString();
	}

	/* Obfuscation Values */
	private static final String text = unscramble(toScrambledChars(""));

	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= '*';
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
	                chars[i] ^= '\u0003';
	                break;
	            case 2:
	                chars[i] ^= '<';
	                break;
	            case 3:
	                chars[i] ^= '?';
	                break;
	            default:
	                chars[i] ^= '*';
	        }
	    }
	    return new String(chars).intern();
	}
}
