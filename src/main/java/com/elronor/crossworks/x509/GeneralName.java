package com.elronor.crossworks.x509;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.IA5String;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;

public class GeneralName implements ASN1Type {

	/**
	 * Types of GENERAL_NAME objects
	 */
	public static final int otherName = 0;

	public static final int rfc822Name = 1;

	public static final int dNSName = 2;

	public static final int x400Address = 3;

	public static final int directoryName = 4;

	public static final int ediPartyName = 5;

	public static final int uniformResourceIdentifier = 6;

	public static final int iPAddress = 7;

	public static final int registeredID = 8;

	/**
	 * Descriptions of the name types, indexed by type.
	 */
	public static final String[] typeDescriptions = {
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")), };

	// These are the values of the name and type.
	private int type;

	private Object name;

	public GeneralName() {
	}

	public GeneralName(int theType, Object theName) {
		this();
		if (theType >= 0 && theType <= 8) {
			this.type = theType;
			this.name = theName;
		} else {
			throw new IllegalArgumentException(strings[3]);
		}
	}

	/**
	 * Create a GeneralName from the supplied ASN.1 object.
	 */
	public GeneralName(ASN1Object theObject) throws CodingException {
		decode(theObject);
	}

	/**
	 * Convert this General Name into an ASN.1 object.
	 */
	public ASN1Object toASN1Object() throws CodingException {
		ASN1Object object = null;

		// Determine the ASN.1 type, then create it
		switch (type) {
		case 1: // rfc822name
		case 2: // dNSName
		case 6: // uniformResourceIdentifier
			object = new IA5String((String) name, true);
			break;
		case 4: // directoryName
			object = ((X500Name) name).toASN1Object();
			break;
		case 7: // iPAddress
			if (name instanceof String) {
				name = StringUtil.encode((String) name);
			}
			object = new OCTET_STRING((byte[]) name, true);
			break;
		case 8: // registeredID
			object = new ObjectID((String) name);
			object.setImplicitlyTagged(true);
			break;
		default:
			throw new CodingException(strings[2] + type + strings[1]);
		}

		// Build context specific ASN.1 object from type & name,
		// then return it
		return new ContextSpecific(type, object);
	}

	/** This returns the value of this name. */
	public Object getName() {
		return name;
	}

	/**
	 * This returns the type of this name.
	 * 
	 * @return One of the fields otherName, rfc822Name, dNSName, x400Address,
	 *         directoryName, ediPartyName, uniformResourceIdentifier,
	 *         iPAddress or registeredID, or the decoded tag otherwise.
	 */
	public int getType() {
		return type;
	}

	/** Returns a string description of the name type represented here. */
	public String getTypeName() {
		String typeName = null;
		if (type < typeDescriptions.length) {
			typeName = typeDescriptions[type];
		}
		return (typeName != null) ? typeName : (strings[0] + type);
	}

	/**
	 * This returns the string representation of this name.
	 */
	@Override
	public String toString() {
		StringBuffer toReturn = new StringBuffer();
		toReturn.append(getTypeName());

		if (type >= 0) {
			toReturn.append(strings[7]);
			toReturn.append(name.toString());
		}

		return toReturn.toString();
	}

	/**
	 * Decode this General Name from an ASN.1 object.
	 */
	public void decode(ASN1Object object) throws CodingException {
		if (!object.isA(ASN.ContextSpecific)) {
			throw new CodingException(strings[5]);
		}

		// Get the type & name of this object
		type = object.getAsnType().getTag();
		ContextSpecific csObj = (ContextSpecific) object;
		switch (type) {
		case otherName:
			name = csObj.getValue();
			break;
		case rfc822Name:
		case dNSName:
		case uniformResourceIdentifier:
			name = ((IA5String) csObj.getValueAs(ASN.IA5String)).getValue();
			break;
		case x400Address:
			name = new String(strings[6]);
			break;
		case directoryName:
			name = (Object) new X500Name((ASN1Object) csObj.getValue());
			break;
		case ediPartyName:
			name = new String(strings[4]);
			break;
		case iPAddress:
			name = ((ASN1Object) csObj.getValue()).getValue();
			break;
		case registeredID:
			name = new ObjectID((ASN1Object) csObj.getValue()).getID();
			break;
		}
	}

	private static String[] strings = {
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")),
			GeneralName.decryptString(GeneralName.toXorChars("")), };

	private static char[] toXorChars(String s) {
		char[] toReturn = s.toCharArray();
		if (toReturn.length == 1) {
			toReturn[0] = (char) (0x69 ^ toReturn[0]);
		}
		return toReturn;
	}

	private static String decryptString(char[] clearText) {
		int key = 0;
		for (int i = 0, lim = clearText.length; i < lim; i++) {
			switch (i % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 5;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 96;
				break;
			case 4:
				key = 105;
				break;
			}

			clearText[i] = (char) (clearText[i] ^ key);
		}

		return new String(clearText).intern();
	}
}
