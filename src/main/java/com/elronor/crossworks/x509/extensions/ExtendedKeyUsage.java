/*
 * Keeps an ordered list of key purpose object IDs for the extended key usage extension and
 * converts it to and from an ASN.1 SEQUENCE of object IDs. Entries arrive through the array
 * constructor or addKeyPurpose, which reject null and skip duplicates, or through decode, which
 * appends every ID it reads. toASN1Object and decode both refuse an empty list, and equality
 * depends on the order of the list.
 */
package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ExtendedKeyUsage extends V3Extension {
	private static final Logger LOG = Logger.getLogger(decryptString(xorChars("")));

	private static String[] strings = { decryptString(xorChars("")),
			decryptString(xorChars("")),
			decryptString(xorChars("")), decryptString(xorChars("")),
			decryptString(xorChars("")), decryptString(xorChars("")),
			decryptString(xorChars("")), decryptString(xorChars("")),
			decryptString(xorChars("")) };
	/**
	 * Insertion order is kept and is also the encoding order.
	 */
	private List<ObjectID> keyPurposes = new ArrayList();

	public ExtendedKeyUsage() {
	}

	/**
	 * A null array is rejected, a null element fails in addKeyPurpose, and repeated IDs are
	 * dropped, so {a, b, a} yields [a, b].
	 */
	public ExtendedKeyUsage(ObjectID[] _keyPurposes) {
		this();
		if (_keyPurposes == null) {
			throw new IllegalArgumentException(strings[0]);
		}
		for (ObjectID purpose : _keyPurposes) {
			addKeyPurpose(purpose);
		}
	}

	public ExtendedKeyUsage(ASN1Object asn1Object) throws CodingException {
		this();
		decode(asn1Object);
	}

	/**
	 * Returns false for a duplicate, found through the list's contains and thus ObjectID equality.
	 */
	public boolean addKeyPurpose(ObjectID keyPurpose) {
		if (keyPurpose == null) {
			throw new IllegalArgumentException(strings[1]);
		}
		if (hasKeyPurpose(keyPurpose)) {
			return false;
		}
		return keyPurposes.add(keyPurpose);
	}

	public List<ObjectID> getKeyPurposes() {
		// Read-only view that still reflects later changes to the list.
		return Collections.unmodifiableList(keyPurposes);
	}

	public boolean removeKeyPurpose(ObjectID keyPurpose) {
		return keyPurposes.remove(keyPurpose);
	}

	public boolean hasKeyPurpose(ObjectID keyPurpose) {
		return keyPurposes.contains(keyPurpose);
	}

	public ObjectID getObjectID() {
		return ObjectID.extKeyUsage;
	}

	/**
	 * @see com.elronor.crossworks.x509.extensions.V3Extension#decode(com.elronor.crossworks.asn1.ASN1Object)
	 */
	public void decode(ASN1Object asn1Object) throws CodingException {
		// Null gets IllegalArgumentException rather than CodingException; a non-SEQUENCE or empty
		// SEQUENCE gets CodingException.
		if (asn1Object == null) {
			throw new IllegalArgumentException(strings[3]);
		}
		if (!asn1Object.isA(ASN.SEQUENCE)) {
			throw new CodingException(strings[7]);
		}
		if (asn1Object.countComponents() == 0) {
			throw new CodingException(strings[8]);
		}
		for (int i = 0; i < asn1Object.countComponents(); i++) {
			ASN1Object component = asn1Object.getComponentAt(i);
			if (!component.isA(ASN.ObjectID)) {
				// The message names the failing index and the type found there.
				throw new CodingException(strings[6] + i + strings[4] + component.getTypeName() + strings[5]);
			}
			// Appends without a duplicate check and onto existing entries, so decoding the same
			// value twice doubles the list.
			keyPurposes.add((ObjectID) component);
		}
	}

	/**
	 * @see com.elronor.crossworks.x509.extensions.V3Extension#toASN1Object()
	 */
	public ASN1Object toASN1Object() throws CodingException {
		// Matches decode's rejection of an empty SEQUENCE.
		if (keyPurposes.isEmpty()) {
			throw new CodingException(strings[2]);
		}
		return new SEQUENCE(keyPurposes);
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Exact class comparison, so a subclass instance never equals an ExtendedKeyUsage.
		if ((o == null) || (getClass() != o.getClass()))
			return false;

		ExtendedKeyUsage that = (ExtendedKeyUsage) o;

		// Order counts: [a, b] and [b, a] are not equal.
		if (!keyPurposes.equals(that.keyPurposes))
			return false;

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 29 * result + keyPurposes.hashCode();
		return result;
	}

	/**
	 * @see com.elronor.crossworks.x509.extensions.V3Extension#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Names are joined with '|', so [a, b] prints "a|b" and an empty list prints an empty
		// string.
		for (int i = 0; i < keyPurposes.size(); i++) {
			if (i > 0) {
				sb.append('|');
			}

			sb.append(keyPurposes.get(i).getName());
		}
		return sb.toString();
	}

	// First step of decoding the obfuscated string table
	private static char[] xorChars(String str) {
		char[] encryptedChars = str.toCharArray();
		if (encryptedChars.length == 1) {
			encryptedChars[0] ^= 67;
		}
		return encryptedChars;
	}

	// Second step of decoding the obfuscated string table: XOR with a five-character key
	private static String decryptString(char[] encryptedChars) {
		char[] decryptedChars = encryptedChars;

		for (int i = 0, length = decryptedChars.length; i < length; i++) {
			decryptedChars[i] = (char) (decryptedChars[i] ^ (i % 5 == 0 ? 'n' : (i % 5 == 1 ? 'W' : (i % 5 == 2 ? '.' : (i % 5 == 3 ? 'w' : 'C')))));
		}

		return new String(decryptedChars).intern();
	}

}
