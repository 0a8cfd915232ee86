/*
 * Decodes a certificate reply body into optional CA certificates and an ordered list of responses,
 * and re-encodes the same shape. Callers read the responses as an array and the CA certificates,
 * which are null when absent.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * CertRepMessage ::= SEQUENCE { caPubs [1] SEQUENCE OF Certificate OPTIONAL, response SEQUENCE OF CertResponse }
 */
public class CertRepMessage implements PKIBody {
	private X509Certificate[] caPubs;
	private final List<CertResponse> responses = new ArrayList<CertResponse>();

	public CertRepMessage(ASN1Object obj) throws CodingException {
		int i = 0;
		// The optional caPubs is recognised by its context-specific tag. When present, i moves to
		// 1, so the responses are read from the second component; otherwise they are read from the
		// first.
		if (obj.getComponentAt(0).isA(ASN.ContextSpecific)) {
			// The tagged wrapper's value is the inner SEQUENCE of certificates.
			ASN1Object certs = (ASN1Object) obj.getComponentAt(i++).getValue();
			caPubs = new X509Certificate[certs.countComponents()];
			for (int j = 0; j < caPubs.length; j++) caPubs[j] = new X509Certificate(certs.getComponentAt(j));
		}
		ASN1Object rsps = obj.getComponentAt(i);
		for (int j = 0; j < rsps.countComponents(); j++) responses.add(new CertResponse(rsps.getComponentAt(j)));
	}

	public CertResponse[] getResponsesAsArray() {
		// Returns a new array each call, so changing it leaves the list untouched.
		return responses.toArray(new CertResponse[responses.size()]);
	}

	public X509Certificate[] getCaPubs() {
		return caPubs;
	}

	public ASN1Object toASN1Object() throws CodingException {
		SEQUENCE seq = new SEQUENCE();
		// A null caPubs means the field was absent and is left out; otherwise it is wrapped in tag
		// 1 again.
		if (caPubs != null) {
			SEQUENCE certs = new SEQUENCE();
			for (X509Certificate c : caPubs) certs.addComponent(c.toASN1Object());
			seq.addComponent(new ContextSpecific(1, certs));
		}
		SEQUENCE rsps = new SEQUENCE();
		for (CertResponse r : responses) rsps.addComponent(r.toASN1Object());
		seq.addComponent(rsps);
		return seq;
	}
}
