package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BOOLEAN;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;

/**
 *
 * This class implements the PKIArchiveControl control structure.
 * The following is an outline of the class' 
 * functionality.
 * <blockquote><pre>
 * PKIArchiveControl ::= CHOICE {
      encryptedPrivKey     [0] EncryptedValue, -- deprecated
      encryptedKey         [1] EnvelopedData, 
      archiveRemGenPrivKey [2] BOOLEAN }
 * </pre></blockquote>
 *
 * @ see Control
 */

public class PKIArchiveOptions
	extends ASN1Choice
	implements Control {

	final static int encryptedValueChoice = 0;
	final static int octetStringChoice = 1;
	final static int booleanChoice = 2;
	
	private static String header = decodeString(toXorChars(""));
	
	public PKIArchiveOptions() {
	}

	public PKIArchiveOptions(boolean value) {
		setChoice(booleanChoice, new BOOLEAN(value));
	}

	public PKIArchiveOptions(ASN1Object obj) throws CodingException {
		decode(obj);
	}

   /**
    * Register the possible types in the choice. EncryptedValue,
    * OCTET_STRING and BOOLEAN here.
    */
	protected ASN1ChoiceMap getDefaultChoiceMap() {
		ASN1ChoiceMap map = new ASN1ChoiceMap();
		map.addContextSpecific(EncryptedValue.class, false);
		map.addContextSpecific(OCTET_STRING.class, true);
		map.addContextSpecific(BOOLEAN.class, true);
		return map;
	}

	/**
	* Gets the ID of this control 
	* @return The ID of this control.
	*/
	public ObjectID getID() {
		return ObjectID.id_regCtrl_ArchiveOptions;
	}
   
	/**
	* Sets the archivePrivateKey option.
	* @param archivePrivKey sets the archive private key flag.
	*/
	public void setArchivePrivateKey(boolean archivePrivKey) {
		setChoice(booleanChoice, new BOOLEAN(archivePrivKey));
	}
	
	/**
	* Creates String representation of this object.
	* @return A printable String representation of this object
	*/
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(header);
		ret.append(super.toString());          
		return ret.toString();
	}
   
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 79);
		}
		return chars;
	}
   
	private static String decodeString(char[] chars) {
		char[] newChars = chars;
   
		int len = newChars.length;
		for (int k = 0; k <len; k++) {
			switch (k % 5) {
				case 0:
						newChars[k] = (char) (newChars[k] ^ 60);
						break;
				case 1:
						newChars[k] = (char) (newChars[k] ^ 114);
						break;
				case 2:
						newChars[k] = (char) (newChars[k] ^ 37);
						break;
				case 3:
						newChars[k] = (char) (newChars[k] ^ 79);
						break;
				default:
						newChars[k] = (char) (newChars[k] ^ 79);
			}
		}
		return new String(newChars).intern();
	}
   
   
   
}
