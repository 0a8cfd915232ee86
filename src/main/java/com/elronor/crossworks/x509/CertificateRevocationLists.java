package com.elronor.crossworks.x509;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SET;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * General operations on an ASN.1 SET of X509CRL objects.
 */
public class CertificateRevocationLists implements ASN1Type {
	/**
	 * A set of X509CRL objects.
	 */
	protected HashSet crls = new HashSet();

	public CertificateRevocationLists() {
	}

	public CertificateRevocationLists(X509CRL[] theCRLs) {
		this();
		setCRLs(theCRLs);
	}

	/**
	 * Create CertificateRevocationLists from the specified ASN.1 object.
	 */
	public CertificateRevocationLists(ASN1Object theObject)
			throws CodingException {
		this();
		decode(theObject);
	}

	/**
	 * Create a list of X509CRL objects from a SET of the asn1Object
	 */
	public void decode(ASN1Object theObject) throws CodingException {
		// Parse each element from the set
		X509CRL[] crlArray = (X509CRL[]) theObject
				.parseSequenceOf(getElementClass());
		setCRLs(crlArray);
	}

	/**
	 * Export the list of CRLs to an ASN1Object
	 */
	public ASN1Object toASN1Object() throws CodingException {
		// Create a SET of the CRLs
		return new SET(toArray());
	}

	/**
	 * Returns the default object description.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Adds an element to the set.
	 */
	public void add(X509CRL theCRL) {
		crls.add(theCRL);
	}

	/**
	 * Read the list of CertificateRevocationLists in from an ASN1InputStream.
	 */
	public void decode(ASN1InputStream in) throws CodingException, IOException {
		decode(in.readASN1Object(ASN.SET));
	}

	/**
	 * Obtains the name of the object class that will be used to store elements
	 * of this set.
	 * 
	 * @return String The class name that will be used for elements.
	 */
	protected String getElementClassName() {
		return elementClassName;
	}

	/**
	 * Replaces the contents of the set with the given CRLs.
	 */
	public void setCRLs(X509CRL[] theCRLs) {
		crls = new HashSet(Arrays.asList(theCRLs));
	}

	/**
	 * Returns an array of the X509CRLs in this set.
	 */
	public X509CRL[] toArray() {
		Object[] array = crls.toArray(new X509CRL[0]);
		return (X509CRL[]) array;
	}

	/**
	 * Obtains the class that will be used to store elements of this set.
	 * 
	 * @return Class
	 */
	protected Class getElementClass() {
		return X509CRL.class;
	}

	private static String elementClassName = CertificateRevocationLists
			.decryptString(CertificateRevocationLists.toXorChars(""));

	private static char[] toXorChars(String s) {
		char[] toReturn = s.toCharArray();
		if (toReturn.length == 1) {
			toReturn[0] = (char) (0x18 ^ toReturn[0]);
		}
		return toReturn;
	}

	private static String decryptString(char[] clearText) {
		int key = 0;
		for (int i = 0, lim = clearText.length; i < lim; i++) {
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 114;
				break;
			case 4:
				key = 24;
				break;
			}

			clearText[i] = (char) (clearText[i] ^ key);
		}

		return new String(clearText).intern();
	}
}
