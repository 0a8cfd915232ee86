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

	public CertReqMsg(CertRequest certReq, ProofOfPossession popo) {
		this.certReq = certReq;
		this.popo = popo;
	}

	public CertReqMsg(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		certReq = new CertRequest(obj.getComponentAt(0));
		popo = obj.countComponents() > 1 ? new ProofOfPossession(obj.getComponentAt(1)) : null;
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(certReq.toASN1Object());
		if (popo != null) seq.addComponent(popo.toASN1Object());
		return seq;
	}
}
