package com.elronor.crossworks.x509;

import com.dalrolia.xpp.provider.XPPCertPathBuilderResult;
import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.CertificatePath;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.message.CrossworksMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides a container for the Certificates in an X509CertificatePath.
 */
public class X509CertificatePath implements CertificatePath {
	/**
	 * Internal list to the certificates
	 */
	protected java.util.List<X509Certificate> certChain = new java.util.ArrayList<X509Certificate>();

	/**
	 * Certificate ordering policy
	 */
	protected X509CertificateOrderPolicy orderPolicy;

	/**
	 * Logger
	 */
	private final static Logger log = Logger
			.getLogger(X509CertificatePath.class);

	private static String[] strings = {
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")) };

	/**
	 * Constructor
	 */
	public X509CertificatePath() {
		orderCertificatesUserFirst();
	}

	/**
	 * Construct a certificate path based on an array of certificates
	 * 
	 * @param certs
	 */
	public X509CertificatePath(X509Certificate[] certs) {
		this();
		addCertificates(certs);
	}

	/**
	 * Construct a cert path from a collection of certs.
	 * 
	 * @param certs
	 */
	public X509CertificatePath(
			java.util.Collection<? extends java.security.cert.Certificate> certs) {
		this();
		addCertificates(certs);
	}

	/**
	 * Convenience constructor to create a populate an X509CertificatePath from
	 * a PKIXCertPathBuilderResult or XPPCertPathBuilderResult.
	 * 
	 * @param result
	 *            CertPathBuilderResult
	 */
	public X509CertificatePath(java.security.cert.CertPathBuilderResult result) {
		this();
		if (result instanceof PKIXCertPathBuilderResult) {
			populateFrom((PKIXCertPathBuilderResult) result);
		}
		else if (result instanceof XPPCertPathBuilderResult) {
			populateFrom((XPPCertPathBuilderResult) result);
		}
	}

	/**
	 * Convenience method to build the path from some other source certificate
	 * path.
	 * 
	 * @param path
	 *            CertPath
	 */
	public X509CertificatePath(java.security.cert.CertPath path) {
		this();
		addCertificates(path.getCertificates());
	}

	/**
	 * Add a collection of certs to the list.
	 * 
	 * @param certs
	 *            Certificates to add to the chain.
	 */
	public void addCertificates(
			java.util.Collection<? extends java.security.cert.Certificate> certs) {
		for (java.security.cert.Certificate cert : certs) {
			addCertificate(X509Certificate.from(cert));
		}
	}

	/**
	 * Adds a certificate to the certificate chain.
	 * 
	 * @param cert
	 */
	public void addCertificate(X509Certificate cert) {
		certChain.add(cert);
	}

	/**
	 * Adds an array of certificates to the chain.
	 * 
	 * @param certs
	 *            X509Certificate[]
	 */
	public void addCertificates(X509Certificate[] certs) {
		addCertificates(Arrays.asList(certs));
	}

	/**
	 * Add certificates from the supplied result.
	 * 
	 * @param result
	 *            CertPathBuilderResult
	 */
	public void addCertificates(java.security.cert.CertPathBuilderResult result) {
		addCertificates(result.getCertPath().getCertificates());
	}

	/**
	 * Adds a Trust Anchor's certificate to the chain.
	 * 
	 * @param anchor
	 */
	public void addTrustAnchor(java.security.cert.TrustAnchor anchor) {
		if (anchor != null && anchor.getTrustedCert() != null) {
			X509Certificate cert = X509Certificate.from(anchor.getTrustedCert());
			if (!certChain.contains(cert)) {
				certChain.add(cert);
			}
		}
		else {
			log.warn(strings[2]);
		}
	}

	/**
	 * Get a particular certificate based on an index
	 * 
	 * @param index
	 * @return The X509Certificate
	 */
	public X509Certificate elementAt(int index) {
		return certChain.get(index);
	}

	/**
	 * Specified that the client-first certificate order policy is used. Returns
	 * the path for a chained call.
	 * 
	 * @return X509CertificatePath
	 */
	public X509CertificatePath orderCertificatesUserFirst() {
		orderPolicy = new X509CertificateUserFirstOrderPolicy();
		return this;
	}

	/**
	 * Specifies that the client-last certificate order policy is used. Returns
	 * the path for a chained call.
	 * 
	 * @return X509CertificatePath
	 */
	public X509CertificatePath orderCertificatesUserLast() {
		orderPolicy = new X509CertificateUserLastOrderPolicy();
		return this;
	}

	/**
	 * Returns the number of certificates in the chain.
	 * 
	 * @return Size of the certificate chain.
	 */
	public int size() {
		return certChain.size();
	}

	/**
	 * Validates this cert path using the given validator.
	 * 
	 * @param validator
	 */
	public void validateUsing(CertificatePathValidator validator)
			throws CertificateValidationException {
		validator.validate(toArray());
	}

	/**
	 * Converts the list to an array and returns it.
	 * 
	 * @return An array of X509Certificates
	 */
	public X509Certificate[] toArray() {
		return certChain.toArray(new X509Certificate[certChain.size()]);
	}

	/**
	 * Returns a list of the certificates ordered using the order policy.
	 * 
	 * @return List - The ordered List.
	 * @throws Error
	 *             if the certs couldn't be ordered.
	 */
	public java.util.List<X509Certificate> getOrderedCertificates() {
		return orderPolicy.order(certChain);
	}

	/**
	 * Return the certificates in an array format.
	 * 
	 * @return An array of ordered X509Certificates
	 */
	public X509Certificate[] getOrderedCertificatesAsArray() {
		List<X509Certificate> ordered = getOrderedCertificates();
		return ordered.toArray(new X509Certificate[ordered.size()]);
	}

	/**
	 * A reasonable representation of the certificate path.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings[7]);
		for (int i = 0; i < certChain.size(); i++) {
			buf.append(strings[6]).append(i).append(strings[5]).append(
					certChain.get(i)).append("\n");
		}
		buf.append("");
		return buf.toString();
	}

	/**
	 * Stream certificate as a PKCS7 encoded stream.
	 * 
	 * @param os
	 * @throws java.io.IOException
	 */
	public void writeTo(OutputStream os) throws IOException {
		try {
			os.write(getEncoded());
		}
		catch (CertificateEncodingException e) {
			throw (IOException) new IOException(strings[4])
					.initCause(e);
		}
	}

	/**
	 * Returns the certificate path as an array of bytes.
	 * 
	 * @return Byte array of PKCS7 encoded certificates
	 * @throws CertificateEncodingException
	 */
	public byte[] getEncoded() throws CertificateEncodingException {
		return getPKCS7Encoded();
	}

	/**
	 * Get the certificates as a PKCS7 certificates only message.
	 * 
	 * @return PKCS7 encoded certificates only message as a byte array.
	 * @throws java.security.cert.CertificateEncodingException
	 */
	protected byte[] getPKCS7Encoded() throws CertificateEncodingException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CertificatesOnly pkcs7 = new CertificatesOnly(this.toArray());
			pkcs7.writeTo(baos);
			return baos.toByteArray();
		}
		catch (CrossworksMessageException e) {
			throw (java.security.cert.CertificateEncodingException) new java.security.cert.CertificateEncodingException(strings[1])
					.initCause(e);
		}
		catch (IOException e) {
			throw (java.security.cert.CertificateEncodingException) new java.security.cert.CertificateEncodingException(strings[0])
					.initCause(e);
		}
	}

	/**
	 * Returns the PkiPath encoding.
	 * 
	 * @return byte array of the PkiPath encoded form of the certificate path
	 * @throws CertificateEncodingException
	 */
	protected byte[] getPkiPathEncoded() throws CertificateEncodingException {
		try {
			return new PkiPath(this).getEncoded();
		}
		catch (CodingException e) {
			throw (CertificateEncodingException) new CertificateEncodingException(strings[3])
					.initCause(e);
		}
	}

	/**
	 * Get the ordered certificate list.
	 * 
	 * @return Ordered List of X509Certificates
	 */
	public List<X509Certificate> getCertificates() {
		List<X509Certificate> list = orderCertificatesUserFirst()
				.getOrderedCertificates();
		return list;
	}

	/**
	 * Returns true is this path is a complete path based on the ordering
	 * policy. Note that getOrderedCertificates() must be called prior to this
	 * method in order for this to be valid.
	 * 
	 * @return boolean complete path
	 */
	public boolean isCompletePath() {
		return orderPolicy.isCompletePath();
	}

	protected void populateFrom(PKIXCertPathBuilderResult result) {
		addCertificates(result);
		addTrustAnchor(result.getTrustAnchor());
	}

	protected void populateFrom(XPPCertPathBuilderResult result) {
		addCertificates(result);
		addTrustAnchor(result.getTrustAnchor());
	}
private static char[] unmask(String t) { char[] baString=t.toCharArray(); if (baString.length== 1) { baString[0] = (char)((baString[0])^((0x1e))); } return baString; } private static String decode(char[] t) { for (int x = 0, y = t.length; x < y; ++x) { t[x] = (char) (t[x]^(x%5==0?0x5f:(x%5==1?0x69:(x%5==2?0x7d:(x%5==3?0x11:0x1e))))); } return new String(t).intern(); }
}
