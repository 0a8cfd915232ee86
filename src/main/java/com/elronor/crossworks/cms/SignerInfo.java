package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.SecurityProvider;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.Attributes;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.util.TracedInputStream;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The Signer Info defines the values required for the signed data from an authenticated id through
 * a public key certificate. This class contains the full Signer Info type for the content type
 * within signed data.
 */
public class SignerInfo implements ASN1Type {
	private int version;
	private X509CertificateIdentifierChoice signerIdentifier;

	// "The digestAlgorithm identifies the message digest algorithm, and any
	// associated parameters for each signer. The algorithm identifiers MUST
	// be the same as the AlgorithmIdentifier values in the digest Algorithms
	// set."
	private AlgorithmIdentifier digestAlgorithm;

	// SET SIZE(1..MAX) OF Attribute OPTIONAL
	private Attributes signedAttributes;

	private AlgorithmIdentifier signatureAlgorithm;

	// OCTET STRING
	// "The signature is a digital signature on the message digest
	// and some signed attributes." //w/signedAttributes
	// "The message digest is a digital signature on the content." //no
	// signedAttributes
	private byte[] signature;

	// [1] IMPLICIT SET SIZE(1..MAX) OF Attribute OPTIONAL
	private Attributes unsignedAttributes;

	protected SignatureListener signatureListener;

	protected SignedAttrsDigestListener digestSignedAttrListener;

	// The SignedData has the original EncapsulatedContentInfo
	protected SignedData messageDigester;

	private PrivateKey signingKey;

	private static final Logger log = Logger.getLogger(SignerInfo.class);

	private static String[] encodedStrings = {decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars("")),
			decodeToString(encodeToChars("")), decodeToString(encodeToChars(""))};

	public SignerInfo() {
		this(null, AlgorithmIdentifier.sha1, AlgorithmIdentifier.rsaEncryption, null);
	}

	public SignerInfo(X509Certificate signerCertificate, AlgorithmIdentifier digestAlg,
			PrivateKey privateKey) {
		this(new IssuerAndSerialNumber(signerCertificate), digestAlg, privateKey);
	}

	public SignerInfo(IssuerAndSerialNumber signerIssuerAndSerialNumber,
			AlgorithmIdentifier digestAlg, PrivateKey privateKey) {
		this(signerIssuerAndSerialNumber, digestAlg, AlgorithmIdentifier.rsaEncryption, privateKey);
	}

	/**
	 * This constructor is provided for convenience of constructing ASN.1 object coded data with
	 * mandatory items.
	 */
	public SignerInfo(IssuerAndSerialNumber signerIssuerAndSerialNumber,
			AlgorithmIdentifier digestAlg, AlgorithmIdentifier signatureAlg, PrivateKey privateKey) {
		setVersion(1);
		setDigestAlgorithm(digestAlg);
		setSignatureAlgorithm(signatureAlg);
		if (signerIssuerAndSerialNumber != null) {
			setSignerIdentifier(signerIssuerAndSerialNumber);
		}
		if (privateKey != null) {
			setSigningKey(privateKey);
		}
	}

	/**
	 * Decodes this signer info from BER encoded data.
	 * 
	 * @param data
	 *            ASN1Object contianing the BER encoding
	 * @throws CodingException
	 *             The data was not in the correct format.
	 */
	public void decode(ASN1Object data) throws CodingException {
		int offset = 0;
		ASN1Object ci = null;
		ASN1 dataV = new ASN1(data);
		version = ((BigInteger) dataV.getComponentAt(0).getValue()).intValue();
		signerIdentifier = new X509CertificateIdentifierChoice(dataV.getComponentAt(1));
		digestAlgorithm = new AlgorithmIdentifier(dataV.getComponentAt(2));
		ci = dataV.getComponentAt(3);
		if (ci.isA(ASN.ContextSpecific)) {
			decodeSignedAttrs((ASN1Object) ci.getValue());
			offset++;
		}
		signatureAlgorithm = new AlgorithmIdentifier(dataV.getComponentAt(3 + offset));
		signature = (byte[]) dataV.getComponentAt(4 + offset).getValue();
		if ((5 + offset) < dataV.countComponents()) {
			ci = dataV.getComponentAt(5 + offset);
			if (!ci.isA(ASN.ContextSpecific)) {
				throw new CodingException(encodedStrings[0] + ci.getClass().getName());
			}
			decodeUnsignedAttrs((ASN1Object) ci.getValue());
		}
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Gets the choice item for the Signer Identifier.
	 * 
	 * @return The choice item for the Signer Identifier.
	 */
	public X509CertificateIdentifierChoice getSignerIdentifier() {
		return signerIdentifier;
	}

	/**
	 * Returns the signature algorithm.
	 * 
	 * @return The signature algorithm.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * Returns the signature for this signer info.
	 * 
	 * @return A byte array containing the signature.
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * Returns the signed attributes for this signer info.
	 * 
	 * @return The signed attributes for this signer info.
	 */
	public Attributes getSignedAttributes() {
		return signedAttributes;
	}

	/**
	 * Returns the unsigned attributes for this signer info.
	 * 
	 * @return The unsigned attributes for this signer info.
	 */
	public Attributes getUnsignedAttributes() {
		return unsignedAttributes;
	}

	public void setDigestAlgorithm(AlgorithmIdentifier algId) {
		digestAlgorithm = algId;
	}

	public void setSigningKey(PrivateKey privateKey) {
		signingKey = privateKey;
	}

	/**
	 * Sets the signer identifier for this signer info, using the specified IssuerAndSerialNumber.
	 * 
	 * @param signerIssuerSerial
	 *            IssuerAndSerialNumber which identifies the signer.
	 */
	public void setSignerIdentifier(IssuerAndSerialNumber signerIssuerSerial) {
		signerIdentifier = new X509CertificateIdentifierChoice(signerIssuerSerial);
	}

	/**
	 * Sets the signer identifier for this signer info, using the specified choice for Signer Id.
	 * 
	 * @param sid
	 *            The X509CertificateIdentifierChoice to use to identify the signer.
	 */
	public void setSignerIdentifier(X509CertificateIdentifierChoice sid) {
		signerIdentifier = sid;
	}

	public void setSignerIdentifier(SubjectKeyIdentifier signerSubjectKeyIdentifier) {
		signerIdentifier = new X509CertificateIdentifierChoice(signerSubjectKeyIdentifier);
		setVersion(3);
	}

	/**
	 * Sets the signature algorithm for this signer info, using the specified AlgorithmIdentifier.
	 * 
	 * @param signatureAlgorithm
	 *            AlgorithmIdentifier which identifies the algorithm/parameters used for signing.
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Sets the signed attributes for this signer info.
	 * 
	 * @param signedAttributes
	 *            the signed attributes for this signer info.
	 */
	public void setSignedAttributes(Attributes signedAttributes) {
		this.signedAttributes = signedAttributes;
	}

	/**
	 * Sets the unsigned attributes for this signer info.
	 * 
	 * @param unsignedAttributes
	 *            the unsigned attributes for this signer info.
	 */
	public void setUnsignedAttributes(Attributes unsignedAttributes) {
		this.unsignedAttributes = unsignedAttributes;
	}

	public void setVersion(int ver) {
		version = ver;
	}

	/**
	 * Returns an ASN1Object representing this signer info object.
	 * 
	 * @return An ASN1Object representing this signer info object.
	 * @throws CodingException
	 */
	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE dataV = new SEQUENCE();
		dataV.addComponent(new INTEGER(version));
		// Signer ID
		dataV.addComponent(signerIdentifier.toASN1Object());
		// digestAlgorithm
		dataV.addComponent(digestAlgorithm.toASN1Object());

		// Optional signedAttributes, now digesting with signedAttributes
		ASN1Object signedAttrsASN1Object = getSignedAttrsAsASN1Object();
		if (signedAttrsASN1Object != null) {
			dataV.addComponent(signedAttrsASN1Object);
		}
		// signatureAlgorithm
		dataV.addComponent(signatureAlgorithm.toASN1Object());
		// signature
		OCTET_STRING signatureString = new OCTET_STRING(signature);
		signatureListener = new SignatureListener();
		signatureString.addListener(signatureListener);
		dataV.addComponent(signatureString);
		// Optional unsigned Attributes
		if (unsignedAttributes != null) {
			dataV.addComponent(new ContextSpecific(1, unsignedAttributes.toASN1Object(), true));
		}
		return dataV;
	}

	/**
	 * Returns a String displaying the content decoded from the ASN.1 encoding.
	 * 
	 * @return The String containing the decoded content of the ASN.1 structure.
	 */
	public String toString() {
		return toString(false);
	}

	/**
	 * Returns a String displaying the content decoded from the ASN.1 encoding.
	 * 
	 * @return The String containing the decoded content of the ASN.1 structure.
	 */
	public String toString(boolean bContentOnly) {
		StringBuffer contents = new StringBuffer();
		contents.append(encodedStrings[8]).append(version).append("\n");
		contents.append(encodedStrings[14]).append(signerIdentifier).append("\n");
		contents.append(encodedStrings[11]).append(digestAlgorithm).append("\n");
		contents.append(encodedStrings[10]).append(signatureAlgorithm).append("\n");
		contents.append(encodedStrings[12]).append(Util.toString(signature))
				.append(encodedStrings[13]);
		if (signedAttributes != null) {
			contents.append(encodedStrings[9]).append(signedAttributes.size()).append("\n");
			contents.append(signedAttributes.toString());
		}
		if (unsignedAttributes != null) {
			contents.append(encodedStrings[7]).append(unsignedAttributes.size()).append("\n");
			contents.append(unsignedAttributes.toString());
		}
		return contents.toString();
	}

	/**
	 * Constructs the ASN.1 data to be signed during sign processing. The signedAttributes have a
	 * content type attribute, a message digest attribute and an optional signingTime attribute. So
	 * we add these three pieces of data to a separate Attributes object, label that Attributes as
	 * the signedAttributes and construct the listener to do the encoding and digestion of the
	 * Attributes when it is being encoded to DER encoding. This is the thing that will be
	 * digested/signed.
	 */
	protected ASN1Object getSignedAttrsAsASN1Object() throws CodingException {
		ContextSpecific signedAttrs = null;
		Attributes newSignedAttrs = null;
		if (signedAttributes != null && signedAttributes.size() > 0) {
			newSignedAttrs = new Attributes();
			// Content type
			ObjectID contentType = messageDigester.getEncapsulatedContentInfo().getContentType();
			newSignedAttrs.add(new Attribute(ObjectID.contentType, new ASN1Object[] {contentType}));

			// SigningTime attribute
			Attribute signingTime = signedAttributes.get(ObjectID.signingTime);
			if (signingTime != null) {
				newSignedAttrs.add(signingTime);
				signedAttributes.remove(ObjectID.signingTime);
			}

			// MessageDigest attribute
			OCTET_STRING messageDigest = new OCTET_STRING(); // Null bytes
			digestSignedAttrListener = new SignedAttrsDigestListener();
			messageDigest.addListener(digestSignedAttrListener);
			ASN1Object[] mdASN1Values = new ASN1Object[] {messageDigest};
			newSignedAttrs.add(new Attribute(ObjectID.messageDigest, mdASN1Values));

			// Then the remaining current attributes
			Attribute[] attribs = signedAttributes.getAttributes();
			for (int i = 0; i < attribs.length; i++) {
				newSignedAttrs.add(attribs[i]);
			}
			signedAttributes = newSignedAttrs;
			ASN1Object newSignedAttrsASN1Object = newSignedAttrs.toASN1Object();
			signedAttrs = new ContextSpecific(0, newSignedAttrsASN1Object, true);
		}
		return signedAttrs;
	}

	protected void decodeSignedAttrs(ASN1Object object) throws CodingException {
		signedAttributes = decodeAttrs(object);
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[15] + signedAttributes.toString());
		}
	}

	protected void decodeUnsignedAttrs(ASN1Object object) throws CodingException {
		unsignedAttributes = decodeAttrs(object);
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[16] + unsignedAttributes.toString());
		}
	}

	protected Attributes decodeAttrs(ASN1Object object) throws CodingException {
		Attributes decodedAttributes = null;
		// The ASN1 signedAttributes before sign processing are coded with a
		// context specific tagging rather than the universal SET tagging.
		// To get the full Attributes values, we must re-decode the signed
		// attributes knowing that they have a universal SET tagging so they
		// can also be re-encoded correctly.
		SET reCodeSetObject = new SET();
		reCodeSetObject.addComponent(object);
		byte[] derBytes = DerCoder.encode(reCodeSetObject);
		ASN1Object asn1Object = DerCoder.decode(derBytes);
		decodedAttributes = new Attributes(asn1Object);
		return decodedAttributes;
	}

	protected java.security.Signature getSigningInstance() throws NoSuchAlgorithmException {
		if (log.isDebugEnabled())
			log.debug(encodedStrings[5] + signatureAlgorithm + encodedStrings[4] + digestAlgorithm);

		SecurityProvider securityProvider = Crossworks.getInstance().getSecurityProvider();
		if (signatureAlgorithm.equals(AlgorithmIdentifier.rsaEncryption))
			return securityProvider.getSignatureRawRSA().getSignature();
		if (signatureAlgorithm.equals(AlgorithmIdentifier.dsa)
				|| signatureAlgorithm.equals(AlgorithmIdentifier.oiwsec_dsa))
			return securityProvider.getSignatureRawDSA().getSignature();
		else
			throw new NoSuchAlgorithmException(signatureAlgorithm.getName());
	}

	protected byte[] getDigest() throws NoSuchAlgorithmException, CodingException {
		byte[] digest = null;
		if (signedAttributes == null) {
			digest = messageDigester.getDigest(getDigestAlgorithm());
		} else {
			digest = signedAttributes.getFingerprint(digestAlgorithm);
			if (log.isDebugEnabled()) {
				byte[] signingDER = signedAttributes.getEncoded();
				log.debug(encodedStrings[19] + signingDER.length + encodedStrings[1]
						+ Util.toString(signingDER, 0, 50) + "");
				log.debug(encodedStrings[18] + signedAttributes.toString());
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[20] + digestAlgorithm);
			log.debug(encodedStrings[22] + digest.length + encodedStrings[1]
					+ Util.toString(digest) + "");

			if (messageDigester.getTbsInputStream() instanceof TracedInputStream) {
				TracedInputStream tis = (TracedInputStream) messageDigester.getTbsInputStream();
				byte[] traced = tis.getTracedData();
				log.debug(encodedStrings[21] + traced.length + encodedStrings[1]
						+ Util.toString(traced, 0, 50) + "");
				byte[] original = getDigestAlgorithm().getMessageDigest().digest(traced);
				log.debug(encodedStrings[17] + original.length + encodedStrings[1]
						+ Util.toString(original) + "");
			}
		}
		return digest;
	}

	protected byte[] getToBeSignedDigest() throws NoSuchAlgorithmException, CodingException {
		if (signatureAlgorithm.equals(AlgorithmIdentifier.dsa)
				|| signatureAlgorithm.equals(AlgorithmIdentifier.oiwsec_dsa)) {
			return getDigest();
		}
		if (signatureAlgorithm.equals(AlgorithmIdentifier.rsaEncryption)
				|| signatureAlgorithm.equals(AlgorithmIdentifier.rsa)) {
			DigestInfo digestInfo = new DigestInfo(digestAlgorithm, getDigest());
			return digestInfo.toByteArray();
		}
		throw new NoSuchAlgorithmException(encodedStrings[6] + signatureAlgorithm);
	}

	protected void sign() throws GeneralSecurityException {
		java.security.Signature javaSig = getSigningInstance();
		javaSig.initSign(signingKey);
		javaSig.update(getToBeSignedDigest());
		signature = javaSig.sign();
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[3] + signatureAlgorithm);
			log.debug(encodedStrings[2] + signature.length + encodedStrings[1]
					+ Util.toString(signature) + "");
		}
	}

	protected boolean verify(PublicKey publicKey) throws NoSuchAlgorithmException,
			InvalidKeyException, CodingException, SignatureException {
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[25] + signatureAlgorithm);
			log.debug(encodedStrings[26] + signature.length + encodedStrings[1]
					+ Util.toString(signature) + "");
		}
		java.security.Signature javaSig = getSigningInstance();
		javaSig.initVerify(publicKey);
		javaSig.update(getToBeSignedDigest());
		boolean valid = javaSig.verify(getSignature());

		// Now check that the message digest attribute matches the digest of the
		// signed data content. Only done if the signer info has signed attributes
		if (signedAttributes != null && valid) {
			byte[] msgDigest = null;
			// messageDigester is set by the SignedData.
			msgDigest = messageDigester.getDigest(getDigestAlgorithm());

			ASN1Object digSecret = signedAttributes.get(ObjectID.messageDigest).getValue()[0];
			byte[] digestFromAttr = (byte[]) digSecret.getValue();
			if (!Arrays.equals(digestFromAttr, msgDigest)) {
				if (log.isDebugEnabled()) {
					log.debug(encodedStrings[23] + Util.toString(digestFromAttr)
							+ encodedStrings[24] + Util.toString(msgDigest) + "");
				}
				return false;
			}
		}
		return valid;
	}

	protected void setMessageDigester(SignedData signedData) {
		messageDigester = signedData;
	}

	private static char[] encodeToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x28);
		return chars;
	}

	private static String decodeToString(char[] chars) {
		for (int i = 0, z = chars.length; i < z; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x41 : i % 5 == 1 ? 0x02 : i % 5 == 2
					? 0x19
					: i % 5 == 3 ? 0x7f : 0x28));
		}
		return new String(chars).intern();
	}

	class SignatureListener implements ASN1Object.Listener {
		private static String encodedStrings = decodeToString(encodeToChars(""));

		/**
		 * Called by ASN1Object when it is ready to encode.
		 * 
		 * @param signatureHolder
		 *            the ASN1Object holder of the signature.
		 */
		public void encodeStart(ASN1Object signatureHolder) throws IOException {
			try {
				sign();
				signatureHolder.setValue(signature);
			} catch (GeneralSecurityException gse) {
				log.error(encodedStrings, gse);
			}
		}

		private static char[] encodeToChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1)
				chars[0] = (char) (chars[0] ^ 0x56);
			return chars;
		}

		private static String decodeToString(char[] chars) {
			for (int i = 0, z = chars.length; i < z; i++) {
				chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x3f : i % 5 == 1 ? 0x50 : i % 5 == 2
						? 0x5f
						: i % 5 == 3 ? 0x6d : 0x56));
			}
			return new String(chars).intern();
		}
	}

	class SignedAttrsDigestListener implements ASN1Object.Listener {
		private static String[] encodedStrings = {decodeToString(encodeToChars("")),
				decodeToString(encodeToChars(""))};

		/**
		 * Called by ASN1Object when it is ready to encode.
		 * 
		 * @param ogDigestHolder
		 *            the ASN1Object holder of the original message digest.
		 */
		public void encodeStart(ASN1Object ogDigestHolder) throws IOException {
			try {
				log.debug(encodedStrings[1]);
				byte[] digest = messageDigester.getDigest(digestAlgorithm);
				ogDigestHolder.setValue(digest);
			} catch (Exception e) {
				String msg = encodedStrings[0];
				log.error(msg, e);
			}
		}

		private static char[] encodeToChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1)
				chars[0] = (char) (chars[0] ^ 0x5c);
			return chars;
		}

		private static String decodeToString(char[] chars) {
			for (int i = 0, z = chars.length; i < z; i++) {
				chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0xa : i % 5 == 1 ? 0x20 : i % 5 == 2
						? 0x6f
						: i % 5 == 3 ? 0x24 : 0x5c));
			}
			return new String(chars).intern();
		}
	}
}
