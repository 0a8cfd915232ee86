/*
 * Models the version-one archive option, which carries only the archive-private-key flag as a
 * BOOLEAN under context-specific tag [2]. The ASN1Object constructor wraps its input and reads the
 * flag from it. toASN1Object builds a fresh encoding from the current flag and keeps it in
 * encoded, so encoded follows the last decode or encode, while the setter leaves it untouched.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BOOLEAN;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;

/**
 *
 * This class implements the PKIArchiveControl control structure.
 * The following is an outline of the class' 
 * functionality.  This class is version one of the PKIArchiveOptions control.
 * <blockquote><pre>
 * 
<deprecated> ArchiveOptions ::= CHOICE {
archiveRemGenPrivKey [2] BOOLEAN }
 * </pre></blockquote>
 */
public class PKIArchiveOptionsVersionOne {
	
	private ASN1 encoded;
	private boolean archivePrivateKey;
	
	private static String label = decodeString(toXorChars(""));
	
	/**
	 * Leaves the flag false and encoded null until toASN1Object is called.
	 */
	public PKIArchiveOptionsVersionOne() {
		
	}
	
	public PKIArchiveOptionsVersionOne(ASN1Object obj) throws CodingException {
		encoded = new ASN1(obj );
		if (encoded != null) {
			decodeArchivePrivateKey();
		} 
	}

	private void decodeArchivePrivateKey() throws CodingException {
		// Unwraps two levels: first the tagged object's value, then that inner object's value. The
		// inner value must be a Boolean, or the cast throws ClassCastException.
		ASN1Object value = (ASN1Object) encoded.toASN1Object().getValue();
		archivePrivateKey = ((Boolean) value.getValue()).booleanValue();
	}
	
	public ASN1Object toASN1Object() throws CodingException {
		ASN1Object ret = new ContextSpecific(0x2, new BOOLEAN(archivePrivateKey));
		encoded = new ASN1(ret);
		return ret;
	}

	public boolean getArchivePrivateKey() {
		return archivePrivateKey;
	}

	public void setArchivePrivateKey(boolean archivePrivateKey) {
		this.archivePrivateKey = archivePrivateKey;
	}
	
	/**
	 * Appends the flag as true or false after a fixed label.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(label + archivePrivateKey);
		return ret.toString();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 125);
		}
		return chars;
	}
   
	private static String decodeString(char[] chars) {
		char[] newChars = chars;
   
		int len = newChars.length;
		for (int k = 0; k <len; k++) {
			switch (k % 5) {
				case 0:
						newChars[k] = (char) (newChars[k] ^ 110);
						break;
				case 1:
						newChars[k] = (char) (newChars[k] ^ 20);
						break;
				case 2:
						newChars[k] = (char) (newChars[k] ^ 117);
						break;
				case 3:
						newChars[k] = (char) (newChars[k] ^ 83);
						break;
				default:
						newChars[k] = (char) (newChars[k] ^ 125);
			}
		}
		return new String(newChars).intern();
	}
   
   
}
