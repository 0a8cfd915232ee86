package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;

import java.util.Arrays;

/**
 *
 * This class implements the PKI Failure Info.
 * The following is an outline of the class' 
 * functionality.
 * <blockquote><pre>
 * Defined as a BIT STRING, however, usage of this it is treated as the following :
 
   PKIFailureInfo ::= BIT STRING {
-- since we can fail in more than one way!
-- More codes may be added in the future if/when required.
           badAlg            (0),
 -- unrecognized or unsupported Algorithm Identifier
           badMessageCheck   (1),
 -- integrity check failed (e.g., signature did not verify)
           badRequest        (2),
 -- transaction not permitted or supported
           badTime           (3),
 -- messageTime was not sufficiently close to the system time,
 -- as defined by local policy
           badCertId         (4),
 -- no certificate could be found matching the provided criteria
           badDataFormat     (5),
 -- the data submitted has the wrong format
           wrongAuthority    (6),
 -- the authority indicated in the request is different from the
 -- one creating the response token
           incorrectData     (7),
 -- the requester's data is incorrect (for notary services)
           missingTimeStamp  (8),
 -- when the timestamp is missing but should be there
           badPOP            (9)
 -- the proof-of-possession failed or is not supported
    }
  * </pre></blockquote>
 */


public class PKIFailureInfo
	implements ASN1Type {

	public static final int badAlg = 0;
	public static final int badMessageCheck = 1;
	public static final int badRequest = 2;
	public static final int badTime = 3;
	public static final int badCertId = 4;
	public static final int badDataFormat = 5;
	public static final int wrongAuthority = 6;
	public static final int incorrectData = 7;
	public static final int missingTimeStamp = 8;
	public static final int badPOP = 9;


	protected boolean[] _value;

	protected static final String[] DESCRIPTIONS = 
		{decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars(""))};


	private static String[] messages =
		{decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars(""))};
		 
	




	public PKIFailureInfo() {
		_value = new boolean[10];
	}

	public PKIFailureInfo(boolean[] value) {
		_value = value;
	}

	public PKIFailureInfo(ASN1Object obj)
		throws CodingException {
		decode(obj);
	}

	/**
	* Extract the failure data from an ASN1Encoded value.
	* @param obj The encoded failure data.
	* @exception CodingException Error processing.
	*/
	public void decode(ASN1Object obj) throws CodingException {
		if (!obj.isA(ASN.BIT_STRING)) {
			throw new CodingException(messages[0]);
		}
		_value = ((BIT_STRING)obj).toBooleanArray();
	}



	/**
	* Encodes the failure info.
	* @exception CodingException if it cannot encode.
	*/
	public ASN1Object toASN1Object() throws CodingException {
		return new BIT_STRING(_value);
	}

	/**
	* Indicates equality between two PKIFailureInfos..
	* @param obj the object to compare to.
	* @return true if this equal, false if not.
	*/
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (!this.getClass().equals(obj.getClass())) return false;
		PKIFailureInfo it = (PKIFailureInfo)obj;
		return Arrays.equals(_value, it._value);
		
	}

	/**
	* Gets a human readable description of the error.
	* @return String description
	*/
	public String getDescription() {
		for (int i = 0; (i < _value.length) && (i < DESCRIPTIONS.length); i++) {
			if (_value[i]) return DESCRIPTIONS[i];
		}
		return messages[1];
	}

	/**
	* Gets the bit array for the failure info.
	* @return boolean array
	*/
	public boolean[] getValue() {
		return _value;
	}

	/**
	* Gets a String representation of the PKIFailureInfo.
	* @return String version of the failure info.
	*/
	public String toString() {
		StringBuffer buff = new StringBuffer(messages[2]);
		buff.append(getDescription());
		return buff.toString();
	}

		private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 48);
		}
		return chars;
	}
   
	private static String decodeString(char[] chars) {
		char[] newChars = chars;
   
		int len = newChars.length;
		for (int k = 0; k <len; k++) {
			switch (k % 5) {
				case 0:
						newChars[k] = (char) (newChars[k] ^ 95);
						break;
				case 1:
						newChars[k] = (char) (newChars[k] ^ 119);
						break;
				case 2:
						newChars[k] = (char) (newChars[k] ^ 102);
						break;
				case 3:
						newChars[k] = (char) (newChars[k] ^ 109);
						break;
				default:
						newChars[k] = (char) (newChars[k] ^ 48);
			}
		}
		return new String(newChars).intern();
	}
   
}
