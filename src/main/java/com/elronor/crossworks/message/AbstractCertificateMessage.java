/*
 * Wraps a CMS SignedData in the inherited ContentInfo and keeps its certificates and CRLs in two
 * vectors that callers can fill or replace. A message read from a stream takes its SignedData out
 * of the decoded ContentInfo, and the getters copy certificates or CRLs from it only while the
 * local vector is empty. Before encoding, preWriteTo copies the collected lists back into the
 * SignedData and installs it as the ContentInfo content. initialize() creates the empty SignedData
 * and vectors during superclass construction, so addCertificate and addCrl work on every
 * constructed instance.
 */
package com.elronor.crossworks.message;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.cms.SignedData;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public abstract class AbstractCertificateMessage extends AbstractMessage {
	protected SignedData signedData;
	/**
	 * These fields have no initializers on purpose: an initializer would run after the superclass
	 * constructor and replace the vectors that initialize() has already created.
	 */
	protected Vector certificates;
	protected Vector crls;
	
	public AbstractCertificateMessage() {
	}
	
	public AbstractCertificateMessage(PersonalX509Certificate cert) {
		super(cert);
	}
	
	public AbstractCertificateMessage(InputStream in)
		throws CodingException, IOException, CrossworksMessageException {
		super(in);
		setSignedData();
	}
	
	public AbstractCertificateMessage(InputStream in, PersonalX509Certificate cert)
		throws CodingException, IOException, CrossworksMessageException {
		this(in);
		// Only the personal certificate is set here; getTrustAnchors() then falls back to that
		// certificate's PSE.
		setPersonalCertificate(cert);
	}

	public void addCertificate(X509Certificate cert) {
		certificates.addElement(cert);
	}

	public void addCrl(X509CRL crl) {
		crls.addElement(crl);
	}

	protected ObjectID expectedContentType() {
		return ObjectID.pkcs7_signedData;
	}

	/**
	 * Certificates added or set locally take precedence, because the SignedData is consulted only
	 * when the vector is empty; null is returned instead of an empty array. The vector is
	 * non-empty at toArray, so one certificate fills the one-slot array in place, while three get
	 * a new array of length three.
	 */
	public X509Certificate[] getCertificates() {
		if( isCertificatesEmpty() ) {
			setCertificates(signedData.getCertificates());
		}
		
		if( isCertificatesEmpty() )
			return null;

		return (X509Certificate[])certificates.toArray(new X509Certificate[1]);
	}
	
	public X509CRL[] getCrls() {
		if( isCrlsEmpty() ) {
			setCrls(signedData.getCRLs());
		}
		
		if( isCrlsEmpty() )
			return null;

		return (X509CRL[])crls.toArray(new X509CRL[1]);
	}

	protected void initialize() {
		super.initialize();
		
		signedData = new SignedData();
		certificates = new java.util.Vector();
		crls = new java.util.Vector();	
	}

	protected boolean isCertificatesEmpty() {
		return certificates.isEmpty();
	}

	protected boolean isCrlsEmpty() {
		return crls.isEmpty();
	}

	/**
	 * getCertificates() may first pull certificates from the decoded SignedData, and they are then
	 * written back unchanged; CRLs are written only when the local vector is non-empty.
	 */
	protected void preWriteTo() throws CrossworksMessageException {
		X509Certificate[] certs = getCertificates();
		
		if( certs != null ) {
			signedData.setCertificates(certs);
		}
		
		if( !isCrlsEmpty() )
			signedData.setCRLs(getCrls());

		contentInfo.setContent(signedData);
		super.preWriteTo();
	}

	/**
	 * A null list resets to an empty vector, so the empty checks and getters never see a null
	 * field.
	 */
	public void setCertificates(X509Certificate[] certList) {
		if( certList != null )
			certificates = new Vector(Arrays.asList(certList));
		else
			certificates = new Vector();
	}

	public void setCrls(X509CRL[] crlList) {
		if( crlList != null )
			crls = new Vector(Arrays.asList(crlList));
		else
			crls = new Vector();
	}

	/**
	 * The AbstractMessage stream constructor has already rejected any content type other than
	 * expectedContentType() before this cast runs.
	 */
	protected void setSignedData() {
		signedData = (SignedData)contentInfo.getContent();
	}
}
