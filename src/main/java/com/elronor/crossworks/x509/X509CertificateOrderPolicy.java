package com.elronor.crossworks.x509;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements the different algorithms use to order X509 certificates
 * along a certificate path.
 */
public abstract class X509CertificateOrderPolicy {
	private boolean completePath;

	private static String[] strings = { decode(unmask("")),
			decode(unmask("")), decode(unmask("")) };

	/**
	 * Orders the list of X509Certificates supplied as an argument.
	 * 
	 * @param certificates
	 *            List certificates to order
	 * @return certificates ordered as a LinkedList.
	 * @throws Error
	 *             if there is an error ordering certs.
	 */
	public List<X509Certificate> order(List<X509Certificate> certificates)
			throws Error {
		try {
			// Initialize result and candidate working list
			LinkedList<X509Certificate> result = new LinkedList<X509Certificate>();
			List<X509Certificate> candidates = new LinkedList<X509Certificate>(certificates);
			X509Certificate user = null;

			// Try to find a self-issued certificate and attempt a complete path
			Iterator<X509Certificate> itr = candidates.iterator();
			while (itr.hasNext()) {
				user = itr.next();
				if (user.isSelfSigned()) {
					// The self-signed certificate starts the chain
					addSelfIssued(result, user);
					itr.remove();
					break;
				}
			}

			// If a self-signed certificate was found then attempt to complete the path
			if (result.size() == 1) {
				completePath = true;
				// Add certificates issued along the chain, going away from the trust anchor
				X509Certificate issuer = user;
				itr = candidates.iterator();
				while (itr.hasNext()) {
					X509Certificate verifier = itr.next();
					if (issuer == verifier || verifier.isIssuedBy(issuer)) {
						addNext(result, verifier);
						itr.remove();
						issuer = verifier;
						itr = candidates.iterator();
					}
				}
				return result;
			} else {
				completePath = false;
				return orderIncompletePath(certificates);
			}
		} catch (Exception e) {
			throw (Error) new Error(strings[1]
					+ certificates.size()
					+ strings[0])
					.initCause(e);
		}
	}

	/**
	 * Attempt to order the list of certificates given in any order the best way
	 * possible.
	 * 
	 * @param certificates
	 *            List to order
	 * @return certificates ordered as a LinkedList.
	 * @throws Error
	 *             if there is an error ordering certs.
	 */
	public List<X509Certificate> orderIncompletePath(
			List<X509Certificate> certificates) throws Error {
		try {
			// Start from the first certificate in the list.
			LinkedList<X509Certificate> result = new LinkedList<X509Certificate>();
			List<X509Certificate> candidates = new LinkedList<X509Certificate>(certificates);
			X509Certificate top = null;
			X509Certificate current = null;

			// Find the starting point
			Iterator<X509Certificate> itr = candidates.iterator();
			current = itr.next();
			top = current;
			result.addFirst(current);
			itr.remove();
			itr = candidates.iterator();

			// Crawl from initial certificate forwards toward trust anchor.
			while (itr.hasNext()) {
				X509Certificate another = itr.next();
				if (current.isIssuedBy(another)) {
					result.addFirst(another);
					itr.remove();
					itr = candidates.iterator();
					current = another;
				}
			}

			// Crawl from initial certificate backwards toward user.
			itr = candidates.iterator();
			while (itr.hasNext()) {
				X509Certificate another = itr.next();
				if (another.isIssuedBy(top)) {
					result.add(another);
					itr.remove();
					itr = candidates.iterator();
					top = another;
				}
			}

			// Resort the list (if necessary)
			LinkedList<X509Certificate> sorted = new LinkedList<X509Certificate>();
			for (X509Certificate cert : result) {
				addNext(sorted, cert);
			}
			return sorted;

		} catch (Exception e) {
			throw (Error) new Error(strings[2]
					+ certificates.size()
					+ strings[0])
					.initCause(e);
		}
	}

	/**
	 * True if the last ordering found a self-signed certificate to start a
	 * complete path.
	 * 
	 * @return completePath
	 */
	public boolean isCompletePath() {
		return completePath;
	}

	/**
	 * The behavior for adding the first self issued certificate to the chain.
	 * Should be overridden by any class that extends this class. Note: The
	 * implementation should return its argument after possibly adding the
	 * certificate passed in as the second argument.
	 * 
	 * @param anchor
	 * @return anchor
	 */
	protected abstract LinkedList addSelfIssued(
			LinkedList<X509Certificate> anchor, X509Certificate verifier);

	/**
	 * The behavior for adding the next successive verifier cert to the chain.
	 * Should be overridden by any class that extends this class. Note: The
	 * implementation should return its argument after possibly adding the
	 * certificate passed in as the second argument.
	 * 
	 * @param anchor
	 * @return anchor
	 */
	protected abstract LinkedList addNext(LinkedList<X509Certificate> anchor,
			X509Certificate verifier);

private static char[] unmask(String t) { char[] baString=t.toCharArray(); if (baString.length== 1) { baString[0] = (char)((baString[0])^((0x51))); } return baString; } private static String decode(char[] t) { for (int x = 0, y = t.length; x < y; ++x) { t[x] = (char) (t[x]^(x%5==0?0x5:(x%5==1?0x42:(x%5==2?0xf:(x%5==3?0x1:0x51))))); } return new String(t).intern(); }
}
