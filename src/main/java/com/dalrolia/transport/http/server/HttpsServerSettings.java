package com.dalrolia.transport.http.server;

import com.elronor.crossworks.certmgmt.PersonalX509Certificate;

import java.security.KeyStore;
import java.util.Arrays;

/**
 * Holds SSL specific configuration
 *
 */
public class HttpsServerSettings extends HttpServerSettings {
	PersonalX509Certificate personalCertificate;
	private KeyStore keyStore;
	private char[] keyStorePassword;
	private char[] keyPassword;
	private boolean clientAuthenticated;
	private boolean sslDmzTerminated;
	private boolean overrideSSL;
	private String[] sslCipherSuites;
	
	private static String[] strings = {
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		decrypt(xorChars("")),
		};

	/**
	 * Setup SSL settings
	 *
	 * @param personalCertificate X509
	 */
	public HttpsServerSettings(PersonalX509Certificate personalCertificate) {
		if (personalCertificate == null) {
			throw new IllegalArgumentException(
					strings[0]);
		}

		this.personalCertificate = personalCertificate;
	}

	/**
	 * Setup SSL settings
	 *
	 * @param keyStore store
	 * @param keyStorePassword pw
	 * @param keyPassword pw
	 */
	public HttpsServerSettings(KeyStore keyStore, char[] keyStorePassword,
			char[] keyPassword) {
		if (keyStore == null) {
			throw new IllegalArgumentException(
					strings[1]);
		}

		this.keyStore = keyStore;
		this.keyStorePassword = keyStorePassword;
		this.keyPassword = keyPassword;
	}

	/**
	 * Access the personal certificate to present
	 *
	 * @return personal certificate
	 */
	public PersonalX509Certificate getPersonalCertificate() {
		return this.personalCertificate;
	}

	/**
	 * Access key store
	 *
	 * @return store
	 */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Access key store password
	 * @return pw
	 */
	public char[] getKeyStorePassword() {
		return keyStorePassword;
	}

	/**
	 * Access key pass phrase
	 * @return pw
	 */
	public char[] getKeyPassword() {
		return keyPassword;
	}

	/**
	 * Use client certificate
	 * @return true/false
	 */
	public boolean isClientAuthenticated() {
		return clientAuthenticated;
	}

	/**
	 * Require client certificate
	 * @param clientAuthenticated
	 */
	public void setClientAuthenticated(boolean clientAuthenticated) {
		this.clientAuthenticated = clientAuthenticated;
	}
	
	/**
	 * Override the SSL setup
	 * @return true/false
	 */
	public boolean isOverrideSSL() {
		return this.overrideSSL;
	}
	
	/**
	 * Set whether to override the SSL setup.
	 * 
	 * @param overrideSSL override flag
	 */
	public void setOverrideSSL(boolean overrideSSL) {
		this.overrideSSL = overrideSSL;
	}
	
	/**
	 * Access supported ciphers
	 * @return cipher suites, may be null
	 */
	public String[] getSSLCiphersSuites() {
		return this.sslCipherSuites;
	}
	
	/**
	 * Set ciphers to use - careful
	 * @param cipherSuites
	 */
	public void setSSLCiphersSuites(String[] cipherSuites) {
		this.sslCipherSuites = cipherSuites;
	}

	/**
	 * Print
	 */
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder(
				super.toString());

		if (personalCertificate == null) {
			buf.append(strings[3]);
			buf.append(keyStore);
		} else {
			buf.append(strings[5]);
			buf.append(personalCertificate);
		}
		
		buf.append(strings[2]);
		buf.append(this.overrideSSL);
		buf.append(strings[4]);
		buf.append(sslCipherSuites != null ? Arrays.toString(sslCipherSuites) : null);

		return buf.toString();
	}

	/**
	 * Terminate SSL at a proxy in the DMZ
	 *
	 * @param terminateSslInProxy true to offload SSL to the proxy.
	 */
	public void setSslDmzTerminated(boolean terminateSslInProxy) {
		this.sslDmzTerminated = terminateSslInProxy;
	}


	public boolean isSslDmzTerminated() {
		return sslDmzTerminated;
	}
	
	private static char[] xorChars(String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x58;
		}
		return chars;
	}

	private static String decrypt(final char[] input) {
		char[] temp = input;
		for (int i = 0, len = temp.length; i < len; i++) {
			temp[i] = (char) (temp[i] ^ (i % 5 == 0 ? 0x30 : (i % 5 == 1 ? 0x60
					: (i % 5 == 2 ? 0x66 : (i % 5 == 3 ? 0x7b : 0x58 )))));
		}

		return new String(temp).intern();
	}
}
