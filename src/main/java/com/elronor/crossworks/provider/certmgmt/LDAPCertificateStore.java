/*
 * Serves certificates and CRLs to the Java CertStore framework from an LDAP directory reached
 * through JNDI. Construction checks the parameters, opens one shared DirContext, optionally takes
 * a search base and count limit, and obtains the CertificateFactory that every later lookup uses.
 * A certificate query first fetches candidates from the directory by subject name, subject common
 * name or subject e-mail address, then filters them with a copy of the selector whose name
 * criteria are cleared. A CRL query fetches by issuer name and filters the same way. Attribute
 * values are unwrapped from an OCTET STRING when needed and decoded by the shared factory.
 */
package com.elronor.crossworks.provider.certmgmt;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.LDAPCertificateStoreParameters;
import com.elronor.crossworks.certmgmt.X509CRLSelector;
import com.elronor.crossworks.certmgmt.X509CertSelector;
import com.elronor.crossworks.x509.X500Name;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.LDAPCertStoreParameters;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Protected hooks let subclasses change the collection types, the attribute name lists and each
 * lookup step. The context, factory, base and controls are set while the constructor runs and are
 * then read by every query.
 */
public class LDAPCertificateStore extends CertStoreSpi {
   /**
    * Search base for filter searches; it stays empty unless LDAPCertificateStoreParameters supply
    * one.
    */
   protected String base = "";
   protected CertificateFactory certificateFactory;
   protected DirContext directoryContext;
   /**
    * Set at initialization from the count limit of LDAPCertificateStoreParameters, or created
    * lazily with no limit by getSearchControls.
    */
   protected SearchControls searchControls;
   protected CertStoreParameters params;
   /**
    * These attribute name lists are filled lazily on first use and are tried in array order; a
    * subclass may preset them.
    */
   protected String[] certificateAttributeNames;
   protected String[] crlAttributeNames;
   protected String[] arlAttributeNames;
   /**
    * These attribute names and JNDI values are assigned once, in the static initializer.
    */
   public static final String CA_CERT;
   public static final String CA_CERT_BINARY;
   public static final String ARL_BINARY;
   public static final String USER_CERT;
   public static final String CRL;
   public static final String CONTEXT_FACTORY;
   public static final String USER_CERT_BINARY;
   public static final String ARL;
   public static final String CRL_BINARY;
   public static final String REFERRAL_FOLLOW;
   private static Logger log;
   /**
    * Message, key and filter fragments that the methods index by position; the static initializer
    * fills all 44 entries.
    */
   private static String[] strings;

   /**
    * A hash set drops a certificate found twice, for example under several attribute names or
    * several spellings of one subject, since Certificate equality compares encodings.
    */
   protected Collection<Certificate> createCertificateCollection() {
      return new HashSet();
   }

   protected Collection<CRL> createCrlCollection() {
      return new HashSet();
   }

   @Override
   public Collection<Certificate> engineGetCertificates(CertSelector selector) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[12] + String.valueOf(selector));
      }

      // A null selector is replaced by a new X509CertSelector, so the type check and the candidate
      // lookup below still apply.
      if(selector == null) {
         selector = new X509CertSelector();
      }

      if(!(selector instanceof X509CertSelector)) {
         throw new CertStoreException(strings[10] + selector.getClass().getName() + strings[11]);
      } else {
         X509CertSelector certSelector = (X509CertSelector)selector;
         // The directory is queried by one name criterion only; all remaining criteria are applied
         // afterwards in memory.
         Collection candidates = this.getCandidateCertificates(certSelector);
         // The setters act on the clone, so the caller's selector keeps its values while the final
         // match ignores subject, subject common name, subject e-mail, issuer and issuer common
         // name.
         X509CertSelector matchSelector = (X509CertSelector)certSelector.clone();
         matchSelector.setSubject((X500Name)null);
         matchSelector.setSubjectCommonName((String)null);
         matchSelector.setSubjectEmailAddress((String)null);
         matchSelector.setIssuer((X500Name)null);
         matchSelector.setIssuerCommonName((String)null);
         return this.getMatchingCertificates(candidates, matchSelector);
      }
   }

   @Override
   public Collection<CRL> engineGetCRLs(CRLSelector selector) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[25] + String.valueOf(selector));
      }

      if(selector == null) {
         selector = new X509CRLSelector();
      }

      if(!(selector instanceof X509CRLSelector)) {
         throw new CertStoreException(strings[24] + selector.getClass().getName() + strings[23]);
      } else {
         X509CRLSelector crlSelector = (X509CRLSelector)selector;
         Collection candidates = this.getCandidateCRLs(crlSelector);
         // Only the issuer, which already chose the directory entry, is cleared; candidates that
         // fail any other criterion are removed in place from the collection just built.
         X509CRLSelector matchSelector = (X509CRLSelector)crlSelector.clone();
         matchSelector.setIssuer((X500Name)null);
         Iterator iterator = candidates.iterator();

         while(iterator.hasNext()) {
            if(!matchSelector.match((CRL)iterator.next())) {
               iterator.remove();
            }
         }

         return candidates;
      }
   }

   /**
    * Throws InvalidAlgorithmParameterException when params is not an LDAPCertStoreParameters, and
    * CertStoreException when the directory context or the certificate factory cannot be set up.
    */
   public LDAPCertificateStore(CertStoreParameters params) throws InvalidAlgorithmParameterException, CertStoreException {
      super(params);
      if(log.isDebugEnabled()) {
         log.debug(strings[43] + String.valueOf(params));
      }

      this.params = params;
      this.initialize();
   }

   protected String getBase() {
      return this.base;
   }

   protected CertificateFactory getCertificateFactory() {
      return this.certificateFactory;
   }

   protected DirContext getDirectoryContext() {
      return this.directoryContext;
   }

   /**
    * Builds the provider URL from strings[28], the server name and the port, and stores it with
    * the context factory under the keys strings[32] and strings[29] before opening the one context
    * used for all lookups.
    */
   protected void createInitialDirectoryContext(String serverName, int port) throws CertStoreException {
      String url = strings[28] + serverName + "" + port;
      if(log.isDebugEnabled()) {
         log.debug(strings[26] + url + '\"');
      }

      Properties environment = new Properties();
      environment.put(strings[29], CONTEXT_FACTORY);
      environment.put(strings[32], url);

      try {
         this.directoryContext = new InitialDirContext(environment);
         // The entry under strings[27] is set to REFERRAL_FOLLOW only when the new context has no
         // value for it, so a value already in the environment wins.
         if(this.directoryContext.getEnvironment().get(strings[27]) == null) {
            this.directoryContext.addToEnvironment(strings[27], REFERRAL_FOLLOW);
         }

      } catch (NamingException e) {
         // The failure is logged and rethrown with the URL and the context factory, and
         // directoryContext stays unset.
         String message = strings[31] + url + strings[30] + CONTEXT_FACTORY;
         log.error(message, e);
         throw new CertStoreException(message, e);
      }
   }

   /**
    * Expects a non-empty array, because the first byte is read before anything else.
    */
   protected Certificate getCertificate(byte[] encoded) throws CertificateException, CodingException {
      // a leading OCTET STRING tag means the certificate is wrapped and has to be unwrapped first
      if(encoded[0] == 4) {
         encoded = (byte[])((OCTET_STRING)DerCoder.decode(encoded)).getValue();
      }

      return this.getCertificateFactory().generateCertificate(new ByteArrayInputStream(encoded));
   }

   /**
    * A missing attribute gives an empty collection. Otherwise every value is decoded, and any
    * failure on any value, including a ClassCastException from a value that is not a byte array,
    * becomes one CertStoreException naming the attribute.
    */
   protected Collection<Certificate> getCertificates(Attribute attribute) throws CertStoreException {
      Collection certificates = this.createCertificateCollection();
      if(attribute == null) {
         return certificates;
      } else {
         try {
            NamingEnumeration values = attribute.getAll();

            while(values.hasMore()) {
               Object value = values.next();
               if(value instanceof String && log.isDebugEnabled()) {
                  log.debug(strings[2] + (String)value + '\"');
               }

               certificates.add(this.getCertificate((byte[])value));
            }

            return certificates;
         } catch (Exception e) {
            throw new CertStoreException(strings[33] + attribute, e);
         }
      }
   }

   /**
    * Puts a backslash before each '/' (code 47) not already preceded by '\' (code 92), so JNDI
    * does not split the name at that slash. For example "CN=a/b,O=x" becomes "CN=a\/b,O=x", while
    * "CN=a\/b" is kept as it is. Null, and names without a slash, come back unchanged.
    */
   protected String toJNDIString(String name) {
      if(name != null && name.indexOf(47) != -1) {
         int length = name.length();
         StringBuffer buffer = new StringBuffer(length);

         for(int i = 0; i < length; ++i) {
            char c = name.charAt(i);
            if(c == 47 && (i == 0 || name.charAt(i - 1) != 92)) {
               buffer.append('\\');
            }

            buffer.append(c);
         }

         return buffer.toString();
      } else {
         return name;
      }
   }

   /**
    * Lazily creates controls with count limit 0, which JNDI treats as no limit.
    */
   protected SearchControls getSearchControls() {
      if(this.searchControls == null) {
         this.createSearchControls(0L);
      }

      return this.searchControls;
   }

   protected void createSearchControls(long countLimit) {
      this.searchControls = new SearchControls();
      // Scope 2 is SearchControls.SUBTREE_SCOPE, so a search covers the base entry and everything
      // below it.
      this.searchControls.setSearchScope(2);
      this.searchControls.setCountLimit(countLimit);
   }

   /**
    * Chooses one lookup by precedence: the full subject name, then the subject common name, then
    * the subject e-mail address. With none of them set it throws, so every query names an entry or
    * builds a filter.
    */
   protected Collection getCandidateCertificates(X509CertSelector selector) throws CertStoreException {
      if(selector.getSubjectAsX500Name() != null) {
         return this.getCertificatesMatchingSubject(selector.getSubjectAsX500Name());
      } else if(selector.getSubjectCommonName() != null) {
         return this.getCertificatesMatchingSubjectCommonName(selector.getSubjectCommonName());
      } else if(selector.getSubjectEmailAddress() != null) {
         return this.getCertificatesMatchingSubjectEmailAddress(selector.getSubjectEmailAddress());
      } else {
         throw new CertStoreException(strings[18]);
      }
   }

   protected String[] getCertificateAttributeNames() {
      if(this.certificateAttributeNames == null) {
         // The default order is USER_CERT, USER_CERT_BINARY, CA_CERT, CA_CERT_BINARY.
         this.certificateAttributeNames = new String[]{USER_CERT, USER_CERT_BINARY, CA_CERT, CA_CERT_BINARY};
      }

      return this.certificateAttributeNames;
   }

   /**
    * Stops at the first attribute in getCertificateAttributeNames that yields any certificate. An
    * entry holding values under both USER_CERT and CA_CERT therefore returns only the USER_CERT
    * ones, and an entry with none returns an empty collection.
    */
   protected Collection<Certificate> getCertificates(Attributes attributes) throws CertStoreException {
      String[] attributeNames = this.getCertificateAttributeNames();

      for(int i = 0; i < attributeNames.length; ++i) {
         Collection certificates = this.getCertificates(attributes.get(attributeNames[i]));
         if(certificates.size() > 0) {
            return certificates;
         }
      }

      return this.createCertificateCollection();
   }

   /**
    * Searches the subtree under the base with the given filter and merges the certificates from
    * every result entry. A base that does not exist gives an empty collection, and any other
    * naming error becomes CertStoreException.
    */
   protected Collection<Certificate> getCertificatesMatchingFilter(String filter) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[36] + filter + '\"');
      }

      Collection certificates = this.createCertificateCollection();
      NamingEnumeration results;
      int entryCount;

      try {
         results = this.getDirectoryContext().search(this.getBase(), filter, this.getSearchControls());
         // Counts the entries read, for the debug summary only.
         entryCount = 0;
      } catch (NameNotFoundException e) {
         if(log.isDebugEnabled()) {
            log.debug(strings[4] + certificates.size() + strings[38] + filter + '\"');
         }

         return certificates;
      } catch (NamingException e) {
         throw new CertStoreException(strings[35] + filter + '\"', e);
      }

      try {
         // A null enumeration counts as no results.
         while(results != null && results.hasMore()) {
            ++entryCount;
            SearchResult result = (SearchResult)results.next();
            Attributes attributes = result.getAttributes();
            certificates.addAll(this.getCertificates(attributes));
         }
      } catch (SizeLimitExceededException e) {
         // keep the entries read before the count limit was reached
      } catch (NamingException e) {
         throw new CertStoreException(strings[35] + filter + '\"', e);
      }

      if(log.isDebugEnabled()) {
         log.debug(strings[4] + certificates.size() + strings[34] + entryCount + strings[37] + filter + '\"');
      }

      return certificates;
   }

   /**
    * Tries each spelling of the subject from getSubjectNames in turn and stops after the first one
    * that finds any certificate.
    */
   protected Collection getCertificatesMatchingSubject(X500Name subject) throws CertStoreException {
      String[] subjectNames = this.getSubjectNames(subject);
      Collection certificates = this.createCertificateCollection();

      for(int i = 0; certificates.isEmpty() && i < subjectNames.length; ++i) {
         certificates.addAll(this.getCertificatesMatchingSubject(subjectNames[i]));
      }

      return certificates;
   }

   /**
    * Reads the entry named by the subject directly instead of searching. Unlike
    * getCertificates(Attributes), it collects from every certificate attribute rather than
    * stopping at the first that is non-empty.
    */
   protected Collection<Certificate> getCertificatesMatchingSubject(String subject) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[42] + subject + '\"');
      }

      Collection certificates = this.createCertificateCollection();
      String[] attributeNames = this.getCertificateAttributeNames();

      for(int i = 0; i < attributeNames.length; ++i) {
         certificates.addAll(this.getCertificatesMatchingSubjectAndAttribute(subject, attributeNames[i]));
      }

      if(log.isDebugEnabled()) {
         log.debug(strings[4] + certificates.size() + strings[3] + subject + '\"');
      }

      return certificates;
   }

   /**
    * Returns the JNDI-escaped subject name, and when the e-mail attribute's first short name
    * appears in it, one variant per other short name. Each variant has the first occurrence of
    * shortNames[0] followed by strings[39] swapped for that short name followed by strings[39].
    * With short names A, B and C the result is the name itself, the name with A swapped for B, and
    * the name with A swapped for C.
    */
   protected String[] getSubjectNames(X500Name subject) {
      String name = this.toJNDIString(subject.toString());
      String[] shortNames = ObjectID.emailAddress.getShortNames();
      // Variants are built only if the escaped name contains the first short name; a null or empty
      // short-name list gives just the one name.
      if(shortNames != null && shortNames.length != 0 && name.indexOf(shortNames[0] + "") >= 0) {
         if(log.isDebugEnabled()) {
            log.debug(strings[40] + name + strings[41] + Arrays.asList(shortNames));
         }

         // one variant of the name per short name of the e-mail address attribute
         String[] names = new String[shortNames.length];
         names[0] = name;

         for(int i = 1; i < shortNames.length; ++i) {
            names[i] = name.replaceFirst(shortNames[0] + strings[39], shortNames[i] + strings[39]);
         }

         return names;
      } else {
         return new String[]{name};
      }
   }

   /**
    * The escaped common name sits between the filter prefix in strings[20] and a closing ')'.
    */
   protected Collection getCertificatesMatchingSubjectCommonName(String commonName) throws CertStoreException {
      return this.getCertificatesMatchingFilter(strings[20] + this.toLDAPFilterValue(commonName) + ')');
   }

   /**
    * Built like the common-name filter, with the prefix in strings[0].
    */
   protected Collection getCertificatesMatchingSubjectEmailAddress(String emailAddress) throws CertStoreException {
      return this.getCertificatesMatchingFilter(strings[0] + this.toLDAPFilterValue(emailAddress) + ')');
   }

   /**
    * Copies the candidates that the selector accepts into a new collection and leaves the
    * candidates unchanged.
    */
   protected Collection<Certificate> getMatchingCertificates(Collection candidates, X509CertSelector selector) throws CertStoreException {
      Collection matching = this.createCertificateCollection();
      Iterator iterator = candidates.iterator();

      while(iterator.hasNext()) {
         Certificate certificate = (Certificate)iterator.next();
         if(selector.match(certificate)) {
            matching.add(certificate);
         }
      }

      return matching;
   }

   /**
    * Runs the LDAPCertStoreParameters setup, which opens the directory context, first. Then it
    * applies base and count limit when params is also an LDAPCertificateStoreParameters, and
    * finally obtains the certificate factory.
    */
   protected void initialize() throws InvalidAlgorithmParameterException, CertStoreException {
      if(!(this.params instanceof LDAPCertStoreParameters)) {
         throw new InvalidAlgorithmParameterException(strings[17] + this.params.getClass().getName() + strings[16]);
      } else {
         this.initialize((LDAPCertStoreParameters)this.params);
         if(this.params instanceof LDAPCertificateStoreParameters) {
            this.initialize((LDAPCertificateStoreParameters)this.params);
         }

         try {
            // The factory type and the provider name come from strings[15] and strings[14]; if
            // either is unavailable, the GeneralSecurityException is wrapped in a
            // CertStoreException.
            this.certificateFactory = CertificateFactory.getInstance(strings[15], strings[14]);
         } catch (GeneralSecurityException e) {
            throw new CertStoreException(strings[13], e);
         }
      }
   }

   /**
    * Replaces any earlier search controls, so this count limit applies to every later filter
    * search.
    */
   protected void initialize(LDAPCertificateStoreParameters parameters) {
      this.base = parameters.getBase();
      this.createSearchControls(parameters.getCountLimit());
   }

   protected void initialize(LDAPCertStoreParameters parameters) throws CertStoreException {
      this.createInitialDirectoryContext(parameters.getServerName(), parameters.getPort());
   }

   /**
    * Escapes the characters that have meaning in an LDAP filter value: NUL, '(', ')', '*' and '\'
    * each become a backslash and two lowercase hex digits. For example "a*(b)" becomes
    * "a\2a\28b\29". Null is returned as it is.
    */
   protected String toLDAPFilterValue(String value) {
      if(value == null) {
         return value;
      } else {
         int length = value.length();
         StringBuffer buffer = new StringBuffer(length);

         for(int i = 0; i < length; ++i) {
            char c = value.charAt(i);
            switch(c) {
            case 0:
            case 40:
            case 41:
            case 42:
            case 92:
               buffer.append('\\').append(String.format("%02x", (int)c));
               break;
            default:
               buffer.append(c);
            }
         }

         return buffer.toString();
      }
   }

   @Override
   protected void finalize() {
      if(this.directoryContext != null) {
         try {
            this.directoryContext.close();
            this.directoryContext = null;
         } catch (NamingException e) {
            ;
         }
      }

   }

   /**
    * Reads only the named attribute of the entry whose name is the subject. A missing entry gives
    * an empty collection, and any other naming error becomes CertStoreException naming both the
    * subject and the attribute.
    */
   protected Collection<Certificate> getCertificatesMatchingSubjectAndAttribute(String subject, String attributeName) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[6] + subject + strings[7] + attributeName + '\"');
      }

      Collection certificates;
      try {
         DirContext context = this.getDirectoryContext();
         Attributes attributes = context.getAttributes(subject, new String[]{attributeName});
         Attribute attribute = attributes.get(attributeName);
         certificates = this.getCertificates(attribute);
      } catch (NameNotFoundException e) {
         certificates = this.createCertificateCollection();
      } catch (NamingException e) {
         throw new CertStoreException(strings[5] + subject + strings[7] + attributeName + '\"', e);
      }

      if(log.isDebugEnabled()) {
         log.debug(strings[4] + certificates.size() + strings[3] + subject + strings[7] + attributeName + '\"');
      }

      return certificates;
   }

   /**
    * Same unwrapping as getCertificate, but the result is decoded as a CRL; the array must not be
    * empty.
    */
   protected CRL getCRL(byte[] encoded) throws CRLException, CodingException {
      // a leading OCTET STRING tag means the CRL is wrapped and has to be unwrapped first
      if(encoded[0] == 4) {
         encoded = (byte[])((OCTET_STRING)DerCoder.decode(encoded)).getValue();
      }

      return this.getCertificateFactory().generateCRL(new ByteArrayInputStream(encoded));
   }

   /**
    * CRLs can be fetched only by issuer; without one the query fails before touching the
    * directory.
    */
   protected Collection<CRL> getCandidateCRLs(X509CRLSelector selector) throws CertStoreException {
      if(selector.getIssuer() != null) {
         return this.getCRLsMatchingNameAndAttributes(selector.getIssuer(), selector.getLdapAttributes());
      } else {
         throw new CertStoreException(strings[19]);
      }
   }

   protected String[] getCRLAttributeNames() {
      if(this.crlAttributeNames == null) {
         this.crlAttributeNames = new String[]{CRL, CRL_BINARY};
      }

      return this.crlAttributeNames;
   }

   protected String[] getARLAttributeNames() {
      if(this.arlAttributeNames == null) {
         this.arlAttributeNames = new String[]{ARL, ARL_BINARY};
      }

      return this.arlAttributeNames;
   }

   /**
    * Mirrors getCertificates(Attribute): a missing attribute gives an empty collection, and any
    * failure while decoding a value becomes one CertStoreException.
    */
   protected Collection<CRL> getCRLs(Attribute attribute) throws CertStoreException {
      Collection crls = this.createCrlCollection();
      if(attribute == null) {
         return crls;
      } else {
         try {
            NamingEnumeration values = attribute.getAll();

            while(values.hasMore()) {
               Object value = values.next();
               if(value instanceof String && log.isDebugEnabled()) {
                  log.debug(strings[2] + (String)value + '\"');
               }

               crls.add(this.getCRL((byte[])value));
            }

            return crls;
         } catch (Exception e) {
            throw new CertStoreException(strings[1] + attribute, e);
         }
      }
   }

   /**
    * The issuer is escaped with toJNDIString and used directly as the entry name to read.
    */
   protected Collection<CRL> getCRLsMatchingNameAndAttributes(X500Name issuer, String ldapAttributes) throws CertStoreException {
      String name = this.toJNDIString(issuer.toString());
      if(log.isDebugEnabled()) {
         log.debug(strings[9] + name + '\"');
      }

      Collection crls = this.createCrlCollection();
      // A case-insensitive substring test: if the hint contains the ARL name anywhere, the ARL
      // attributes are read, otherwise the CRL ones. A null hint means CRL attributes.
      String[] attributeNames = ldapAttributes != null && ldapAttributes.toLowerCase().indexOf(ARL.toLowerCase()) > -1?this.getARLAttributeNames():this.getCRLAttributeNames();

      // Unlike the certificate lookup, every attribute in the list is read and the results are
      // merged.
      for(int i = 0; i < attributeNames.length; ++i) {
         crls.addAll(this.getCRLsMatchingNameAndAttribute(name, attributeNames[i]));
      }

      if(log.isDebugEnabled()) {
         log.debug(strings[4] + crls.size() + strings[8] + name + '\"');
      }

      return crls;
   }

   /**
    * Reads a single attribute of the named entry. A missing entry gives an empty collection, and
    * other naming errors become CertStoreException.
    */
   protected Collection<CRL> getCRLsMatchingNameAndAttribute(String name, String attributeName) throws CertStoreException {
      if(log.isDebugEnabled()) {
         log.debug(strings[22] + name + strings[7] + attributeName + '\"');
      }

      Collection crls;
      try {
         DirContext context = this.getDirectoryContext();
         Attributes attributes = context.getAttributes(name, new String[]{attributeName});
         Attribute attribute = attributes.get(attributeName);
         crls = this.getCRLs(attribute);
      } catch (NameNotFoundException e) {
         crls = this.createCrlCollection();
      } catch (NamingException e) {
         throw new CertStoreException(strings[21] + name + strings[7] + attributeName + '\"', e);
      }

      if(log.isDebugEnabled()) {
         log.debug(strings[4] + crls.size() + strings[8] + name + strings[7] + attributeName + '\"');
      }

      return crls;
   }

   /**
    * A one-character value is XORed with '*' before decodeString; longer values pass through
    * unchanged.
    */
   private static char[] prepareChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= '*';
      }

      return chars;
   }

   /**
    * XORs each character in place with a key chosen by its position modulo 5: positions 0 to 4 use
    * 'm', '1', 6, '<' and '*', and the cycle repeats. The result is returned as an interned
    * string.
    */
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         chars[i] ^= i % 5 == 0?'m':(i % 5 == 1?'1':(i % 5 == 2?6:(i % 5 == 3?'<':'*')));
      }

      return (new String(chars)).intern();
   }

   static {
      // Fills the public constants, then the 44-entry table, then the logger, so all of them are
      // set before any constructor runs.
      String[] values = new String[44];
      CA_CERT = decodeString(prepareChars(""));
      CA_CERT_BINARY = decodeString(prepareChars(""));
      ARL_BINARY = decodeString(prepareChars(""));
      USER_CERT = decodeString(prepareChars(""));
      CRL = decodeString(prepareChars(""));
      CONTEXT_FACTORY = decodeString(prepareChars(""));
      USER_CERT_BINARY = decodeString(prepareChars(""));
      ARL = decodeString(prepareChars(""));
      CRL_BINARY = decodeString(prepareChars(""));
      REFERRAL_FOLLOW = decodeString(prepareChars(""));
      values[0] = decodeString(prepareChars(""));
      values[1] = decodeString(prepareChars(""));
      values[2] = decodeString(prepareChars(""));
      values[3] = decodeString(prepareChars(""));
      values[4] = decodeString(prepareChars(""));
      values[5] = decodeString(prepareChars(""));
      values[6] = decodeString(prepareChars(""));
      values[7] = decodeString(prepareChars(""));
      values[8] = decodeString(prepareChars(""));
      values[9] = decodeString(prepareChars(""));
      values[10] = decodeString(prepareChars(""));
      values[11] = decodeString(prepareChars(""));
      values[12] = decodeString(prepareChars(""));
      values[13] = decodeString(prepareChars(""));
      values[14] = decodeString(prepareChars(""));
      values[15] = decodeString(prepareChars(""));
      values[16] = decodeString(prepareChars(""));
      values[17] = decodeString(prepareChars(""));
      values[18] = decodeString(prepareChars(""));
      values[19] = decodeString(prepareChars(""));
      values[20] = decodeString(prepareChars(""));
      values[21] = decodeString(prepareChars(""));
      values[22] = decodeString(prepareChars(""));
      values[23] = decodeString(prepareChars(""));
      values[24] = decodeString(prepareChars(""));
      values[25] = decodeString(prepareChars(""));
      values[26] = decodeString(prepareChars(""));
      values[27] = decodeString(prepareChars(""));
      values[28] = decodeString(prepareChars(""));
      values[29] = decodeString(prepareChars(""));
      values[30] = decodeString(prepareChars(""));
      values[31] = decodeString(prepareChars(""));
      values[32] = decodeString(prepareChars(""));
      values[33] = decodeString(prepareChars(""));
      values[34] = decodeString(prepareChars(""));
      values[35] = decodeString(prepareChars(""));
      values[36] = decodeString(prepareChars(""));
      values[37] = decodeString(prepareChars(""));
      values[38] = decodeString(prepareChars(""));
      values[39] = decodeString(prepareChars(""));
      values[40] = decodeString(prepareChars(""));
      values[41] = decodeString(prepareChars(""));
      values[42] = decodeString(prepareChars(""));
      values[43] = decodeString(prepareChars(""));
      // The shared table is published only after every entry has been set.
      strings = values;
      log = Logger.getLogger(decodeString(prepareChars("")));
   }
}
