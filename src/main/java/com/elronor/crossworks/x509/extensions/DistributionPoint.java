/*
 * Holds one CRL distribution point entry as three optional parts: a name, a reasons bit mask and a
 * CRL issuer. decode reads a SEQUENCE whose context-specific tags 0, 1 and 2 select which field a
 * component fills, and toASN1Object writes back only the fields that are set, in the same tag
 * order. The name is always either GeneralNames or X500Name, carried under a second inner tag (0
 * or 1). Reasons are kept as an int with -1 meaning absent, and toString tests the static masks
 * against it to list the reasons that are set.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.InternalErrorException;
import com.elronor.crossworks.x509.GeneralNames;
import com.elronor.crossworks.x509.X500Name;

import java.net.URL;

public class DistributionPoint {
	// Strings Declaration

	private static String[] strings;
	public static int unused;

	static {
		strings = new String[] { DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")),
				DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")),
				DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")),
				DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")),
				DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")),
				DistributionPoint.decryptString(DistributionPoint.xorChars("")), DistributionPoint.decryptString(DistributionPoint.xorChars("")) };
		unused = 128;
	}

	/**
	 * Either a GeneralNames or an X500Name, as enforced by decodeDistributionPointName and
	 * setDistributionPointName; null means the name is left out of the encoding.
	 */
	private ASN1Type distributionPointName;
	private GeneralNames crlIssuer;

	// First step of decoding the obfuscated string table
	private static char[] xorChars(String str) {
		char[] encryptedChars = str.toCharArray();
		if (encryptedChars.length == 1) {
			encryptedChars[0] ^= 112;
		}
		return encryptedChars;
	}

	// Second step of decoding the obfuscated string table: XOR with a five-character key
	private static String decryptString(char[] encryptedChars) {
		char[] decryptedChars = encryptedChars;

		for (int i = 0, length = decryptedChars.length; i < length; i++) {
			decryptedChars[i] = (char) (decryptedChars[i] ^ (i % 5 == 0 ? 'e' : (i % 5 == 1 ? 't' : (i % 5 == 2 ? ')' : (i % 5 == 3 ? '\027' : 'p')))));
		}

		return new String(decryptedChars).intern();
	}

	/**
	 * -1 means no reasons component; any other value is written as a single BIT STRING byte by
	 * toASN1Object.
	 */
	private int reasons = -1;

	/**
	 * Each mask picks one bit of the single reasons byte; toString tests them in the order
	 * declared here.
	 */
	public static int keyCompromise = 64;
	public static int cACompromise = 32;
	public static int affiliationChanged = 16;
	public static int superseded = 8;
	public static int cessationOfOperation = 4;
	public static int certificateHold = 2;

	public DistributionPoint(ASN1Object asn1) throws CodingException {
		decode(asn1);
	}

	public DistributionPoint() {
	}

	public void decode(ASN1Object asn1) throws CodingException {
		// Reset first so a reused instance does not keep an old reasons value when the new
		// encoding has no tag 1 component.
		reasons = -1;

		if (!asn1.isA(ASN.SEQUENCE)) {
			throw new CodingException(strings[1]);
		}

		// Components may come in any order; a repeated tag overwrites the value set by the earlier
		// one.
		for (int i = 0; i < asn1.countComponents(); i++) {
			ASN1Object component = asn1.getComponentAt(i);

			if (!component.isA(ASN.ContextSpecific)) {
				throw new CodingException(strings[3]);
			}

			ContextSpecific cs = (ContextSpecific) component;

			switch (cs.getTag()) {
			case 0:
				// The tag 0 value is itself a tagged choice, resolved by
				// decodeDistributionPointName; a value that is not ContextSpecific fails the cast.
				decodeDistributionPointName((ContextSpecific) cs.getValue());
				break;
			case 1:
				ASN1Object asn = (ASN1Object) cs.getValue();
				if (asn.isA(ASN.BIT_STRING)) {
					// Only the first byte is kept, sign-extended: 0x60 gives 96 (keyCompromise and
					// cACompromise), while 0x80 gives -128, which toString then skips because it
					// is not positive.
					reasons = ((byte[]) ((BIT_STRING) asn).getValue())[0];
				} else {
					throw new CodingException(strings[0] + asn.getClass().getName());
				}
				break;
			case 2:
				crlIssuer = new GeneralNames(cs.getValueAsSequence());
				break;
			default:
				// Unknown tags are only reported on standard error and skipped, so decoding
				// carries on.
				System.err.println(strings[2] + cs.getTag());
			}
		}
	}

	/**
	 * Inner tag 0 builds GeneralNames from a sequence, inner tag 1 builds an X500Name from the raw
	 * value, and any other tag is a CodingException.
	 */
	protected void decodeDistributionPointName(ContextSpecific distPointName) throws CodingException {
		if (distPointName.getTag() == 0) {
			distributionPointName = new GeneralNames(distPointName.getValueAsSequence());
		} else if (distPointName.getTag() == 1) {
			distributionPointName = new X500Name((ASN1Object) distPointName.getValue());
		} else {
			throw new CodingException(strings[4] + distPointName.getTag());
		}
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE ret = new SEQUENCE();

		if (distributionPointName != null) {
			ContextSpecific distPointName;
			if ((distributionPointName instanceof GeneralNames)) {
				distPointName = new ContextSpecific(0, distributionPointName.toASN1Object());
			} else {
				if ((distributionPointName instanceof X500Name)) {
					distPointName = new ContextSpecific(1, distributionPointName.toASN1Object());
				} else {
					throw new InternalErrorException(strings[13]);
				}
			}
			// Mirrors decode: the inner tagged choice is wrapped again in an outer tag 0.
			ret.addComponent(new ContextSpecific(0, distPointName));
		}

		if (reasons != -1) {
			// Only the low 8 bits are encoded, so 96 becomes byte 0x60 and bits above 255 are
			// lost.
			byte[] bytereasons = { (byte) reasons };
			ret.addComponent(new ContextSpecific(1, new BIT_STRING(bytereasons)));
		}

		if (crlIssuer != null) {
			ret.addComponent(new ContextSpecific(2, crlIssuer.toASN1Object()));
		}

		return ret;
	}

	/**
	 * The only setter that checks its argument type, which keeps the encoder's type dispatch
	 * complete.
	 */
	public void setDistributionPointName(ASN1Type name) throws IllegalArgumentException {
		if (((name instanceof GeneralNames)) || ((name instanceof X500Name))) {
			distributionPointName = name;
		} else {
			throw new IllegalArgumentException(strings[14]);
		}
	}

	/**
	 * Not validated; passing -1 removes the reasons component from the encoding.
	 */
	public void setReasons(int reasons) {
		this.reasons = reasons;
	}

	public void setCrlIssuer(GeneralNames issuer) {
		crlIssuer = issuer;
	}

	public ASN1Type getDistributionPointName() {
		return distributionPointName;
	}

	public int getReasons() {
		return reasons;
	}

	public GeneralNames getCrlIssuer() {
		return crlIssuer;
	}

	/**
	 * Returns null when the name is unset or is an X500Name, because only GeneralNames is asked
	 * for a URL.
	 */
	public URL getFirstUrl() {
		ASN1Type name = getDistributionPointName();

		if ((name instanceof GeneralNames)) {
			return ((GeneralNames) name).getFirstUrl();
		}

		return null;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		if (distributionPointName != null) {
			buf.append(distributionPointName.toString());
		}

		// For example, reasons 72 (64 plus 8) appends the keyCompromise and superseded labels, and
		// then one trailing character is cut from the end.
		if (reasons > 0) {
			buf.append(strings[11]);

			if ((reasons & keyCompromise) > 0) {
				buf.append(strings[9]);
			}

			if ((reasons & cACompromise) > 0) {
				buf.append(strings[6]);
			}

			if ((reasons & affiliationChanged) > 0) {
				buf.append(strings[10]);
			}

			if ((reasons & superseded) > 0) {
				buf.append(strings[8]);
			}

			if ((reasons & cessationOfOperation) > 0) {
				buf.append(strings[5]);
			}

			if ((reasons & certificateHold) > 0) {
				buf.append(strings[7]);
			}

			buf.setLength(buf.length() - 1);
		}

		if (crlIssuer != null) {
			buf.append(strings[12]).append(crlIssuer.toString());
		}

		return buf.toString();
	}
}
