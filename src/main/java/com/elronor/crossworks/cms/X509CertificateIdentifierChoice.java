package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

/**
 * This class implements the ASN1Choice subclass in order to resolve the sid value when it is a
 * sequence, this value is of type IssuerAndSerialNumber, or it may be a value of type
 * subjectKeyIdentifier. Matching against a subjectKeyIdentifier is not implemented, a runtime
 * error is the reward if you try to use it.
 */
public class X509CertificateIdentifierChoice extends ASN1Choice {
	private static String[] encodedStrings = {decodeToString(encodeToChars("")),
			decodeToString(encodeToChars(""))};

	/**
	 * Construct an X509CertificateIdentifierChoice object and set it up for an constructed
	 * sequence.
	 */
	public X509CertificateIdentifierChoice() {
		super();
	}

	public X509CertificateIdentifierChoice(ASN1Type asn1Type) {
		super(asn1Type);
	}

	/**
	 * Construct an X509CertificateIdentifierChoice object initialized with BER encoded data.
	 * 
	 * @param data
	 *            an ASN1Object-coded X509CertificateIdentifierChoice.
	 * @throws CodingException
	 *             A coding exception if incorrectly coded data was presented.
	 */
	public X509CertificateIdentifierChoice(ASN1Object data) throws CodingException {
		super(data);
	}

	/**
	 * Determines if the X509CertificateIdentifierChoice matches the specified X509Certificate.
	 * 
	 * @return boolean <code>true</code> if it matches, <code>false</code> otherwise.
	 */

	public boolean isMatch(X509Certificate cert) {
		// Is this X509CertificateIdentifierChoice set to use an
		// IssuerAndSerialNumber ?
		if (getChoice() instanceof IssuerAndSerialNumber)
			return ((IssuerAndSerialNumber) getChoice()).isMatch(cert);
		else if (getChoice() instanceof SubjectKeyIdentifier) {
			throw new IllegalArgumentException(encodedStrings[0]);
		} else
			// Any other kind of identifier is not matched
			return false;
	}

	/**
	 * Sets this X509CertificateIdentifierChoice to use an IssuerAndSerialNumber for the identifier
	 * for the specified Certificate.
	 * 
	 * @param cert
	 *            The X509Certificate to be identified.
	 */
	public void setIssuerAndSerialNumber(X509Certificate cert) {
		setChoice(new IssuerAndSerialNumber(cert));
	}

	/**
	 * Returns the IssuerAndSerialNumber to which this X509CertificateIdentifierChoice is set, or
	 * null if the X509CertificateIdentifierChoice is not set for an IssuerAndSerialNumber.
	 * 
	 * @return The IssuerAndSerialNumber.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return isIssuerAndSerialNumber() ? (IssuerAndSerialNumber) getChoice() : null;
	}

	/**
	 * Sets this X509CertificateIdentifierChoice to use a SubjectKeyIdentifier for the identifier
	 * for the specified Certificate.
	 * 
	 * @param cert
	 *            The X509Certificate to use to set the SubjectKeyIdentifier.
	 */
	public void setSubjectKeyIdentifier(X509Certificate cert) {
		setChoice(cert.getSubjectKeyIdentifier());
	}

	/**
	 * Determines whether this X509CertificateIdentifierChoice is set to use an
	 * IssuerAndSerialNumber.
	 * 
	 * @return <code>true</code> if this is an IssuerAndSerialNumber, <code>false</code>
	 *         otherwise.
	 */
	public boolean isIssuerAndSerialNumber() {
		return (getChoice() instanceof IssuerAndSerialNumber);
	}

	/**
	 * Determines whether this X509CertificateIdentifierChoice is set to use a SubjectKeyIdentifier.
	 * 
	 * @return <code>true</code> if it is a SubjectKeyIdentifier, <code>false</code> otherwise.
	 */
	public boolean isSubjectKeyIdentifier() {
		return (getChoice() instanceof SubjectKeyIdentifier);
	}

	/**
	 * Returns the default ASN1ChoiceMap for the X509CertificateIdentifierChoice.
	 * 
	 * @return ASN1ChoiceMap for the X509CertificateIdentifierChoice.
	 */

	protected ASN1ChoiceMap getDefaultChoiceMap() {
		return new ASN1ChoiceMap(IssuerAndSerialNumber.class, // Choice type 1.
				new Class[] {SubjectKeyIdentifier.class} // Choice type 2.
				);
	}

	/**
	 * Returns a String displaying the content decoded from the ASN.1 encoding.
	 * 
	 * @return The String containing the decoded content of the ASN.1 structure.
	 */
	public String toString() {
		if (getChoice() != null)
			return getChoice().toString();
		return encodedStrings[1];
	}

	private static char[] encodeToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x61);
		return chars;
	}

	private static String decodeToString(char[] chars) {
		for (int i = 0, z = chars.length; i < z; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x59 : i % 5 == 1 ? 0x2d : i % 5 == 2
					? 0x39
					: i % 5 == 3 ? 0xa : 0x61));
		}
		return new String(chars).intern();
	}
}
