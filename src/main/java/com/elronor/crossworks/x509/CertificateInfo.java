package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.ChoiceOfTime;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;
import java.util.Calendar;
import java.util.Date;

/**
 * A class representing an X.509 certificate structure.
 **/
public class CertificateInfo {
	// ASN.1 representation
	protected ASN1 _certificateInfo;

	// Certificate information
	protected int _version;

	protected BigInteger _serialNumber;

	protected AlgorithmIdentifier _signatureAlgorithm;

	protected X500Name _issuer;

	protected ChoiceOfTime _notBefore;

	protected ChoiceOfTime _notAfter;

	protected X500Name _subject;

	protected PublicKeyInfo _subjectPublicKeyInfo;

	protected boolean[] _issuerUniqueID;

	protected boolean[] _subjectUniqueID;

	// Extensions (Version 3)
	protected X509Extensions _v3Extensions = null;

	public CertificateInfo() {
	}

	/**
	 * Create this object from the certificate information ASN.1 structure.
	 */
	public CertificateInfo(ASN1Object theObject) throws CodingException {
		_certificateInfo = new ASN1(theObject);
		if (_certificateInfo != null) {
			parseComponents();
		}
	}

	/**
	 * Initialize the structure from the supplied binary file.
	 * 
	 * @param inputFile
	 *            Input binary DER encoded data file
	 */
	public CertificateInfo(String inputFile) throws IOException,
			CodingException {
		_certificateInfo = new ASN1(inputFile);
		if (_certificateInfo != null) {
			parseComponents();
		}
	}

	/**
	 * Initialize the structure from the supplied encoded bytes.
	 */
	public CertificateInfo(byte[] theBytes) throws CodingException {
		_certificateInfo = new ASN1(theBytes);
		if (_certificateInfo != null) {
			parseComponents();
		}
	}

	/**
	 * Initialize from a certificate information ASN.1 structure.
	 */
	public void decode(ASN1Object theObject) throws CodingException {
		// Decode from the sequence
		_certificateInfo = new ASN1(theObject);

		// Parse the pieces
		if (_certificateInfo != null) {
			parseComponents();
		}
	}

	/**
	 * Parse components from supplied ASN.1 construct.
	 */
	private void parseComponents() throws CodingException {
		ASN1Object component = null;
		ASN1Object objectValue = null;
		int index = 0;

		// The version is optional (ContextSpecific); without it the version stays unset
		component = _certificateInfo.getComponentAt(index);
		if (component.isA(ASN.ContextSpecific)) {
			// Get the version from the sequence
			objectValue = (ASN1Object) component.getValue();
			_version = ((BigInteger) objectValue.getValue()).intValue() + 1;
			index++;
		}

		// Get the serial number
		objectValue = _certificateInfo.getComponentAt(index);
		_serialNumber = (BigInteger) objectValue.getValue();
		index++;

		// Get the algorithm identifier
		component = _certificateInfo.getComponentAt(index);
		_signatureAlgorithm = new AlgorithmIdentifier(component);
		index++;

		// Get the issuer and create a new X500Name
		component = _certificateInfo.getComponentAt(index);
		_issuer = new X500Name(component);
		index++;

		// Start with validity period sequence
		ASN1 derSequence = new ASN1(_certificateInfo.getComponentAt(index));

		component = derSequence.getComponentAt(0);
		_notBefore = new ChoiceOfTime(component);

		component = derSequence.getComponentAt(1);
		_notAfter = new ChoiceOfTime(component);
		index++;

		// Get the subject name
		component = _certificateInfo.getComponentAt(index);
		_subject = new X500Name(component);
		index++;

		// Get the subject public key info
		component = _certificateInfo.getComponentAt(index);
		_subjectPublicKeyInfo = new PublicKeyInfo(component);
		index++;

		// Look for optional fields: issuerUniqueID, subjectUniqueID and extensions
		for (int i = index; i < _certificateInfo.countComponents(); i++) {
			component = _certificateInfo.getComponentAt(i);

			// Get the tag...
			if (component.getAsnType().getTag() == 1) {
				BIT_STRING bitsObject = (BIT_STRING) component.getValue();
				_issuerUniqueID = bitsObject.toBooleanArray();
			} else if (component.getAsnType().getTag() == 2) {
				BIT_STRING bitsObject = (BIT_STRING) component.getValue();
				_subjectUniqueID = bitsObject.toBooleanArray();
			} else if (component.getAsnType().getTag() == 3) {
				_v3Extensions = new X509Extensions((ASN1Object) component
						.getValue());
			}
		}
	}

	/**
	 * Convert the elements of this object to a valid ASN.1 encoding.
	 */
	public ASN1Object toASN1Object() throws CodingException {
		ContextSpecific version = null;

		// Make sure fields with required values exist
		if (_serialNumber == null) {
			throw new CodingException(strings[0]);
		} else if (_signatureAlgorithm == null) {
			throw new CodingException(strings[1]);
		} else if (_issuer == null) {
			throw new CodingException(strings[5]);
		} else if (_notBefore == null) {
			throw new CodingException(strings[4]);
		} else if (_notAfter == null) {
			throw new CodingException(strings[3]);
		} else if (_subject == null) {
			throw new CodingException(strings[2]);
		}

		// Create the SEQUENCE for the structure
		SEQUENCE sequence = new SEQUENCE();

		// Set the version if version 2,3,4,...
		if (_version > 1) {
			version = new ContextSpecific(0, new INTEGER(_version - 1));
			sequence.addComponent(version);
		}

		// Add serial number
		sequence.addComponent(new INTEGER(_serialNumber));

		// Add signature algorithm
		sequence.addComponent(_signatureAlgorithm.toASN1Object());

		// Add issuer
		sequence.addComponent(_issuer.toASN1Object());

		// Add the validity period sequence (2 elements)
		SEQUENCE dateSequence = new SEQUENCE();
		dateSequence.addComponent(_notBefore.toASN1Object());
		dateSequence.addComponent(_notAfter.toASN1Object());
		sequence.addComponent(dateSequence);

		// Add subject
		sequence.addComponent(_subject.toASN1Object());

		// Add public key info
		sequence.addComponent(_subjectPublicKeyInfo.toASN1Object());

		// Add optional issuerUniqueID
		if (_issuerUniqueID != null) {
			BIT_STRING uniqueID = new BIT_STRING(_issuerUniqueID);
			sequence.addComponent(new ContextSpecific(1, uniqueID, true));
		}

		// Add optional subjectUniqueID
		if (_subjectUniqueID != null) {
			BIT_STRING uniqueID = new BIT_STRING(_subjectUniqueID);
			sequence.addComponent(new ContextSpecific(2, uniqueID, true));
		}

		// Add optional v3 extensions
		if (_v3Extensions != null) {
			sequence.addComponent(new ContextSpecific(3,
					_v3Extensions.toASN1Object()));
		}

		// Save the data for later
		_certificateInfo = new ASN1(sequence);

		return sequence;
	}

	/**
	 * Get ASN.1 representation of the certificate information.
	 * <p>
	 * 
	 * @return ASN1 The certificate information as an ASN1 object
	 */
	public ASN1 getCertificateInfo() throws CodingException {
		if (_certificateInfo == null) {
			toASN1Object();
		}
		return _certificateInfo;
	}

	/**
	 * Save this structure to a file.
	 * 
	 * @param theFilename
	 *            File name
	 */
	public void saveToFile(String theFilename) throws IOException,
			CodingException {
		getCertificateInfo().saveToFile(theFilename);
	}

	/**
	 * Get the encoding format of the structure.
	 */
	public String getFormat() {
		return strings[6];
	}

	/**
	 * Gets the X.500 distinguished name of the issuing authority.
	 * 
	 * @return Principal
	 */
	public Principal getGuarantor() {
		return getIssuer();
	}

	public Principal getPrincipal() {
		return getSubject();
	}

	/**
	 * Get the version of this CertificateInfo.
	 * 
	 * @return int
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * Get the serial number of this CertificateInfo.
	 * 
	 * @return java.math.BigInteger
	 */
	public BigInteger getSerialNumber() {
		return _serialNumber;
	}

	/**
	 * Get the signature algorithm of this CertificateInfo.
	 * 
	 * @return AlgorithmIdentifier
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return _signatureAlgorithm;
	}

	/**
	 * Get the issuer of this CertificateInfo.
	 * 
	 * @return X500Name
	 */
	public X500Name getIssuer() {
		return _issuer;
	}

	/**
	 * Gets the time before which time the certificate is considered valid.
	 * 
	 * @return The starting time of period of validity for this certificate.
	 */
	public ChoiceOfTime getValidNotBefore() {
		return _notBefore;
	}

	/**
	 * Gets the time after which the certificate is considered invalid.
	 * 
	 * @return ChoiceOfTime
	 */
	public ChoiceOfTime getValidNotAfter() {
		return _notAfter;
	}

	/**
	 * Gets the X.500 distinguished name of the user (or system) to which the
	 * certificate belongs.
	 * 
	 * @return X500Name
	 */
	public X500Name getSubject() {
		return _subject;
	}

	/**
	 * Get the subject public key info of this CertificateInfo.
	 * 
	 * @return PublicKeyInfo
	 */
	public PublicKeyInfo getPublicKeyInfo() {
		return _subjectPublicKeyInfo;
	}

	/**
	 * Get the subject unique ID of this CertificateInfo.
	 * 
	 * @return boolean[]
	 */
	public boolean[] getSubjectUniqueID() {
		return _subjectUniqueID;
	}

	/**
	 * Get the issuer unique ID of this CertificateInfo.
	 * 
	 * @return boolean[]
	 */
	public boolean[] getIssuerUniqueID() {
		return _issuerUniqueID;
	}

	/**
	 * Returns true if there is at least one extension.
	 */
	public boolean hasV3Extensions() {
		return ((_v3Extensions != null) && (_v3Extensions.hasExtensions()));
	}

	/**
	 * Get the extensions if they exist.
	 * 
	 * @return X509Extensions
	 */
	public X509Extensions getV3Extensions() {
		return _v3Extensions;
	}

	public byte[] getFingerprint() throws CodingException {
		return getCertificateInfo().fingerprint();
	}

	public byte[] getEncoded() throws CodingException {
		return getCertificateInfo().getBytes();
	}

	/**
	 * Set the version of this CertificateInfo.
	 */
	public void setVersion(int theVersion) {
		_version = theVersion;
	}

	/**
	 * Set the serial number of this CertificateInfo.
	 */
	public void setSerialNumber(BigInteger theNumber) {
		_serialNumber = theNumber;
	}

	/**
	 * Set the issuer of this CertificateInfo.
	 */
	public void setIssuer(X500Name theIssuer) {
		_issuer = theIssuer;
	}

	/**
	 * Sets the time before which certificate is invalid.
	 * 
	 * @param theStartTime
	 *            The starting time of period of validity for this certificate.
	 */
	public void setValidNotBefore(Calendar theStartTime) {
		_notBefore = new ChoiceOfTime(theStartTime);
	}

	/**
	 * Sets the time after which certificate is invalid.
	 * 
	 * @param theEndTime
	 *            The ending time of period of validity for this certificate.
	 */
	public void setValidNotAfter(Calendar theEndTime) {
		_notAfter = new ChoiceOfTime(theEndTime);
	}

	/**
	 * Set the begin date for validity period.
	 */
	public void setValidNotBefore(Date theDate) {
		_notBefore = new ChoiceOfTime(theDate);
	}

	/**
	 * Set the end date for validity period.
	 */
	public void setValidNotAfter(Date theDate) {
		_notAfter = new ChoiceOfTime(theDate);
	}

	/**
	 * Set the subject of this CertificateInfo.
	 */
	public void setSubject(X500Name theSubject) {
		_subject = theSubject;
	}

	/**
	 * Set the subject public key info of this CertificateInfo.
	 */
	public void setPublicKeyInfo(PublicKeyInfo theInfo) {
		_subjectPublicKeyInfo = theInfo;
	}

	/**
	 * Set the signature algorithm of this CertificateInfo.
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier theIdentifier) {
		_signatureAlgorithm = theIdentifier;
	}

	/**
	 * Set the extensions of this CertificateInfo.
	 */
	public void setExtensions(X509Extensions theExtensions) {
		_v3Extensions = theExtensions;
	}

	private static String[] strings = {
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")),
			CertificateInfo.decryptString(CertificateInfo.toXorChars("")), };

	private static char[] toXorChars(String s) {
		char[] toReturn = s.toCharArray();
		if (toReturn.length == 1) {
			toReturn[0] = (char) (0x78 ^ toReturn[0]);
		}
		return toReturn;
	}

	private static String decryptString(char[] clearText) {
		int key = 0;
		for (int i = 0, lim = clearText.length; i < lim; i++) {
			switch (i % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 48;
				break;
			case 3:
				key = 77;
				break;
			case 4:
				key = 120;
				break;
			}

			clearText[i] = (char) (clearText[i] ^ key);
		}

		return new String(clearText).intern();
	}
}
