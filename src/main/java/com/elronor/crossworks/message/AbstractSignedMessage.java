/*
 * Adds signing and verification to the certificate message. Every setSigner path ends in the
 * three-argument form, which builds a SignerInfo with a signing-time attribute, adds it to the
 * SignedData, records the first signing certificate as the default certificate and path-validates
 * the certificate when trust anchors or a validator are available. At write time, preWriteTo signs
 * with the personal certificate and key if no signer was added and inserts the default certificate
 * if the list is empty, before the parent copies the lists into the SignedData. Verification uses
 * the first SignerInfo, finds its certificate in the message or by issuer and serial number,
 * checks the signature and then the certificate path.
 */
package com.elronor.crossworks.message;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateNotFoundException;
import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.ValidatedCertificate;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.Attributes;
import com.elronor.crossworks.asn1.ChoiceOfTime;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.cms.IssuerAndSerialNumber;
import com.elronor.crossworks.cms.SignerInfo;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;

public abstract class AbstractSignedMessage extends AbstractCertificateMessage {
	/**
	 * Key used by this class's own decodeString. It is declared first so that signedMessageStrings
	 * and log, both built with it, see it during static initialization.
	 */
	private static final char[] static_increment = new char[] {
		74,35,44,76,7
	};

	private static String[] signedMessageStrings = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};
	private static final org.apache.log4j.Logger log =
		org.apache.log4j.Logger.getLogger(decodeString(toKeyedChars("")));
	
	protected AlgorithmIdentifier digestAlgorithm;
	
	/**
	 * Set only by the three-argument setSigner. A message decoded from a stream also starts false,
	 * so writing it goes through setDefaultSigner.
	 */
	protected boolean haveSigner = false;
	
	/**
	 * The certificate from the first setSigner call; later signers do not replace it.
	 * addDefaultCertificate puts it in the certificate list when that list is empty at write time.
	 */
	protected com.elronor.crossworks.x509.X509Certificate
	    defaultCertificate;

public AbstractSignedMessage() {
}

/**
 * setDigestAlgorithm only stores the value, so NoSuchAlgorithmException is declared but never
 * raised here.
 */
public AbstractSignedMessage(AlgorithmIdentifier digestAlgorithm)
	throws NoSuchAlgorithmException {
		this();
		setDigestAlgorithm(digestAlgorithm);
}

public AbstractSignedMessage(PersonalX509Certificate signingIdentity) {
	super(signingIdentity);
}

public AbstractSignedMessage(InputStream in)
	throws CodingException, IOException, CrossworksMessageException {
	super(in);
}

public AbstractSignedMessage(InputStream in, PersonalX509Certificate signingIdentity)
	throws CodingException, IOException, CrossworksMessageException {
	
	super(in,signingIdentity);
}

	protected void addDefaultCertificate() throws CrossworksMessageException {
		if( defaultCertificate == null )
			throw new CrossworksMessageException(signedMessageStrings[8]);
			
		addCertificate(defaultCertificate);
	}

	protected AlgorithmIdentifier defaultDigestAlgorithm() {
		return AlgorithmIdentifier.sha256;
	}

	/**
	 * Comes from the personal certificate set directly or through setPSE; an exception is thrown
	 * instead of returning null.
	 */
	protected X509Certificate defaultSigningCertificate()
	throws CrossworksMessageException, CertificateManagementException {
		if( getCertificate() == null )
			throw new CrossworksMessageException(signedMessageStrings[7]);
			
		return getCertificate();
	}

	protected PrivateKey defaultSigningKey()
	throws CrossworksMessageException, CertificateManagementException {
	
		if( getPrivateKey() == null )
			throw new CrossworksMessageException(signedMessageStrings[9]);
			
		return getPrivateKey();
	}

public abstract InputStream getDataStream() throws CrossworksMessageException;

/**
 * The digest is taken with the algorithm that getDigestAlgorithm() resolves, so on a decoded
 * message it is the first algorithm listed in the SignedData.
 */
public byte[] getDigest() {
	return signedData.getDigest(getDigestAlgorithm());
}

	/**
	 * The result is cached on first use. It is the first algorithm listed in the SignedData, or
	 * SHA-256 when that list is empty, so a decoded message listing two algorithms yields the
	 * first. After that, changes to the SignedData's list are not seen.
	 */
	public AlgorithmIdentifier getDigestAlgorithm() {
		if( digestAlgorithm == null ) {
			AlgorithmIdentifier[] aids =
				signedData.getDigestAlgorithms();
			
			if( aids.length > 0 ) {
				digestAlgorithm = aids[0];
			} else {
				digestAlgorithm = defaultDigestAlgorithm();
			}
		}
		return digestAlgorithm;
	}

/**
 * Reads only the first SignerInfo. Null is returned when there are no signers or no signed
 * attributes, and also when the time cannot be decoded, in which case the error is logged.
 */
public java.util.Calendar getSigningTime() {
	Attributes attributes;

	if( signedData.getSignerInfos().length <= 0 )
		return null;

	if( (attributes = signedData.getSignerInfo(0).getSignedAttributes()) != null ) {
		Attribute a = attributes.get(ObjectID.signingTime);
			
		Calendar chosenTime = null;
		try {
			// Only the first value of the signing-time attribute is used.
			chosenTime = new ChoiceOfTime(a.getValue()[0]).getDate();
		} catch(CodingException e) {
			log.error(signedMessageStrings[10],e);
		}
		return chosenTime;
	} else {
		return null;
	}
}

	/**
	 * The signer must be set before the certificate check, because setSigner fills
	 * defaultCertificate, which addDefaultCertificate needs. For a new message built with a
	 * personal certificate, the default signer records that certificate and the empty list then
	 * receives it. Each checked failure becomes a CrossworksMessageException with its own text.
	 */
	protected void preWriteTo() throws CrossworksMessageException {
		try {
		if( !haveSigner )
			setDefaultSigner();
			
		if( this.isCertificatesEmpty() )
			addDefaultCertificate();
		
		super.preWriteTo();
		} catch(CertificateManagementException e) {
			throw new CrossworksMessageException(signedMessageStrings[4],e);
		} catch(NoSuchAlgorithmException e) {
			throw new CrossworksMessageException(signedMessageStrings[6],e);
		} catch(CertificateValidationException e) {
			throw new CrossworksMessageException(signedMessageStrings[5],e);
		}
	}

	public abstract void setDataStream(InputStream vis);

	/**
	 * The arguments are evaluated left to right, so a missing certificate is reported before a
	 * missing key.
	 */
	protected void setDefaultSigner()
	throws NoSuchAlgorithmException, CrossworksMessageException,
		   CertificateManagementException, CertificateValidationException {

		// We're unsigned thus far, so use defaults

		setSigner(getDigestAlgorithm(),defaultSigningCertificate(),defaultSigningKey());
	}

public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm)
throws NoSuchAlgorithmException {
	this.digestAlgorithm = digestAlgorithm;
}

/**
 * After the PSE is stored as trust anchors, its policy's preferred signing certificate, if one is
 * named, replaces the personal certificate. Otherwise any earlier personal certificate stays.
 */
public void setPSE(PSE pse)
	throws CertificateManagementException {
	
	super.setPSE(pse);
	
	CertificateId id = pse.getPolicy().getPreferredSigningCertificateId();
	if( id != null ) {
		setPersonalCertificate(pse.getPersonalCertificate(id));
	}
}

/**
 * The personal certificate resolved by setPSE must provide both a certificate and a private key,
 * or no signer is added.
 */
public void setSigner(AlgorithmIdentifier digestAlgorithm,
		   PSE pse) throws
	NoSuchAlgorithmException, CertificateManagementException,
	CrossworksMessageException, CertificateValidationException {
	
	if( digestAlgorithm == null )
		throw new IllegalArgumentException(signedMessageStrings[3]);
	
	if( pse == null )
		throw new IllegalArgumentException(signedMessageStrings[2]);

	setPSE(pse);

	if( (getCertificate() == null) || (getPrivateKey() == null) )
		throw new CrossworksMessageException(signedMessageStrings[1]);

	setSigner(digestAlgorithm,getCertificate(),getPrivateKey());
}

/**
 * Trust anchors are left unchanged here; when none were set, getTrustAnchors() uses this
 * certificate's PSE for the later validation.
 */
public void setSigner(AlgorithmIdentifier digestAlgorithm,
		   PersonalX509Certificate cert) throws
	NoSuchAlgorithmException, CertificateManagementException,
	CrossworksMessageException, CertificateValidationException {
	
	if( digestAlgorithm == null )
		throw new IllegalArgumentException(signedMessageStrings[3]);
	
	if( cert == null )
		throw new IllegalArgumentException(signedMessageStrings[2]);

	setPersonalCertificate(cert);

	if( (getCertificate() == null) || (getPrivateKey() == null) )
		throw new CrossworksMessageException(signedMessageStrings[1]);

	setSigner(digestAlgorithm,getCertificate(),getPrivateKey());
}

	/**
	 * Each call adds one more SignerInfo, so repeated calls give a multi-signer message. The
	 * signing time is the moment of this call.
	 */
	public void setSigner(AlgorithmIdentifier digestAlgorithm,
					   X509Certificate cert,
					   PrivateKey privateKey)
	throws NoSuchAlgorithmException, CertificateValidationException {

		SignerInfo si = new SignerInfo(cert,digestAlgorithm,privateKey);

		Attribute signingTime = 
		    new Attribute(
		        ObjectID.signingTime, 
		        new ASN1Type[]{ new ChoiceOfTime(Calendar.getInstance())} );
		Attributes attributes = new Attributes();
		attributes.add(signingTime);
		si.setSignedAttributes(attributes);
	
		signedData.addSignerInfo(si);
		haveSigner = true;
		
		if( defaultCertificate == null )
			defaultCertificate = cert;

		// Records the algorithm of the most recent signer, which getDigest() and
		// getDigestAlgorithm() use afterwards.
		setDigestAlgorithm(digestAlgorithm);
		
		// Validation is skipped only when no validator is set and no trust anchors can be found.
		if( canGetCertificatePathValidator() )
			validateCertificate(cert);
	}

public ValidatedCertificate verify()
	throws SignatureException, CertificateValidationException, CodingException,
	GeneralSecurityException, CrossworksMessageException {
		// Builds a fresh validator from the trust anchors rather than using one set through
		// setCertificatePathValidator, and fails when no trust anchors are found.
		return verify(defaultCertPathValidator());
}

	/**
	 * A null validator still checks the signature, but the result reports the path as not
	 * verified.
	 */
	public ValidatedCertificate verify(CertificatePathValidator cpv)
	throws SignatureException, CertificateValidationException, CodingException,
	GeneralSecurityException {
	
		boolean pathVerified = false;
		X509Certificate signerCertificate =
			signedData.getSignersCertificate(0);

		// When the message does not carry the signer's certificate, it is looked up by the issuer
		// and serial number from the first SignerInfo.
		if( signerCertificate == null ) {
				IssuerAndSerialNumber iinfo =
					signedData.getSignerInfo(0).getSignerIdentifier().getIssuerAndSerialNumber();
				try {
					ManagedX509Certificate mc = 
						ManagedX509Certificate.getInstance(iinfo.getIssuer(),iinfo.getSerialNumber());
					signerCertificate = mc.getCertificate();
				} catch(CertificateManagementException e) {
					// initCause returns Throwable, so the cast keeps the specific exception type
					// for the throw.
					throw (CertificateNotFoundException) new CertificateNotFoundException(signedMessageStrings[0])
						.initCause(e);
				}
		}
		
		// The signature is checked before the path, so a bad signature fails even when the
		// certificate path is valid.
		signedData.verify(signerCertificate);

		if( cpv != null ) {
			cpv.validate(signerCertificate);
			pathVerified = true;
		}
		return new ValidatedCertificate(pathVerified,signerCertificate);
	}
	
	/**
	 * Same scheme as in AbstractMessage, but a single character is XORed with 7 and the key is
	 * different.
	 */
	private static char[] toKeyedChars(String s) {
		char[] keyedChars = s.toCharArray();
		if (keyedChars.length != 1) return keyedChars;
		keyedChars[0] ^= 7;
		return keyedChars;
	}

	// XORs each char with a repeating five-value key
	private static String decodeString(char[] chars) {
		char[] toReturn = chars;
		for (int i = 0, lim = toReturn.length; i < lim; i++)
			toReturn[i] ^= (static_increment[i % 5]);
		return new String(toReturn).intern();
	}
}
