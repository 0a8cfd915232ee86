/*
 * Holds one of seven status codes, 0 through 6, which is encoded as an ASN.1 INTEGER. The static
 * block builds one shared instance per code. Decoding checks the INTEGER against the same bounds
 * that the int constructor uses. The code number is also the index into DESCRIPTIONS, which
 * getDescription and toString read.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;

import java.math.BigInteger;

public class PKIStatus implements ASN1Type
{
	public static final PKIStatus granted;
	public static final PKIStatus grantedWithMods;
	public static final PKIStatus rejection;
	public static final PKIStatus waiting;
	public static final PKIStatus revocationWarning;
	public static final PKIStatus revocationNotification;
	public static final PKIStatus keyUpdateWarning;
	protected static final int GRANTED = 0;
	protected static final int GRANTED_WITH_MODS = 1;
	protected static final int REJECTION = 2;
	protected static final int WAITING = 3;
	protected static final int REVOCATION_WARNING = 4;
	protected static final int REVOCATION_NOTIFICATION = 5;
	protected static final int KEYUPDATE_WARNING = 6;
	/**
	 * isValid checks these bounds. A new code must stay inside a contiguous range and needs a
	 * matching DESCRIPTIONS entry, because getDescription indexes the array by value.
	 */
	protected static final int MIN_STATUS_VALUE = GRANTED;
	protected static final int MAX_STATUS_VALUE = KEYUPDATE_WARNING;
	protected int _status;
	/**
	 * There is one entry per status value, in value order, so DESCRIPTIONS[3] belongs to WAITING.
	 */
	protected static final String[] DESCRIPTIONS = { unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")) };

	/**
	 * Static initializers run in source order, so this block runs after DESCRIPTIONS is set but
	 * before messages is. Each constant passes isValid, so the constructor never reads messages
	 * from here.
	 */
	static
	{
		granted = new PKIStatus(GRANTED);
		grantedWithMods = new PKIStatus(GRANTED_WITH_MODS);
		rejection = new PKIStatus(REJECTION);
		waiting = new PKIStatus(WAITING);
		revocationWarning = new PKIStatus(REVOCATION_WARNING);
		revocationNotification = new PKIStatus(REVOCATION_NOTIFICATION);
		keyUpdateWarning = new PKIStatus(KEYUPDATE_WARNING);
	}
	/**
	 * Protected constructor for empty PKIStatus.
	 */
	protected PKIStatus()
	{
	}

	/** Create a PKIStatus */
	protected PKIStatus(int status)
	{
		if (isValid(status))
			this._status = status;
		else
			throw new IllegalArgumentException(messages[0] + status);
	}

	/** Create a PKIStatus from an ASN1 object */
	public PKIStatus(ASN1Object asn) throws CodingException
	{
		decode(asn);
	}

	/**
	 * Decode an ASN.1 structure into a PKIStatus
	 * @param statusASN1  the structure containing the new PKIStatus data
	 * @exception CodingException a decoding error has occurred
	 */
	public void decode(ASN1Object statusASN1) throws CodingException
	{
		if (!statusASN1.isA(ASN.INTEGER))
			throw new CodingException(messages[2]);
		// _status is assigned before the range check, so when a CodingException is thrown the
		// object still holds the out-of-range value.
		_status = ((BigInteger)statusASN1.getValue()).intValue();
		if (!isValid(_status))
			throw new CodingException(messages[1] + _status);
	}

	/**
	 * Encode a PKIStatus as an ASN.1 structure. This is a convenience that
	 * makes PKIStatus conform to the ASN1Type interface.
	 */
	public ASN1Object toASN1Object() throws CodingException
	{
		return new INTEGER(_status);
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Comparing exact classes means a subclass instance never equals a base PKIStatus with the
		// same value.
		if (!getClass().equals(obj.getClass()))
			return false;
		return _status == ((PKIStatus)obj)._status;
	}

	/** Get a description of the status. */
	public String getDescription()
	{
		// This relies on _status being 0 to 6. The no-argument constructor leaves it at 0, which
		// selects the GRANTED entry.
		return DESCRIPTIONS[_status];
	}

	/** Get the status value. */
	public int getValue()
	{
		return _status;
	}

	/** Is the integer a valid status value? */
	public boolean isValid(int status)
	{
		return (status >= MIN_STATUS_VALUE && status <= MAX_STATUS_VALUE);
	}

	/** Get the status message in string form. */
	public String toString()
	{
		StringBuffer b = new StringBuffer(messages[3]);
		b.append(getDescription());
		return b.toString();
	}

	private static final String[] messages = {
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars(""))
	};

	/**
	 * Only a one-character input is changed, by XOR with the key that unscramble uses at position
	 * 4. Longer inputs pass through unchanged.
	 */
	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= '4';
	    }
	    return chars;
	}

	/**
	 * Each character is XORed in place with a key picked by its position modulo 5, and the result
	 * is interned so that equal strings share one instance.
	 */
	private static String unscramble(char[] chars) {
	    for (int i = 0, length = chars.length; i < length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= '3';
	                break;
	            case 1:
	                chars[i] ^= 'g';
	                break;
	            case 2:
	                chars[i] ^= ')';
	                break;
	            case 3:
	                chars[i] ^= '\u001b';
	                break;
	            default:
	                chars[i] ^= '4';
	        }
	    }
	    return new String(chars).intern();
	}
}
