/*
 * Holds the SSL client settings for an active FTP connection, starting from a personal certificate
 * whose PSE and managed certificate the constructor copies into fields. The getters and setters
 * only read and write those fields. SSL is always reported as enabled. Calls to setSSLEnabled or
 * setClientAuthPSE are only logged at debug level and change nothing. The logger name and both
 * debug messages are built when the class loads, through toXorChars and then decodeString.
 */
package com.dalrolia.transport.ftp.server;

import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.ssl.SSLClientSecuritySettings;

import org.apache.log4j.Logger;

/**
 * Implements the SSLClientSecuritySettings interface based on the data provided from securing the PSE
 */
public class ActiveFtpSslClientSettings implements SSLClientSecuritySettings {

	/**
	 * Initialized before lolcat because static fields run in declaration order; both use the
	 * static helpers, which need no other state.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(toXorChars(""))); //$NON-NLS-1$ //$NON-NLS-2$
	private boolean hostnameVerificationEnabled = false;
	private PSE pse;
	private ManagedX509Certificate managedCertificate;
	private boolean overrideSSL;
	private String[] sslCiphersSuites;
	/**
	 * Entry 0 is logged by setSSLEnabled and entry 1 by setClientAuthPSE, so the two entries must
	 * stay in this order.
	 */
	private static String[] lolcat = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		};

	/**
	 * Instantiates a ActiveFtpSslClientSettings instance based on the supplied {@link PersonalX509Certificate}.
	 * 
	 * @param personalCertificate the {@link PersonalX509Certificate} used to create the SSL settings for a client.
	 */
	public ActiveFtpSslClientSettings(PersonalX509Certificate personalCertificate) {
		// A null personalCertificate throws a NullPointerException here. After construction,
		// getPSE and getClientAuthPSE both return this certificate's PSE.
		this.pse = personalCertificate.getPSE();
		this.managedCertificate = personalCertificate.getManagedCertificate();
	}

	@Override
	public boolean isSSLEnabled() {
		// Constant result; setSSLEnabled never changes it.
		return true;
	}

	/**
	 * Not Supported
	 * 
	 */
	@Override
	public void setSSLEnabled(boolean enabled) {
		// The flag is ignored, so SSL cannot be turned off through this object.
		ActiveFtpSslClientSettings.logger.debug(ActiveFtpSslClientSettings.lolcat[0]);
	}

	@Override
	public boolean isOverrideSSL() {
		return this.overrideSSL;
	}

	@Override
	public void setOverrideSSL(boolean flag) {
		this.overrideSSL = flag;
	}

	@Override
	public String[] getSSLCiphersSuites() {
		// Null until setSSLCiphersSuites is called. The stored array reference itself is returned.
		return this.sslCiphersSuites;
	}

	@Override
	public void setSSLCiphersSuites(String[] ciphersSuites) {
		this.sslCiphersSuites = ciphersSuites;
	}

	@Override
	public boolean isHostnameVerificationEnabled() {
		return this.hostnameVerificationEnabled;
	}

	@Override
	public void setHostnameVerificationEnabled(boolean hostnameVerificationEnabled) {
		this.hostnameVerificationEnabled = hostnameVerificationEnabled;
	}

	@Override
	public PSE getPSE() {
		return this.pse;
	}

	@Override
	public void setPSE(PSE pse) {
		this.pse = pse;
	}

	@Override
	public PSE getClientAuthPSE() {
		// Reads the same field as getPSE, so a call to setPSE also changes the client-auth PSE.
		return this.pse;
	}

	/**
	 * Not Supported
	 * 
	 */
	@Override
	public void setClientAuthPSE(PSE clientAuthPSE) {
		ActiveFtpSslClientSettings.logger.debug(ActiveFtpSslClientSettings.lolcat[1]);
	}

	@Override
	public ManagedX509Certificate getCertificate() {
		return this.managedCertificate;
	}

	@Override
	public void setCertificate(ManagedX509Certificate certificate) {
		this.managedCertificate = certificate;
	}


	/**
	 * Only a one-character input gets an extra XOR with 'T' at index 0. Any other length passes
	 * through unchanged. toCharArray gives a new array, so the literal is never altered.
	 */
	private static char[] toXorChars(String text)
	{
		char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] = ((char) (chars[0] ^ 'T'));
		}
		return chars;
	}

	// XOR-decodes an obfuscated string with a five-character repeating key
	private static String decodeString(char[] chars)
	{
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// The key character comes from i % 5: 0 uses '\025', 1 'k', 2 '(', 3 'Z', 4 'T'. For
			// example, index 7 gives 7 % 5 = 2, so that char is XORed with '('.
			chars[i] = ((char) (chars[i] ^ (char) (i % 5 == 3 ? 'Z' : i % 5 == 2 ? '(' : i % 5 == 1 ? 'k' : i % 5 != 0 ? 'T' : '\025')));
		}
		return new String(chars).intern();
	}

}
