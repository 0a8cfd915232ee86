/*
 * Persists an X.509 certificate as a JDO-managed record. The record keeps the encoded bytes plus
 * searchable issuer, subject, serial, usage and key-identifier columns, and rebuilds the decoded
 * certificate on demand. The static getInstance and getInstanceNamed methods look records up in
 * the Crossworks certificate store through a ManagedX509CertSelector, or hand the lookup to the
 * PassPort classes when that integration is active. The instance methods build on getCertificate:
 * findIssuer searches the store and checks signatures, primGetPath and getPath chain findIssuer
 * calls up to a self-signed root, and the export methods write the result. Outside the jdo
 * methods, persistent fields go through static accessors that defer to an attached JDO
 * StateManager, and two static Hashtables shared by all instances cache decoded certificates and
 * store identities.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.certmgmt.certificatefilters.CertificateFilterUtils;
import com.elronor.crossworks.certmgmt.passport.PassPortCertificateId;
import com.elronor.crossworks.certmgmt.passport.PassPortX509Certificate;
import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.message.CrossworksMessageException;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Extends java.security.cert.Certificate so instances can be used where the JCA certificate type
 * is expected, while PersistenceCapable lets a JDO StateManager load, track and write its fourteen
 * managed fields.
 */
public class ManagedX509Certificate extends Certificate
    implements PersistableObject, PersistenceCapable
{
  /**
   * String form of the CertificateId; getId rebuilds the id object from it through
   * CertificateId.getInstance, and the identity cache in getInstance is keyed on the same string
   * form.
   */
  private String                id;
  /**
   * Encoded certificate bytes taken from X509Certificate.getEncoded in initialize; getCertificate
   * decodes them whenever the transient certificate field is empty, so they are the persisted
   * source of the decoded form.
   */
  private byte[]                encodedCertificate;
  private String                friendlyName;
  private String                usage;
  /**
   * Copied from the decoded certificate in initialize; isSelfSigned, findIssuer and the path walks
   * all test this stored flag instead of examining the certificate again.
   */
  private boolean               isSelfSigned;
  private Set<CertificateMetadata> certificateMetadata;
  private String                issuerCommonName;
  private String                subjectCommonName;
  private String                subjectEmailAddress;
  private String                base64IssuerName;

  /**
   * Serial number as lowercase hex from BigInteger.toString(16), with no leading zeros; together
   * with base64IssuerName it forms the key of certificateCache.
   */
  private String                hexStrSerialNumber;
  private String                base64SubjectName;
  /**
   * Hex subject key identifier, cut to SUBJECT_KEY_IDENTIFIER_MAX_LENGTH by
   * subjectKeyIdentifierHexString, or null when the certificate has no such extension.
   */
  private String                hexStrSubjectKeyIdentifier;
  /**
   * Numeric code behind getCertType and setCertType: 1 root CA, 2 intermediary, 3 end entity, 4
   * self-signed; the default 0 of a fresh object also reads back as self-signed.
   */
  private int                   certType;

  /**
   * Decoded form, filled by initialize or lazily by getCertificate; because it is transient it is
   * empty again after Java deserialization and is then rebuilt from encodedCertificate or taken
   * from the cache.
   */
  protected transient X509Certificate certificate;
  /**
   * Shared by every instance and thread, keyed by base64 issuer name, an underscore and the hex
   * serial; entries are added in getCertificate and never removed here, so two records with the
   * same issuer and serial get the same decoded object.
   */
  private static Hashtable<String, X509Certificate> certificateCache = new Hashtable<String, X509Certificate> ();
  /**
   * Maps CertificateId strings to data store identities, so repeat lookups in
   * getInstance(CertificateId) can fetch the object straight from the current DataStoreManager
   * instead of querying the certificate store.
   */
  private static Hashtable<String, DataStoreIdentity> identityCache = new Hashtable<String, DataStoreIdentity> ();

  /**
   * Public attribute-name constants, each built during class initialisation by passing a literal
   * through toChars and then decode, which returns an interned String.
   */
  public static String    ATTR_ID = decode(toChars(""));
  public static String    ATTR_FRIENDLY_NAME = decode(toChars(""));
  public static String    ATTR_USAGE = decode(toChars(""));
  public static String    ATTR_SELF_SIGNED = decode(toChars(""));
  public static String    ATTR_ISSUER_COMMON_NAME = decode(toChars(""));
  public static String    ATTR_SUBJECT_COMMON_NAME = decode(toChars(""));
  public static String    ATTR_SUBJECT_EMAIL_ADDRESS = decode(toChars(""));
  public static String    ATTR_ISSUER_NAME = decode(toChars(""));
  public static String    ATTR_SERIAL_NUMBER = decode(toChars(""));
  public static String    ATTR_SUBJECT_NAME = decode(toChars(""));
  public static String    ATTR_SUBJECT_KEY_IDENTIFIER = decode(toChars(""));

  /**
   * Upper bound, in hex characters, for the stored subject key identifier;
   * subjectKeyIdentifierHexString keeps the first 247 characters and appends strings[24] when the
   * hex string is longer.
   */
  public static int       SUBJECT_KEY_IDENTIFIER_MAX_LENGTH = 250;

  /**
   * The logger name is built the same way as the other constants, through toChars and decode.
   */
  private static final Logger logger = Logger.getLogger(decode(toChars("")));

  /**
   * Message fragments and fixed values, looked up by position throughout the class, from
   * strings[0] to strings[59]; inserting or removing an entry shifts every later index and changes
   * unrelated messages and the type passed to the Certificate constructor. This array must be
   * initialised before the static registration block, because that block constructs an instance
   * whose constructor reads strings[48].
   */
  private static String[] strings = {decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars(""))};
  
  /**
   * Resolves a certificate by id in up to three steps: PassPort ids go to PassPortX509Certificate;
   * otherwise a cached data store identity is tried; otherwise the certificate store is queried
   * and, on a hit, the identity is cached for next time. A null id throws
   * IllegalArgumentException, and no match throws CertificateManagementException.
   */
  public static ManagedX509Certificate getInstance(CertificateId id)
      throws CertificateManagementException
  {
    if ( id == null )
    {
      throw new IllegalArgumentException(strings[0]);
    }

    if (id instanceof PassPortCertificateId)
    {
      return PassPortX509Certificate.getInstance((PassPortCertificateId)id);
    }
    
    // A cached identity whose object no longer comes back from the current DataStoreManager is not
    // treated as an error; the method falls through to a full store query.
    DataStoreIdentity identity = identityCache.get (id.toString());
    if (identity != null)
    {
      ManagedX509Certificate certificate = (ManagedX509Certificate) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(identity);
      if (certificate != null)
        return certificate;
    }
    
    try
    {
      // The store query runs only when the identity cache misses or yields no object, and a
      // selector on the id alone decides the match.
      CertificateStore p = Crossworks.getInstance()
          .getCertificateStore();
      ManagedX509CertSelector s = new ManagedX509CertSelector();
      s.setId( id );
      Collection certs = p.getCertificates( s );
      if ( certs.size() == 0 )
      {
        throw new CertificateManagementException(strings[3] + id + strings[2]);
      }
      // When several certificates match, the first in the collection's iteration order is returned
      // with no warning, unlike the issuer and serial overload.
      ManagedX509Certificate out = (ManagedX509Certificate)certs.iterator().next();
      // Caches the identity of the returned object under id.toString(), the same key read at the
      // top of the method.
      if (out != null)
        identityCache.put(id.toString(), DataStoreManagerManager.getInstance().currentDataStoreManager().getObjectIdentity(out));
      return out;
    }
    catch ( CertStoreException cse )
    {
      // Store failures are logged and rethrown with the id in the message and the original
      // exception as the cause.
      String message = strings[1] + id + "";
      logger.error(message, cse);
      throw new CertificateManagementException( message, cse );
    }
  }

  /**
   * Looks a certificate up by issuer distinguished name and serial number. The PassPort check
   * comes before the null checks, so when PassPort integration is active, null arguments reach
   * PassPortX509Certificate unchecked.
   */
  public static ManagedX509Certificate getInstance( X500Name issuerName, BigInteger serialNumber )
      throws CertificateManagementException
  {
    Crossworks xworks = Crossworks.getInstance();
    // Checked first, so with PassPort integration active, issuer and serial lookups never touch
    // the local certificate store.
    if ( xworks.isPassPortIntegrated() )
    {
      return PassPortX509Certificate.getInstance( issuerName, serialNumber );
    }
    
    if ( issuerName == null )
    {
      throw new IllegalArgumentException(strings[46]);
    }
    if ( serialNumber == null )
    {
      throw new IllegalArgumentException(strings[44]);
    }
    try
    {
      CertificateStore p = Crossworks.getInstance()
          .getCertificateStore();
      ManagedX509CertSelector s = new ManagedX509CertSelector();
      s.setIssuer( issuerName );
      s.setSerialNumber( serialNumber );
      Collection certs = p.getCertificates( s );
      if ( certs.size() == 0 )
      {
        // Messages print the serial in hex, so serial 255 appears as ff.
        throw new CertificateManagementException( strings[38] +
            issuerName + strings[41] + serialNumber.toString(16) + strings[42] );
      }
      else if ( certs.size() > 1 )
      {
        // More than one match is only logged as a warning; the first element in iteration order is
        // still returned.
        logger.warn(
            strings[47] + certs.size() + strings[40] + issuerName + strings[41] + serialNumber
                .toString(16) + strings[39] );
      }
      return (ManagedX509Certificate)certs.iterator().next();
      
    }
    catch ( CertStoreException cse )
    {
      String message = strings[43] + issuerName + strings[45] + serialNumber.toString(16);
      logger.error(message, cse);
      throw new CertificateManagementException( message, cse );
    }
  }

  /**
   * String form of the issuer and serial overload: the issuer is parsed as an X500Name, the serial
   * as a BigInteger, and the lookup is done by getInstance(X500Name, BigInteger). Blank inputs
   * throw IllegalArgumentException, and parse failures throw CertificateManagementException.
   */
  public static ManagedX509Certificate getInstance( String issuer, String serialNumber )
      throws CertificateManagementException
  {
    // StringUtil.isNullEmptyOrBlank rejects null, empty and whitespace-only values before any
    // parsing.
    if ( StringUtil.isNullEmptyOrBlank( issuer ) )
    {
      throw new IllegalArgumentException( strings[21] );
    }
    if ( StringUtil.isNullEmptyOrBlank( serialNumber ) )
    {
      throw new IllegalArgumentException( strings[23] );
    }

    X500Name x500Issuer = null;
    try
    {
      x500Issuer = X500Name.getInstance( issuer );
    }
    catch ( ParseException pe )
    {
      String message = strings[20] + issuer + '"';
      logger.error( message, pe );
      throw new CertificateManagementException( message, pe );
    }

    BigInteger number = null;

    // Decimal is tried before hex, so a serial made only of decimal digits is always read as
    // decimal: "10" becomes ten, never sixteen, while "1a" fails as decimal and becomes 26. A
    // leading "0x" is accepted by neither radix.
    try
    {
      number = new BigInteger( serialNumber, 10 );
    }
    catch ( NumberFormatException nfe )
    {
      try
      {
        number = new BigInteger( serialNumber, 16 );
      }
      catch ( NumberFormatException hexParseException )
      {
        String message = strings[22] + serialNumber + '"';
        logger.error( message, hexParseException );
        throw new CertificateManagementException( message, hexParseException );
      }
    }
    return getInstance( x500Issuer, number );
  }

  /**
   * Finds a certificate by friendly name, delegating to PassPortX509Certificate when that
   * integration is active. It throws CertificateManagementException when more than one certificate
   * carries the name, so a name shared by several certificates cannot be resolved here.
   */
  public static ManagedX509Certificate getInstanceNamed( String friendlyName )
      throws CertificateManagementException
  {
    Crossworks xworks = Crossworks.getInstance();    
    if ( xworks.isPassPortIntegrated() )
    {
      return PassPortX509Certificate.getInstanceNamed( friendlyName );
    }
    
    try
    {
      ManagedX509CertSelector select = new ManagedX509CertSelector();
      select.setFriendlyName( friendlyName );
      Collection certs = Crossworks.getInstance().getCertificateStore().getCertificates( select );
      if ( certs.size() > 1 )
      {
        throw new CertificateManagementException( strings[29] +
            friendlyName + strings[31] +
            certs.size() + strings[30] );
      }
      // No match yields null rather than an exception, unlike the id and issuer lookups.
      return ( certs.isEmpty() )
          ? null
          : (ManagedX509Certificate)certs.iterator().next();
    }
    catch ( CertStoreException cse )
    {
      String message = strings[28] + friendlyName;
      logger.error( message, cse );
      throw new CertificateManagementException( message, cse );
    }
  }

  /** 
   * Returns the subject key identifier hex string, truncated to <code>SUBJECT_KEY_IDENTIFIER_MAX_LENGTH</code> length.
   * @param identifier byte array to convert to hex
   * @return truncated subject key identifier
   */
  public static String subjectKeyIdentifierHexString(byte[] identifier) {
    // Signum 1 makes the bytes an unsigned magnitude, and toString(16) drops leading zeros, so
    // {0x00, 0x0A} gives "a".
    String newHexStr = new BigInteger(1, identifier).toString(16);
    // Only strings over 250 characters are cut: a 126-byte identifier whose first byte is 0x10 or
    // more gives 252 hex characters, which become the first 247 followed by strings[24]. A
    // 125-byte identifier, at most 250 characters, is kept whole.
    if (newHexStr.length() > SUBJECT_KEY_IDENTIFIER_MAX_LENGTH) {
      newHexStr = newHexStr.substring(0, (SUBJECT_KEY_IDENTIFIER_MAX_LENGTH - 3)) + strings[24];
    }
    return newHexStr;
  }
  
  /**
   * Constructor needed for JDO.
   */
  protected ManagedX509Certificate()
  {
    // Passes strings[48] to Certificate as the JCA type; both jdoNewInstance overloads and the
    // static registration block build instances through this constructor before any field is
    // loaded.
    super( strings[48] );    
    // Metadata starts as an empty set rather than null, and setCertificateMetaData depends on that
    // to publish a change event on the first real update.
    setCertificateMetadata( this, new HashSet() );
  }

  protected ManagedX509Certificate( X509Certificate certificate )
      throws CertificateManagementException
  {
    // Wraps the given decoded certificate under a newly generated ValenceCertificateId.
    this( certificate, new ValenceCertificateId() );
  }

  protected ManagedX509Certificate( X509Certificate certificate, CertificateId id )
      throws CertificateManagementException
  {
    // this() runs first so the metadata set exists before initialize; a null id fails with
    // NullPointerException at id.toString() before any field is set.
    this();
    try
    {
      setId( this, id.toString() );
      initialize( certificate );
    }
    catch ( CertificateException ce )
    {
      // CertificateException and CodingException from initialize are both logged and rethrown as
      // CertificateManagementException, with the id and certificate in the message.
      String message = strings[18] + id + strings[19] +
          certificate;
      logger.error( message, ce );
      throw new CertificateManagementException( message, ce );
    }
    catch ( CodingException ce )
    {
      String message = strings[18] + id + strings[19] + certificate;
      logger.error(message, ce);
      throw new CertificateManagementException( message, ce );
    }
  }

  public boolean isSelfSigned()
  {
    return getSelfSigned(this);
  }
  
  public CertificateFilterUtils.CertificateType getCertType() {
    // Maps the stored code to an enum; any value outside 1 to 3, including 0 on an object whose
    // type was never set, reads as selfSigned.
    switch(getCertTypeValue(this)) {
      case 1:
        return CertificateFilterUtils.CertificateType.rootCA;
      case 2:
        return CertificateFilterUtils.CertificateType.intermediary;
      case 3:
        return CertificateFilterUtils.CertificateType.endEntity;
      default:
        return CertificateFilterUtils.CertificateType.selfSigned;
    }
  }
  
  public void setCertType(CertificateFilterUtils.CertificateType val) {
    // Inverse of getCertType; selfSigned and any other constant are stored as 4, and a null
    // argument throws NullPointerException from the switch.
    switch (val) {
    case rootCA:
        setCertTypeValue(this, 1);
        break;
    case intermediary:
        setCertTypeValue(this, 2);
        break;
    case endEntity:
        setCertTypeValue(this, 3);
        break;
    default:
         setCertTypeValue(this, 4);
     }
  }

  @Override
  public String toString()
  {
    // Uses the certificate field directly rather than getCertificate, so printing never decodes or
    // touches the cache, and it shows strings[32] when nothing has been decoded yet.
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[34])
          .append(strings[37])
          .append(getId())
          .append("\n")
          .append(strings[36])
          .append(getFriendlyNameValue(this))
          .append("\n")
          .append(strings[33])
          .append(getUsage())
          .append("\n")
          .append(strings[35])
          .append((certificate == null)
                  ? strings[32]
                  : certificate.toString())
          .append("\n")
          .append("");
    return (buffer.toString());
  }

  /**
   * Verifies that this certificate was signed using the private key that corresponds to
   * the specified public key.
   */
  @Override
  public void verify( PublicKey key )
          throws CertificateException, NoSuchAlgorithmException,
          InvalidKeyException, NoSuchProviderException,
          SignatureException {
      try {
          // Decodes through getCertificate and delegates the signature check; only a decoding
          // failure is rewrapped as CertificateException. Signature, key and algorithm exceptions
          // pass through unchanged, which lets findIssuer tell a wrong issuer (SignatureException)
          // from other failures.
          getCertificate().verify(key);
      } catch (CertificateManagementException cme) {
          String message = strings[27] + getIdValue(this) + strings[26];
          logger.error(message, cme);
          throw new CertificateException( message, cme );
      }
  }

  @Override
  public void verify( PublicKey key, String sigProvider )
          throws CertificateException, NoSuchAlgorithmException,
          InvalidKeyException, NoSuchProviderException,
          SignatureException {
      try {
          // Same as verify(PublicKey), but with a named signature provider, which is appended to
          // the error message.
          getCertificate().verify(key, sigProvider);
      } catch (CertificateManagementException cme) {
          String message = strings[27] + getIdValue(this) + strings[59] + sigProvider;
          logger.error(message, cme);
          throw new CertificateException( message, cme );
      }
  }

  public boolean equalObjects(Object obj1, Object obj2)
  {
    // Null-safe equality: two nulls are equal, and a null never equals a non-null value.
    return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires exactly the same runtime class, so an instance never equals one of a subclass or
    // superclass, even with identical fields.
    if (!obj.getClass().equals(getClass())) {
      return false;
    }
    ManagedX509Certificate revalent = (ManagedX509Certificate)obj;

    if (!equalObjects(getId(),revalent.getId())) {
      return false;
    }
    if (!equalObjects(getFriendlyNameValue(this),getFriendlyNameValue(revalent))) {
      return false;
    }
    if (!equalObjects(getUsage(), revalent.getUsage())) {
      return false;
    }
    // The decoded certificates are compared last, which may decode either side; if either fails to
    // decode, the objects are reported unequal instead of throwing.
    try {
      if (!equalObjects(getCertificate(),revalent.getCertificate())) {
        return false;
      }
    } catch (CertificateManagementException ce) {
      return false;
    }
    return true;
  }

  public void exportCMS( OutputStream out )
          throws IOException, CertificateManagementException {
    // Writes this certificate alone as a CertificatesOnly message; exportPath writes the whole
    // chain in the same format.
    export(new X509Certificate[]{getCertificate()}, out);
  }

  public void exportDER( OutputStream out )
          throws IOException {
    // Writes the bytes returned by getEncoded, which come from the decoded certificate rather than
    // straight from encodedCertificate.
    out.write(getEncoded());
  }

  protected void export(
          X509Certificate[] path, OutputStream out )
          throws IOException, CertificateManagementException {
    try {
      // A CrossworksMessageException from building or writing the message becomes a
      // CertificateManagementException, while an IOException from the stream passes through.
      CertificatesOnly only = new CertificatesOnly(path);
      only.writeTo(out);
    } catch (CrossworksMessageException cme) {
      String message = strings[4];
      logger.error(message, cme);
      throw new CertificateManagementException( message, cme );
    }
  }

  public void exportPath( OutputStream out )
          throws IOException, CertificateManagementException {
    try {
      // The array follows getPath order, this certificate first and the self-signed root last; an
      // incomplete chain throws here, before anything is written.
      X509Certificate[] path = getX509CertificatePath().toArray();
      export(path, out);
    } catch (CertPathBuilderException cpbe) {
      String message = strings[16] + getIdValue(this);
      logger.error(message, cpbe);
      throw new CertificateManagementException( message, cpbe );
    }
  }

  /**
   * Finds the certificate whose key signed this one. The store is searched for a subject equal to
   * this certificate's issuer, narrowed by the authority key identifier's serial and key
   * identifier when present, and a candidate is kept only if its public key verifies this
   * certificate's signature. Returns null when nothing matches or no candidate verifies.
   */
  public ManagedX509Certificate findIssuer()
          throws CertificateManagementException {
    // The stored flag decides this without decoding, so a self-signed certificate never queries
    // the store and is returned as its own issuer.
    if (isSelfSigned()) {
      return this;
    }
    X509Certificate cross = getCertificate();

    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    // The candidate's subject must match this certificate's issuer name; this is the one criterion
    // that is always applied.
    selector.setSubject(cross.getIssuer());
    AuthorityKeyIdentifier aki = cross.getAuthorityKeyIdentifier();
    if ( aki != null )
    {
      BigInteger serialNumber = aki.getSerialNumber();
      if ( serialNumber != null )
      {
        // The AKI serial number identifies the issuer's own certificate, so it is matched against
        // the candidate's serial.
        selector.setSerialNumber( serialNumber );
      }
      byte[] identifier = aki.getKeyIdentifier();
      if ( identifier != null )
      {
        selector.setSubjectKeyIdentifier(identifier);
        selector.setMustMatchSubjectKeyIdentifier(false);
      }
    }

    // The guard avoids building the message, whose toString calls on this and on the selector run
    // only at debug level.
    if (logger.isDebugEnabled()) {
      logger.debug(strings[10] + this + strings[8] + selector);
    }

    Collection col;
    try {
      CertificateStore ers = Crossworks.getInstance().getCertificateStore();
      col = ers.getCertificates(selector);
    } catch (CertStoreException cse) {
      String message = strings[6] + selector;
      logger.error(message, cse);
      throw new CertificateManagementException( message, cse );
    }
    // An empty result means no stored certificate has the right subject; primGetPath and
    // findRootIssuer treat the null as the end of the chain.
    if (col.size() == 0) {
      return null;
    }

    Iterator i = col.iterator();
    ManagedX509Certificate selfSigned = null;
    ManagedX509Certificate nonSelfSigned = null;

    // Rules for each slot: a candidate that verifies and is currently valid always replaces the
    // slot; one that verifies but fails checkValidity only fills an empty slot; one with a wrong
    // signature is skipped. With A valid then B expired, A is kept; with B then A, A replaces B.
    while (i.hasNext()) {
      ManagedX509Certificate certificate = (ManagedX509Certificate) i.next();

      try {
        // a candidate is the issuer if its public key verifies this certificate
        verify(certificate.getPublicKey());

        if (logger.isDebugEnabled()) {
          logger.debug(strings[13] + certificate + strings[5] + this);
        }

        try {
          X509Certificate x509Cert = certificate.getCertificate();
          // checkValidity tests the current date against the candidate's validity period; it
          // affects only the ranking, not whether the candidate counts as an issuer.
          x509Cert.checkValidity();

          if (certificate.isSelfSigned()) {
            selfSigned = certificate;
          } else {
            nonSelfSigned = certificate;
          }
        } catch (CertificateException excep) {
          // A candidate that verified but failed checkValidity is kept as a fallback, and only
          // until a currently valid candidate of the same kind appears.
          if (certificate.isSelfSigned()) {
            if (selfSigned == null) {
              selfSigned = certificate;
            }
          } else {
            if (nonSelfSigned == null) {
              nonSelfSigned = certificate;
            }
          }
        }
      } catch (SignatureException excep) {
        // A SignatureException means the candidate's key did not sign this certificate, which can
        // happen when several certificates share a subject, so it is only debug-logged.
        if (logger.isDebugEnabled()) {
          logger.debug(strings[14] + certificate + strings[7] + this);
        }
      } catch (Exception excep) {
        // Any other failure, such as a bad or null key or an unknown algorithm in verify, is
        // logged as an error, and the loop goes on with the remaining candidates.
        logger.error(strings[15] + this +
                          strings[9] + certificate, excep);
      }
    }

    ManagedX509Certificate retval;
    // Self-signed candidates win over the rest whatever their validity: an expired self-signed
    // candidate is returned even when a valid intermediary also verified.
    retval = selfSigned != null ? selfSigned : nonSelfSigned;

    if (logger.isDebugEnabled()) {
        if (retval != null) {
            logger.debug(strings[12] + retval + strings[7] + this);
        } else {
            logger.debug(strings[11] + this);
        }
    }

    return retval;
  }

  /**
   * Calls findIssuer repeatedly until a self-signed certificate is reached; returns this when it
   * is already self-signed, and null when the chain breaks first.
   */
  public ManagedX509Certificate findRootIssuer()
          throws CertificateManagementException {
      ManagedX509Certificate cert = this;
      while (cert != null && !cert.isSelfSigned()) {
          cert = cert.findIssuer();
      }
      return cert;
  }

  public CertificateId getId()
  {
    // Converts the stored string form back through CertificateId.getInstance on each call.
    return CertificateId.getInstance( getIdValue(this) );
  }

  public String getFriendlyName()
  {
    return getFriendlyNameValue(this);
  }

  public X509Certificate getCertificate()
    throws CertificateManagementException
  {
    // Decoding happens at most once per instance while the transient field holds a value; the
    // shared cache spares other instances with the same issuer and serial from decoding again.
    if ( certificate == null )
    {
      try
      {
        // The cache key is the base64 issuer name, '_' and the hex serial, so serial 31
        // contributes "_1f"; initialize sets both parts from the decoded certificate.
        certificate = certificateCache.get ( getBase64IssuerName(this) + '_' + getHexStrSerialNumber(this) );
        if (certificate == null) {
          // Builds a decoded certificate from the stored bytes and places it in the shared cache
          // for other instances.
          certificate = new X509Certificate( getEncodedCertificate());
          certificateCache.put( getBase64IssuerName(this) + '_' + getHexStrSerialNumber(this), certificate ) ;            
        }
      }
      catch ( CodingException ce )
      {
        // Only a decoding error from the X509Certificate constructor lands here; it is logged and
        // rethrown with the id in the message.
        String message = strings[51] + getIdValue(this);
        logger.error(message, ce);
        throw new CertificateManagementException( message, ce );
      }
    }
    return certificate;
  }

  @Override
  public byte[] getEncoded()
  {
    byte[] encoded = null;
    try
    {
      // Neither exception escapes: each is logged and the method returns null, so callers must be
      // ready for a null array.
      encoded = getCertificate().getEncoded();
    }
    catch ( CertificateEncodingException cee )
    {
      logger.error(strings[25] + getIdValue(this), cee );
    }
    catch ( CertificateManagementException cme )
    {
      logger.error(strings[25] + getIdValue(this), cme );
    }
    return ( encoded );
  }

  @Override
  public PublicKey getPublicKey()
  {
    try
    {
      // A decoding failure is swallowed and yields null; findIssuer then passes that null to
      // verify, where it fails for that one candidate and is caught by the generic handler.
      return ( getCertificate().getPublicKey() );
    }
    catch ( CertificateManagementException cme )
    {
      return ( null );
    }
  }

  /**
   * Returns the full chain from this certificate to its self-signed root. When primGetPath stops
   * early, the partial chain is attached to the IncompleteCertificatePathException, so callers can
   * still inspect what was found.
   */
  public List<ManagedX509Certificate> getPath()
      throws CertificateManagementException, IncompleteCertificatePathException
  {
    List<ManagedX509Certificate> out = primGetPath();
    // primGetPath always adds this first, so the list is never empty and size()-1 is at least 0.
    // For E issued by I, issued by the self-signed R, the list is [E, I, R] and R passes the
    // check.
    ManagedX509Certificate root = out.get(out.size()-1);
    if ( !root.isSelfSigned() )
    {
      String msg = strings[49] + this + strings[50] + root;
      logger.debug( msg );
      throw new IncompleteCertificatePathException( msg, out );
    }
    return out;
  }
  /**
   * Walks issuers until a self-signed certificate is added or findIssuer returns null, without
   * throwing for a broken chain; getPath decides whether the result is acceptable.
   */
  protected List<ManagedX509Certificate> primGetPath()
      throws CertificateManagementException
  {
    List<ManagedX509Certificate> path = new ArrayList<ManagedX509Certificate>();
    ManagedX509Certificate cert = this;
    path.add( cert );
    // Stops after the first self-signed certificate, so a root is added once and the walk never
    // loops back onto it.
    while( !cert.isSelfSigned() )
    {
      ManagedX509Certificate next = cert.findIssuer();
      if ( next == null )
      {
        break;
      }
      path.add( next );
      cert = next;
    }
    return path;
  }

  /**
   * Converts getPath into an X509CertificatePath in the same order, leaf first; an incomplete
   * chain throws before anything is added.
   */
  public X509CertificatePath getX509CertificatePath()
      throws CertificateManagementException, IncompleteCertificatePathException
  {
    X509CertificatePath path = new X509CertificatePath();
    List certs = getPath();
    Iterator i = certs.iterator();
    while ( i.hasNext() )
    {
      path.addCertificate( ((ManagedX509Certificate)i.next()).getCertificate() );
    }
    return path;
  }

  public void setFriendlyName(String friendlyName)
  {
    // The change goes through the JDO setter, so on a managed object the state manager records it.
    setFriendlyNameValue(this, friendlyName);
  }

  public Collection getAllPSEs()
      throws CertificateManagementException
  {
    // The three PSE methods differ only in which PSESelector setter receives this certificate's id
    // before PSE.getInstances runs the query.
    PSESelector selector = new PSESelector();
    selector.setAnyCertId( getId() );
    return PSE.getInstances(selector);
  }

  public Collection getPersonalPSEs()
      throws CertificateManagementException
  {
    PSESelector selector = new PSESelector();
    selector.setPersonalCertId( getId() );
    return PSE.getInstances( selector );
  }

  public Collection getTrustedPSEs()
      throws CertificateManagementException
  {
    PSESelector selector = new PSESelector();
    selector.setTrustedCertId( getId() );
    return PSE.getInstances( selector );
  }

  public CertificateState getState()
  {
    try
    {
      return CertificateState.from( getCertificate() );
    }
    catch ( CertificateManagementException cme )
    {
      // A decoding failure is logged and reported as CertificateState.UNKNOWN instead of being
      // thrown.
      logger.error(strings[17], cme );
    }
    return CertificateState.UNKNOWN;
  }

  public CertificateUsage getUsage()
  {
    // Wraps the stored usage string in a new CertificateUsage on each call; initialize produced
    // that string with CertificateUsage.from(...).getValue().
    return new CertificateUsage( getUsageValue(this) );
  }

  public void store()
  {
    DataStoreManager manager = DataStoreUtil.getDataStoreManager(this);
    // begin, store and commit run on the same manager in that order, so each store call is its own
    // transaction.
    manager.beginTransaction();
    manager.store(this);
    manager.commit();
  }

  public void delete()
  {
    // Asks the manager registry which manager holds this object; when there is none, the call
    // returns without deleting anything.
    DataStoreManager manager = DataStoreManagerManager.getInstance().getDataStoreManager(this);
    if (manager == null)
      return;

    manager.beginTransaction();
    manager.delete(this);
    manager.commit();
  }

  protected void initialize( X509Certificate certificate )
      throws CertificateManagementException, CertificateEncodingException, CodingException
  {
    // The transient field is set first because the encoded bytes below are read from
    // this.certificate. This path does not add the decoded certificate to certificateCache.
    this.certificate = certificate;
    setBase64IssuerName(this, certificate.getIssuer().toBase64());
    setHexStrSerialNumber(this, certificate.getSerialNumber().toString(16));
    setBase64SubjectName(this, certificate.getSubject().toBase64());

    setEncodedCertificate( this, this.certificate.getEncoded() );
    setIssuerCommonName(this, certificate.getIssuer().getCommonName());
    setSubjectCommonName(this, certificate.getSubject().getCommonName());
    setSubjectEmailAddress(this, certificate.getSubject().getEmailAddress());
    setSelfSigned( this, certificate.isSelfSigned() );
    setUsageValue( this, CertificateUsage.from( certificate ).getValue() );
    // A certificate without a subject key identifier extension stores null; otherwise the
    // identifier bytes go through subjectKeyIdentifierHexString and may be truncated.
    setHexStrSubjectKeyIdentifier(this, certificate.getSubjectKeyIdentifier()==null?null:subjectKeyIdentifierHexString(certificate.getSubjectKeyIdentifier().get()));
  }

  protected byte[] getEncodedCertificate()
  {
    return ( getEncodedCertificateValue(this) );
  }

  public Set<CertificateMetadata> getCertificateMetaData ()
  {
    return getCertificateMetadata(this);
  }
  
  /**
   * Replaces the metadata set. When the old and new sets are both non-null and the
   * metadata-modified event type is viable, it first publishes an event holding the user, id,
   * friendly name, old set and new set.
   */
  public void setCertificateMetaData ( Set<CertificateMetadata> metaSet, String user )
  {
    if ( getCertificateMetadata(this) != null && metaSet != null && 
         Event.isViable( EventType.Administration_Configuration_CertificateManagement_CertificateMetadataModified ) )
    {
      if (StringUtil.isNullEmptyOrBlank( user ) )
      {
        // A null, empty or blank user is replaced in the event by the default strings[58].
        user = strings[58];
      }
      ExtendedEventContent ex = new ExtendedEventContent( strings[53] );
      ex.add( new ExtendedEventContent( strings[52], user ) );
      ex.add( new ExtendedEventContent( strings[55], getIdValue(this) ) );
      ex.add( new ExtendedEventContent( strings[54], getFriendlyNameValue(this) ) );      
      ExtendedEventContent oldSet = new ExtendedEventContent( strings[57] ); 
      // The old set is read before setCertificateMetadata runs, so the event records the previous
      // values; swapping these steps would report the new set twice.
      CertificateMetadata.appendMetadataToExtendedEventContent( oldSet, getCertificateMetadata(this) );
      ex.add( oldSet );      
      ExtendedEventContent newSet = new ExtendedEventContent( strings[56] );
      CertificateMetadata.appendMetadataToExtendedEventContent( newSet, metaSet );
      ex.add( newSet );      
      Event.publish( EventType.Administration_Configuration_CertificateManagement_CertificateMetadataModified, ex );
    }

    // The new set is stored even when no event was published, and this includes a null set.
    setCertificateMetadata(this, metaSet); 
  }
  private static final long serialVersionUID = -1116236575498081048L;


  protected static int jdoGetManagedFieldCount()
  {
    // Must equal the number of entries in jdoFieldNames, jdoFieldTypes and jdoFieldFlags, and the
    // count of cases 0 to 13 in the field switches.
    return 14;
  }

  /**
   * Class handles filled on first use and reused across the jdoFieldTypes entries, so each class
   * goes through loadClass once.
   */
  static Class stringClass;
  static Class setClass;
  static Class byteArrayClass;
  static Class managedX509CertificateClass;

  /**
   * Field names in managed-field order; position n here must describe the field handled by case n
   * in jdoReplaceField, jdoProvideField and jdoCopyField.
   */
  private static String[]       jdoFieldNames  = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

  /**
   * Types follow the same order as the switch cases: int at 2 for certType, Set at 3, byte[] at 4
   * and boolean at 9 for isSelfSigned, with String everywhere else.
   */
  private static Class[]        jdoFieldTypes  = {
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    int.class,
    setClass!=null?setClass : (setClass = loadClass(decode(toChars("")))),
    byteArrayClass!=null?byteArrayClass : (byteArrayClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    boolean.class,
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars("")))),
    stringClass!=null?stringClass : (stringClass = loadClass(decode(toChars(""))))};

  /**
   * JDO field flags: 21 is CHECK_READ, CHECK_WRITE and SERIALIZABLE, and 26 is MEDIATE_READ,
   * MEDIATE_WRITE and SERIALIZABLE. The two entries of 26, for certificateMetadata and
   * encodedCertificate, are why their accessors skip the jdoFlags shortcut and always consult an
   * attached state manager.
   */
  private static byte[]         jdoFieldFlags  = {
    21, 21, 21, 26, 26, 21, 21, 21, 21, 21, 21, 21, 21, 21
  };

  /**
   * java.security.cert.Certificate is not persistence-capable, so there is no persistent
   * superclass and jdoInheritedFieldCount stays 0.
   */
  private static Class          jdoPersistenceCapableSuperclass  = null;

  static {
    // Registers the field metadata with JDOImplHelper at class load, along with a prototype from
    // the no-arg constructor; that constructor reads strings[48], so this block must stay below
    // the strings initialiser.
    JDOImplHelper.registerClass( managedX509CertificateClass!=null?managedX509CertificateClass : (managedX509CertificateClass = loadClass(decode(toChars("")))),
      jdoFieldNames,
      jdoFieldTypes,
      jdoFieldFlags,
      jdoPersistenceCapableSuperclass,
      new com.elronor.crossworks.certmgmt.ManagedX509Certificate());
  }

  /**
   * Set by jdoNewInstance or jdoReplaceStateManager; while it is null, every accessor reads and
   * writes the fields directly.
   */
  protected transient StateManager jdoStateManager;
  /**
   * JDO flag byte: 0 lets checked fields be read and written directly, a negative value allows
   * only direct reads, and 1, set by jdoNewInstance, sends reads of unloaded fields through the
   * state manager. Being transient, it returns to 0 after Java deserialization.
   */
  protected transient byte         jdoFlags;
  /**
   * Offset added to every field index; it is 0 because no persistent superclass contributes
   * fields.
   */
  private static int               jdoInheritedFieldCount  = 0;

  static Class loadClass( String name )
  {
    try
    {
      // Resolves the class types during static initialisation; a missing class becomes
      // NoClassDefFoundError, which fails initialisation of the whole class.
      return java.lang.Class.forName( name );
    }
    catch( java.lang.ClassNotFoundException e )
    {
      throw new java.lang.NoClassDefFoundError( e.getMessage() );
    }
  }

  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
  {
    // Creates an instance bound to sm with flags 1, so its checked fields are loaded through sm on
    // first read; oid is passed to jdoCopyKeyFieldsFromObjectId, which copies nothing.
    ManagedX509Certificate result = new ManagedX509Certificate();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm)
  {
    ManagedX509Certificate result = new ManagedX509Certificate();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  /**
   * Empty: no field of this object is copied to or from an object id, and identity is instead
   * asked of the state manager in jdoGetObjectId.
   */
  public void jdoCopyKeyFieldsToObjectId( PersistenceCapable.ObjectIdFieldSupplier fm, Object oid )
  {
  }

  public void jdoCopyKeyFieldsToObjectId( Object oid )
  {
  }

  public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer fm, Object oid )
  {
  }

  public void jdoCopyKeyFieldsFromObjectId( Object oid )
  {
  }

  public Object jdoNewObjectIdInstance()
  {
    // Returns null, in line with the empty key-field copy methods; no object-id instance is built
    // here.
    return null;
  }

  public Object jdoNewObjectIdInstance(String key)
  {
    return null;
  }

  public void jdoReplaceField(int index)
  {
    // Converts the absolute JDO field number to this class's range of 0 to 13; a negative result,
    // or one past 13, throws IllegalArgumentException.
    int relativeIndex = index - jdoInheritedFieldCount;
    if ( relativeIndex < 0 )
      throw new IllegalArgumentException();
    switch( relativeIndex )
    {
      // Each case pulls the new value for one field from the state manager, and its number must
      // match that field's position in jdoFieldNames and jdoFieldTypes.
      case 0: base64IssuerName = jdoStateManager.replacingStringField( this, index ); return;
      case 1: base64SubjectName = jdoStateManager.replacingStringField( this, index ); return;
      case 2: certType = jdoStateManager.replacingIntField( this, index ); return;
      case 3: certificateMetadata = (java.util.Set)jdoStateManager.replacingObjectField( this, index ); return;
      case 4: encodedCertificate = (byte[])jdoStateManager.replacingObjectField( this, index ); return;
      case 5: friendlyName = jdoStateManager.replacingStringField( this, index ); return;
      case 6: hexStrSerialNumber = jdoStateManager.replacingStringField( this, index ); return;
      case 7: hexStrSubjectKeyIdentifier = jdoStateManager.replacingStringField( this, index ); return;
      case 8: id = jdoStateManager.replacingStringField( this, index ); return;
      case 9: isSelfSigned = jdoStateManager.replacingBooleanField( this, index ); return;
      case 10: issuerCommonName = jdoStateManager.replacingStringField( this, index ); return;
      case 11: subjectCommonName = jdoStateManager.replacingStringField( this, index ); return;
      case 12: subjectEmailAddress = jdoStateManager.replacingStringField( this, index ); return;
      case 13: usage = jdoStateManager.replacingStringField( this, index ); return;
    }
    throw new IllegalArgumentException();
  }

  public void jdoReplaceFields(int[] index)
  {
    // Fields are replaced in the order given; an invalid index throws after the earlier fields
    // have already been replaced.
    for (int i = 0; i < index.length; i++)
    {
      jdoReplaceField(index[i]);
    }
  }

  public void jdoProvideField(int index)
  {
    int relativeIndex = index - jdoInheritedFieldCount;
    if ( relativeIndex < 0 )
      throw new IllegalArgumentException();
    switch( relativeIndex )
    {
      // Reverse of jdoReplaceField: hands the current raw field value to the state manager without
      // going through the accessor methods.
      case 0: jdoStateManager.providedStringField( this, index, base64IssuerName ); return;
      case 1: jdoStateManager.providedStringField( this, index, base64SubjectName ); return;
      case 2: jdoStateManager.providedIntField( this, index, certType ); return;
      case 3: jdoStateManager.providedObjectField( this, index, certificateMetadata ); return;
      case 4: jdoStateManager.providedObjectField( this, index, encodedCertificate ); return;
      case 5: jdoStateManager.providedStringField( this, index, friendlyName ); return;
      case 6: jdoStateManager.providedStringField( this, index, hexStrSerialNumber ); return;
      case 7: jdoStateManager.providedStringField( this, index, hexStrSubjectKeyIdentifier ); return;
      case 8: jdoStateManager.providedStringField( this, index, id ); return;
      case 9: jdoStateManager.providedBooleanField( this, index, isSelfSigned ); return;
      case 10: jdoStateManager.providedStringField( this, index, issuerCommonName ); return;
      case 11: jdoStateManager.providedStringField( this, index, subjectCommonName ); return;
      case 12: jdoStateManager.providedStringField( this, index, subjectEmailAddress ); return;
      case 13: jdoStateManager.providedStringField( this, index, usage ); return;
    }
    throw new IllegalArgumentException();
  }

  public void jdoProvideFields(int[] index)
  {
    for (int i = 0; i < index.length; i++)
    {
      jdoProvideField(index[i]);
    }
  }

  protected void jdoCopyField(ManagedX509Certificate original, int index)
  {
    int relativeIndex = index - jdoInheritedFieldCount;
    if ( relativeIndex < 0 )
      throw new IllegalArgumentException();
    switch( relativeIndex )
    {
      // Copies field references from original, so the metadata Set and the encoded byte array end
      // up shared by both objects rather than duplicated.
      case 0: this.base64IssuerName = original.base64IssuerName; return;
      case 1: this.base64SubjectName = original.base64SubjectName; return;
      case 2: this.certType = original.certType; return;
      case 3: this.certificateMetadata = original.certificateMetadata; return;
      case 4: this.encodedCertificate = original.encodedCertificate; return;
      case 5: this.friendlyName = original.friendlyName; return;
      case 6: this.hexStrSerialNumber = original.hexStrSerialNumber; return;
      case 7: this.hexStrSubjectKeyIdentifier = original.hexStrSubjectKeyIdentifier; return;
      case 8: this.id = original.id; return;
      case 9: this.isSelfSigned = original.isSelfSigned; return;
      case 10: this.issuerCommonName = original.issuerCommonName; return;
      case 11: this.subjectCommonName = original.subjectCommonName; return;
      case 12: this.subjectEmailAddress = original.subjectEmailAddress; return;
      case 13: this.usage = original.usage; return;
    }
    throw new IllegalArgumentException();
  }

  public void jdoCopyFields(Object obj, int[] index)
  {
    // Both objects must have the same non-null state manager: a mismatch throws
    // IllegalArgumentException, a shared null throws IllegalStateException, and an object of
    // another type fails the cast with ClassCastException.
    ManagedX509Certificate original = (ManagedX509Certificate)obj;
    if (original.jdoStateManager != jdoStateManager)
      throw new IllegalArgumentException();
    if (jdoStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < index.length; i++)
    {
      jdoCopyField(original, index[i]);
    }
  }

  public PersistenceManager jdoGetPersistenceManager()
  {
    // This and the state queries below return null or false for an object with no state manager
    // attached.
    if( jdoStateManager == null)
      return null;
    else
      return jdoStateManager.getPersistenceManager( this );
  }

  public Object jdoGetObjectId()
  {
    if( jdoStateManager == null)
      return null;
    else
      return jdoStateManager.getObjectId( this );
  }

  public Object jdoGetTransactionalObjectId()
  {
    if( jdoStateManager == null)
      return null;
    else
      return jdoStateManager.getTransactionalObjectId( this );
  }

  public boolean jdoIsDeleted()
  {
    if( jdoStateManager == null)
      return false;
    else
      return jdoStateManager.isDeleted( this );
  }

  public boolean jdoIsDirty()
  {
    if( jdoStateManager == null)
      return false;
    else
      return jdoStateManager.isDirty( this );
  }

  public boolean jdoIsNew()
  {
    if( jdoStateManager == null)
      return false;
    else
      return jdoStateManager.isNew( this );
  }

  public boolean jdoIsPersistent()
  {
    if( jdoStateManager == null)
      return false;
    else
      return jdoStateManager.isPersistent( this );
  }

  public boolean jdoIsTransactional()
  {
    if( jdoStateManager == null)
      return false;
    else
      return jdoStateManager.isTransactional( this );
  }

  public void jdoPreSerialize()
  {
    // Lets the state manager load the remaining fields before serialization; without one, nothing
    // happens.
    if( jdoStateManager == null)
      return;
    else
      jdoStateManager.preSerialize( this );
  }

  public void jdoMakeDirty( String fieldName )
  {
    // Marks fieldName dirty through the state manager; without one, the call has no effect.
    if( jdoStateManager == null)
      return;
    else
      jdoStateManager.makeDirty( this, fieldName );
  }

  public void jdoReplaceFlags()
  {
    // Refreshes jdoFlags from the state manager, and that value decides whether the accessors
    // below may touch fields directly.
    if( jdoStateManager == null)
      return;
    else
      jdoFlags = jdoStateManager.replacingFlags( this );
  }

  public synchronized void jdoReplaceStateManager(StateManager sm)
    throws SecurityException
  {
    // Synchronized so concurrent calls cannot attach two managers at once. An attached manager
    // decides on its own replacement; otherwise, when a SecurityManager is installed, it must
    // grant JDOPermission.SET_STATE_MANAGER before sm is attached.
    if( jdoStateManager != null)
    {
      jdoStateManager = jdoStateManager.replacingStateManager( this, sm );
    }
    else
    {
      SecurityManager sec = System.getSecurityManager();
      if ( sec != null )
        sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
      jdoStateManager = sm;
    }
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // Runs before default serialization so the state manager can load fields that are still
    // unloaded, which would otherwise be written with their in-memory defaults.
    jdoPreSerialize();
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // jdoStateManager, jdoFlags and certificate are transient, so the copy comes back detached,
    // with flags 0 and no decoded certificate until getCertificate runs.
    in.defaultReadObject();
  }

  private static final String getBase64IssuerName(ManagedX509Certificate instance) {
      // Checked-read getter for field 0. It reads directly when jdoFlags is 0 or negative, when
      // there is no state manager, or when the field is loaded; otherwise it asks the state
      // manager, passing the current value as a fallback. The getters below follow the same
      // pattern with their own field number.
      if (instance.jdoFlags <= 0)
      {
        return instance.base64IssuerName;
      }
      if (instance.jdoStateManager == null) {
        return instance.base64IssuerName;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 0 ) ) {
        return instance.base64IssuerName;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 0, instance.base64IssuerName);
  }

  private static final void setBase64IssuerName(ManagedX509Certificate instance, String value)
  {
    // Checked-write setter: it writes directly only when jdoFlags is 0 or there is no state
    // manager; otherwise the state manager receives the old and new values so it can track the
    // change.
    if (instance.jdoFlags == 0)
    {
      instance.base64IssuerName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.base64IssuerName = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 0, instance.base64IssuerName, value );
    }
  }

  private static final String getBase64SubjectName(ManagedX509Certificate instance) {
      // Field 1, the Base64 subject name written by initialize.
      if (instance.jdoFlags <= 0)
      {
        return instance.base64SubjectName;
      }
      if (instance.jdoStateManager == null) {
        return instance.base64SubjectName;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 1 ) ) {
        return instance.base64SubjectName;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 1, instance.base64SubjectName);
  }

  private static final void setBase64SubjectName(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.base64SubjectName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.base64SubjectName = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 1, instance.base64SubjectName, value );
    }
  }

  private static final int getCertTypeValue(ManagedX509Certificate instance) {
      // Field 2, the certType code that getCertType reads.
      if (instance.jdoFlags <= 0)
      {
        return instance.certType;
      }
      if (instance.jdoStateManager == null) {
        return instance.certType;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 2 ) ) {
        return instance.certType;
      }
      return instance.jdoStateManager.getIntField(instance, jdoInheritedFieldCount + 2, instance.certType);
  }

  private static final void setCertTypeValue(ManagedX509Certificate instance, int value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.certType = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.certType = value;
    }
    else {
      instance.jdoStateManager.setIntField(instance, jdoInheritedFieldCount + 2, instance.certType, value );
    }
  }

  private static final Set getCertificateMetadata(ManagedX509Certificate instance) {
      // Mediated field 3: there is no jdoFlags shortcut, so with a state manager attached, every
      // read of an unloaded value goes through it, as flag 26 requires.
      if (instance.jdoStateManager == null) {
        return instance.certificateMetadata;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 3 ) ) {
        return instance.certificateMetadata;
      }
      return (Set)instance.jdoStateManager.getObjectField(instance, jdoInheritedFieldCount + 3, instance.certificateMetadata);
  }

  private static final void setCertificateMetadata(ManagedX509Certificate instance, Set value)
  {
    // Also mediated: with a state manager attached, the value always passes through
    // setObjectField, whatever jdoFlags holds.
    if (instance.jdoStateManager == null) {
      instance.certificateMetadata = value;
    }
    else {
      instance.jdoStateManager.setObjectField(instance, jdoInheritedFieldCount + 3, instance.certificateMetadata, value );
    }
  }

  private static final byte[] getEncodedCertificateValue(ManagedX509Certificate instance) {
      // Field 4, the encoded bytes that getEncodedCertificate returns and getCertificate decodes.
      if (instance.jdoStateManager == null) {
        return instance.encodedCertificate;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 4 ) ) {
        return instance.encodedCertificate;
      }
      return (byte[])instance.jdoStateManager.getObjectField(instance, jdoInheritedFieldCount + 4, instance.encodedCertificate);
  }

  private static final void setEncodedCertificate(ManagedX509Certificate instance, byte[] value)
  {
    if (instance.jdoStateManager == null) {
      instance.encodedCertificate = value;
    }
    else {
      instance.jdoStateManager.setObjectField(instance, jdoInheritedFieldCount + 4, instance.encodedCertificate, value );
    }
  }

  private static final String getFriendlyNameValue(ManagedX509Certificate instance) {
      // Field 5, the friendly name read by getFriendlyName, toString, equals and the metadata
      // event.
      if (instance.jdoFlags <= 0)
      {
        return instance.friendlyName;
      }
      if (instance.jdoStateManager == null) {
        return instance.friendlyName;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 5 ) ) {
        return instance.friendlyName;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 5, instance.friendlyName);
  }

  private static final void setFriendlyNameValue(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.friendlyName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.friendlyName = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 5, instance.friendlyName, value );
    }
  }

  private static final String getHexStrSerialNumber(ManagedX509Certificate instance) {
      // Field 6, the second half of the certificateCache key in getCertificate.
      if (instance.jdoFlags <= 0)
      {
        return instance.hexStrSerialNumber;
      }
      if (instance.jdoStateManager == null) {
        return instance.hexStrSerialNumber;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 6 ) ) {
        return instance.hexStrSerialNumber;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 6, instance.hexStrSerialNumber);
  }

  private static final void setHexStrSerialNumber(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.hexStrSerialNumber = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.hexStrSerialNumber = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 6, instance.hexStrSerialNumber, value );
    }
  }

  private static final String getHexStrSubjectKeyIdentifier(ManagedX509Certificate instance) {
      // Field 7, the possibly truncated hex subject key identifier set in initialize.
      if (instance.jdoFlags <= 0)
      {
        return instance.hexStrSubjectKeyIdentifier;
      }
      if (instance.jdoStateManager == null) {
        return instance.hexStrSubjectKeyIdentifier;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 7 ) ) {
        return instance.hexStrSubjectKeyIdentifier;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 7, instance.hexStrSubjectKeyIdentifier);
  }

  private static final void setHexStrSubjectKeyIdentifier(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.hexStrSubjectKeyIdentifier = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.hexStrSubjectKeyIdentifier = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 7, instance.hexStrSubjectKeyIdentifier, value );
    }
  }

  private static final String getIdValue(ManagedX509Certificate instance) {
      // Field 8, the id string that getId, the error messages and the metadata event read through
      // this getter.
      if (instance.jdoFlags <= 0)
      {
        return instance.id;
      }
      if (instance.jdoStateManager == null) {
        return instance.id;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 8 ) ) {
        return instance.id;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 8, instance.id);
  }

  private static final void setId(ManagedX509Certificate instance, String value)
  {
    // On a new object in the constructor, jdoFlags is 0, so the assignment is direct.
    if (instance.jdoFlags == 0)
    {
      instance.id = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.id = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 8, instance.id, value );
    }
  }

  private static final boolean getSelfSigned(ManagedX509Certificate instance) {
      // Field 9, the stored self-signed flag that isSelfSigned returns.
      if (instance.jdoFlags <= 0)
      {
        return instance.isSelfSigned;
      }
      if (instance.jdoStateManager == null) {
        return instance.isSelfSigned;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 9 ) ) {
        return instance.isSelfSigned;
      }
      return instance.jdoStateManager.getBooleanField(instance, jdoInheritedFieldCount + 9, instance.isSelfSigned);
  }

  private static final void setSelfSigned(ManagedX509Certificate instance, boolean value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.isSelfSigned = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.isSelfSigned = value;
    }
    else {
      instance.jdoStateManager.setBooleanField(instance, jdoInheritedFieldCount + 9, instance.isSelfSigned, value );
    }
  }

  private static final String getIssuerCommonName(ManagedX509Certificate instance) {
      // Field 10, the issuer common name set from the decoded certificate in initialize.
      if (instance.jdoFlags <= 0)
      {
        return instance.issuerCommonName;
      }
      if (instance.jdoStateManager == null) {
        return instance.issuerCommonName;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 10 ) ) {
        return instance.issuerCommonName;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 10, instance.issuerCommonName);
  }

  private static final void setIssuerCommonName(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.issuerCommonName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.issuerCommonName = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 10, instance.issuerCommonName, value );
    }
  }

  private static final String getSubjectCommonName(ManagedX509Certificate instance) {
      // Field 11, the subject common name set in initialize.
      if (instance.jdoFlags <= 0)
      {
        return instance.subjectCommonName;
      }
      if (instance.jdoStateManager == null) {
        return instance.subjectCommonName;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 11 ) ) {
        return instance.subjectCommonName;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 11, instance.subjectCommonName);
  }

  private static final void setSubjectCommonName(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.subjectCommonName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.subjectCommonName = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 11, instance.subjectCommonName, value );
    }
  }

  private static final String getSubjectEmailAddress(ManagedX509Certificate instance) {
      // Field 12, the subject email address set in initialize, which may be null when the subject
      // carries none.
      if (instance.jdoFlags <= 0)
      {
        return instance.subjectEmailAddress;
      }
      if (instance.jdoStateManager == null) {
        return instance.subjectEmailAddress;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 12 ) ) {
        return instance.subjectEmailAddress;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 12, instance.subjectEmailAddress);
  }

  private static final void setSubjectEmailAddress(ManagedX509Certificate instance, String value)
  {
    if (instance.jdoFlags == 0)
    {
      instance.subjectEmailAddress = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.subjectEmailAddress = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 12, instance.subjectEmailAddress, value );
    }
  }

  private static final String getUsageValue(ManagedX509Certificate instance) {
      // Field 13, the usage string that getUsage wraps and equals compares.
      if (instance.jdoFlags <= 0)
      {
        return instance.usage;
      }
      if (instance.jdoStateManager == null) {
        return instance.usage;
      }
      else if ( instance.jdoStateManager.isLoaded( instance, jdoInheritedFieldCount + 13 ) ) {
        return instance.usage;
      }
      return instance.jdoStateManager.getStringField(instance, jdoInheritedFieldCount + 13, instance.usage);
  }

  private static final void setUsageValue(ManagedX509Certificate instance, String value)
  {
    // Written in initialize from CertificateUsage.from(certificate).getValue().
    if (instance.jdoFlags == 0)
    {
      instance.usage = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.usage = value;
    }
    else {
      instance.jdoStateManager.setStringField(instance, jdoInheritedFieldCount + 13, instance.usage, value );
    }
  }

  // First step of decoding the masked string constants of this class.
  private static char[] toChars(String s)
  {
    // toCharArray gives a fresh array, so the literal itself is untouched, and decode works on
    // that array.
    char[] chars = s.toCharArray();
    // Only input of exactly one character gets this extra XOR with 0x38 before decode runs; longer
    // input passes through unchanged.
    if (chars.length == 1)
    {
      chars[0] ^= 0x38;
    }
    return chars;
  }

  // Second step of decoding: XORs every char with a repeating five-value key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key depends on the position modulo 5: positions 0 and 4 use 56, 1 uses 3, 2 uses 28
      // and 3 uses 40, so the character at index 7 is XORed with 28.
      switch (i % 5)
      {
        case 0:
          key = 56;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 56;
          break;
      }
      // XOR is its own inverse, so applying the same key sequence twice gives back the starting
      // characters.
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results the same String object, so constants built here can be
    // compared by reference.
    return new String(chars).intern();
  }
}
