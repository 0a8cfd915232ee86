package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.util.Arrays;

/**
 * A value used for MAC protection of a message.  Contains the an algorithm
 * identifier and the MAC-ed value.
 */
public class PKMACValue implements ASN1Type {

	/**
	 * The algorithm identifier.
	 */
	protected AlgorithmIdentifier algId;

	/**
	 * The MAC value.
	 */
	protected byte[] value;

	/**
	 * Create a PKMACValue.  The values will be filled in after being
	 * decoded.
	 */
	public PKMACValue () {
	}

	/**
	 * Create a PKMACValue.  This constructor is used to set the
	 * algorithm identifier and the MAC value.
	 *
	 * @param value the MAC value.
	 * @param algId the algorithm identifier.
	 */
	public PKMACValue (byte[] value, AlgorithmIdentifier algId) {
		setValue(value);
		setAlgId(algId);
	}

	public void decode(ASN1Object asn1) throws CodingException {
		this.algId =
			new AlgorithmIdentifier(asn1.getComponentAt(0));
		this.value =
			(byte[])asn1.getComponentAt(1).getValue();
	}
	
	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE n = new SEQUENCE();
		n.addComponent(algId);
		n.addComponent(new BIT_STRING(value));
		return n;
	}

	public boolean equals (Object obj) {
		if (obj == null || !(obj instanceof PKMACValue))
			return false;
		PKMACValue mvObj = (PKMACValue) obj;
		if (!algId.equals(mvObj.algId))
			return false;
		if (!Arrays.equals(value, mvObj.value))
			return false;
		return true;
	}
	
	/**
	 * Get the algorithm identifier.
	 *
	 * @return the algorithmIdentifier.
	 */
	public AlgorithmIdentifier getAlgId () {
		return algId;
	}

	/**
	 * Set the algorithm identifier.
	 *
	 * @param algId the algorithmIdentifier.
	 */
	public void setAlgId (AlgorithmIdentifier algId) {
		this.algId = algId;
	}

	/**
	 * Get the MAC value.
	 *
	 * @return the MAC value.
	 */
	public byte[] getValue () {
		return value;
	}

	/**
	 * Set the MAC value.
	 *
	 * @param value the MAC value.
	 */
	public void setValue (byte[] value) {
		this.value = value;
	}

	public String toString () {
		StringBuffer buf = new StringBuffer();
		buf.append(labels[0]);
		buf.append(algId.toString());
		buf.append("\n");
		buf.append(labels[1]);
		buf.append(Util.toString(value));
		buf.append("\n");
		return buf.toString();
	}

	private static final String[] labels = {
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
	};

	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= '+';
	    }
	    return chars;
	}

	private static String unscramble(char[] chars) {
	    for (int i = 0, length = chars.length; i < length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= '\u001f';
	                break;
	            case 1:
	                chars[i] ^= 'L';
	                break;
	            case 2:
	                chars[i] ^= 'K';
	                break;
	            case 3:
	                chars[i] ^= '/';
	                break;
	            default:
	                chars[i] ^= '+';
	        }
	    }
	    return new String(chars).intern();
	}

}
