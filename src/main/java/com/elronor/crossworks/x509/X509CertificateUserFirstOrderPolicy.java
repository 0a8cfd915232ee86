package com.elronor.crossworks.x509;

import java.util.LinkedList;

/**
 * A user first order policy where the end entity certificate (user certificate)
 * is the first cert in the list with the trust anchor last.
 */
public class X509CertificateUserFirstOrderPolicy extends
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
		anchor.addFirst(verifier);
		return anchor;
	}
}
