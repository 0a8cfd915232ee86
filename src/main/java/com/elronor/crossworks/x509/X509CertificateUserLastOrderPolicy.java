package com.elronor.crossworks.x509;

import java.util.LinkedList;

/**
 * A user last order policy where the trust anchor is the first cert in the list
 * with the end entity certificate (user certificate) last.
 */
public class X509CertificateUserLastOrderPolicy extends
		X509CertificateOrderPolicy {
	/**
	 * @see com.elronor.crossworks.x509.X509CertificateOrderPolicy#addSelfIssued(java.util.LinkedList,
	 *      com.elronor.crossworks.x509.X509Certificate)
	 */
	@Override
	public LinkedList addSelfIssued(LinkedList<X509Certificate> anchor,
			X509Certificate verifier) {
		anchor.addFirst(verifier);
		return anchor;
	}

	/**
	 * @see com.elronor.crossworks.x509.X509CertificateOrderPolicy#addNext(java.util.LinkedList,
	 *      com.elronor.crossworks.x509.X509Certificate)
	 */
	@Override
	public LinkedList addNext(LinkedList<X509Certificate> anchor,
			X509Certificate verifier) {
		anchor.add(verifier);
		return anchor;
	}
}
