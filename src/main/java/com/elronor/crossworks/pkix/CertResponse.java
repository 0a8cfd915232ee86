/*
 * Holds one response to a certificate request: the request id it answers, its status and an
 * optional certified key pair. It is decoded from a SEQUENCE and re-encoded with the same three
 * fields.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * CertResponse ::= SEQUENCE { certReqId INTEGER, status PKIStatusInfo, certifiedKeyPair CertifiedKeyPair OPTIONAL, rspInfo OCTET STRING OPTIONAL }
 */
public class CertResponse implements ASN1Type {
	private int certReqId;
	private PKIStatusInfo statusInfo;
	private CertifiedKeyPair certifiedKeyPair;

	public CertResponse(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		// The INTEGER is read as a BigInteger and cut to an int with intValue.
		certReqId = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
		statusInfo = new PKIStatusInfo(obj.getComponentAt(1));
		// The third component is used only if it is a SEQUENCE; anything else there, and any later
		// component, is not kept.
		if (obj.countComponents() > 2 && obj.getComponentAt(2).isA(ASN.SEQUENCE))
			certifiedKeyPair = new CertifiedKeyPair(obj.getComponentAt(2));
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(certReqId));
		seq.addComponent(statusInfo.toASN1Object());
		// Only the fields kept by decode are written, so the output can have fewer components than
		// the input.
		if (certifiedKeyPair != null) seq.addComponent(certifiedKeyPair.toASN1Object());
		return seq;
	}

	public int getCertReqID() {
		return certReqId;
	}

	public PKIStatusInfo getStatusInfo() {
		return statusInfo;
	}

	public CertifiedKeyPair getCertifiedKeyPair() {
		return certifiedKeyPair;
	}

	public String toString() {
		// For example "1 status" without a key pair, or "1 status pair" with one.
		return certReqId + " " + statusInfo + (certifiedKeyPair == null ? "" : " " + certifiedKeyPair);
	}
}
