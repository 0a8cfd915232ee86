/*
 * Serves X.509 certificates and CRLs through the JCA CertStoreSpi interface by turning selectors
 * into DataStoreManager queries, and never writes anything back. engineGetCertificates and
 * engineGetCRLs replace a null selector with an empty one, reject other selector types, and pass
 * the call to retrieveCertificates or retrieveCRLs. Certificate lookup runs up to four queries
 * built by buildQuery. It first relaxes the key identifier and then the distinguished names, and
 * checks each candidate set against the selector in memory. CRL lookup builds a single query and
 * returns its rows directly. Every filter clause goes through the append helpers, which join
 * clauses with AND.
 */
package com.elronor.crossworks.provider.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.CRLId;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.certmgmt.ManagedX509CRL;
import com.elronor.crossworks.certmgmt.ManagedX509CRLSelector;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Certificate/CRL Store for X509 certificates, backed by the DataStoreManager.
 * This is read only.
 */
public class JDBCCertStoreImpl extends CertStoreSpi {

  protected CertificateFactory certificateFactory;

  protected CertStoreParameters params;

  /**
   * Stores the parameters without checking them. The debug line can use log and encodedStrings
   * here because static fields are initialised at class load, before any instance exists.
   */
  public JDBCCertStoreImpl(CertStoreParameters p) throws InvalidAlgorithmParameterException {
    super(p);
    if (log.isDebugEnabled()) {
      log.debug(encodedStrings[22] + p);
    }
    this.params = p;
  }

  protected CertificateFactory getCertificateFactory() {
    return certificateFactory;
  }

  /**
   * Tries progressively looser queries and returns the first non-empty set that survives the
   * selector's own match test. The order is: exact DN and key identifier; then DN with no stored
   * key identifier, if the key is optional; then key without DN; then no DN and no stored key. The
   * returned collection is the query's own list, trimmed in place.
   */
  protected Collection<ManagedX509Certificate> retrieveCertificates(ManagedX509CertSelector selector)
      throws CertStoreException {
    // Do a query first for the existence of a specific certificate
    Collection<ManagedX509Certificate> certs = runQuery(selector, true, true);
    // An empty query result skips filtering. A non-empty one is returned only if at least one
    // certificate still matches after the in-memory check.
    if (!certs.isEmpty()) {
      filterCertificates(certs, selector);
      if (!certs.isEmpty()) {
        return certs;
      }
    }

    // Labels which query path produced the result, for the debug messages only; it has no effect
    // on matching.
    String queryType = " ";
    // If the key identifier need not match, try certificates that have
    // no key identifier
    if (selector.getSubjectKeyIdentifier() != null && !selector.mustMatchSubjectKeyIdentifier()) {
      // This second pass runs only when a key identifier was given but is optional. buildQuery
      // then asks for rows whose stored key identifier is NULL, so certificates without that
      // extension can still be found by DN.
      queryType = encodedStrings[10];
      certs = runQuery(selector, true, false);
      if (!certs.isEmpty()) {
        filterCertificates(certs, selector);
        if (!certs.isEmpty()) {
          if (log.isDebugEnabled()) {
            log.debug(encodedStrings[3] + certs.size() + encodedStrings[5] + queryType + encodedStrings[4] + selector);
          }
          return certs;
        }
      }
    }

    // if the filter has no distinguished names
    X500Name issuer = selector.getIssuerAsX500Name();
    X500Name subject = selector.getSubjectAsX500Name();
    // Without issuer or subject there is no DN to relax, so the search ends. At this point certs
    // is always empty: each earlier pass either returned or left an empty collection behind.
    if (issuer == null && subject == null) {
      if (log.isDebugEnabled() && selector.getSubjectKeyIdentifier() != null) {
        log.debug(encodedStrings[8] + queryType + encodedStrings[4] + selector);
      }
      filterCertificates(certs, selector);
      return certs; // Return an empty Collection
    }

    queryType = encodedStrings[9];
    // Drops the DN clauses from the query but keeps every other criterion, including the
    // common-name clauses that buildQuery derives from the DNs. DN matching then moves to the
    // X500Name comparison below.
    certs = runQuery(selector, false, true);
    // Last resort: no DN clause and a NULL key identifier. It is reached only when the key-based
    // DN-less query found nothing and the key is optional.
    if (certs.isEmpty() && selector.getSubjectKeyIdentifier() != null && !selector.mustMatchSubjectKeyIdentifier()) {
      queryType += encodedStrings[7];
      certs = runQuery(selector, false, false);
    }

    // The query above ignored distinguished names, so filter on them here
    Iterator<ManagedX509Certificate> it = certs.iterator();
    while (it.hasNext()) {
      ManagedX509Certificate c = it.next();
      try {
        // if the certificates issuer cannot be matched to the query issuer
        // or the subject cannot match the query subject
        if ((issuer != null && !issuer.equals(c.getCertificate().getIssuer())) ||
            (subject != null && !subject.equals(c.getCertificate().getSubject()))) {
          it.remove();
        }
      } catch (CertificateManagementException e) {
        // Failure to read a stored certificate aborts the whole lookup rather than skipping that
        // row.
        throw new CertStoreException(encodedStrings[6], e);
      }
    }

    if (log.isDebugEnabled()) {
      if (!certs.isEmpty()) {
        log.debug(encodedStrings[3] + certs.size() + encodedStrings[5] + queryType + encodedStrings[4] + selector);
      } else if (selector.getSubjectKeyIdentifier() != null) {
        log.debug(encodedStrings[8] + queryType + encodedStrings[4] + selector);
      }
    }
    // The final selector.match pass still runs after the DN check, so criteria that the query
    // could not express are enforced here.
    filterCertificates(certs, selector);
    return certs;
  }

  /**
   * Removes, in place through Iterator.remove, every element the selector rejects. The collection
   * must therefore support removal, and a null collection is ignored.
   */
  private void filterCertificates(Collection<ManagedX509Certificate> completeCerts,
      ManagedX509CertSelector selector) {
    if (completeCerts != null) {
      Iterator<ManagedX509Certificate> i = completeCerts.iterator();
      while (i.hasNext()) {
        if (!(selector.match(i.next()))) {
          i.remove();
        }
      }
    }
  }

  /**
   * Each call builds and executes a fresh query, so one retrieveCertificates call may hit the data
   * store up to four times.
   */
  protected List<ManagedX509Certificate> runQuery(ManagedX509CertSelector selector, boolean includeDN, boolean includeKey) {
    // Build a query based on the selector and execute it
    Query query = buildQuery(selector, includeDN, includeKey);
    query.setPinToCache(true);
    // return the results
    return query.execute();
  }

  /**
   * Adds one AND-joined clause per selector criterion that is set. includeDN turns the issuer and
   * subject DN clauses on or off. includeKey chooses between an exact key identifier match and an
   * IS NULL test.
   */
  protected Query buildQuery(ManagedX509CertSelector selector, boolean includeDN, boolean includeKey) {
    // Initialize the query
    Query query = getDataStoreManager().createQuery(ManagedX509Certificate.class);
    // Distinguished name filter
    try {
      X500Name issuer = selector.getIssuerAsX500Name();
      if ((issuer != null) && includeDN) {
        // DNs are compared through their base64 encoding. If encoding fails, the clause is logged
        // and left out, which widens the query instead of failing it.
        appendEQ(query, ManagedX509Certificate.ATTR_ISSUER_NAME, issuer.toBase64());
      }
    } catch (CodingException e) {
      log.warn(encodedStrings[11], e);
    }
    // Distinguished name filter
    try {
      X500Name subject = selector.getSubjectAsX500Name();
      if ((subject != null) && includeDN) {
        appendEQ(query, ManagedX509Certificate.ATTR_SUBJECT_NAME, subject.toBase64());
      }
    } catch (CodingException e) {
      log.warn(encodedStrings[12], e);
    }
    // serial number
    BigInteger serialNumber = selector.getSerialNumber();
    if (serialNumber != null) {
      // The serial is stored as a lowercase hex string without a prefix. For example, serial 4096
      // becomes "1000" and 255 becomes "ff".
      appendEQ(query, ManagedX509Certificate.ATTR_SERIAL_NUMBER, serialNumber.toString(16));
    }
    // Id
    CertificateId id = selector.getId();
    if (id != null) {
      appendEQ(query, ManagedX509Certificate.ATTR_ID, id.toString());
    }
    // Friendly name
    String friendlyName = selector.getFriendlyName();
    if (!StringUtil.isNullEmptyOrBlank(friendlyName) && !"".equals(friendlyName)) {
      // Values that pass this check use appendWildcard (appendEQ with the extra true flag); all
      // others get an exact match. The same rule applies to the common names and the email address
      // below.
      if (friendlyName.contains("") || friendlyName.contains("")) {
        appendWildcard(query, ManagedX509Certificate.ATTR_FRIENDLY_NAME, friendlyName);
      } else {
        appendEQ(query, ManagedX509Certificate.ATTR_FRIENDLY_NAME, friendlyName);
      }
    }
    // Certificate usage
    CertificateUsage usage = selector.getUsage();
    if (usage != null) {
      appendEQ(query, ManagedX509Certificate.ATTR_USAGE, usage.toString());
    }
    // Subject common name
    String commonName = selector.getSubjectCommonName();
    // With no explicit subject common name, the CN is taken from the subject DN. This clause does
    // not depend on includeDN, so DN-less queries are still narrowed by CN.
    if (StringUtil.isNullEmptyOrBlank(commonName) && (selector.getSubjectAsX500Name() != null)) {
      commonName = selector.getSubjectAsX500Name().getCommonName();
    }
    if (!StringUtil.isNullEmptyOrBlank(commonName)) {
      if (commonName.contains("") || commonName.contains("")) {
        appendWildcard(query, ManagedX509Certificate.ATTR_SUBJECT_COMMON_NAME, commonName);
      } else {
        appendEQ(query, ManagedX509Certificate.ATTR_SUBJECT_COMMON_NAME, commonName);
      }
    }
    // Issuer common name
    commonName = selector.getIssuerCommonName();
    // Same fallback for the issuer common name, taken from the issuer DN.
    if (StringUtil.isNullEmptyOrBlank(commonName) && selector.getIssuerAsX500Name() != null) {
      commonName = selector.getIssuerAsX500Name().getCommonName();
    }
    if (!StringUtil.isNullEmptyOrBlank(commonName)) {
      if (commonName.contains("") || commonName.contains("")) {
        appendWildcard(query, ManagedX509Certificate.ATTR_ISSUER_COMMON_NAME, commonName);
      } else {
        appendEQ(query, ManagedX509Certificate.ATTR_ISSUER_COMMON_NAME, commonName);
      }
    }
    // Subject email address
    String emailAddress = selector.getSubjectEmailAddress();
    if (!StringUtil.isNullEmptyOrBlank(emailAddress)) {
      if (emailAddress.contains("") || emailAddress.contains("")) {
        appendWildcard(query, ManagedX509Certificate.ATTR_SUBJECT_EMAIL_ADDRESS, emailAddress);
      } else {
        appendEQ(query, ManagedX509Certificate.ATTR_SUBJECT_EMAIL_ADDRESS, emailAddress);
      }
    }

    // "Self signed" attribute
    Boolean isSelfSigned = selector.getSelfSigned();
    if (isSelfSigned != null) {
      appendEQ(query, ManagedX509Certificate.ATTR_SELF_SIGNED, isSelfSigned);
    }
    // Subject key identifier
    byte[] subjectKeyIdentifier = selector.getSubjectKeyIdentifier();
    if (subjectKeyIdentifier != null) {
      // A null key identifier adds no clause at all. Only a present one is turned into either the
      // hex-string equality or the IS NULL test.
      if (includeKey) {
        appendEQ(query, ManagedX509Certificate.ATTR_SUBJECT_KEY_IDENTIFIER,
            ManagedX509Certificate.subjectKeyIdentifierHexString(subjectKeyIdentifier));
      } else {
        appendNULL(query, ManagedX509Certificate.ATTR_SUBJECT_KEY_IDENTIFIER);
      }
    }

    return query;
  }

  /**
   * Builds one AND-joined CRL query from the selector and returns its rows with no in-memory match
   * pass, unlike certificates. Date criteria are compared as epoch milliseconds.
   */
  protected Collection<ManagedX509CRL> retrieveCRLs(ManagedX509CRLSelector selector) throws CertStoreException {
    Query query = getDataStoreManager().createQuery(ManagedX509CRL.class);
    // ID filter
    CRLId id = selector.getId();
    if (id != null) {
      appendEQ(query, encodedStrings[15], id.toString());
    }
    // Issuer filter
    if (selector.getIssuer() != null) {
      try {
        // Unlike certificate DNs, an issuer that cannot be encoded fails the lookup with a
        // CertStoreException.
        appendEQ(query, encodedStrings[16], selector.getIssuer().toBase64());
      } catch (CodingException e) {
        throw new CertStoreException(encodedStrings[13], e);
      }
    }
    // thisUpdate filter
    Date date;
    if ((date = selector.getThisUpdate()) != null) {
      appendEQ(query, encodedStrings[18], new Long(date.getTime()));
    }
    // nextUpdate filter
    if ((date = selector.getNextUpdate()) != null) {
      appendEQ(query, encodedStrings[14], new Long(date.getTime()));
    }
    // Effective on
    if ((date = selector.getEffectiveOn()) != null) {
      // Effective on T means thisUpdate <= T and nextUpdate >= T. For T = 1000 ms, a CRL with
      // thisUpdate 500 and nextUpdate 2000 qualifies.
      appendLE(query, encodedStrings[18], new Long(date.getTime()));
      appendGE(query, encodedStrings[14], new Long(date.getTime()));
    }
    // Ineffective Before
    if ((date = selector.getIneffectiveBefore()) != null) {
      // Keeps CRLs whose nextUpdate falls strictly before the given date.
      appendLT(query, encodedStrings[14], new Long(date.getTime()));
    }
    // Ineffective By
    if ((date = selector.getIneffectiveBy()) != null) {
      // Keeps CRLs whose nextUpdate lies between the current clock time and the given date, both
      // ends inclusive. A date earlier than now therefore matches nothing.
      appendGE(query, encodedStrings[14], new Long(new Date().getTime()));
      appendLE(query, encodedStrings[14], new Long(date.getTime()));
    }
    // Distribution point
    String dp = selector.getDistributionPoint();
    if (!StringUtil.isNullEmptyOrBlank(dp)) {
      appendEQ(query, encodedStrings[17], dp);
    }
    return query.execute();
  }

  /**
   * Writes AND only when the filter already holds a clause, so the first criterion is not preceded
   * by a connector. The other append helpers follow the same rule. A selector with no criteria
   * leaves the filter empty.
   */
  protected void appendEQ(Query query, String property, Object objectToCompare) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    query.appendEQ(property, objectToCompare);
  }

  protected void appendWildcard(Query query, String property, Object compVal) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    // Same as appendEQ except for the extra true argument, which buildQuery uses for the
    // wildcard-style comparison.
    query.appendEQ(property, compVal, true);
  }

  protected void appendLT(Query query, String property, Object compThis) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    query.appendLT(property, compThis);

  }

  protected void appendGE(Query query, String property, Object compThis) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    query.appendGE(property, compThis);
  }

  protected void appendLE(Query query, String property, Object compThis) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    query.appendLE(property, compThis);
  }

  protected void appendNULL(Query query, String property) {
    if (!query.isFilterEmpty()) {
      query.appendAnd();
    }
    query.appendIsNull(property);
  }

  protected Collection createCollection() {
    return new HashSet();
  }

  private static Logger log = Logger.getLogger(JDBCCertStoreImpl.class);

  /**
   * A null selector becomes an empty ManagedX509CertSelector. Any other CertSelector type is
   * rejected, because retrieval relies on the managed selector's extra accessors and match method.
   */
  @Override
  public Collection<ManagedX509Certificate> engineGetCertificates(CertSelector selector) throws CertStoreException {
    if (log.isDebugEnabled()) {
      log.debug(encodedStrings[21] + String.valueOf(selector));
    }

    // If the selector is null then set it to an empty certificate selector.
    if (selector == null) {
      selector = new ManagedX509CertSelector();
    }

    // If the selector is not of the correct type then throw certificate
    // store exception
    if (!(selector instanceof ManagedX509CertSelector)) {
      throw new CertStoreException(encodedStrings[20] + selector.getClass().getName() + encodedStrings[19]);
    }
    return retrieveCertificates((ManagedX509CertSelector) selector);
  }

  @Override
  public Collection<ManagedX509CRL> engineGetCRLs(CRLSelector selector) throws CertStoreException {
    if (log.isDebugEnabled()) {
      log.debug(encodedStrings[0] + String.valueOf(selector));
    }
    // If the selector is null then set it to an empty CRL selector.
    if (selector == null) {
      selector = new ManagedX509CRLSelector();
    }

    // If the selector is not of the correct type then throw certificate
    // store exception
    if (!(selector instanceof ManagedX509CRLSelector)) {
      throw new CertStoreException(encodedStrings[2] + selector.getClass().getName() + encodedStrings[1]);
    }
    return retrieveCRLs((ManagedX509CRLSelector) selector);
  }

  private DataStoreManager getDataStoreManager() {
    // Looks up the manager from Crossworks on each call instead of caching it, so every query uses
    // the manager current at that time.
    return Crossworks.getDataStoreManager();
  }

  /**
   * Only a one-character string is changed, by XOR-ing its single char with 80. Longer input comes
   * back as its char array unchanged.
   */
  private static char[] encodeChars(String _s) {
    char[] result = _s.toCharArray();
    int i;
    if (result.length == 1) {
      i = 0;
      result[i] = (char) (result[i] ^ 80);
    }
    return result;
  }

  /**
   * XORs each char in place with a key chosen by index mod 5: 23, 51, 40, 26, 80. For example,
   * index 7 gives 7 % 5 = 2 and key 40. The argument array is overwritten, and the resulting
   * string is interned.
   */
  private static String decodeString(char[] _encoded) {
    char[] result = _encoded;
    int max = result.length;
    for (int i = 0; i < max; i++) {
      char c = result[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 26;
          break;
        default:
          key = 80;
          break;
      }
      result[i] = (char) (c ^ key);
    }
    return new String(result).intern();
  }

  /**
   * Holds 23 message strings, indexes 0 to 22, built once at class load and used as log text,
   * exception text and CRL property names.
   */
  private static String[] encodedStrings = new String[] { decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };
}
