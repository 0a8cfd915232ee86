/*
 * Keeps a signing CA and uses it to issue end-entity certificates with new key pairs. The CA is
 * either created with a self-signed certificate or loaded from a PKCS#12 keystore. Instances come
 * only from newInstance or fromCA: both call the private constructor, which fixes the algorithms
 * and key size, and then fill cert and nrPrivateKey. newCertificate signs with nrPrivateKey, names
 * cert's subject as issuer and adds each result to entries. exportPKCS12 writes those entries,
 * storeCA writes the CA pair, exportPEM writes the CA certificate, and reset empties entries.
 * Error and log texts come from the strings table by index.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;
import com.elronor.util.codec.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

public class X509CertificateManager {
  private static final Logger LOG;
    
  /**
   * The alias under which storeCA writes the CA entry and loadCA reads it back, so a file written
   * by storeCA can be opened by fromCA.
   */
  public static final String CA_ALIAS;
  
  private X509CertificateBuilder builder;
  /**
   * The CA's private key. It signs every certificate made by newCertificate.
   */
  private PrivateKey nrPrivateKey;
  /**
   * Uniqueness follows KeyEntry.equals, which compares aliases ignoring case. HashSet.add does not
   * replace an existing element, so a second alias differing only in case leaves the first entry
   * in place and drops the new one.
   */
  private Set<KeyEntry> entries = new HashSet<KeyEntry>();
  
  /**
   * Both algorithm fields are static and assigned by every constructor, so all instances share
   * them; each construction stores the same values again.
   */
  private static AlgorithmIdentifier signatureAlgorithm;
  private static AlgorithmIdentifier keyAlgorithm;
  
  /**
   * The CA certificate. Its subject becomes the issuer name of every issued certificate.
   */
  private X509Certificate cert;
  /**
   * The size of every key pair generated by newCertificate, and of the CA pair in newInstance.
   * With fromCA the CA key comes from the file whatever this value is.
   */
  private int keySize;

  private static String[] strings;

  static {
    // Fills the message table and CA_ALIAS at class load, using this class's own toXorChars and
    // decryptString rather than the nested class's versions.
    String[] values = new String[25];
    CA_ALIAS = decryptString(toXorChars(""));
    values[0] = decryptString(toXorChars(""));
    values[1] = decryptString(toXorChars(""));
    values[2] = decryptString(toXorChars(""));
    values[3] = decryptString(toXorChars(""));
    values[4] = decryptString(toXorChars(""));
    values[5] = decryptString(toXorChars(""));
    values[6] = decryptString(toXorChars(""));
    values[7] = decryptString(toXorChars(""));
    values[8] = decryptString(toXorChars(""));
    values[9] = decryptString(toXorChars(""));
    values[10] = decryptString(toXorChars(""));
    values[11] = decryptString(toXorChars(""));
    values[12] = decryptString(toXorChars(""));
    values[13] = decryptString(toXorChars(""));
    values[14] = decryptString(toXorChars(""));
    values[15] = decryptString(toXorChars(""));
    values[16] = decryptString(toXorChars(""));
    values[17] = decryptString(toXorChars(""));
    values[18] = decryptString(toXorChars(""));
    values[19] = decryptString(toXorChars(""));
    values[20] = decryptString(toXorChars(""));
    values[21] = decryptString(toXorChars(""));
    values[22] = decryptString(toXorChars(""));
    values[23] = decryptString(toXorChars(""));
    values[24] = decryptString(toXorChars(""));
    strings = values;
    LOG = Logger.getLogger(decryptString(toXorChars("")));
  }

  /**
   * Generates a new random key-pair and a self-signed root certificate.
   * 
   * @param keySize the size, in bits, of the key pair to generate
   * @param caName the DN for the root certificate
   * @param expireDays the validity length passed to the validity period
   * @return a new instance of a CertificateManager
   * @throws GeneralSecurityException when an error occurs in the process of generating
   * the key pair or the certificate
   */
  public static X509CertificateManager newInstance (int keySize, DistinguishedName caName, int expireDays) throws GeneralSecurityException {
    // Logs at debug level and then throws, the same pattern used by every argument check in this
    // class.
    if (caName == null) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[14]);
        }
        throw new IllegalArgumentException(strings[14]);
    }
    X509CertificateManager mgr = new X509CertificateManager(keySize);
    mgr.initSelfSigned (caName, expireDays);
    return mgr;
  }
  
  private X509CertificateManager(int keySize) throws GeneralSecurityException {
    builder = new X509CertificateBuilder();
    signatureAlgorithm = (AlgorithmIdentifier) AlgorithmIdentifier.sha256WithRSAEncryption.clone();
    // The key algorithm is derived from the signature algorithm, so the generated pairs match
    // SHA-256 with RSA signing.
    keyAlgorithm = AlgorithmIdentifier.getKeyAlgorithmFrom(signatureAlgorithm);
    this.keySize = keySize;
  }
  
  private void initSelfSigned (DistinguishedName caName, int expireDays) throws GeneralSecurityException {
    ValidityPeriod validity = new ValidityPeriod (expireDays, 1);      
        
    X500Name caX500Name;
    try {
        // The DN is turned into text by toString and parsed again. A parse failure is rethrown as
        // GeneralSecurityException with its cause attached.
        caX500Name = X500Name.getInstance(caName.toString());
    } catch (ParseException e) {
        throw new GeneralSecurityException (strings[0], e);
    }

    // generate a self-signed certificate with a new key pair
    CertificateAndPrivateKey caReturn =
          builder.generateSelfIssuedCertificate(
            keyAlgorithm,
            keySize,
            KeyUsage.keyCertSign,
            validity,
            caX500Name,
            signatureAlgorithm
            );
    // The CA key is held only in memory until storeCA writes it out.
    nrPrivateKey = caReturn.getPrivateKey();
    // The certificate is rebuilt from its encoding, the same way loadCA builds cert, so both
    // construction paths hold an instance created from bytes.
    cert = new X509Certificate(caReturn.getCertificate().getEncoded());
  }

  public void exportPEM (File file) throws GeneralSecurityException {
    if (file == null) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[19]);
        }
        throw new IllegalArgumentException(strings[19]);
    }
    
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream (file);
      // Writes the fixed header text, the Base64 of the encoded CA certificate and the fixed
      // footer text. getBytes uses the platform default charset.
      fos.write(strings[21].getBytes());
      fos.write(Base64.encode(cert.getEncoded()).getBytes());
      fos.write(strings[20].getBytes());
      // The finally block always runs; a failed close is only logged, so the caller still sees
      // success after a complete write.
      fos.flush();
    } catch (IOException ioe) {
      throw new GeneralSecurityException (strings[17], ioe);      
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          LOG.error(strings[18], e);
        }
      }
    }
  }
  
  /**
   * Creates a certificate for a given set of parameters.
   * A new certificate uses the current manager certificate as
   * an issuer. It can store many certificate/private key pair until
   * the manager is reset.
   */
  public void newCertificate (String alias, DistinguishedName subjectDN, Date expirationDate) throws GeneralSecurityException {
    // Issues a certificate for a new key pair that begins now and ends at expirationDate, signed
    // by the CA key. It lives only in entries until exportPKCS12 is called. The alias is not
    // checked here, but KeyEntry.equals and hashCode later dereference it.
    if (subjectDN == null) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[16]);
        }
        throw new IllegalArgumentException(strings[16]);
    }
    if (expirationDate == null) {
      if (LOG.isDebugEnabled()) {
          LOG.debug(strings[15]);
      }
      throw new IllegalArgumentException(strings[15]);
    }
    
    // generate key pair
    KeyPair keys = Crypto.generateKeyPair(keyAlgorithm.getTransformationAlgorithm(), keySize);
    PublicKey pubKey = keys.getPublic();
    PrivateKey privKey = keys.getPrivate();
    
    // No check compares this start time with expirationDate.
    Date beginDate = (Calendar.getInstance()).getTime();
    X509Certificate newCert;
    X509Extensions extensions = new X509Extensions();
    // Fixed usage bits for end-entity certificates: signing plus key encipherment. The CA itself
    // is created with keyCertSign only.
    extensions.addExtension(
      new KeyUsage(
        KeyUsage.digitalSignature | KeyUsage.keyEncipherment
        )
      );

    // generate a certificate
    try {
        // The issuer is taken from the CA certificate's subject, parsed into an X500Name. The
        // serial comes from the shared builder counter, so issued certificates have consecutive
        // serials.
        CertificateInfo certInfo =
          builder.createCertificateInfo(
            builder.getSerialNumber(),
            X500Name.getInstance(cert.getSubjectDN().getName()),
            X500Name.getInstance(subjectDN.toString()),
            beginDate,
            expirationDate,
            pubKey,
            extensions
            );
        newCert = builder.createCertificate(
            certInfo,
            signatureAlgorithm,
            nrPrivateKey
            );
    } catch (ParseException e) {
        throw new GeneralSecurityException (strings[0], e);        
    }      

    // The new private key is kept only in this entry; reset discards it.
    entries.add(new KeyEntry(alias, newCert, privKey));
  }
  
  public void exportPKCS12 (String keystorePassword, File keystoreFile) throws GeneralSecurityException {
    // The one password protects both the keystore file and every private key entry inside it.
    if ((keystorePassword == null) || (keystorePassword.length() == 0)) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[10]);
        }
        throw new IllegalArgumentException(strings[13]);
    }
    if (keystoreFile == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(strings[11]);
      }
      throw new IllegalArgumentException(strings[11]);
    }
    
    // prepare keystore
    FileOutputStream fos = null;
    try {
      KeyStore keystore = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
      // Loading with null stream and password initialises an empty keystore, as KeyStore requires
      // before entries are set.
      keystore.load(null, null);
  
      for (Iterator<KeyEntry> i = entries.iterator(); i.hasNext(); ) {
        KeyEntry entry = i.next();
        // Each entry stores a chain of just the issued certificate. The CA certificate is not
        // added to the chain or to the store. With no entries, an empty keystore is written.
        keystore.setKeyEntry(entry.alias, entry.privateKey, keystorePassword.toCharArray(), new Certificate[] {entry.certificate});
      }
      
      // write keystore file
      fos = new FileOutputStream (keystoreFile);
      keystore.store(fos, keystorePassword.toCharArray());
      fos.flush();
      
    } catch (IOException ioe) {
      throw new GeneralSecurityException(strings[12], ioe);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          LOG.error(strings[9], e);
        }
      }
    }
  }
  
  /**
   * The keystore is built completely before the file is opened, so a failure while building does
   * not create or truncate the target file.
   */
  public void storeCA (File keystoreFile, String keystorePassword) throws GeneralSecurityException {
    if ((keystorePassword == null) || (keystorePassword.length() == 0)) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[3]);
        }
        throw new IllegalArgumentException(strings[3]);
    }
    if (keystoreFile == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(strings[5]);
      }
      throw new IllegalArgumentException(strings[2]);
    }
    
    KeyStore keystore;
    try {
      keystore = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
      // init the keystore
      keystore.load(null, null);
      keystore.setKeyEntry(CA_ALIAS, nrPrivateKey, keystorePassword.toCharArray(), new Certificate[] {cert});
    } catch (IOException ioe) {
      throw new GeneralSecurityException (strings[6], ioe);
    }
    
    // write the PKCS12 file
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream (keystoreFile);
      keystore.store(fos, keystorePassword.toCharArray());
      fos.flush();
    } catch(IOException e) {
      throw new GeneralSecurityException (strings[1], e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          LOG.error(strings[4]);
        }
      }
    }
  }
  
  /**
   * Loads a CA certificate from a keystore
   */
  public static X509CertificateManager fromCA(int keySize, File keystoreFile, String keystorePassword) throws GeneralSecurityException {
    // canRead fails for a missing file as well as an unreadable one, so both cases get the same
    // error.
    if ((keystoreFile == null) || (!keystoreFile.canRead())) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[7]);
        }
        throw new IllegalArgumentException(strings[7]);
    }
    if ((keystorePassword == null) || (keystorePassword.length() == 0)) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[8]);
        }
        throw new IllegalArgumentException(strings[8]);
    }
        
    X509CertificateManager mgr = new X509CertificateManager(keySize);
    mgr.loadCA(keystoreFile, keystorePassword);
    return mgr;
  }
  
  /**
   * Clears only the issued entries; the CA key and certificate remain usable.
   */
  public void reset () {
    entries.clear();
  }

  private void loadCA(File keystoreFile, String keystorePassword) throws GeneralSecurityException {
    FileInputStream fis = null;
    KeyStore keystore;
    try {
      fis = new FileInputStream (keystoreFile);
      keystore = Crossworks.getInstance().getSecurityProvider().getPkcs12Keystore();
      // The password is used both to check the store's integrity and, below, to recover the CA
      // key.
      keystore.load(fis, keystorePassword.toCharArray());
    } catch (IOException ioe) {
      throw new GeneralSecurityException (strings[24], ioe);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          LOG.error(strings[22]);
        }
      }
    }
    Certificate cert2 = keystore.getCertificate(CA_ALIAS);
    Key privKey = keystore.getKey(CA_ALIAS, keystorePassword.toCharArray());
    // Both a certificate and a key under CA_ALIAS are required. The key is cast to PrivateKey,
    // which assumes a private-key entry.
    if (cert2 != null && privKey != null) {
      nrPrivateKey = (PrivateKey) privKey;
      cert = new X509Certificate(cert2.getEncoded());
    } else {
      if (LOG.isDebugEnabled()) {
          LOG.debug(strings[23]);
      }
      throw new GeneralSecurityException(strings[23]);
    }
  }

  /**
   * Fluent builder for a DN. Every setter converts an empty string to null and returns this for
   * chaining. toString joins the parts from its own five-entry table in a fixed order: common
   * name, domain component, organization, country.
   */
  public static class DistinguishedName {
    private String commonName;
    private String country;
    private String domainComponent;
    private String organization;
    
    public DistinguishedName (String commonName) {
      super();
      this.commonName = commonName;
    }
        
    public DistinguishedName setOrganization (String value) {
        organization = nullIfEmpty(value);
        return this;
    }
    
    public DistinguishedName setCountry (String value) {
        country = nullIfEmpty(value);
        return this;
    }

    public DistinguishedName setDomainComponent (String value) {
        domainComponent = nullIfEmpty(value);
        return this;
    }
    
    private String nullIfEmpty (String value) {
      return (value == null || value.length() == 0)?null:value;
    }
    
    // builds the DN string from common name, domain component, organization and country
    public String toString () {
      return
        strings[4] + commonName +
        strings[1] +
        strings[2] + domainComponent +
        strings[1] +
        strings[3] + organization +
        strings[1] +
        strings[0] + country;
    }
    
    /**
     * Indices match their use in toString: 4 precedes the common name, 1 separates the parts, 2, 3
     * and 0 precede domain component, organization and country.
     */
    private static String[] strings = {
	    decryptString(toXorChars("")), // 0
	    decryptString(toXorChars("")), // 1
	    decryptString(toXorChars("")), // 2
	    decryptString(toXorChars("")), // 3
	    decryptString(toXorChars(""))  // 4
	};
	
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] = (char)(ac[0] ^ 0xd);
		return ac;
	}
	
	/**
	 * Same position-mod-5 XOR cycle as the outer class, but with this class's own five keys.
	 */
	private static String decryptString(char ac[]) {
		int l = (ac.length);
		char ac1[] = ac;
		for (int i = 0; i < l; i++) {
			char ac2[] = ac1;
			int j = i;
			char c = ac2[j];
			
			char c1;
			switch (i % 5) { 
			case 0: // '\0'
				c1 = '\006';
				break;
			case 1: // '\001'
				c1 = '{';
				break;
			case 2: // '\002'
				c1 = 'Z';
				break;
			case 3: // '\003'
				c1 = 19;
				break;
			default:
				c1 = '\r';
				break;
			}
			ac2[j] = (char)(c ^ c1);
		}
		return (new String(ac1)).intern();
	}
  }
  /**
   * XORs each character in place with a key chosen by position mod 5 and interns the result. It is
   * used by the static initializer and by nothing else.
   */
  private static String decryptString(char ac[]) {
		int l = (ac.length);
		char ac1[] = ac;
		for (int i = 0; i < l; i++) {
			char ac2[] = ac1;
			int j = i;
			char c = ac2[j];
			
			char c1;
			switch (i % 5) { 
			case 0: // '\0'
				c1 = 3;
				break;
			case 1: // '\001'
				c1 = 'G';
				break;
			case 2: // '\002'
				c1 = '\036';
				break;
			case 3: // '\003'
				c1 = 'L';
				break;
			default:
				c1 = '\f';
				break;
			}
			ac2[j] = (char)(c ^ c1);
		}
		return (new String(ac1)).intern();
	}
	
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] = (char)(ac[0] ^ 0xc);
		return ac;
	}
  /**
   * One issued certificate with its private key, stored under an alias for exportPKCS12.
   */
  private static class KeyEntry {
    String alias;
    Certificate certificate;
    PrivateKey privateKey;

    public KeyEntry (String alias, Certificate certificate, PrivateKey privateKey) {
      this.alias = alias;
      this.certificate = certificate;
      this.privateKey = privateKey;
    }

    public boolean equals(Object obj) {
      if (!(obj instanceof KeyEntry)) return false;
      KeyEntry other = (KeyEntry) obj;
      // Only the alias is compared, case-insensitively; certificate and key play no part in
      // equality.
      return other.alias.equalsIgnoreCase(alias);
    }

    // case-insensitive to stay consistent with equals
    public int hashCode() {
      // Locale.ROOT keeps the hash independent of the JVM's default locale.
      return alias.toLowerCase(Locale.ROOT).hashCode();
    }
  }
}
