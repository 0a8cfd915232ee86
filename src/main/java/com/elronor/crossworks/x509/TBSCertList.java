/*
 * Holds the to-be-signed body of an X.509 CRL: version, signature algorithm, issuer, thisUpdate,
 * optional nextUpdate, revoked entries keyed by serial number, and optional extensions. An
 * instance is either built empty and filled through the setters and addCertificate, or parsed from
 * an ASN1Object by parseComponents. toASN1Object assembles a SEQUENCE and caches it in encoded,
 * and toByteArray and getFingerprint read that cache. Once encoded is set, whether by parsing or
 * by a first encode, later setter or add calls no longer change the output.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ChoiceOfTime;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class TBSCertList {
  private static String strings[] = {
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")) };

  private AlgorithmIdentifier signatureAlgorithm;
  private X500Name issuer;
  private ChoiceOfTime thisUpdate;
  private ChoiceOfTime nextUpdate;
  /**
   * Keyed by serial number, so each serial appears at most once.
   */
  private Hashtable<BigInteger, RevokedCertificate> revokedCertificates;
  private X509Extensions extensions;
  /**
   * Stored one-based: 1 means no version INTEGER in the encoding, and 2 is written as INTEGER 1.
   */
  private int version;
  private ASN1 encoded;

  public TBSCertList() {
    nextUpdate = null;
    revokedCertificates = new Hashtable();
    version = 1;
  }

  public TBSCertList(ASN1Object object) throws CodingException {
    this();

    // Wraps the input so parseComponents can read it by index, and so it becomes the cached
    // encoding that toASN1Object returns.
    encoded = new ASN1(object);
    if (encoded != null)
      parseComponents();
  }

  public void addCertificate(RevokedCertificate certificate) {
    // A second entry with the same serial number replaces the first.
    revokedCertificates.put(certificate.getSerialNumber(), certificate);
  }

  public void addCertificate(X509Certificate x509certificate, Date date) {
    revokedCertificates.put(x509certificate.getSerialNumber(), new RevokedCertificate(
        x509certificate, date));
  }

  public RevokedCertificate containsCertificate(X509Certificate x509certificate) {
    return containsCertificate(x509certificate.getSerialNumber());
  }

  public RevokedCertificate containsCertificate(BigInteger serialNumber) {
    // Hashtable rejects a null key with NullPointerException.
    return revokedCertificates.get(serialNumber);
  }

  public int countExtensions() {
    return extensions != null ? extensions.countExtensions() : 0;
  }

  private ASN1Object buildRevokedSequence() throws CodingException {
    SEQUENCE sequence = new SEQUENCE();
    // Hashtable enumeration order is unspecified, so encoded entries need not follow insertion
    // order.
    Enumeration enumeration = revokedCertificates.elements();
    while (enumeration.hasMoreElements()) {
      RevokedCertificate revokedcertificate = (RevokedCertificate) enumeration.nextElement();
      sequence.addComponent(revokedcertificate.toASN1Object());
    }
    return sequence;
  }

  public int getCertCount() {
    return revokedCertificates.size();
  }

  public Set<String> getCriticalExtensionOIDs() {
    // Returns null, not an empty set, when there are no extensions.
    return hasExtensions() ? extensions.getCriticalExtensionOIDs() : null;
  }

  public byte[] getEncoded() throws CodingException {
    return toByteArray();
  }

  public X509Extensions getExtensions() {
    return extensions;
  }

  public byte[] getExtensionValue(String oid) {
    return hasExtensions() ? extensions.getExtensionValue(oid) : null;
  }

  public byte[] getFingerprint() {
    // Needs encoded to be set, either by parsing or by an earlier toASN1Object or toByteArray
    // call.
    return encoded.fingerprint();
  }

  public X500Name getIssuer() {
    return issuer;
  }

  public Date getNextUpdate() {
    return nextUpdate != null ? nextUpdate.getDate().getTime() : null;
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return hasExtensions() ? extensions.getNonCriticalExtensionOIDs() : null;
  }

  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return containsCertificate(serialNumber);
  }

  public Set<RevokedCertificate> getRevokedCertificates() {
    // Sized so every entry fits without rehashing: for 100 entries the capacity is 135 and the
    // threshold is 108.
    HashSet hashset =
        new HashSet((int) (revokedCertificates.size() * 1.25D) + 10,
          0.8F);
    Enumeration enumeration = listCertificates();
    do {
      if (!enumeration.hasMoreElements())
        break;
      hashset.add(enumeration.nextElement());
    } while (true);
    return hashset;
  }

  public AlgorithmIdentifier getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public Date getThisUpdate() {
    // Needs thisUpdate to be set, which a fresh instance does not have until setThisUpdate is
    // called.
    return thisUpdate.getDate().getTime();
  }

  public int getVersion() {
    return version;
  }

  public boolean hasExtensions() {
    return extensions != null && extensions.hasExtensions();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return hasExtensions() && extensions.hasUnsupportedCriticalExtension();
  }

  private void loadRevokedCertificates(ASN1Object revoked) throws CodingException {
    try {
      // Replaces any earlier table, using the same sizing as getRevokedCertificates.
      revokedCertificates =
          new Hashtable((int) (1.25D * (double) revoked.countComponents()) + 10, 0.8F);
      int i = 0;
      do {
        if (i >= revoked.countComponents())
          break;
        RevokedCertificate revokedcertificate =
            new RevokedCertificate(revoked.getComponentAt(i));
        revokedCertificates.put(revokedcertificate.getSerialNumber(), revokedcertificate);
        i++;
      } while (true);
    } catch (CRLException e) {
      // Turns a failure to parse an entry into the CodingException that callers of the parser
      // expect.
      throw new CodingException(strings[0], e);
    }
  }

  public boolean isRevoked(BigInteger serialNumber) {
    return containsCertificate(serialNumber) != null;
  }

  public boolean isRevoked(Certificate certificate) {
    // The cast accepts only this package's X509Certificate, and any other Certificate throws
    // ClassCastException.
    return containsCertificate((X509Certificate) certificate) != null;
  }

  public Enumeration<RevokedCertificate> listCertificates() {
    return revokedCertificates.elements();
  }

  public Enumeration listExtensions() {
    // Returns null when no extensions object exists, whereas countExtensions returns 0 in that
    // case.
    return extensions != null ? extensions.listExtensions() : null;
  }

  /**
   * The optional version, the algorithm, the issuer and thisUpdate must come first and in that
   * order. Every later component is classified by its type rather than its position: a SEQUENCE
   * holds the revoked list, context tag 0 holds the extensions, and a time value is nextUpdate.
   */
  private void parseComponents() throws CodingException {
    int i = 0;
    ASN1Object first = encoded.getComponentAt(i);
    if (first.isA(ASN.INTEGER)) {
      // A v2 list carries INTEGER 1, which gives version 2. With no INTEGER present, version keeps
      // the constructor's value of 1.
      version = ((BigInteger) first.getValue()).intValue() + 1;
      i++;
    }
    signatureAlgorithm = new AlgorithmIdentifier(encoded.getComponentAt(i++));
    issuer = new X500Name(encoded.getComponentAt(i++));
    thisUpdate = new ChoiceOfTime(encoded.getComponentAt(i++));
    do {
      if (i >= encoded.countComponents())
        break;
      ASN1Object component = encoded.getComponentAt(i);
      if (component.isA(ASN.SEQUENCE))
        loadRevokedCertificates(component);
      else if (component.isA(ASN.ContextSpecific)) {
        // Only tag 0 is accepted, and any other tag throws with the tag number appended to the
        // message.
        if (component.getAsnType().getTag() != 0)
          throw new CodingException(strings[5] + component.getAsnType().getTag());
        extensions = new X509Extensions((ASN1Object) component.getValue());
      } else if (component.isA(ASN.UTCTime) || component.isA(ASN.GeneralizedTime))
        nextUpdate = new ChoiceOfTime(encoded.getComponentAt(i));
      else
        throw new CodingException(strings[4] + component.getTypeName());
      i++;
    } while (true);
  }

  public void removeAllCertificates() {
    revokedCertificates.clear();
  }

  public boolean removeCertificate(BigInteger serialNumber) {
    return revokedCertificates.remove(serialNumber) != null;
  }

  public void setIssuer(X500Name x500name) {
    issuer = x500name;
  }

  public void setNextUpdate(Date date) {
    nextUpdate = new ChoiceOfTime(date);
  }

  public void setSignatureAlgorithm(AlgorithmIdentifier algorithmidentifier) {
    signatureAlgorithm = algorithmidentifier;
  }

  public void setSignatureAlgorithm(ObjectID objectid) {
    signatureAlgorithm = new AlgorithmIdentifier(objectid);
  }

  public void setThisUpdate(Date date) {
    thisUpdate = new ChoiceOfTime(date);
  }

  public ASN1Object toASN1Object() throws CodingException {
    if (encoded != null)
      return encoded.toASN1Object();
    // The three required fields are checked before anything is built, so a failed call leaves
    // encoded unset.
    if (signatureAlgorithm == null)
      throw new CodingException(strings[3]);
    if (issuer == null)
      throw new CodingException(strings[1]);
    if (thisUpdate == null)
      throw new CodingException(strings[2]);
    // Extensions need a v2 list, so their presence forces version 2 whatever was parsed or set
    // before.
    if (extensions != null)
      version = 2;
    SEQUENCE sequence = new SEQUENCE();
    // Version 1 omits the INTEGER entirely, which matches the parser's default.
    if (version > 1)
      sequence.addComponent(new INTEGER(version - 1));
    sequence.addComponent(signatureAlgorithm.toASN1Object());
    sequence.addComponent(issuer.toASN1Object());
    sequence.addComponent(thisUpdate.toASN1Object());
    if (nextUpdate != null)
      sequence.addComponent(nextUpdate.toASN1Object());
    // An empty revoked list is left out rather than written as an empty SEQUENCE.
    if (revokedCertificates.size() > 0)
      sequence.addComponent(buildRevokedSequence());
    if (extensions != null)
      sequence.addComponent(new ContextSpecific(0, extensions.toASN1Object()));
    // Caches the result, so later calls return this structure instead of rebuilding it.
    encoded = new ASN1(sequence);
    return sequence;
  }

  public byte[] toByteArray() throws CodingException {
    // Builds the encoding the first time only, then reuses the cached bytes.
    if (encoded == null)
      toASN1Object();
    return encoded.getBytes();
  }

  @Override
  public String toString() {
    StringBuffer stringbuffer = new StringBuffer();
    // Each label comes from the string table, and fields that are null print as "null".
    stringbuffer.append(strings[7]).append(version).append("\n");
    stringbuffer.append(strings[12]).append(signatureAlgorithm).append("\n");
    stringbuffer.append(strings[8]).append(issuer).append("\n");
    stringbuffer.append(strings[6]).append(thisUpdate).append("\n");
    stringbuffer.append(strings[10]).append(nextUpdate).append("\n");
    stringbuffer.append(strings[9]).append(revokedCertificates.size()).append("\n");
    stringbuffer.append(strings[11]).append(extensions).append("\n");
    return stringbuffer.toString();
  }

  private static char[] toXorChars(String s) {
    char ac[] = s.toCharArray();
    // Only a one-character array gets this extra XOR, and longer arrays pass through unchanged.
    if (ac.length == 1)
      ac[0] = (char) (ac[0] ^ 0x56);
    return ac;
  }

  // XOR-decodes an entry of the string table with a five-value key cycle
  private static String decode(char ac[]) {
    int i = 0;
    for (int j = ac.length; j > i; i++) {
      int k = 0x56;
      // The key depends on the index modulo 5, and index 4 falls through with the 0x56 default.
      switch (i % 5) {
        case 0:
          k = 2;
          break;

        case 1:
          k = 89;
          break;

        case 2:
          k = 125;
          break;

        case 3:
          k = 62;
          break;
      }
      ac[i] = (char) (ac[i] ^ k);
    }

    // Interning lets equal table entries share a single String instance.
    return (new String(ac)).intern();
  }
}
