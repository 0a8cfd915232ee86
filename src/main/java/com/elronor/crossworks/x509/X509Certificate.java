/*
 * Wraps an X.509 certificate as a JCA X509Certificate whose getters delegate to the
 * CertificateInfo, the signature algorithm and the signature value. Parsing stores the decoded
 * ASN1 and splits it into those three parts. Building a certificate goes through the setters, each
 * of which drops the cached ASN1, so the next toASN1Object, toByteArray or getFingerprint call
 * reassembles and caches the SEQUENCE. Equality and hashing compare that DER encoding. verify and
 * checkSanity check signatures, while isIssuedBy checks only the issuer name and key identifier
 * link.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.CRLDistributionPoints;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.crossworks.x509.extensions.V3Extension;
import com.elronor.crossworks.x509.extensions.X509Extensions;
import com.elronor.events2.event.ExtendedEventContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate over a CertificateInfo (the tbsCertificate), its signature algorithm and signature.
 */
public class X509Certificate extends java.security.cert.X509Certificate implements ASN1Type {
	/**
	 * Cached encoded form of the whole certificate; null means it must be rebuilt from the three
	 * parts below before encoding.
	 */
	private ASN1 asn1;
	protected CertificateInfo _certificateInfo;
	private AlgorithmIdentifier sigAlgorithm;
	private BIT_STRING signatureValue;

	/** Create a new, empty certificate */
	public X509Certificate() {
		// Only the info object exists here; sigAlgorithm and signatureValue stay null until their
		// setters are called.
		_certificateInfo = new CertificateInfo();
	}

	public X509Certificate(byte[] encoding) throws CodingException {
		asn1 = new ASN1(encoding);
		init();
	}

	public X509Certificate(InputStream is) throws IOException, CodingException {
		asn1 = new ASN1(is);
		init();
	}

	public X509Certificate(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	/** The own class for any certificate: itself if it is one, else parsed from its encoding. */
	public static X509Certificate from(Certificate cert) {
		// A null certificate maps to null, and an instance of this class is returned as is,
		// without re-parsing.
		if (cert == null || cert instanceof X509Certificate) return (X509Certificate) cert;
		try {
			// Certificates from other implementations are re-parsed from their encoding; a failure
			// becomes an unchecked IllegalArgumentException.
			return new X509Certificate(cert.getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static X509Certificate from(java.security.cert.X509Certificate cert) {
		return from((Certificate) cert);
	}

	/**
	 * The certificate SEQUENCE holds tbsCertificate, signatureAlgorithm and signatureValue as
	 * components 0, 1 and 2.
	 */
	private void init() throws CodingException {
		_certificateInfo = new CertificateInfo(asn1.getComponentAt(0));
		sigAlgorithm = new AlgorithmIdentifier(asn1.getComponentAt(1));
		signatureValue = (BIT_STRING) asn1.getComponentAt(2);
	}

	public void decode(ASN1Object obj) throws CodingException {
		asn1 = new ASN1(obj);
		init();
	}

	public ASN1Object toASN1Object() throws CodingException {
		// Reuses the cached form instead of re-encoding the three parts.
		if (asn1 != null) return asn1.toASN1Object();
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(_certificateInfo.toASN1Object());
		seq.addComponent(sigAlgorithm.toASN1Object());
		seq.addComponent(signatureValue);
		// Caches the rebuilt SEQUENCE until a setter clears it.
		asn1 = new ASN1(seq);
		return seq;
	}

	public byte[] toByteArray() throws CodingException {
		// toASN1Object fills the cache as a side effect, and getBytes then reads from it.
		if (asn1 == null) toASN1Object();
		return asn1.getBytes();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return toByteArray();
		} catch (CodingException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	public void writeTo(OutputStream out) throws IOException, CertificateEncodingException {
		out.write(getEncoded());
	}

	public void setCertificateInfo(CertificateInfo info) {
		_certificateInfo = info;
		// Dropping the cache makes the next encoding include the new info; the other two setters
		// do the same for their parts.
		asn1 = null;
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier alg) {
		sigAlgorithm = alg;
		asn1 = null;
	}

	public void setSignature(BIT_STRING signature) {
		signatureValue = signature;
		asn1 = null;
	}

	public void verify(PublicKey key) throws SignatureException {
		try {
			// A null provider selects the default Signature lookup; any other security failure is
			// rewrapped, so this overload throws only SignatureException.
			verify(key, (String) null);
		} catch (GeneralSecurityException e) {
			if (e instanceof SignatureException) throw (SignatureException) e;
			throw new SignatureException(e);
		}
	}

	public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		// The AlgorithmIdentifier supplies the transformation name handed to
		// Signature.getInstance.
		String alg = sigAlgorithm.getTransformation();
		Signature sig = provider == null ? Signature.getInstance(alg) : Signature.getInstance(alg, provider);
		sig.initVerify(key);
		// The signature covers the DER of the tbsCertificate, taken from the info object.
		sig.update(getTBSCertificate());
		// A mismatch is reported with the subject name as the message.
		if (!sig.verify(getSignature())) throw new SignatureException(getSubject().toString());
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		// Both bounds are inclusive: a date equal to notBefore or notAfter passes, because before
		// and after are strict comparisons.
		if (date.before(getNotBefore())) throw new CertificateNotYetValidException(getNotBefore().toString());
		if (date.after(getNotAfter())) throw new CertificateExpiredException(getNotAfter().toString());
	}

	/**
	 * Checks that the public key can be read and, for a self-signed certificate, that it verifies its own signature.
	 */
	public void checkSanity() throws InsaneX509CertificateException {
		try {
			// Only tries to build the key and discards the result; a KeyException becomes
			// NoncompliantX509CertificateException.
			_certificateInfo.getPublicKeyInfo().toPublicKey();
		} catch (KeyException e) {
			throw new NoncompliantX509CertificateException(e.getMessage(), e);
		}
		// Self-signed means subject equals issuer, and such a certificate must verify with its own
		// public key.
		if (isSelfSigned()) {
			try {
				verify(getPublicKey());
			} catch (GeneralSecurityException e) {
				throw new UnverifiedSelfSignedX509CertificateException(e.getMessage(), e);
			}
		}
	}

	public int getVersion() {
		return _certificateInfo.getVersion();
	}

	public BigInteger getSerialNumber() {
		return _certificateInfo.getSerialNumber();
	}

	public X500Name getIssuer() {
		return _certificateInfo.getIssuer();
	}

	public X500Name getSubject() {
		return _certificateInfo.getSubject();
	}

	public Principal getIssuerDN() {
		return getIssuer();
	}

	public Principal getSubjectDN() {
		return getSubject();
	}

	public Date getNotBefore() {
		return _certificateInfo.getValidNotBefore().getDate().getTime();
	}

	public Date getNotAfter() {
		return _certificateInfo.getValidNotAfter().getDate().getTime();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		try {
			return _certificateInfo.getEncoded();
		} catch (CodingException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	public byte[] getSignature() {
		// The BIT STRING value is taken as the raw signature bytes.
		return (byte[]) signatureValue.getValue();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return sigAlgorithm;
	}

	public String getSigAlgName() {
		return sigAlgorithm.getName();
	}

	public String getSigAlgOID() {
		return sigAlgorithm.getAlgorithm().getID();
	}

	public byte[] getSigAlgParams() {
		try {
			ASN1Object param = sigAlgorithm.getParameter();
			// Absent parameters give null; otherwise the parameter object is returned as its DER
			// bytes.
			return param == null ? null : new ASN1(param).getBytes();
		} catch (CodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean[] getIssuerUniqueID() {
		return _certificateInfo.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return _certificateInfo.getSubjectUniqueID();
	}

	public PublicKey getPublicKey() {
		try {
			return _certificateInfo.getPublicKeyInfo().toPublicKey();
		} catch (KeyException e) {
			// An undecodable key becomes an unchecked IllegalStateException, since this getter
			// declares no checked exception.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public int getKeyBitLength() {
		return _certificateInfo.getPublicKeyInfo().getKeyBitLength();
	}

	public boolean hasExtensions() {
		return _certificateInfo.hasV3Extensions();
	}

	public X509Extensions getExtensions() {
		return _certificateInfo.getV3Extensions();
	}

	public V3Extension getExtension(ObjectID oid) {
		return hasExtensions() ? getExtensions().getExtension(oid) : null;
	}

	/** The extension with the object id if it is of the expected class, else null. */
	private <T extends V3Extension> T extension(ObjectID oid, Class<T> type) {
		V3Extension ext = getExtension(oid);
		return type.isInstance(ext) ? type.cast(ext) : null;
	}

	public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
		return extension(ObjectID.authorityKeyIdentifier, AuthorityKeyIdentifier.class);
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return extension(ObjectID.subjectKeyIdentifier, SubjectKeyIdentifier.class);
	}

	public boolean[] getKeyUsage() {
		KeyUsage ku = extension(ObjectID.keyUsage, KeyUsage.class);
		if (ku == null) return null;
		boolean[] bits = ku.toBooleanArray(); // DER leaves off the unset trailing bits
		// Pads the result to the nine KeyUsage bits so callers can index any bit. For example, a
		// value with only digitalSignature set decodes to length 1 and comes back as nine entries,
		// with the other eight false.
		return bits.length < 9 ? Arrays.copyOf(bits, 9) : bits;
	}

	public int getBasicConstraints() {
		BasicConstraints bc = extension(ObjectID.basicConstraints, BasicConstraints.class);
		// Returns -1 when the extension is missing or does not mark a CA.
		if (bc == null || !bc.isCA()) return -1;
		// A negative path length means none was given and is reported as Integer.MAX_VALUE; a CA
		// with pathLen 0 returns 0 and still counts as a CA.
		return bc.getPathLenConstraint() < 0 ? Integer.MAX_VALUE : bc.getPathLenConstraint();
	}

	public boolean isCA() {
		return getBasicConstraints() != -1;
	}

	public URL getFirstCrlDistributionPointUrl() {
		CRLDistributionPoints dps = extension(ObjectID.crlDistributionPoints, CRLDistributionPoints.class);
		return dps == null ? null : dps.getFirstDistributionPointUrl();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return hasExtensions() && getExtensions().hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return hasExtensions() ? getExtensions().getCriticalExtensionOIDs() : null;
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return hasExtensions() ? getExtensions().getNonCriticalExtensionOIDs() : null;
	}

	public byte[] getExtensionValue(String oid) {
		return hasExtensions() ? getExtensions().getExtensionValue(oid) : null;
	}

	public boolean isSelfSigned() {
		// Compares names only; no signature is checked.
		return getSubject().equals(getIssuer());
	}

	/**
	 * Whether this certificate names the given one's subject as its issuer and, where both key identifiers are
	 * present, its authority key identifier is the issuer's subject key identifier. The signature is not checked.
	 */
	public boolean isIssuedBy(X509Certificate issuer) {
		// The issuer name must match first; the key identifiers only narrow the match further.
		if (!getIssuer().equals(issuer.getSubject())) return false;
		AuthorityKeyIdentifier aki = getAuthorityKeyIdentifier();
		SubjectKeyIdentifier ski = issuer.getSubjectKeyIdentifier();
		// A missing AKI, a missing key identifier inside it or a missing issuer SKI all count as a
		// match, and only two present identifiers that differ reject. For example, two identical
		// 20-byte identifiers give true, while identifiers differing in one byte give false.
		return aki == null || aki.getKeyIdentifier() == null || ski == null
				|| Arrays.equals(aki.getKeyIdentifier(), ski.get());
	}

	public byte[] getFingerprint() {
		// Builds and caches the encoding first when a setter or the empty constructor left none.
		if (asn1 == null) {
			try {
				toASN1Object();
			} catch (CodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return asn1.fingerprint();
	}

	/** Subject, issuer, serial number and validity (named as in X509CertificateProperties), then the extensions. */
	public ExtendedEventContent toExtendedEventContent() {
		ExtendedEventContent content = new ExtendedEventContent(getClass().getName());
		content.add(X509CertificateProperties.SUBJECT, getSubject());
		content.add(X509CertificateProperties.ISSUER, getIssuer());
		// The serial is written in hexadecimal, so 255 becomes ff.
		content.add(X509CertificateProperties.SERIAL_NUMBER, getSerialNumber().toString(16));
		content.add(X509CertificateProperties.NOT_BEFORE, getNotBefore());
		content.add(X509CertificateProperties.NOT_AFTER, getNotAfter());
		if (hasExtensions()) content.add(getExtensions().toExtendedEventContent());
		return content;
	}

	public String toString() {
		return toString(false);
	}

	/** Subject, issuer, serial and validity; with details also the algorithm, key and extensions. */
	public String toString(boolean detailed) {
		StringBuffer sb = new StringBuffer();
		sb.append(getSubject()).append('\n').append(getIssuer()).append('\n');
		sb.append(getSerialNumber()).append('\n');
		sb.append(getNotBefore()).append('\n').append(getNotAfter());
		if (detailed) {
			sb.append('\n').append(sigAlgorithm).append('\n').append(_certificateInfo.getPublicKeyInfo());
			if (hasExtensions()) sb.append('\n').append(getExtensions());
		}
		return sb.toString();
	}

	public boolean equals(Object object) {
		if (this == object) return true;
		if (!(object instanceof X509Certificate)) return false;
		try {
			// Two certificates are equal when their DER encodings match byte for byte; an encoding
			// failure makes them unequal.
			return Arrays.equals(toByteArray(), ((X509Certificate) object).toByteArray());
		} catch (CodingException e) {
			return false;
		}
	}

	public int hashCode() {
		try {
			// Hashes the same bytes that equals compares, so equal certificates get equal hashes;
			// a failing encoding hashes to 0.
			return Arrays.hashCode(toByteArray());
		} catch (CodingException e) {
			return 0;
		}
	}
}
