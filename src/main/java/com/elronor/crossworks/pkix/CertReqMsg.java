/*
 * Holds a certificate request with its optional proof of possession and optional registration
 * info, telling the optional parts apart by their ASN.1 type.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

/**
 * CertReqMsg ::= SEQUENCE { certReq CertRequest, popo ProofOfPossession OPTIONAL, regInfo SEQUENCE OF AttributeTypeAndValue OPTIONAL }
 */
public class CertReqMsg implements ASN1Type {
	private CertRequest certReq;
	private ProofOfPossession popo;
	private ASN1Object regInfo;

	/**
	 * regInfo stays null here, so a message built this way encodes without it.
	 */
	public CertReqMsg(CertRequest certReq, ProofOfPossession popo) {
		this.certReq = certReq;
		this.popo = popo;
	}

	public CertReqMsg(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		certReq = new CertRequest(obj.getComponentAt(0));
		ASN1Object next = obj.countComponents() > 1 ? obj.getComponentAt(1) : null;
		// A second component that is not a SEQUENCE is taken as the proof of possession.
		popo = next != null && !(next instanceof SEQUENCE) ? new ProofOfPossession(next) : null;
		// If the second component is a SEQUENCE it is regInfo and popo is absent; otherwise
		// regInfo, if present, is the third component.
		regInfo = next instanceof SEQUENCE ? next : obj.countComponents() > 2 ? obj.getComponentAt(2) : null;
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(certReq.toASN1Object());
		if (popo != null) seq.addComponent(popo.toASN1Object());
		if (regInfo != null) seq.addComponent(regInfo);
		return seq;
	}
}
