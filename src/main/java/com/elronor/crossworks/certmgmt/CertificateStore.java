package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.certmgmt.passport.PassPortCertificateStore;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;

/**
 * An object representing a store of certificates and certificate revocation lists.
 * Administrative operations, such as adding/removing certificates and adding CRLs, are defined here
 * and are unsupported unless an implementation overrides them.
 * 
 * @see java.security.cert.CertStore
 */
public abstract class CertificateStore {

	private static String[] strings = {decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

  /**
   * A implementation specific text representation of the CertificateStore.
   *
   * @return a String representation of the CertificateStore
   */
  public abstract String getType();

  /**
   * Returns the underlying java.security.cert.CertStore
   * 
   * @return 	CertStore
   */
  public abstract CertStore getCertStore();

  /**
   * Returns the parameters which were used to initialize this CertificateStore.
   *
   * @return a CertStoreParameters representation of the retrieved CertificateStore parameters.
   */
  public abstract CertStoreParameters getCertStoreParameters();

  /**
   * Gets the certificates that match the given selector.
   * @param candidate The selector
   * @return A Collection of the matching certificates
   * @exception CertStoreException Thrown to indicate an exceptional condition occured while trying to access the underlying CertStore
   */
  public abstract Collection<? extends Certificate> getCertificates(CertSelector candidate) throws CertStoreException;

  /**
   * Gets the CRLs that match the given selector.
   * @param selector The selector
   * @return A Collection of the matching CRLs
   * @exception CertStoreException Thrown to indicate an exceptional condition occured while trying to access the underlying CertStore
   */
  public abstract Collection<? extends CRL> getCRLs(CRLSelector selector) throws CertStoreException;

  /**
   * Returns the certificates that may be deleted from this store.
   *
   * @param tester An external test of deletability.
   * @exception UnsupportedOperationException Not supported by default.
   */
	public Collection getDeletableCertificates(CertificateTester tester) throws CertStoreException {
		throw new UnsupportedOperationException(strings[9]);
	}

	/**
	 * Adds all of the certificates provided by the given InputStream.
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public Collection addCertificates(InputStream stream) throws CertStoreException, IOException {
		throw new UnsupportedOperationException(strings[5]);
	}
	
	/**
	 * Adds each certificate found in the given file.
	 *
	 * @param file The file containing certificates to be added.
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public void addCertificates(File file) {
		throw new UnsupportedOperationException(strings[6]);
	}

	/**
	 * Adds a certificate to this CertificateStore.
	 *
	 * @param cert The certificate to be added.
	 * @return added certificate
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public ManagedX509Certificate addCertificate(Certificate cert) throws CertStoreException {
		throw new UnsupportedOperationException(strings[4]);
	}

	/**
	 * Adds the CRL housed in the given stream to this CertificateStore.
	 *
	 * @param stream The stream holding the CRL
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public ManagedX509CRL addCRL(InputStream stream) throws CertStoreException, IOException {
		throw new UnsupportedOperationException(strings[2]);
	}

	/**
	 * Adds the CRL housed in the given stream to this CertificateStore.
	 *
	 * @param stream The stream holding the CRL
	 * @param provider The provider used to parse the data
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public ManagedX509CRL addCRL(InputStream stream, String provider) throws CertStoreException, IOException {
		throw new UnsupportedOperationException(strings[7]);
	}

	/**
	 * Adds the given CRL to this CertificateStore.
	 *
	 * @param crl The CRL to add.
	 * @return A ManagedX509CRL instance representing the newly added CRL.
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public ManagedX509CRL addCRL(java.security.cert.CRL crl) throws CertStoreException {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * Adds the given CRL to this CertificateStore.
	 *
	 * @param crl The CRL to add.
	 * @param provider The provider used to parse the data
	 * @return A ManagedX509CRL representing the new CRL.
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public ManagedX509CRL addCRL(CRL crl, String provider) throws CertStoreException {
		throw new UnsupportedOperationException(strings[3]);
	}

	/**
	 * Adds the certificates of the given certificate path to this CertificateStore.
	 *
	 * @param p The certificate path whose certificates are to be added.
	 * @return added certificates
	 * @exception UnsupportedOperationException Not supported by default.
	 */
	public List addCertificates(X509CertificatePath p) throws CertStoreException {
		throw new UnsupportedOperationException(strings[0]);
	}

	/** Deletes the given Certificate from the certificate store. */
	public void deleteCertificate(CertificateId id) throws CertStoreException {
		throw new UnsupportedOperationException(strings[12]);
	}

	/** Deletes the given CRL from this CertificateStore. */
	public void deleteCRL(CRLId id) throws CertStoreException {
		throw new UnsupportedOperationException(strings[8]);
	}

	/**
	 * Returns the CertificateStore implementation for the given type.
	 *
	 * @param certStoreProvider the type of store to create.
	 * @param certStoreParameters the parameters passed to a provider-based store
	 * @return the CertificateStore implementation
	 */
	public static CertificateStore getInstance(String certStoreProvider, CertStoreParameters certStoreParameters) {
		if (strings[11].equalsIgnoreCase(certStoreProvider)) {
			return new JDBCCertificateStore();
		}
		else {
			if (strings[10].equalsIgnoreCase(certStoreProvider)) {
				return new PassPortCertificateStore();
			}
			else {
				return new ProviderCertificateStore(certStoreProvider, certStoreParameters);
			}
		}
	}







	private static char[] decodeChars(String s) {

		char c[] = s.toCharArray();

		if (c.length == 1) {

			c[0] = (char)(c[0] ^ 'K');

		}

		return c;

	}



	private static String decodeString(char[] c) {

		for (int i = 0, len = c.length; i < len; i++) {

			switch(i % 5) {


			case 0: c[i] = (char)(c[i] ^ 24);

			break;
			case 1: c[i] = (char)(c[i] ^ 28);

			break;
			case 2: c[i] = (char)(c[i] ^ 'P');

			break;
			case 3: c[i] = (char)(c[i] ^ 'y');

			break;
			case 4: c[i] = (char)(c[i] ^ 'K');

			break;


			}

		}



		return new String(c).intern();
	}
}
