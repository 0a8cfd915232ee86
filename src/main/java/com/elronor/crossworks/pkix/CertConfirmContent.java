/*
 * Collects certificate confirmation statuses in order, decoding each component of the SEQUENCE and
 * writing them back in that order.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.util.ArrayList;
import java.util.List;

/**
 * CertConfirmContent ::= SEQUENCE OF CertStatus
 */
public class CertConfirmContent implements PKIBody {
	private final List<CertStatus> statuses = new ArrayList<CertStatus>();

	public CertConfirmContent() {
	}

	public CertConfirmContent(ASN1Object obj) throws CodingException {
		// An empty SEQUENCE yields an empty list, which encodes back to an empty SEQUENCE.
		for (int i = 0; i < obj.countComponents(); i++) statuses.add(new CertStatus(obj.getComponentAt(i)));
	}

	public void addCertStatus(CertStatus status) {
		statuses.add(status);
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		for (CertStatus s : statuses) seq.addComponent(s.toASN1Object());
		return seq;
	}
}
