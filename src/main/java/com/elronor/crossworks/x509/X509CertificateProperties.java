package com.elronor.crossworks.x509;

import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.extensions.V3Extension;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Contains a list of properties about an X509 certificate. This list is
 * generated upon construction of the object based on its parent certificate.
 */
public class X509CertificateProperties extends TreeMap {

	/**
	 * The certificate version number
	 */
	public static final String VERSION = decode(unmask(""));

	/**
	 *  The certificate issuer
	 */
	public static final String ISSUER = decode(unmask(""));

	/**
	 *  The certificate serial number
	 */
	public static final String SERIAL_NUMBER = decode(unmask(""));

	/**
	 *  The certificate subject
	 */
	public static final String SUBJECT = decode(unmask(""));

	/**
	 *  The expiration date (not after) of the certificate
	 */
	public static final String NOT_AFTER = decode(unmask(""));

	/**
	 *  The not before date of the certificate
	 */
	public static final String NOT_BEFORE = decode(unmask(""));

	/**
	 *  The signature algorithm used to sign the certificate
	 */
	public static final String SIGNATURE_ALG = decode(unmask(""));

	/**
	 *  A descriptor for the public key of the certificate
	 */
	public static final String PUBLIC_KEY_INFO = decode(unmask(""));

	/**
	 *  The public key of the certificate
	 */
	public static final String PUBLIC_KEY = decode(unmask(""));

	/**
	 *  The issuer unique identifier
	 */
	public static final String ISSUER_UNIQUE_ID = decode(unmask(""));

	/**
	 *  The subject unique identifier
	 */
	public static final String SUBJECT_UNIQUE_ID = decode(unmask(""));

	/**
	 *  The prefix for extension properties
	 */
	public static final String EXTENSION_PREFIX = decode(unmask(""));

	/**
	*  The MD5 fingerprint of the certificate
	*/
	public static final String FINGERPRINT_MD5 = decode(unmask(""));

	/**
	*  The SHA fingerprint of the certificate
	*/
	public static final String FINGERPRINT_SHA1 = decode(unmask(""));

	public static final String KEY_USAGE = decode(unmask(""));
	public static final String DIGITAl_SIGNATURE = decode(unmask(""));
	public static final String NON_REPUDIATION = decode(unmask(""));

	protected X509Certificate certificate;

	static final long serialVersionUID = 8689102929739515607L;
	private static String strings[] = { decode(unmask("")),
			decode(unmask("")) };

	public X509CertificateProperties(X509Certificate certificate) {
		this.certificate = certificate;
		setValues(certificate);
	}

	protected void setValues(X509Certificate cert) {
		setProperty(VERSION, Integer.toString(cert.getVersion()));
		setProperty(SERIAL_NUMBER, cert.getSerialNumber().toString(16));
		setProperty(ISSUER, cert.getIssuer().toString());
		setProperty(SUBJECT, cert.getSubject().toString());
		setProperty(NOT_BEFORE, cert.getNotBefore().toString());
		setProperty(NOT_AFTER, cert.getNotAfter().toString());

		if (cert.getIssuerUniqueID() != null) {
			setProperty(ISSUER_UNIQUE_ID, Arrays.toString(cert
					.getIssuerUniqueID()));
		}
		if (cert.getSubjectUniqueID() != null) {
			setProperty(SUBJECT_UNIQUE_ID, Arrays.toString(cert
					.getSubjectUniqueID()));
		}
		setProperty(SIGNATURE_ALG, cert.getSignatureAlgorithm().toString());

		setPublicKeyProperties(cert);
		setExtensionsProperties(cert);
		setFingerprintProperties(cert);
	}

	protected void setFingerprintProperties(X509Certificate cert) {
		// Store MD5 fingerprint
		String md5Print = Util.toString(cert.getFingerprint());
		setProperty(FINGERPRINT_MD5, md5Print);

		// Store SHA fingerprint
		try {
			String shaPrint = Util.toString(Crypto.hash(strings[0], cert
					.getEncoded()));
			setProperty(FINGERPRINT_SHA1, shaPrint);
		}
		catch (Exception e) {
			// The SHA fingerprint is left unset on failure.
		}
	}

	protected void setPublicKeyProperties(X509Certificate cert) {
		// Store public key informatin
		StringBuffer buf = new StringBuffer();
		buf.append(cert._certificateInfo.getPublicKeyInfo().getAlgorithm()
				.toString());
		buf.append("").append(
				cert.getKeyBitLength()).append("");
		setProperty(PUBLIC_KEY_INFO, buf.toString());
		if (cert.getPublicKey() != null) {
			byte[] key = (byte[]) cert._certificateInfo.getPublicKeyInfo()
					.getPublicKey().getValue();
			setProperty(PUBLIC_KEY, Util.toString(key));
		}
	}

	protected void setExtensionsProperties(X509Certificate cert) {
		// Store extensions
		if (cert.hasExtensions()) {
			V3Extension extension = null;

			for (Enumeration e = cert.getExtensions().listExtensions(); e
					.hasMoreElements();) {
				extension = (V3Extension) e.nextElement();
				String extName = extension.getObjectID().getName();
				if (extName == null) {
					extName = extension.getObjectID().getID();
				}
				extName = EXTENSION_PREFIX + extName;
				setProperty(extName, extension.toString());
			}
		}
	}

	protected void setProperty(String key, String value) {
		this.put(key, value);
	}

	public String getProperty(String key) {
		return (String) this.get(key);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = this.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			buf.append(name).append(strings[1]).append(
					getProperty(name)).append("\n");
		}
		return buf.toString();
	}
private static char[] unmask(String t) { char[] baString=t.toCharArray(); if (baString.length== 1) { baString[0] = (char)((baString[0])^((0xf))); } return baString; } private static String decode(char[] t) { for (int x = 0, y = t.length; x < y; ++x) { t[x] = (char) (t[x]^(x%5==0?0x23:(x%5==1?0x22:(x%5==2?0x7f:(x%5==3?0x7e:0xf))))); } return new String(t).intern(); }
}
