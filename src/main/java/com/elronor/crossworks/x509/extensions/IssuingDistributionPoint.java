package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BOOLEAN;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.GeneralNames;
import com.elronor.crossworks.x509.RDN;

/**
 * This extension takes the following form:
 * <pre>
 *   IssuingDistributionPoint ::= SEQUENCE {
 *    distributionPoint          [0] DistributionPointName OPTIONAL,
 *    onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
 *    onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
 *    onlySomeReasons            [3] ReasonFlags OPTIONAL,
 *    indirectCRL                [4] BOOLEAN DEFAULT FALSE }
 * </pre>
 *
 * @see ReasonCode
 */
public class IssuingDistributionPoint
		extends V3Extension {

	/**
	 * Decodes the extnValue field of the extension.  The ASN.1 definition for
	 * the IssuingDistributionPoint extension is
	 * <pre>
	 *   IssuingDistributionPoint ::= SEQUENCE {
	 *    distributionPoint          [0] DistributionPointName OPTIONAL,
	 *    onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
	 *    onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
	 *    onlySomeReasons            [3] ReasonFlags OPTIONAL,
	 *    indirectCRL                [4] BOOLEAN DEFAULT FALSE }
	 * </pre>
	 *
	 * @param ext The extension's extnValue content.
	 *
	 * @throws CodingException
	 *     Thrown if a major problem was found decoding ASN.1.
	 */
	@Override
	public void decode(final ASN1Object ext)
			throws CodingException {
		encodedForm = new ASN1(ext);
		for (int i = 0; i < encodedForm.countComponents(); i++) {
			final ContextSpecific comp = (ContextSpecific) encodedForm
					.getComponentAt(i);
			if (comp.getAsnType().getTag() == 0) {
				final ContextSpecific comp2 = (ContextSpecific) comp.getValue();
				if (comp2.getAsnType().getTag() == 0) {
					final ASN1Object der = (ASN1Object) comp2.getValue();
					if (der.isA(ASN.ContextSpecific)) {
						fullNames = new GeneralNames(comp2.getValueAsSequence());
					}
					else {
						fullNames = new GeneralNames(der);
					}
				}
				else if (comp2.getAsnType().getTag() == 1) {
					relativeName = new RDN((ASN1Object) comp2.getValue());
				}
			}
			else if (comp.getAsnType().getTag() == 1) {
				onlyUserCertsSet = true;
				onlyUserCerts = (Boolean)
						((BOOLEAN) comp.getValueAs(ASN.BOOLEAN)).getValue();
			}
			else if (comp.getAsnType().getTag() == 2) {
				onlyCaCertsSet = true;
				onlyCaCerts = (Boolean)
						((BOOLEAN) comp.getValueAs(ASN.BOOLEAN)).getValue();
			}
			else if (comp.getAsnType().getTag() == 3) {
				onlySomeReasons = new ReasonCode((ASN1Object) comp.getValue());
			}
			else if (comp.getAsnType().getTag() == 4) {
				indirectCrlSet = true;
				indirectCrl = (Boolean)
						((BOOLEAN) comp.getValueAs(ASN.BOOLEAN)).getValue();
			}
			else {
				throw new CodingException(
						stringTable[5] + comp);
			}
		}
	}

	/**
	 * Generates ASN.1 that corresponds to the extnValue inside an Extension.
	 * The ASN.1 definition that corresponds to this extensions is
	 * <pre>
	 *   IssuingDistributionPoint ::= SEQUENCE {
	 *    distributionPoint          [0] DistributionPointName OPTIONAL,
	 *    onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
	 *    onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
	 *    onlySomeReasons            [3] ReasonFlags OPTIONAL,
	 *    indirectCRL                [4] BOOLEAN DEFAULT FALSE }
	 * </pre>
	 *
	 * @throws CodingException Throw if an error occurs trying to write ASN.1.
	 */
	@Override
	public ASN1Object toASN1Object()
			throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		if (fullNames != null) {
			seq.addComponent(new ContextSpecific(0,
					new ContextSpecific(0, fullNames.toASN1Object())));
		}
		else if (relativeName != null) {
			seq.addComponent(new ContextSpecific(0,
					new ContextSpecific(1, relativeName.toASN1Object())));
		}
		if (onlyUserCertsSet) {
			seq.addComponent(new ContextSpecific(1, new BOOLEAN(onlyUserCerts, true)));
		}
		if (onlyCaCertsSet) {
			seq.addComponent(new ContextSpecific(2, new BOOLEAN(onlyCaCerts, true)));
		}
		if (onlySomeReasons != null) {
			seq.addComponent(new ContextSpecific(3, onlySomeReasons.toASN1Object()));
		}
		if (indirectCrlSet) {
			seq.addComponent(new ContextSpecific(4, new BOOLEAN(indirectCrl, true)));
		}
		encodedForm = new ASN1(seq);
		return seq;
	}


	/**
	 * Returns the object id of this extension.
	 */
	@Override
	public ObjectID getObjectID() {
		return ObjectID.issuingDistributionPoint;
	}


	/**
	 * Returns a human-readable version of the extension.
	 */
	@Override
	public String toString() {
		final StringBuffer p = new StringBuffer();
		if (fullNames != null) {
			p.append(stringTable[3]).append(fullNames.toString());
		}
		if (relativeName != null) {
			p.append(stringTable[3]).append(relativeName.toString());
		}
		if (onlyUserCertsSet) {
			p.append(stringTable[0]).append(onlyUserCerts);
		}
		if (onlyCaCertsSet) {
			p.append(stringTable[4]).append(onlyCaCerts);
		}
		if (onlySomeReasons != null) {
			p.append(stringTable[2]).append(onlySomeReasons.toString());
		}
		if (indirectCrlSet) {
			p.append(stringTable[1]);
		}
		return p.toString();
	}


	///////////////////////////////// PRIVATE DATA /////////////////////////////

	private ASN1 encodedForm;

	private GeneralNames fullNames = null;

	private RDN relativeName = null;

	private boolean onlyUserCerts;
	private boolean onlyUserCertsSet = false;

	private boolean onlyCaCerts;
	private boolean onlyCaCertsSet = false;

	private ReasonCode onlySomeReasons;

	private boolean indirectCrl;
	private boolean indirectCrlSet = false;

	private static String[] stringTable = new String[] {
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
            chars[0] = (char) ((int)chars[0] ^ 71);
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
                    mask = 58;
                    break;
                }
                case 1 : {
                    mask = 78;
                    break;
                }
                case 2 : {
                    mask = 68;
                    break;
                }
                case 3 : {
                    mask = 117;
                    break;
                }
                default : {
                    mask = 71;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return (new String(chars)).intern();
    }

}
