/*
 * Holds the ContentInfo that a message is decoded into or encoded from, together with the signer
 * identity, the trust anchors and an optional certificate path validator. The stream constructor
 * decodes the input and rejects any content type other than the one the subclass declares in
 * expectedContentType(). writeTo runs the preWriteTo hook, which subclasses use to fill the
 * ContentInfo, and then encodes it. Trust anchors fall back to the personal certificate's PSE, and
 * the path validator is built from them on first use. validateCertificate turns any failure to
 * obtain a validator into a CertificateValidationException.
 */
package com.elronor.crossworks.message;

import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.certmgmt.X509CertificatePathValidator;
import com.elronor.crossworks.cms.ContentInfo;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;

/**
 * Base class for messages.  This class is responsible for reading into and writing
 * from a <code>ContentInfo</code> object.  Its subclasses are responsible for populating the 
 * <code>ContentInfo</code> object.
 * <p>
 *
 * @see CertificatesOnly
 */
public abstract class AbstractMessage {
	/**
	 * Key read by decodeString. It must stay declared above messageStrings and any other static
	 * field built with decodeString, because static initializers run in textual order.
	 */
	private static final char[] static_increment = new char[] {
		45,60,9,74,22
	};

	/**
	 * Exception texts built once at class load; the throwing sites below select them by index.
	 */
	private static String[] messageStrings = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	protected ContentInfo contentInfo;
	protected CertificatePathValidator certificatePathValidator;
	protected PersonalX509Certificate personalCertificate;
	protected PSE trustAnchors;

/**
 * initialize() is an overridable call, so subclass overrides run here before any subclass
 * constructor body does. Every other constructor chains through this one.
 */
public AbstractMessage() {
	initialize();
}

/**
 * The identity must not be null, because getPSE() is called on it. Its PSE becomes the explicit
 * trust anchors.
 */
public AbstractMessage(PersonalX509Certificate ourIdentity) {
	this();
	setPersonalCertificate(ourIdentity);
	setTrustAnchors(ourIdentity.getPSE());
}

	/**
	 * Builds a new validator on every call; only getCertificatePathValidator caches the result.
	 */
	protected CertificatePathValidator defaultCertPathValidator()
		throws CrossworksMessageException, CertificateManagementException {

		if( getTrustAnchors() == null )
			throw new CrossworksMessageException(messageStrings[0]);
			
		return new X509CertificatePathValidator(getTrustAnchors());
	}

public AbstractMessage(InputStream in)
	throws CodingException, IOException, CrossworksMessageException {
	this();
	
	readFrom(in);
	
	ObjectID incomingContentType = contentInfo.getContentType();
	ObjectID expectedContentType = expectedContentType();

	// The exception text is built from the expected and the incoming OIDs, joined by two of the
	// message strings.
	if( !incomingContentType.equals(expectedContentType))
		throw new CrossworksMessageException(
			messageStrings[3]+expectedContentType+messageStrings[2]+incomingContentType);
}

	protected abstract ObjectID expectedContentType();

	public X509Certificate getCertificate() throws CertificateManagementException {
		X509Certificate retVal = null;
		if( personalCertificate != null )
			retVal = personalCertificate.getCertificate();
		return retVal;
	}

	/**
	 * True exactly when getCertificatePathValidator() would not hit the missing-trust-anchors
	 * exception.
	 */
	protected boolean canGetCertificatePathValidator() {
		return ((certificatePathValidator != null) || 
			(this.getTrustAnchors() != null));
	}

public CertificatePathValidator getCertificatePathValidator()
	throws CrossworksMessageException, CertificateManagementException {
	
	if( certificatePathValidator == null )
		certificatePathValidator = defaultCertPathValidator();
		
	return certificatePathValidator;
}

	public PrivateKey getPrivateKey() throws CertificateManagementException {
		PrivateKey retVal = null;
		if( personalCertificate != null )
			retVal = personalCertificate.getPrivateKey();
		return retVal;
	}

public PersonalX509Certificate getPersonalCertificate() {
	return personalCertificate;
}

/**
 * An explicitly set PSE wins over the personal certificate's PSE; null when neither exists.
 */
public PSE getTrustAnchors() {
	if( trustAnchors != null )
		return trustAnchors;
		
	if( personalCertificate != null )
		return personalCertificate.getPSE();
		
	return null;
}

	protected void initialize() { contentInfo = new ContentInfo(); }

	protected void preWriteTo() throws CrossworksMessageException {
	}

	public void readFrom(InputStream in) throws CodingException, IOException {
		contentInfo.decode(in);
	}

	public void setCertificatePathValidator(CertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

public void setPersonalCertificate(PersonalX509Certificate cert) {
	this.personalCertificate = cert;
}

	/**
	 * Passes through setPSE(PSE), so a subclass override of that method also applies to lookups by
	 * id.
	 */
	public void setPSE(PSEId pseId) throws CertificateManagementException {
		PSE pse = PSE.getInstance(pseId);
		setPSE(pse);
	}

public void setPSE(PSE pse) throws CertificateManagementException {
	setTrustAnchors(pse);
}

public void setTrustAnchors(PSE trustAnchors) {
	this.trustAnchors = trustAnchors;
}

	public String toString() { return contentInfo.toString(true); }

	/**
	 * Both ways the validator can fail to be obtained are reported as the same
	 * CertificateValidationException, with the certificate in the message.
	 */
	protected void validateCertificate(X509Certificate certificate)
		throws CertificateValidationException {

		try {
		CertificatePathValidator cpv = getCertificatePathValidator();
		
		if( cpv != null )
			cpv.validate(certificate);
		} catch(CrossworksMessageException e) {
			throw new CertificateValidationException(messageStrings[1]+certificate,e);
		} catch(CertificateManagementException e) {
			throw new CertificateValidationException(messageStrings[1]+certificate,e);
		}
	}

	/**
	 * preWriteTo must run first so that subclasses can put their content into contentInfo before
	 * it is encoded.
	 */
	public void writeTo(OutputStream out) throws IOException, CrossworksMessageException {
		preWriteTo();
		contentInfo.writeTo(out);
	}
	/**
	 * Returns the characters unchanged unless there is exactly one, which is first XORed with 22.
	 */
	private static char[] toKeyedChars(String s) {
		char[] keyedChars = s.toCharArray();
		if (keyedChars.length != 1) return keyedChars;
		keyedChars[0] ^= 22;
		return keyedChars;
	}

	// XORs each char with a repeating five-value key
	private static String decodeString(char[] chars) {
		char[] toReturn = chars;
		for (int i = 0, lim = toReturn.length; i < lim; i++)
			toReturn[i] ^= (static_increment[i % 5]);
		// The XOR changes the passed array in place; for example, index 7 uses key entry 7 % 5 =
		// 2. intern() makes equal results share one String instance.
		return new String(toReturn).intern();
	}
}
