package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

/** 
 * Certificate status information in a certificate management response.
 */
public class PKIStatusInfo implements ASN1Type
{
	/** Status */
	protected PKIStatus _status;

	/** Free text status information */
	protected PKIFreeText _statusString;

	/** Failure information */
	protected PKIFailureInfo _failureInfo;

	/** 
	 * Create a PKIStatusInfo.
	 */
	public PKIStatusInfo()
	{
		_specVersion = 0;
	}

	/**
	 * Create a PKIStatusInfo with a status.
	 * 
	 * @param status  the status
	 */
	public PKIStatusInfo(PKIStatus status)
	{
		this();
		this._status = status;
	}

	/** 
	 * Create a PKIStatusInfo with a status code and message.
	 * 
	 * @param status  the status
	 * @param freeText the free text describing the status
	 * @param failureInfo describes any failures
	 */
	public PKIStatusInfo(PKIStatus status, PKIFreeText freeText, PKIFailureInfo failureInfo)
	{
		this();
		_status = status;
		_statusString = freeText;
		_failureInfo = failureInfo;
	}

	/** 
	 * Creates a PKIStatusInfo from an ASN.1 structure 
	 * 
	 * @param statusASN1  ASN.1 structure containing new status info.
	 * @exception CodingException a decoding error has occurred.
	 */
	public PKIStatusInfo(ASN1Object statusASN1) throws CodingException
	{
		decode(statusASN1);
	}

	public void decode(ASN1Object asn1) throws CodingException
	{
		this._status = new PKIStatus(asn1.getComponentAt(0));
		for (int i = 1; i < asn1.countComponents(); i++) {
			ASN1Object component = asn1.getComponentAt(i);
			if (component.isA(ASN.BIT_STRING))
				_failureInfo = new PKIFailureInfo(component);
			else
				_statusString = new PKIFreeText(component);
		}
	}

	public ASN1Object toASN1Object() throws CodingException
	{
		SEQUENCE sequence = new SEQUENCE();
		sequence.addComponent(this._status);
		if (this._statusString != null)
			sequence.addComponent(this._statusString);
		if (this._failureInfo != null)
			sequence.addComponent(this._failureInfo);
		return sequence;
	}

	public PKIStatus getStatus()
	{
		return this._status;
	}

	public void setStatus(PKIStatus status)
	{
		this._status = status;
	}

	public PKIFailureInfo getFailureInfo()
	{
		return this._failureInfo;
	}

	public void setFailureInfo(PKIFailureInfo failureInfo)
	{
		this._failureInfo = failureInfo;
	}

	/**
	 * Get the StatusInfo in string form.
	 *
	 * @return the encoded value of the StatusInfo.
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append(this._status.toString());
		if (this._failureInfo != null)
			s.append(separator).append(this._failureInfo.toString());
		if (this._statusString != null)
			s.append(separator).append(this._statusString.toString());
		return s.toString();
	}

	protected int _specVersion;

	private static String separator = unscramble(toScrambledChars(""));

	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= 'Q';
	    }
	    return chars;
	}

	private static String unscramble(char[] chars) {
	    for (int i = 0, length = chars.length; i < length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= '\t';
	                break;
	            case 1:
	                chars[i] ^= 'g';
	                break;
	            case 2:
	                chars[i] ^= '`';
	                break;
	            case 3:
	                chars[i] ^= 't';
	                break;
	            default:
	                chars[i] ^= 'Q';
	        }
	    }
	    return new String(chars).intern();
	}
}
