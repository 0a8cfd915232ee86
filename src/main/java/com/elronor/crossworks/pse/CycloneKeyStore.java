package com.elronor.crossworks.pse;

import com.elronor.crossworks.CertificateValidationException;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CertificatePathValidator;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Cyclone's wrapper around a file backed <code>KeyStore</code>.
 *
 * <br>The alias that you specify in <code>getInstance</code> is taken as the base key alias;
 * the encryption and signing key aliases are derived from it by appending a usage suffix.</p>
 *
 * <br>The underlying file backed stores are cached per path and shared between instances.</p>
 */
public class CycloneKeyStore {

	/**
	 * Usage constant for encryption.
	 * @see getEncryptionAlias
	 */
	final static int ENCRYPTION_USAGE = 0x01;

	/**
	 * Usage constant for signing.
	 * @see getSigningAlias
	 */
	final static int SIGNING_USAGE = 0x02;

	/**
	 * The key alias.
	 */
	String keyAlias;

	/**
	 * A class that manages all of the logic regarding the underlying file store
	 * and the <code>KeyStore</code>. This member is populated in the method
	 * <code>openStore</code>.
	 */
	FileKeyStore fileStore;

	/**
	 * Caches the stores opened so far, keyed by their file path.
	 **/
	static HashMap<String, FileKeyStore> stores = new HashMap<String, FileKeyStore>();


	

	/**
	 * Get an instance of a <code>CycloneKeyStore</code>.
	 * 
	 * @param keyStoreName
	 *            path of the key store file.
	 * @param keyAlias
	 *            the alias for private key entry without the usage appendage.
	 * @param xkeystore
	 *            password of the key store.
	 * @return a new <code>CycloneKeyStore</code>
	 * @throws KeyStoreException
	 */
	public static CycloneKeyStore getInstance(String keyStoreName, String keyAlias, char[] xkeystore)
			 throws KeyStoreException {
		
		return new CycloneKeyStore(keyStoreName, keyAlias, xkeystore);
	}
	
	public static synchronized void refresh(String keyStoreName) throws KeyStoreException {
		FileKeyStore voidStore = stores.get(keyStoreName);
		if (voidStore != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[29] + keyStoreName);
			}
			voidStore.loadKeyStore();
		}
	}

	/*
	 * Opens or returns a cached store at <code>keyStorePath</code>.
	 */
	static synchronized FileKeyStore openStore(String keyStorePath, char[] xkeystore)
		throws KeyStoreException {
		
		if (logger.isDebugEnabled()) {
			logger.debug(encodedStrings[31] + keyStorePath);
		}

		FileKeyStore voidStore = stores.get(keyStorePath);
		
		if (voidStore == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[30] + keyStorePath);
			}

			voidStore = new FileKeyStore(keyStorePath, xkeystore);
			voidStore.loadKeyStore();
			stores.put(keyStorePath, voidStore);
		}
		
		return voidStore;
	}

	public CycloneKeyStore(String keyStorePath, String keyAlias, char[] xkeystore) throws KeyStoreException {
		fileStore = openStore(keyStorePath, xkeystore);
		this.keyAlias = keyAlias;
	}

	/**
	 * Enumerates over the aliases in this key store.
	 * 
	 * @see KeyStore.aliases();
	 */
	public Enumeration aliases() throws KeyStoreException {
		
		Enumeration e;
		
		synchronized (getKeyStore()) {
			e = getKeyStore().aliases();
		}
		
		return e;
	}

	/**
	 * Deletes a certificate entry from the store.
	 * 
	 * @param alias
	 *            the alias for the entry you want to delete.
	 * @see KeyStore.deleteEntry(String alias)
	 */
	public void deleteCertificateEntry(String alias) throws KeyStoreException {
		
		synchronized (getKeyStore()) {
			if (!getKeyStore().isCertificateEntry(alias)) {
				String errStr = encodedStrings[9]
						+ alias
						+ encodedStrings[0] + getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
	
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[10]
						+ alias
						+ encodedStrings[0] + getStorePath());
			}
	
			getKeyStore().deleteEntry(alias);
		}
	}

	/**
	 * Deletes the key entry stored under <code>alias</code>.
	 * 
	 * @param alias
	 *            alias of the key entry.
	 * @see KeyStore.deleteEntry(String alias)
	 */
	public void deleteKey(String alias) throws KeyStoreException {
		
		synchronized (getKeyStore()) {
			if (!getKeyStore().isKeyEntry(alias)) {
				String errStr = encodedStrings[5]
						+ alias
						+ encodedStrings[0] + getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
	
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[4]
						+ alias
						+ encodedStrings[0] + getStorePath());
			}
	
			getKeyStore().deleteEntry(alias);
		}
	}

	/**
	 * Exports an encryption key to a PKCS#12 key store.
	 * 
	 * @see exportKey
	 */
	public void exportEncryptionKey(OutputStream out, char[] keystorePassword,
			char[] keyEntryPassword) throws KeyStoreException {
		exportKey(getEncryptionAlias(), out, keystorePassword, keyEntryPassword);
	}

	/**
	 * Exports a signing key to a PKCS#12 key store.
	 * 
	 * @see exportKey
	 */
	public void exportSigningKey(OutputStream out, char[] keystorePassword,
			char[] keyEntryPassword) throws KeyStoreException {
		exportKey(getSigningAlias(), out, keystorePassword, keyEntryPassword);
	}

	/**
	 * Exports the key entry <code>alias</code> to a PKCS#12 store written to
	 * <code>out</code>, under the base key alias.
	 * 
	 * @param alias
	 *            full alias of the key entry you want exported.
	 * @param out
	 *            <code>OutputStream</code> that you want written to.
	 * @param keystorePassword
	 *            passowrd to protect the exported store.
	 * @param keyEntryPassword
	 *            password to open the key entry you want exported.
	 * @throws KeyStoreException
	 */
	public void exportKey(String alias, OutputStream out, char[] keystorePassword, char[] keyEntryPassword)
			throws KeyStoreException {
		
		try {
			KeyStore keyStore = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
			keyStore.load(null, null);
			
			synchronized (getKeyStore()) {
				if (logger.isDebugEnabled()) {
					logger.debug(encodedStrings[3]
							+ alias
							+ encodedStrings[0] + getStorePath() + encodedStrings[2]);
				}
	
				PrivateKey key = getKey(alias, keyEntryPassword);
				Certificate[] cs = getCertificateChain(alias);
	
				keyStore.setKeyEntry(this.keyAlias, key, keystorePassword, cs);
			}
			
			keyStore.store(out, keystorePassword);
		} catch (KeyStoreException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[1] + alias
							+ encodedStrings[0] + getStorePath() + encodedStrings[2];
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Gets the alias of a certificate entry.
	 * 
	 * @param c
	 *            certificate whose alias will be returned.
	 * @return <code>String</code> value of the alias for the cert being
	 *         sent in. This could be null if the cert wasn't found in this key
	 *         store.
	 * @see KeyStore.getCertificateAlias(Certificate cert)
	 */
	public String getCertificateAlias(Certificate c) throws KeyStoreException {

		String alias;
		
		synchronized (getKeyStore()) {
			alias = getKeyStore().getCertificateAlias(c);
		}

		return alias;
	}

	/**
	 * Get a certificate entry.
	 * 
	 * @see getCertificate
	 */
	public Certificate getCertificate(String alias) throws KeyStoreException {
		
		X509Certificate c;
		
		synchronized (getKeyStore()) {
			c = X509Certificate.from(getKeyStore().getCertificate(alias));
		}

		return c;
	}

	/**
	 * Convenience method for getting a certificate entry, see
	 * <code>getCertificate</code>.
	 * 
	 * @param alias
	 *            full alias of the entry whose certificate will be returned.
	 * @see getCertificate
	 */
	public Certificate getCertificateEntry(String alias) throws KeyStoreException {
		return getCertificate(alias);
	}

	/**
	 * Gets the certificate chain from the key store, converted to Crossworks
	 * X.509 certificates.
	 */
	public Certificate[] getCertificateChain(String alias)
			throws KeyStoreException, CertificateException {
		
		X509Certificate[] cc;
		
		synchronized (getKeyStore()) {
			cc = Util.convertToCrossworksX509Certificates(getKeyStore().getCertificateChain(alias));
		}
		
		return cc;
	}

	/**
	 * Gets the key regardless, if it exists, of its usage.
	 * 
	 * @param keyEntryAlias
	 *            full alias of the key entry to get.
	 * @param xkeyEntryPassword
	 *            password for the entry.
	 * @return the private key
	 * @throws KeyStoreException
	 *             if the key can't be found or can't be recovered.
	 * @see getKey
	 */
	public PrivateKey getKey(String keyEntryAlias,
			char[] xkeyEntryPassword) throws KeyStoreException {
		
		try {
			PrivateKey key;
			
			synchronized (getKeyStore()) {
				key = (PrivateKey) getKeyStore().getKey(keyEntryAlias, xkeyEntryPassword);
			}
			
			if (key == null) {
				String errStr = encodedStrings[7]
						+ keyEntryAlias
						+ encodedStrings[6] + getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
	
			return key;
		} catch (KeyStoreException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[8]
					+ keyEntryAlias
					+ encodedStrings[6] + getStorePath();
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * @return returns the encryption key alias, derived from the base key alias.
	 */
	public String getEncryptionAlias() {
		return keyAlias + encodedStrings[33];
	}

	/**
	 * Gets the encryption certificate entry.
	 * 
	 * @see getCertificate
	 */
	public Certificate getEncryptionCertificate() throws KeyStoreException {
		return getCertificate(getEncryptionAlias());
	}

	/**
	 * Gets the certificate chain for the encryption key alias.
	 */
	public Certificate[] getEncryptionCertificateChain()
			throws KeyStoreException, CertificateException {
		
		X509Certificate[] cc;
		
		synchronized (getKeyStore()) {
			cc = Util.convertToCrossworksX509Certificates(getKeyStore()
					.getCertificateChain(getEncryptionAlias()));
		}
		
		return cc;
	}

	/**
	 * @return the encryption private key
	 * @throws KeyStoreException
	 *             if the password is bad, the key can't be found, or some other
	 *             error occurred.
	 * @see getKey
	 */
	public PrivateKey getEncryptionKey(char[] keyEntryPwd)
			throws KeyStoreException {
		return getKey(getEncryptionAlias(), keyEntryPwd);
	}

	/**
	 * @return returns the signing key alias, derived from the base key alias.
	 */
	public String getSigningAlias() {
		return keyAlias + encodedStrings[32];
	}

	/**
	 * Gets the signing certificate entry.
	 * 
	 * @see getCertificate
	 */
	public Certificate getSigningCertificate() throws KeyStoreException {
		return getCertificate(getSigningAlias());
	}

	/**
	 * Gets the certificate chain for the signing key alias.
	 */
	public Certificate[] getSigningCertificateChain() throws KeyStoreException,
			CertificateException {
		
		X509Certificate[] cc;
		
		synchronized (getKeyStore()) {
			cc = Util.convertToCrossworksX509Certificates(getKeyStore()
					.getCertificateChain(getSigningAlias()));
		}

		return cc;
	}

	/**
	 * @return the signing private key
	 * @throws KeyStoreException
	 *             if the password is bad, the key can't be found, or some other
	 *             error occurred.
	 * @see getKey
	 */
	public PrivateKey getSigningKey(char[] keyEntryPwd)
			throws KeyStoreException {
		return getKey(getSigningAlias(), keyEntryPwd);
	}

	/**
	 * Imports an encryption key from another key store into this key
	 * store. This will overwrite the current encryption key entry.
	 * 
	 * @param keyStore
	 *            the key store to be imported.
	 * @param fromKeyEntryAlias
	 *            the alias of the key entry to be pulled. The importing
	 *            function stores the key under the encryption alias.
	 * @param fromStorePwd
	 *            password used to recover the key from the source store.
	 * @param fromKeyEntryPwd
	 *            password to protect the imported key entry.
	 * @throws KeyStoreException
	 * @see importEncryptionKey
	 */
	public void importEncryptionKey(KeyStore keyStore,
			String fromKeyEntryAlias, char[] fromStorePwd,
			char[] fromKeyEntryPwd) throws KeyStoreException {
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[16]
						+ fromKeyEntryAlias
						+ encodedStrings[18] + getStorePath() + encodedStrings[19]);
			}
	
			PrivateKey key = (PrivateKey) keyStore.getKey(fromKeyEntryAlias,
					fromStorePwd);
			Certificate[] cc = keyStore.getCertificateChain(fromKeyEntryAlias);
	
			setEncryptionKey(key, fromKeyEntryPwd, cc);
		} catch (KeyStoreException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[17] + fromKeyEntryAlias
					+ encodedStrings[18] + getStorePath();
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Imports a private key from a PKCS#12 store with only a single entry.
	 * 
	 * @param inStream
	 *			<code>InputStream</code> of a PKCS#12 key store; it is closed after loading.
	 * @param fromStorePwd
	 *            password used to protect the key store.
	 * @throws KeyStoreException
	 */
	public void importKey(InputStream inStream, char[] fromStorePwd,
		char[] keyEntryPwd, CertificatePathValidator validator)
		throws KeyStoreException, CertificateValidationException {

		try {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[13]
					+ getStorePath());
			}
	
			KeyStore keyStore = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
			keyStore.load(inStream, fromStorePwd);
				
			inStream.close();
			
			if (keyStore.size() > 1) {
				String errStr = encodedStrings[15] 
								+ getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
			
			Enumeration aliases = keyStore.aliases();
			
			if (!aliases.hasMoreElements()) {
				String errStr = encodedStrings[14]
											+ getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
			
			
			while (aliases.hasMoreElements()) {
				importKey(keyStore, (String) aliases.nextElement(),
						fromStorePwd, keyEntryPwd, validator);
			}
		} catch (KeyStoreException e) {
			throw e;
		} catch (CertificateValidationException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[12]
							+ getStorePath();
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
		
	}

	/**
	 * Imports a key from another key store into this key store. The key
	 * usage extension of the entry's certificate decides whether the key is
	 * stored as the signing key, the encryption key, or both; without that
	 * extension it is stored as both.
	 * 
	 * @param keyStore
	 *            the key store to be imported.
	 * @param fromKeyEntryAlias
	 *            alias of the key entry inside the source store.
	 * @param fromStorePwd
	 *            password used to recover the key from the source store.
	 * @param xEntryPwd
	 *            the key password
	 * @param validator
	 *            the validator for the certificate chain, may be null.
	 * @throws KeyStoreException
	 * @throws CertificateValidationException
	 */
	public void importKey(KeyStore keyStore, 
		String fromKeyEntryAlias,
		char[] fromStorePwd,
		char[] xEntryPwd,
		CertificatePathValidator validator)
		throws KeyStoreException, CertificateValidationException {

		try {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[27]
					+ fromKeyEntryAlias
					+ encodedStrings[18] + getStorePath()
					+ encodedStrings[19]);
			}

			PrivateKey key = (PrivateKey) keyStore.getKey(fromKeyEntryAlias,
				fromStorePwd);

			if (key == null) {
				String errStr = encodedStrings[26]
					+ fromKeyEntryAlias
					+ encodedStrings[18] + getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}

			Certificate[] cc = keyStore
				.getCertificateChain(fromKeyEntryAlias);

			if (validator != null) {
				validator.validate(cc);
			}

			Certificate cert = keyStore.getCertificate(fromKeyEntryAlias);

			String type = cert.getType();
			
			if (type.equalsIgnoreCase(encodedStrings[25]) == false) {
				String errStr = encodedStrings[24] 
							+ type
							+ encodedStrings[28]
							+ getStorePath();
				logger.error(errStr);
				throw new KeyStoreException(errStr);
			}
			
			X509Certificate x509cert = (X509Certificate) cert;
			
			KeyUsage ku = null;

			if (x509cert.hasExtensions()) {
				ku = (KeyUsage) x509cert.getExtension(ObjectID.keyUsage);
			}

			synchronized (getKeyStore()) {
				if (ku != null) {
					int usage = ku.get();

					if ((usage & KeyUsage.digitalSignature) > 0) {
						setSigningKey(key, xEntryPwd, cc);
					}

					if ((usage & KeyUsage.dataEncipherment) > 0 
						|| (usage & KeyUsage.keyEncipherment) > 0) {
						setEncryptionKey(key, xEntryPwd, cc);
					}
				} else {
					setSigningKey(key, xEntryPwd, cc);
					setEncryptionKey(key, xEntryPwd, cc);
				}
			}
		} catch (KeyStoreException e) {
			throw e;
		} catch (CertificateValidationException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[23]
					+ fromKeyEntryAlias
					+ encodedStrings[18] + getStorePath()
					+ encodedStrings[19];
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Imports a signing key from another key store into this key store.
	 * This will overwrite the current signing key entry.
	 * 
	 * @param keyStore
	 *            The key store to be imported.
	 * @param fromKeyEntryAlias
	 *            the alias of the key entry to be pulled. The importing
	 *            function stores the key under the signing alias.
	 * @param fromStorePwd
	 *            The password used to recover the key from the source store.
	 * @param fromKeyEntryPwd
	 *            The password to protect the imported key entry
	 * @throws KeyStoreException
	 * @see importEncryptionKey
	 */
	public void importSigningKey(KeyStore keyStore, String fromKeyEntryAlias,
			char[] fromStorePwd, char[] fromKeyEntryPwd)
			throws KeyStoreException {
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[21]
						+ fromKeyEntryAlias
						+ encodedStrings[18] + getStorePath() + encodedStrings[19]);
			}
	
			PrivateKey key = (PrivateKey) keyStore.getKey(fromKeyEntryAlias,
					fromStorePwd);
			Certificate[] cc = keyStore.getCertificateChain(fromKeyEntryAlias);
	
			setSigningKey(key, fromKeyEntryPwd, cc);
		} catch (KeyStoreException e) {
			throw e;
		} catch (Exception e) {
			String errStr = encodedStrings[22] + fromKeyEntryAlias
					+ encodedStrings[18] + getStorePath() + encodedStrings[19];
			logger.error(errStr, e);
			KeyStoreException ex = new KeyStoreException(errStr);
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Calls <code>isCertificateEntry</code> on the underlying
	 * <code>KeyStore</code>.
	 * 
	 * @see KeyStore.isCertificateEntry(String alias)
	 */
	public boolean isCertificateEntry(String alias) throws KeyStoreException {
		
		boolean isCertEntry;
		
		synchronized (getKeyStore()) {
			isCertEntry = getKeyStore().isCertificateEntry(alias);
		}
		
		return isCertEntry;
	}

	/**
	 * Sets a certificate entry. Quietly overwrites existing cert for the
	 * specified alias.
	 * 
	 * @see KeyStore.setCertificateEntry(String alias, Certificate certificate)
	 */
	public void setCertificateEntry(String alias, Certificate certificate)
			throws KeyStoreException {
		
		synchronized (getKeyStore()) {
			getKeyStore().setCertificateEntry(alias, certificate);
		}
	}

	/**
	 * Sets a private key entry under <code>alias</code>.
	 * 
	 * @see KeyStore.setKeyEntry(String alias, Key key, char[] password,
	 *      Certificate[] chain)
	 */
	public void setKey(String alias, 
			PrivateKey key, 
			char[] xentrypwd,
			Certificate[] chain)
			throws KeyStoreException {
		
		if (key == null) {
			throw new IllegalArgumentException(encodedStrings[11]);
		}

		synchronized (getKeyStore()) {
			if (logger.isDebugEnabled()) {
				logger.debug(encodedStrings[20]
						+ alias
						+ encodedStrings[6] + getStorePath());
			}
	
			getKeyStore().setKeyEntry(alias, key, xentrypwd, chain);
		}
	}

	/**
	 * Sets an encryption certificate into the encryption key entry.
	 * 
	 * @param cert
	 *            the certificate to be stored under the encryption alias.
	 * @throws KeyStoreException
	 * @see setEncryptionCert
	 */
	public void setEncryptionCert(Certificate cert) throws KeyStoreException {
		
		synchronized (getKeyStore()) {
			getKeyStore().setCertificateEntry(getEncryptionAlias(), cert);
		}
	}

	/**
	 * Sets a private key using the key's encoded data, <code>encodedKey</code>,
	 * without an entry password.
	 * 
	 * This will overwrite the current encryption key entry.
	 * 
	 * @param encodedKey
	 *            is the <code>byte</code> encoding of a <code>Key</code>
	 * @throws KeyStoreException
	 * @see KeyStore.setKeyEntry(String alias, byte[] key, Certificate[] chain)
	 */
	public void setEncryptionKey(byte[] encodedKey, Certificate[] chain)
			throws KeyStoreException {
		
		if (encodedKey == null) {
			throw new IllegalArgumentException(encodedStrings[11]);
		}

		synchronized (getKeyStore()) {
			getKeyStore().setKeyEntry(getEncryptionAlias(), encodedKey, chain);
		}
	}

	/**
	 * Sets the Encryption key entry, overwriting the current entry.
	 * 
	 * @see setKey
	 */
	public void setEncryptionKey(PrivateKey key, char[] xentrypwd,
			Certificate[] cc) throws KeyStoreException {

		setKey(getEncryptionAlias(), key, xentrypwd, cc);
	}

	/**
	 * Sets an signing certificate into the signing key entry.
	 * 
	 * @param cert
	 *            the certificate to be stored under the signing alias.
	 * @throws KeyStoreException
	 * @see setSigningCert
	 */
	public void setSigningCert(Certificate cert) throws KeyStoreException {
		
		synchronized (getKeyStore()) {
			getKeyStore().setCertificateEntry(getSigningAlias(), cert);
		}
	}

	/**
	 * Sets a private signing key using the key's encoded data,
	 * <code>encodedKey</code>, without an entry password.
	 * 
	 * This will overwrite the current signing key entry.
	 * 
	 * @param encodedKey
	 *            is the <code>byte</code> encoding of a <code>Key</code>
	 * @throws KeyStoreException
	 * @see KeyStore.setKeyEntry(String alias, byte[] key, Certificate[] chain)
	 */
	public void setSigningKey(byte[] encodedKey, Certificate[] chain)
			throws KeyStoreException {
		
		if (encodedKey == null) {
			throw new IllegalArgumentException(encodedStrings[11]);
		}

		synchronized (getKeyStore()) {
			getKeyStore().setKeyEntry(getSigningAlias(), encodedKey, chain);
		}
	}

	/**
	 * Sets the Signing key entry, overwriting the current entry, if one exists.
	 * 
	 * @see setKey
	 */
	public void setSigningKey(PrivateKey key, char[] xentrypwd,
			Certificate[] cc) throws KeyStoreException {

		setKey(getSigningAlias(), key, xentrypwd, cc);
	}

	/**
	 * Persists the underlying <code>KeyStore</code> to its file.
	 * 
	 * @throws KeyStoreException
	 * @see saveKeyStore
	 *
	 */
	public void store() throws KeyStoreException {
		fileStore.saveKeyStore();
	}
	
	public synchronized void load() throws KeyStoreException {
		fileStore.loadKeyStore();
	}
	
	

	/**
	 * Lists every alias of the <code>KeyStore</code> followed by its
	 * certificate.
	 * 
	 * @return the listing, or null if it could not be built.
	 */
	@Override
	public String toString() {
		
		try {	
			StringBuilder buffer = new StringBuilder();
	
			synchronized (getKeyStore()) {
				Enumeration e = aliases();
				while (e.hasMoreElements()) {
					String alias = (String) e.nextElement();
					buffer.append("\n").append(alias);
		
					Certificate cert = getKeyStore().getCertificate(alias);
					buffer.append("\n").append(cert.toString());
				}
			}
	
			return buffer.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	public KeyStore getKeyStore() {
		return this.fileStore.getKeyStore2();
	}
	
	public static synchronized void delete(String fileStorePath) {
		stores.remove(fileStorePath);
	}
	
	private String getStorePath() {
		return this.fileStore.path;
	}

	static class FileKeyStore {
		KeyStore keyStore;
		String path;
		char[] password;
		long lastModified;
		
		private static String[] encodedStrings = {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
		};
		
		protected FileKeyStore(String storePath, char[] xkeystore) {
			this.path = storePath;
			this.password = xkeystore;
		}
		
		protected KeyStore getKeyStore2() {
			return this.keyStore;
		}
		
		protected void loadKeyStore() throws KeyStoreException {
			FileInputStream in = null;

			try {
				this.keyStore = KeyStore.getInstance(getKeyStoreType2());
				
				File f = new File(path);
				
				this.lastModified = f.lastModified();
				if (logger.isDebugEnabled()) {
					logger.debug(encodedStrings[3] + path + 
							  encodedStrings[0] + lastModified);
				}
				
				// A missing file yields an empty store.
				if (f.exists()) {
					in = new FileInputStream(path);
				}
				
				keyStore.load(in, password);
				
				if (logger.isDebugEnabled()) {
					logger.debug(encodedStrings[2] + path);
				}
			} catch (KeyStoreException e) {
				throw e;
			} catch (Exception e) {
				String errStr = encodedStrings[1] + path;
				logger.error(errStr, e);
				KeyStoreException ex = new KeyStoreException(errStr);
				ex.initCause(e);
				throw ex;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Quietly handle fail on close of file handles.
					}
				}
			}
		}
		
		protected String getKeyStoreType2() {
			return Crossworks.getInstance().getProperties().getKeyStoreType();
		}
		
		protected void saveKeyStore() throws KeyStoreException {
			FileOutputStream out = null;
			
			try {
				synchronized (keyStore) {
					if (logger.isDebugEnabled()) {
						logger.debug(encodedStrings[5] + path + encodedStrings[6]);
					}
				
					out = new FileOutputStream(path);
					keyStore.store(out, password);
					out.close();
				}
			} catch (KeyStoreException e) {
				throw e;
			} catch (Exception e) {
				String errStr = encodedStrings[4] + path + encodedStrings[6];
				logger.error(errStr, e);
				KeyStoreException ex = new KeyStoreException(errStr);
				ex.initCause(e);
				throw ex;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {}
				}
			}
		}
		
		/**
		 * 	Decodes an array of chars by xoring each char with a key that
		 *  cycles over five values.
		 *  
		 * 	@param	chars:	the encoded chars; decoded in place.
		 * @returns the interned decoded String.
		 */
		private static String decodeString(char[] chars) {
			int len = chars.length;
			char c;
			int i;
			int j;
			for (i=0, j=0; i<len; ++i, j=++j %5) {
				c = chars[i];
				switch(j) {
					case 0:
						c = (char)(c^57);
						break;
					case 1:
						c = (char)(c^44);
						break;
					case 2:
						c = (char)(c^52);
						break;
					case 3:
						c = (char)(c^114);
						break;
					default:
						c = (char)(c^42);
						break;
					}
				chars[i] = c;
			}
			return new String(chars).intern();
		}
		/**
		 * 	Converts a String to chars, xoring the first char when the String
		 *  is shorter than two chars.
		 * 
		 * @param s is the encoded String.
		 * @returns the chars to be passed to <code>decodeString</code>.
		 */
		private static char[] xorChars(String s) {
			char[]w = s.toCharArray();
			if (w.length == 1) {
				w[0]=(char)(w[0]^42);
			}
			return w;
		}
	}

	/**
	 *  This array holds all encoded message values.
	 */
	private static String[] encodedStrings = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	 
	/**
	*  Decodes an array of chars by xoring each char with a key that cycles
	*  over five values.
	* 
	* @param chars:	the encoded chars; decoded in place.
	* @returns the interned decoded String.
	*/
	private static String decodeString(char[] chars) {
		int len = chars.length;
		char c;
		int i;
		int j;
		for (i=0, j=0; i<len; ++i, j=++j %5) {
			c = chars[i];
			switch(j) {
			case 0:
				c = (char)(c^102);
				break;
			case 1:
				c = (char)(c^31);
				break;
			case 2:
				c = (char)(c^43);
				break;
			case 3:
				c = (char)(c^16);
				break;
			default:
				c = (char)(c^63);
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * Converts a String to chars, xoring the first char when the String is
	 * shorter than two chars.
	 * @param s is the encoded String.
	 */
	private static char[] xorChars(String s) {
		char[]w = s.toCharArray();
		if (w.length == 1) {
			w[0]=(char)(w[0]^63);
		}
		return w;
	}

	//-----------------------------------------------------------------
	//
	//					LOGGER IMPLEMENTATION
	//
	//-----------------------------------------------------------------

	private static Logger logger = Logger.getLogger(decodeString(xorChars("")));
		
}
