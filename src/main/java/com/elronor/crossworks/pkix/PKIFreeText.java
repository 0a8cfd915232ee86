package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BMPString;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.IA5String;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.asn1.UTF8String;

import java.util.Vector;

/**
 *
 * This class implements the PKI Free Text.
 * Version one is a single context specific IA5String or BMPString,
 * version two is a SEQUENCE of UTF8Strings.
 */


public class PKIFreeText
	implements ASN1Type {

	// in present form, we can handle either an ASN1Object containing
	// a single string or a Vector of Strings.  We 'cast' our String
	// data into whichever one we need at the time we encode it.
	private int format;
	private Vector textStrings;

	private static String errorMessage = decodeString(toXorChars(""));

	
		
	public PKIFreeText(int format, String s) {
		this.format = format;
		this.textStrings = new Vector(1);
		textStrings.add(s);
	}
	
	public PKIFreeText(int format, Vector v) {
		this.format = format;
		this.textStrings = v;
	}

	public PKIFreeText(ASN1Object obj)
		throws CodingException {
		this.textStrings = new Vector();
		decode(obj);
	}

	/**
	* Extract the free text from an ASN1Encoded value.
	* @param obj The encoded free text.
	* @exception CodingException Error processing.
	*/
	public void decode(ASN1Object obj) throws CodingException {
		if (obj.isA(ASN.ContextSpecific)) {
			decodeVersionOne(obj);
		} else {
			decodeVersionTwo(obj);
		}

	}

	public void decodeVersionOne(ASN1Object obj) throws CodingException {
		this.format = 0;
		int tag = obj.getTag();
		IA5String iVal1 = null;
		BMPString iVal2 = null;
		switch (tag) {
			case 1: // BMPString
					iVal2 = (BMPString) ((ContextSpecific) obj).getValue();
					textStrings.add((String) iVal2.getValue());
					break;
			case 0: // IA5String
					iVal1 = (IA5String) ((ContextSpecific) obj).getValue();
					textStrings.add((String) iVal1.getValue());
					break;
			default:
					throw new CodingException(errorMessage);
		}
	}

	public void decodeVersionTwo(ASN1Object obj) throws CodingException {
		for (int i = 0; i < obj.countComponents(); i++) {
			ASN1Object myString = obj.getComponentAt(i);
			textStrings.addElement((String) myString.getValue());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		if (this.format == 0) {
			return toASN1ObjectVersionOne();
		}
		return toASN1ObjectVersionTwo();
	}


	/**
	* Encodes the first text string as version one free text
	* @return ASN1Object the encoded free text
	* @exception CodingException if it cannot encode.
	*/
	public ASN1Object toASN1ObjectVersionOne() throws CodingException {
		return new ContextSpecific(1, new BMPString((String) textStrings.elementAt(0)));
	}


	/**
	* Encodes the text strings as version two free text
	* @return ASN1Object the encoded free text
	* @exception CodingException if it cannot encode.
	*/
	public ASN1Object toASN1ObjectVersionTwo() throws CodingException {
		Vector v = new Vector();
		for (int i = 0; i < textStrings.size(); i++) {
			v.add(new UTF8String((String) textStrings.elementAt(i)));
		}
		return new SEQUENCE(v);
	}


	public Vector getTextStrings() {
		return textStrings;
	}


	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < textStrings.size(); i++) {
			sb.append(textStrings.elementAt(i));
		}
		return sb.toString();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 39);
		}
		return chars;
	}
   
	private static String decodeString(char[] chars) {
		char[] newChars = chars;
   
		int len = newChars.length;
		for (int k = 0; k <len; k++) {
			switch (k % 5) {
				case 0:
						newChars[k] = (char) (newChars[k] ^ 56);
						break;
				case 1:
						newChars[k] = (char) (newChars[k] ^ 28);
						break;
				case 2:
						newChars[k] = (char) (newChars[k] ^ 32);
						break;
				case 3:
						newChars[k] = (char) (newChars[k] ^ 42);
						break;
				default:
						newChars[k] = (char) (newChars[k] ^ 39);
			}
		}
		return new String(newChars).intern();
	}
}
