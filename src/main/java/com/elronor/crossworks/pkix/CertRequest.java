/*
 * Holds one certificate request (id, template, optional controls) and converts it from and to its
 * SEQUENCE form; the template is decoded into a fresh CertTemplate.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * CertRequest ::= SEQUENCE { certReqId INTEGER, certTemplate CertTemplate, controls Controls OPTIONAL }
 */
public class CertRequest implements ASN1Type {
	private int certReqId;
	private CertTemplate certTemplate;
	private Controls controls;

	public CertRequest(int certReqId, CertTemplate certTemplate, Controls controls) {
		this.certReqId = certReqId;
		this.certTemplate = certTemplate;
		this.controls = controls;
	}

	public CertRequest(ASN1Object obj) throws CodingException {
		decode(obj);
	}

	public void decode(ASN1Object obj) throws CodingException {
		// intValue keeps only the low 32 bits, so an id above Integer.MAX_VALUE comes out changed.
		certReqId = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
		certTemplate = new CertTemplate();
		certTemplate.decode(obj.getComponentAt(1));
		// Controls are decoded only when a third component exists; otherwise the field is null and
		// left out on encode.
		controls = obj.countComponents() > 2 ? new Controls(obj.getComponentAt(2)) : null;
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		// The id is written back as an INTEGER ahead of the template, matching the decode order.
		seq.addComponent(new INTEGER(certReqId));
		seq.addComponent(certTemplate.toASN1Object());
		if (controls != null) seq.addComponent(controls.toASN1Object());
		return seq;
	}
}
