/*
 * Represents one revoked entry of a CRL as a JCA X509CRLEntry: serial number, revocation time and
 * optional extensions. An entry is built either by decoding its ASN.1 SEQUENCE or from a
 * certificate's serial number plus a date. toASN1Object and getEncoded rebuild the DER SEQUENCE
 * from these fields. The extension queries return false or null whenever hasExtensions is false.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.ChoiceOfTime;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * A CRL entry: SEQUENCE { userCertificate CertificateSerialNumber, revocationDate Time, crlEntryExtensions OPTIONAL }.
 */
public class RevokedCertificate extends X509CRLEntry implements ASN1Type {
	private BigInteger serialNumber;
	private ChoiceOfTime revocationDate;
	private X509Extensions extensions;

	public RevokedCertificate(ASN1Object obj) throws CRLException {
		try {
			decode(obj);
		} catch (CodingException e) {
			// Coding failures surface as CRLException, the checked type the X509CRLEntry API
			// declares.
			throw new CRLException(e.getMessage(), e);
		}
	}

	public RevokedCertificate(X509Certificate cert, Date date) {
		serialNumber = cert.getSerialNumber();
		// An entry made this way has no extensions, so its SEQUENCE gets two components.
		revocationDate = new ChoiceOfTime(date);
	}

	public void decode(ASN1Object obj) throws CodingException {
		serialNumber = (BigInteger) obj.getComponentAt(0).getValue();
		revocationDate = new ChoiceOfTime(obj.getComponentAt(1));
		// Only a third component is read as extensions; a two-component entry leaves extensions
		// null.
		if (obj.countComponents() > 2) extensions = new X509Extensions(obj.getComponentAt(2));
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(serialNumber));
		seq.addComponent(revocationDate.toASN1Object());
		// Extensions are written only when present, mirroring how decode reads them.
		if (extensions != null) seq.addComponent(extensions.toASN1Object());
		return seq;
	}

	public byte[] getEncoded() throws CRLException {
		try {
			return DerCoder.encode(toASN1Object());
		} catch (CodingException e) {
			throw new CRLException(e.getMessage(), e);
		}
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public Date getRevocationDate() {
		return revocationDate.getDate().getTime();
	}

	public boolean hasExtensions() {
		// An extensions object that holds no extension also counts as none.
		return extensions != null && extensions.hasExtensions();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return hasExtensions() && extensions.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return hasExtensions() ? extensions.getCriticalExtensionOIDs() : null;
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return hasExtensions() ? extensions.getNonCriticalExtensionOIDs() : null;
	}

	public byte[] getExtensionValue(String oid) {
		return hasExtensions() ? extensions.getExtensionValue(oid) : null;
	}

	public String toString() {
		// The extensions follow on a new line only when present.
		return serialNumber + " " + getRevocationDate() + (extensions == null ? "" : "\n" + extensions);
	}
}
