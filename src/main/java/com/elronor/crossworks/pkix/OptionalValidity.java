/*
 * Holds an optional pair of ASN1Time bounds and converts it to and from a SEQUENCE whose members
 * are context-specific [0] for the start and [1] for the end. The ASN1Object constructor decodes
 * through parseComponents. toASN1Object writes back only the bounds that are set, so a null field
 * means that bound is absent.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Time;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.SEQUENCE;

public class OptionalValidity {

	/**
	 * Null means the bound was not in the decoded sequence or has not been set.
	 */
	protected ASN1Time _notBefore;
	protected ASN1Time _notAfter;
	
	/**
	 * Text pieces built once at class load. Indexes 0 and 1 prefix the bounds in toString, and
	 * index 2 prefixes the tag number in the decode error.
	 */
	private static String[] strings =
		{decodeString(toXorChars("")),
		 decodeString(toXorChars("")),
		 decodeString(toXorChars(""))};
	
	

	public OptionalValidity() {
	
	}
	
	public OptionalValidity(ASN1Object obj)
		throws CodingException {
		parseComponents(obj);
	}

	/**
	* Reads the component parts.
	* @param obj the encoded component parts.
	* @throws CodingException Error processing.
	*/
	private void parseComponents(ASN1Object obj)
		throws CodingException {
		// Components may come in any order, and a repeated tag overwrites the earlier value. An
		// empty sequence leaves both bounds null.
		for (int i = 0; i < obj.countComponents(); i++) {
			ASN1Object iobj = obj.getComponentAt(i);
			// The tag picks the field. The wrapped value must be an ASN1Time, or the cast throws
			// ClassCastException rather than CodingException.
			if (iobj.getAsnType().getTag() == 0) {
				_notBefore = (ASN1Time)iobj.getValue();
			} else if (iobj.getAsnType().getTag() == 1) {
				_notAfter = (ASN1Time)iobj.getValue();
			} else {
				throw new CodingException(strings[2] + iobj.getAsnType().getTag());
			}
		}
	}

	/**
	* Encodes the part.
	* @exception CodingException.
	*/
	public ASN1Object toASN1Object() throws CodingException {
		// With both bounds null this returns an empty SEQUENCE. Output order is fixed as [0] then
		// [1], whatever order was decoded.
		SEQUENCE seq = new SEQUENCE();
		if (_notBefore != null) {
			seq.addComponent(new ContextSpecific(0, _notBefore));
		}
		if (_notAfter != null) {
			seq.addComponent(new ContextSpecific(1, _notAfter));
		}
		return seq;
	}

	/**
	* Indicates if two OptionalValidity objects are equal.
	* @param obj the other OptionalValidity.
	* @return true if they are equal, false otherwise
	*/
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!this.getClass().equals(obj.getClass())) return false;
		
		OptionalValidity it = (OptionalValidity)obj;
		
		// Each bound is compared null-safely: both null passes, exactly one null (the XOR case)
		// fails, and otherwise ASN1Time.equals decides.
		if ( _notBefore == null && it._notBefore == null) {}
		else if (_notBefore == null ^ it._notBefore == null) return false;
		else if (!_notBefore.equals(it._notBefore)) return false;

		if ( _notAfter == null && it._notAfter == null) {}
		else if (_notAfter == null ^ it._notAfter == null) return false;
		else if (! _notAfter.equals(it._notAfter)) return false;

		return true;
	}


	public ASN1Time getNotBefore() {
		return _notBefore;
	}
	
	public void setNotBefore(ASN1Time time) {
		_notBefore = time;
	}
	
	public ASN1Time getNotAfter() {
		return _notAfter;
	}
	
	public void setNotAfter(ASN1Time time) {
		_notAfter = time;
	}
	

	/**
	* Gets a String representation of the part. 
	* @return A String version of OptionalValidity contents.
	*/
	public String toString() {
		return toString(false);
	}
	
	/**
	* Gets a String representation of the part. 
	* @return A String version of OptionalValidity contents.
	*/
	public String toString(boolean showSignature) {
		StringBuffer ret = new StringBuffer();
		if (_notBefore != null) {
			ret.append(strings[0] + _notBefore.toString());
		}
		if (_notAfter != null) {
			ret.append(strings[1] + _notAfter.toString());
		}
		return ret.toString();
	}// end toString

  
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 11);
		}
		return chars;
	}
   
	/**
	 * XORs each char in place with a key chosen by its index mod 5, so index 6 uses the key for
	 * case 1, then interns the result.
	 */
	private static String decodeString(char[] chars) {
		char[] newChars = chars;
   
		int len = newChars.length;
		for (int k = 0; k <len; k++) {
			switch (k % 5) {
				case 0:
						newChars[k] = (char) (newChars[k] ^ 58);
						break;
				case 1:
						newChars[k] = (char) (newChars[k] ^ 7);
						break;
				case 2:
						newChars[k] = (char) (newChars[k] ^ 99);
						break;
				case 3:
						newChars[k] = (char) (newChars[k] ^ 127);
						break;
				default:
						newChars[k] = (char) (newChars[k] ^ 11);
			}
		}
		return new String(newChars).intern();
	}
   
   
   
}
