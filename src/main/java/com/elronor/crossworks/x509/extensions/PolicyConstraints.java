package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

import org.apache.log4j.Logger;

/**
 * The policy constraints extension contains two OPTIONAL fields.
 */
public class PolicyConstraints extends V3Extension {
	private static final Logger logger = Logger.getLogger(decodeString(prepareChars("")));

	/**
	 * Create PolicyConstraints object without any field values set.
	 */
    public PolicyConstraints() {
    }

    /**
     * Create a PolicyConstraints from the given data.
	 *
     * @param der The ASN1Object of the PolicyConstraints extension.
	 * @exception CodingException Thrown if a major problem occurred decoding.
     */
	public PolicyConstraints(ASN1Object der)
			throws CodingException {
		this();
		decode(der);
	}

	/**
	 * Gets the field value <tt>requireExplicitPolicy</tt> value set
	 * within the PolicyConstraints object.
	 *
	 * @return If set, the value of the <tt>requireExplicitPolicy</tt>
	 * field, otherwise -1 if not defined.
	 */
	public int getRequireExplicitPolicy() {
		return requireExplicitPolicyValue;
	}

	/**
	 * Sets the field value <tt>requireExplicitPolicy</tt>.
	 *
	 * @param arg The new value.
	 */
	public void setRequireExplicitPolicy(int arg) {
		requireExplicitPolicyValue = arg;
	}

	/**
	 * Gets the field value <tt>inhibitPolicyMapping</tt> value set
	 * within the PolicyConstraints object.
	 *
	 * @return If set, the value of the <tt>inhibitPolicyMapping</tt>
	 * field, otherwise -1 if not defined.
	 */
	public int getInhibitPolicyMapping() {
		return inhibitPolicyMappingValue;
	}

	/**
	 * Sets the field value <tt>inhibitPolicyMapping</tt>.
	 *
	 * @param arg The new value.
	 */
	public void setInhibitPolicyMapping(int arg) {
		inhibitPolicyMappingValue = arg;
	}

    /**
     * Returns the object id of this extension.
     *
     * @return The <code>ObjectID</code> of this extension.
     */
	@Override
	public ObjectID getObjectID() {
		return ObjectID.policyConstraints;
	}

	/**
	 * Populates the object from the given ASN1Object.  If there are fields
	 * lacking data, use the {@link #setRequireExplicitPolicy(int)} and
	 * {@link #setInhibitPolicyMapping(int)} to set default values.
	 * <br>
	 * The PolicyConstraints ASN.1 definition is
	 * <code>
	 * <pre>
	 * PolicyConstraints ::= SEQUENCE {
	 *   requireExplicitPolicy           [0] INTEGER OPTIONAL,
	 *   inhibitPolicyMapping            [1] INTEGER OPTIONAL }
	 * </pre></code>
	 *
     * @param der The PolicyConstraints SEQUENCE.
	 * @exception CodingException Thrown if a major problem was found decoding.
	 */
	@Override
	public void decode(ASN1Object der)
            throws CodingException {
		encodedForm = new ASN1(der);
		if (der == null) {
			throw new IllegalArgumentException(stringTable[7]);
		}
		else if (!der.isA(ASN.SEQUENCE)) {
			throw new CodingException(stringTable[1] + der.getTypeName());
		}

		int n = der.countComponents();
		if (n > 2) {
			throw new CodingException(stringTable[3] + n);
		}
		else if (n == 0) {
			logger.warn(stringTable[0]);
		}

		for (int i = 0; i < n; i++) {
			final ASN1Object obj = der.getComponentAt(i);
			if (!obj.isA(ASN.ContextSpecific)) {
				throw new CodingException(
						stringTable[4] + obj.getTypeName());
			}

			final int tagnum = obj.getAsnType().getTag();
			if (tagnum < 0 || 1 < tagnum) {
				throw new CodingException(stringTable[6] + tagnum);
			}

			final ASN1Object v = (ASN1Object) obj.getValue();
			BigInteger asInt = null;
			if (v.isA(ASN.OCTET_STRING)) {
				asInt = new BigInteger(
						(byte[]) ((OCTET_STRING) obj.getValue()).getValue());
			}
			else if (v.isA(ASN.INTEGER)) {
				asInt = (BigInteger)v.getValue();
			}
			else {
				throw new CodingException(
						stringTable[6] +
						tagnum + stringTable[2] +
						v.getTypeName());
			}

			if (asInt == null) {
				throw new CodingException(stringTable[5] + tagnum);
			}

			switch (tagnum) {
				case 0:
					requireExplicitPolicyValue = asInt.intValue();
					break;
				case 1:
					inhibitPolicyMappingValue = asInt.intValue();
					break;
			}
		}
	}

    /**
     * Takes the values and creates the ASN.1 part of the <tt>Extension</tt>
     * entity.
     *
     * @return An ASN1Object that provides Objects representing the bytes
     *     for this part of the extension.
     * @exception CodingException Thrown if an error occurs using ASN.1.
     */
	@Override
	public ASN1Object toASN1Object()
			throws CodingException {
		if (encodedForm != null) {
			return encodedForm.toASN1Object();
		}

		SEQUENCE returnValue = new SEQUENCE();
		if (requireExplicitPolicyValue > -1) {
			returnValue.addComponent(
					new ContextSpecific(0, new INTEGER(requireExplicitPolicyValue), true));
		}
		if (inhibitPolicyMappingValue > -1) {
			returnValue.addComponent(
					new ContextSpecific(1, new INTEGER(inhibitPolicyMappingValue), true));
		}

		int n = returnValue.countComponents();
		if (n == 0) {
			logger.warn(stringTable[11]);
		}
		return returnValue;
	}

	/**
	 * Returns a readable form of the fields that are set.
	 */
	@Override
	public String toString() {
        StringBuilder s = new StringBuilder();
		if (requireExplicitPolicyValue > -1) {
			s.append(stringTable[10]).append(requireExplicitPolicyValue)
			 .append(stringTable[9]);
		}
		if (inhibitPolicyMappingValue > -1) {
			s.append(stringTable[8]).append(inhibitPolicyMappingValue)
			 .append(stringTable[9]);
		}
		if (s.length() > 0) {
			s.setLength(s.length() - 2);
		}
		return s.toString();
	}

	///////////////////////////////////// PRIVATE DATA /////////////////////////////
	private ASN1 encodedForm;
	private int requireExplicitPolicyValue = -1;
	private int inhibitPolicyMappingValue = -1;

	private static String[] stringTable = new String[] {
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
		decodeString(prepareChars("")),
	};

    /**
     * Turns a String into a char array for decodeString, flipping the first
     * char of strings shorter than two characters.
     *
     * @param original The original String.
     * @return The char array to decode.
     */
	private static char[] prepareChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int)chars[0] ^ 45);
        }
        return chars;
    }

    /**
     * This method decodes char arrays as created using prepareChars.
     *
     * @param chars The char array representing a String.
     * @return The decoded String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0 : {
                    mask = 24;
                    break;
                }
                case 1 : {
                    mask = 15;
                    break;
                }
                case 2 : {
                    mask = 99;
                    break;
                }
                case 3 : {
                    mask = 57;
                    break;
                }
                default : {
                    mask = 45;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return (new String(chars)).intern();
    }

}
