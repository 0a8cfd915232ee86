/*
 * Holds the certificate request messages of a request body in order, decoding each SEQUENCE
 * component and encoding them back the same way.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.util.ArrayList;
import java.util.List;

/**
 * CertReqMessages ::= SEQUENCE SIZE (1..MAX) OF CertReqMsg
 */
public class CertReqMessages implements PKIBody {
	private final List<CertReqMsg> messages = new ArrayList<CertReqMsg>();

	public CertReqMessages() {
	}

	public CertReqMessages(ASN1Object obj) throws CodingException {
		// Each component becomes one CertReqMsg, in order.
		for (int i = 0; i < obj.countComponents(); i++) messages.add(new CertReqMsg(obj.getComponentAt(i)));
	}

	public void addCertReqMsg(CertReqMsg msg) {
		messages.add(msg);
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		// The output order matches the order of addition or decoding.
		for (CertReqMsg m : messages) seq.addComponent(m.toASN1Object());
		return seq;
	}
}
