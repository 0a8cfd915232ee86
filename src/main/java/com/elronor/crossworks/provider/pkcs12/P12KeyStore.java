/*
 * Implements a keystore service over a PKCS#12 file, keeping an in-memory table from alias to
 * either a key entry or a certificate entry. engineLoad parses the whole file and allows at most
 * one key bag across all safes. It then builds either one key entry that owns every certificate,
 * or one certificate entry per certificate. engineStore works the other way: each key entry gets
 * one safe for its key bag and one for its certificates, standalone certificates share a final
 * safe, and the whole is protected with the store password. Lookup methods swallow exceptions and
 * answer null or false.
 */
package com.elronor.crossworks.provider.pkcs12;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.pkcs.pkcs12.AuthenticatedSafe;
import com.elronor.crossworks.pkcs.pkcs12.CertBag;
import com.elronor.crossworks.pkcs.pkcs12.KeyBag;
import com.elronor.crossworks.pkcs.pkcs12.PKCS12;
import com.elronor.crossworks.pkcs.pkcs12.SafeBag;
import com.elronor.crossworks.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class P12KeyStore extends KeyStoreSpi {

  /**
   * Last structure parsed by engineLoad or built by engineStore; it is read only inside the method
   * that just set it.
   */
  PKCS12 pkcs12;

  /**
   * Maps alias strings to a KeyEntry or a CertificateEntry; engineStore rejects any other value
   * type. Being a Hashtable, it throws on a null alias.
   */
  Hashtable entries = new Hashtable();
  private static String[] strings = {
      decodeString(toXorChars("")) /* 0 */,
      decodeString(toXorChars("")) /* 1 */,
      decodeString(toXorChars("")) /* 2 */,
      decodeString(toXorChars("")) /* 3 */,
      decodeString(toXorChars("")) /* 4 */,
      decodeString(toXorChars("")) /* 5 */,
      decodeString(toXorChars("")) /* 6 */,
      decodeString(toXorChars("")) /* 7 */,
      decodeString(toXorChars("")) /* 8 */,
      decodeString(toXorChars("")) /* 9 */
  };

  public Enumeration engineAliases() {
    // Follows Hashtable order, so aliases come back in no defined order, not in file order.
    return entries.keys();
  }  // engineAliases

  public boolean engineContainsAlias(String aliasName) {
    return entries.containsKey(aliasName);
  } // engineContainsAlias

  public void engineDeleteEntry(String alias) throws KeyStoreException {
    // Stored values are never null, so remove returns null only for an absent alias, which becomes
    // a KeyStoreException.
    if (entries.remove(alias) == null) {
      throw new KeyStoreException(strings[9]);
    }
  } // engineDeleteEntry

  public Certificate engineGetCertificate(String alias) {

    Certificate cert = null;

    try {
      // A certificate entry takes the first branch and a key entry the second. An unknown alias
      // fails on the null in the second branch; the exception is caught below and the result stays
      // null.
      if (engineIsCertificateEntry(alias)) {
        cert = ((CertificateEntry) entries.get(alias)).getCertificate();
      } else {
        cert = ((KeyEntry) entries.get(alias)).getCertificate();
      }
    } catch (Exception e) {}

    return cert;

  } // engineGetCertificate

  public String engineGetCertificateAlias(Certificate cert) {

    String alias = null;

    // Return null if no entry holds the cert.

    try {
      // Linear scan with Certificate.equals against each alias's certificate. For a key entry only
      // its primary certificate is compared, not the rest of its chain, and the first match in
      // table order wins. A null cert fails and is swallowed, giving null.
      Enumeration e = entries.keys();

      while (e.hasMoreElements()) {
        String entryAlias = (String) e.nextElement();
        if (cert.equals(engineGetCertificate(entryAlias))) {
          alias = entryAlias;
          break;
        }
      }
    } catch (Exception e) {}
    return alias;
  } // engineGetCertificateAlias

  public Certificate[] engineGetCertificateChain(String alias) {
    Certificate[] certChain = null;

    try {
      // A certificate entry fails the cast and an absent alias gives null; both exceptions are
      // swallowed, so the method returns null.
      certChain = ((KeyEntry) entries.get(alias)).getCertificateChain();
    } catch (Exception e) {}

    return certChain;
  } // engineGetCertificateChain

  public Date engineGetCreationDate(String alias) {
    // Actual creation date is not in the PKCS#12
    return null;
  } // engineGetCreationDate

  public Key engineGetKey(String alias,
                          char[] password)
      throws NoSuchAlgorithmException,
             UnrecoverableKeyException {
    // Aliases that are not key entries give null rather than an exception. A failed decryption
    // surfaces from KeyEntry.getKey as UnrecoverableKeyException.
    return engineIsKeyEntry(alias) ? ((KeyEntry) entries.get(alias)).getKey(password) : null;
  } // engineGetKey

  public boolean engineIsCertificateEntry(String alias) {
    boolean result = false;
    try {
      // The cast doubles as the type test: a KeyEntry throws ClassCastException, which is caught
      // so the answer is false.
      CertificateEntry keyEntry =
          (CertificateEntry) entries.get(
          alias);
      result = keyEntry != null;
    } catch (Exception e) {}

    return result;
  } // engineIsCertificateEntry

  /**
   *  Storing an already protected key is not supported.
   *
   * @param alias the alias name
   * @param key the key (in protected format)
   * @param chain the certificate chain
   * @exception KeyStoreException always
   */
  public void engineSetKeyEntry(String alias,
                                byte[] key,
                                Certificate[] chain)
      throws KeyStoreException { throw new KeyStoreException(strings[8]); }

  /**
   *  Assigns the given key to the given alias, protecting it with the given
   *  password. The key must be accompanied by a certificate chain certifying
   *  the corresponding public key. If the given alias already exists, the
   *  keystore information associated with it is overridden by the given key
   *  and certificate chain.
   *
   * @param alias the alias name.
   * @param key the key to be associated with the alias.
   * @param password the password to protect the key.
   * @param chain the certificate chain for the corresponding public key.
   * @exception KeyStoreException if the key cannot be encrypted.
   */
  public void engineSetKeyEntry(String alias,
                                Key key,
                                char[] password,
                                Certificate[] chain)
      throws KeyStoreException {

    // KeyEntry encrypts the key at once and does not keep the password. The chain must be
    // non-empty with an X509Certificate first, and the key must be a PrivateKey; otherwise a
    // runtime exception escapes instead of a KeyStoreException.
    entries.put(alias, new KeyEntry(alias, key, password, chain));
  } // engineSetKeyEntry

  public int engineSize() {
    return entries.size();
  } // engineSize

  public boolean engineIsKeyEntry(String alias) {

    boolean result = false;

    try {
      // Same cast-as-test pattern as engineIsCertificateEntry, with the roles swapped.
      KeyEntry keyEntry = (KeyEntry) entries.get(alias);
      result = keyEntry != null;
    } catch (Exception e) {}

    return result;
  } // engineIsKeyEntry

  public void engineStore(OutputStream stream,
                          char[] password)
      throws IOException,
             NoSuchAlgorithmException,
             CertificateException {

    try {

      // Certificate entries are gathered here and written together after the loop, while key
      // entries add their safes as they are met.
      Vector certBags = new Vector();
      Vector authSafes = new Vector();

      Enumeration e = entries.keys();

      while (e.hasMoreElements()) {

        // Create each authenticated safe for each entry

        Object entry = entries.get(e.nextElement());

        if (entry instanceof CertificateEntry) {
          certBags.add(entry);
        } else if (entry instanceof KeyEntry) {

          KeyEntry key = (KeyEntry) entry;
          SafeBag[] bags;

          // Safe for the key bag

          bags = new SafeBag[] {
              key.toSafeBag()
          };
          // Each key entry adds two safes in a row, its key bag then its certificate bags, so n
          // key entries give 2n safes before any shared certificate safe.
          authSafes.add(new AuthenticatedSafe(1, bags));

          // Safe for the cert bags

          authSafes.add(new AuthenticatedSafe(2, key.toSafeBags()));
        } else {
          // This IOException is not among the caught types and reaches the caller directly.
          throw new IOException(strings[3] + entry.getClass());
        }
      }

      if (certBags.size() > 0) {
        // Declared Object[] but created as SafeBag[], so the cast on the add below succeeds at run
        // time.
        Object[] bags = new SafeBag[certBags.size()];

        for (int i = 0; i < certBags.size(); i++) {
          bags[i] = ((CertificateEntry) certBags.elementAt(i)).toSafeBag();
        }

        // All standalone certificates share this single safe, appended after every key entry's
        // safes.
        authSafes.add(new AuthenticatedSafe(2, (SafeBag[]) bags));
      }

      if (authSafes.size() < 1) {
        // KeyStoreException is a GeneralSecurityException, so this is caught below and reaches the
        // caller as an IOException.
        throw new KeyStoreException(strings[1]);
      }

      AuthenticatedSafe[] safes = new AuthenticatedSafe[authSafes.size()];

      authSafes.copyInto(safes);

      // Rebuild outer structure

      pkcs12 = new PKCS12(safes, password);

      // Write to stream

      pkcs12.writeTo(stream);
    } catch (CodingException ex) {
      // Coding and security failures, including a NoSuchAlgorithmException raised inside, are
      // wrapped as IOException with the cause kept.
      throw (IOException) new IOException(strings[2] + ex.getMessage()).initCause(ex);
    } catch (GeneralSecurityException ex) {
      throw (IOException) new IOException(strings[2] + ex.getMessage()).initCause(ex);
    }
  } // engineStore

  public void engineLoad(InputStream stream,
                         char[] password)
      throws IOException,
             NoSuchAlgorithmException,
             CertificateException {

    try {
      // A null stream leaves the table as it is, which is how KeyStore.load(null, ...) starts an
      // empty store. Loading never clears the table, so a second load adds to it.
      if (stream == null) {
        return;
      }

      // Parsing uses the password; CodingException and GeneralSecurityException from here are
      // wrapped as IOException at the end.
      pkcs12 = new PKCS12(stream, password);

      SafeBag keyBag = null;
      ArrayList certBags = new ArrayList();

      AuthenticatedSafe[] safes = pkcs12.getAuthenticatedSafes();

      // While we are here, check for more than one key

      for (int a = 0; a < safes.length; a++) {
        // Every bag of every safe is examined. Shrouded and plain key bags both count toward the
        // one-key limit, certificate bags are kept in file order, and other types are only
        // reported on standard error.
        SafeBag[] bags = safes[a].getSafeBags();

        for (int b = 0; b < bags.length; b++) {
          if (bags[b].getBagType().equals(ObjectID.pkcs12_pkcs8ShroudedKeyBag)) {

            // Check for repeating key bags

            if (keyBag != null) {
              throw new IOException(strings[4]);
            }

            keyBag = bags[b];
          } else if (bags[b].getBagType().equals(ObjectID.pkcs12_keyBag)) {

            if (keyBag != null) {
              throw new IOException(strings[4]);
            }

            keyBag = bags[b];
          } else if (bags[b].getBagType().equals(ObjectID.pkcs12_certBag)) {
            certBags.add(bags[b]);
          } else {
            System.err.println(strings[6] + bags[b].getBagType());
          }
        }
      }

      // Add entry; a file with certificates only gives a certificate entry each

      if (keyBag == null) {
        // An alias comes from the bag's friendly name, else from the bag's position among
        // certificate bags; e.g. a nameless third certificate gets "2". A repeated name overwrites
        // the earlier entry.
        for (int c = 0; c < certBags.size(); c++) {
          CertificateEntry certEntry = new CertificateEntry((SafeBag) certBags.get(c));
          entries.put(certEntry.alias != null ? certEntry.alias : String.valueOf(c), certEntry);
        }
        return;
      }

      // Every certificate bag in the file goes into this one key entry, related to the key or not;
      // no separate certificate entries are made in this case.
      KeyEntry entry = new KeyEntry(keyBag, certBags);

      // A key bag without a friendly name gets the fixed fallback alias from getAlias.
      entries.put(getAlias(entry), entry);
    } catch (CodingException ex) {
      throw (IOException) new IOException(strings[5]).initCause(ex);
    } catch (GeneralSecurityException ex) {
      throw (IOException) new IOException(strings[7]).initCause(ex);
    }
  } // engineLoad

  /**
   * Protected, so a subclass can override the fallback alias for a nameless key entry.
   */
  protected String getAlias(KeyEntry entry) {

    String alias;

    alias = entry.getAlias();

    if (alias == null) {
      alias = strings[0];
    }

    return alias;
  } // getAlias

  /**
   *  Assigns the given trusted certificate to the given alias.  If the given
   *  alias already exists, the keystore information associated with it is
   *  overridden by the given certificate.
   *
   * @param alias the alias name
   * @param cert the certificate
   */
  public void engineSetCertificateEntry(String alias,
                                        Certificate cert)
      throws KeyStoreException {

    entries.put(alias, new CertificateEntry(alias, null, cert));
  }

  /**
   * Holds one private key in encrypted form with its certificates, built either from parsed bags
   * or from a key and chain given at set time. primaryIndex marks the certificate whose key id
   * matches the key. Only the no-argument constructor sets it to -1, the value that makes
   * getCertificate search.
   */
  static class KeyEntry {

    /**
     * Encryption applied to keys given through engineSetKeyEntry.
     */
    static AlgorithmIdentifier defaultAlgorithm =
        AlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC;

    EncryptedPrivateKeyInfo encryptedKey;
    CertificateEntry[] certificateEntries;
    SafeBag keyBag;
    SafeBag[] bags;
    String alias;
    /**
     * Local key id: read from the key bag's localKeyID attribute on load, or the first chain
     * certificate's fingerprint on set; it links the key to its certificate.
     */
    byte[] keyId;
    int primaryIndex;

    public KeyEntry() { primaryIndex = -1; }

    public KeyEntry(SafeBag bag,
                    List certificateBags)
        throws IOException { loadBags(bag, certificateBags); }

    public KeyEntry(String alias,
                    Key key,
                    char[] password,
                    Certificate[] chain)
        throws KeyStoreException {

      // Treat chain as certificate entries.

      try {
        this.alias = alias;
        // The end-entity fingerprint becomes the key id set on both the key bag and the first
        // certificate bag, so the two can be matched again after a store and load.
        keyId = ((X509Certificate) chain[0]).getFingerprint();

        certificateEntries = new CertificateEntry[chain.length];

        certificateEntries[0] = new CertificateEntry(alias, keyId, chain[0]);
        primaryIndex = 0;
        for (int i = 1; i < chain.length; i++) {
          certificateEntries[i] = new CertificateEntry(chain[i]);
        }

        // The private key is wrapped and encrypted with the password under defaultAlgorithm, so
        // only the encrypted form is kept.
        encryptedKey = new EncryptedPrivateKeyInfo((PrivateKey) key);

        encryptedKey.encrypt(password, defaultAlgorithm, null);
      } catch (CodingException e) {
        throw new KeyStoreException(strings[0] +
                                    e.getMessage());
      } catch (GeneralSecurityException e) {
        throw new KeyStoreException(strings[1]
                                + e.getMessage());
      }
    }

    public void loadBags(SafeBag key, List certificateBags) throws IOException {
      // Order matters: loadKey sets keyId, which loadCertificates compares against to find the
      // primary certificate.
      loadKey(key);
      loadCertificates(certificateBags);
    }

    private void loadCertificates(List certificateBags) throws IOException {

      // The parsed bags are kept, so toSafeBags returns them unchanged on store instead of
      // rebuilding them.
      bags = new SafeBag[certificateBags.size()];

      certificateBags.toArray(bags);
      certificateEntries = new CertificateEntry[bags.length];

      for (int i = 0; i < bags.length; i++) {
        certificateEntries[i] = new CertificateEntry(bags[i]);

        // The last certificate whose key id equals the key's wins; with no match primaryIndex
        // keeps its default of 0.
        if (certificateEntries[i].keyId != null && Arrays.equals(
            certificateEntries[i].keyId,
            keyId)) {
          primaryIndex = i;
        }
      }

      // Reverse the entries so the primary cert comes first

      if (primaryIndex > 0) {
        // Reversal moves the last element to the front. E.g. three certificates matched at index 2
        // become order 2, 1, 0, with the match at index 0.
        CertificateEntry[] tmpEntries =
            new CertificateEntry[certificateEntries.length];
        for (int i = 0; i < certificateEntries.length; i++) {
          tmpEntries[i] = certificateEntries[certificateEntries.length - 1 - i];
        }
        certificateEntries = tmpEntries;
        primaryIndex = 0;
      }
    }

    private void loadKey(SafeBag keyBag) throws IOException {

      if (!keyBag.getBagType().equals(ObjectID.pkcs12_pkcs8ShroudedKeyBag) &&
          !keyBag.getBagType().equals(ObjectID.pkcs12_keyBag)) {
        throw new IOException(strings[2] + keyBag.getBagType());
      }

      this.keyBag = keyBag;

      if (keyBag.getBagType().equals(ObjectID.pkcs12_keyBag)) {
        // A plain key bag's key is wrapped in an EncryptedPrivateKeyInfo, so both bag kinds go
        // through the same field.
        encryptedKey = new EncryptedPrivateKeyInfo(((KeyBag) this.keyBag.getContent()).getPrivateKey());
      } else {
        encryptedKey = (EncryptedPrivateKeyInfo) this.keyBag.getContent();
      }

      // Get the bag attributes

      Attribute[] attributes = this.keyBag.getAttributes();

      // Uses the first value of each friendlyName and localKeyID attribute; a later attribute of
      // the same type overwrites an earlier one.
      for (int a = 0; a < attributes.length; a++) {
        if (attributes[a].getType().equals(ObjectID.friendlyName)) {
          alias = (String) attributes[a].getValue()[0].getValue();
        } else if (attributes[a].getType().equals(ObjectID.localKeyID)) {
          keyId = (byte[]) attributes[a].getValue()[0].getValue();
        }
      }
    } // loadKey

    public String getAlias() { return alias; }

    public Certificate[] getCertificateChain() {

      Certificate[] chain = new Certificate[certificateEntries.length];

      for (int i = 0; i < certificateEntries.length; i++) {
        chain[i] = certificateEntries[i].certificate;
      }

      return chain;
    } // getCertificateChain

    public Certificate getCertificate() {

      // Find the end-entity certificate

      if (primaryIndex == -1) {
        // The search runs only while primaryIndex is -1. If nothing matches, it stays -1, and the
        // array access below throws, which engineGetCertificate turns into null.
        for (int i = 0; i < certificateEntries.length; i++) {
          if (Arrays.equals(certificateEntries[i].keyId, keyId)) {
            primaryIndex = i;
            break;
          }
        }
      }
      return certificateEntries[primaryIndex].certificate;
    } // getCertificate

    public Key getKey(char[] password) throws UnrecoverableKeyException {
      try {
        // Decryption failures become UnrecoverableKeyException, as KeyStore callers expect. Only
        // the security failure keeps its cause.
        return encryptedKey.decrypt(password);
      } catch (CodingException e) {
        throw new UnrecoverableKeyException(strings[4]);
      } catch (GeneralSecurityException e) {
        throw (UnrecoverableKeyException) new UnrecoverableKeyException(strings[3]).initCause(e);
      }
    } // getKey

    public SafeBag toSafeBag() {
      // Built once and cached; a key loaded from a file reuses its original bag, so its stored
      // attributes are the ones that were read.
      if (keyBag == null) {
        keyBag = new SafeBag(encryptedKey);

        keyBag.setFriendlyName(alias);
        keyBag.setLocalKeyID(keyId);
      }
      return keyBag;
    } // toSafeBag

    public SafeBag[] toSafeBags() {

      // Certificates are written in reverse. E.g. set chain A, B, C is stored as C, B, A; on load
      // A matches at index 2 and loadCertificates reverses back to A, B, C.
      if (bags == null) {
        bags = new SafeBag[certificateEntries.length];

        for (int i = 0; i < certificateEntries.length; i++) {
          bags[i] = certificateEntries[certificateEntries.length - 1 - i].toSafeBag();
        }

      }
      return bags;
    }
    private static String[] strings = {
        decodeString(toXorChars("")) /* 0 */,
        decodeString(toXorChars("")) /* 1 */,
        decodeString(toXorChars("")) /* 2 */,
        decodeString(toXorChars("")) /* 3 */,
        decodeString(toXorChars("")) /* 4 */
    };
    private static char[] toXorChars(String s)
    {
      char [] chars = s.toCharArray();
      if ( chars.length == 1 )
      {
        chars[0] = (char)('a' ^ chars[0]);
      }
      return chars;
    }
    private static String decodeString(char [] chars)
    {
      // Applies a repeating five-value XOR to each character by index modulo 5 and returns the
      // interned result.
      int  s1 = 5, s2 = 98, s3 = 109, s4 = 79, s5 = 97;
      for ( int i = 0, n = chars.length; i < n; i++ )
      {
        int xor;
        switch ( i % 5 )
        {
          case 0: xor = s1; break;
          case 1: xor = s2; break;
          case 2: xor = s3; break;
          case 3: xor = s4; break;
          default: xor = s5; break;
        }
        chars[i] = (char)(chars[i] ^ xor);
      }
      return  ( new String(chars) ).intern();
    }
  } // KeyEntry

  /**
   * One certificate with an optional alias and key id, either parsed from a certificate bag or
   * given by the caller; its bag is kept, or built on first store.
   */
  static class CertificateEntry {

    String alias;
    byte[] keyId;
    Certificate certificate;
    SafeBag bag;

    /**
     * Used for the non-first certificates of a set chain, which get neither alias nor key id.
     */
    public CertificateEntry(Certificate certificate) {
      this.certificate = certificate;
    }

    public CertificateEntry(String alias,
                            byte[] keyId,
                            Certificate cert) {
      this.alias = alias;
      this.keyId = keyId;
      certificate = cert;
    }

    public CertificateEntry(SafeBag bag) throws IOException {

      if (!bag.getBagType().equals(ObjectID.pkcs12_certBag)) {
        throw new IOException(strings + bag.getBagType());
      }
      this.bag = bag;
      certificate = ((CertBag) this.bag.getContent()).getCertificate();

      // Read friendly name and key id attributes

      Attribute[] attributes = bag.getAttributes();

      // Attributes may be absent, leaving alias and keyId null, in which case engineLoad falls
      // back to a positional alias.
      if (attributes != null)
        for (int a = 0; a < attributes.length; a++) {
          if (attributes[a].getType().equals(ObjectID.friendlyName)) {
            alias = (String) attributes[a].getValue()[0].getValue();
          } else if (attributes[a].getType().equals(ObjectID.localKeyID)) {
            keyId = (byte[]) attributes[a].getValue()[0].getValue();
          }
        }
    }

    public SafeBag toSafeBag() {
      if (bag == null) {

        // Create this bag

        bag = new SafeBag((X509Certificate) certificate);

        // Without an alias, the subject's common name is used, else its organization, else no
        // friendly name. E.g. intermediate certificates of a set chain get their common name when
        // stored.
        if (alias != null) {
          bag.setFriendlyName(alias);
        } else {

          // The cert does not have a friendly name. Grab it from the subject
          // name.

          X500Name x500name = ((X509Certificate) certificate).getSubject();
          String friendlyName = x500name.getAVA(ObjectID.commonName);

          if (friendlyName == null) {
            friendlyName = x500name.getAVA(ObjectID.organization);
          }
          if (friendlyName != null) {
            bag.setFriendlyName(friendlyName);
          }
        }

        // Only the certificate sharing the key's id gets a localKeyID, which is how
        // loadCertificates finds it again.
        if (keyId != null) {
          bag.setLocalKeyID(keyId);
        }
      }

      return bag;
    } // toSafeBag

    public Certificate getCertificate() {
      return certificate;
    }  // getCertificate
    private static String strings = decodeString(toXorChars(""));
    private static char[] toXorChars(String s)
    {
      char [] chars = s.toCharArray();
      if ( chars.length == 1 )
      {
        chars[0] = (char)('T' ^ chars[0]);
      }
      return chars;
    }
    private static String decodeString(char [] chars)
    {
      int  s1 = 48, s2 = 62, s3 = 40, s4 = 88, s5 = 84;
      for ( int i = 0, n = chars.length; i < n; i++ )
      {
        int xor;
        switch ( i % 5 )
        {
          case 0: xor = s1; break;
          case 1: xor = s2; break;
          case 2: xor = s3; break;
          case 3: xor = s4; break;
          default: xor = s5; break;
        }
        chars[i] = (char)(chars[i] ^ xor);
      }
      return  ( new String(chars) ).intern();
    }
  }

  /**
   * Flips a single-character input with a fixed value; decodeString then applies its five-value
   * XOR cycle to fill the strings table.
   */
  private static char[] toXorChars(String s)
  {
    char [] chars = s.toCharArray();
    if ( chars.length == 1 )
    {
      chars[0] = (char)('>' ^ chars[0]);
    }
    return chars;
  }
  private static String decodeString(char [] chars)
  {
    int  s1 = 120, s2 = 16, s3 = 2, s4 = 8, s5 = 62;
    for ( int i = 0, n = chars.length; i < n; i++ )
    {
      int xor;
      switch ( i % 5 )
      {
        case 0: xor = s1; break;
        case 1: xor = s2; break;
        case 2: xor = s3; break;
        case 3: xor = s4; break;
        default: xor = s5; break;
      }
      chars[i] = (char)(chars[i] ^ xor);
    }
    return  ( new String(chars) ).intern();
  }
} // class P12KeyStore
