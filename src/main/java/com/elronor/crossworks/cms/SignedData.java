/*
 * Encodes and decodes a CMS SignedData structure: a version, the digest algorithm set, the
 * encapsulated content, optional certificates and CRLs, and the signer infos. Decoding starts in
 * decodeFrom, which reads up to the content. When the content is embedded, the rest of the
 * structure is parsed only once the caller has read the content stream to its end.
 * getEncapsulatedContentStream chains one DigestInputStream per digest algorithm over that stream,
 * so reading the content fills the digests that getDigest later returns and that verify relies on
 * through each SignerInfo.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateNotFoundException;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.util.EventInputStream;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SignedData extends Content
implements MessageDigester
{
  /**
   * Defaults to 1 for newly built objects and is replaced by the decoded value in decodeFrom.
   */
  private int version = 1; // CMSVersion
  /**
   * Holds DigestEntry objects, which compare equal by algorithm alone, so the set keeps at most
   * one entry per digest algorithm.
   */
  private HashSet digestEntries = new HashSet(); // DigestAlgorithmIdentifiers
  private X509CRL[] crls;
  private CertificateSet certificates;
  private EncapsulatedContentInfo encapsulatedContent;
  /**
   * SignerInfo objects in the order they were added, which is the order used by index-based
   * lookups and verify(int).
   */
  private Vector signerInfos = new Vector(2);

  /**
   * When true, toASN1Object encodes the content info without any data.
   */
  private boolean externalSignature = false;

  // for decoding
  protected InputStream tbsStream;

  /**
   * Sequence stream of the SignedData being decoded, left positioned after the content so
   * decodeRest can read the trailing fields.
   */
  protected ASN1InputStream signedDataStream;

  /**
   * Set by decodeEncapContentInfo when embedded content defers decoding of the remaining fields,
   * and cleared once the EOF listener is attached.
   */
  protected boolean wrapWithEOFNotifier = false;

  private static Logger logger = Logger.getLogger(SignedData.class);

  // masked message strings
  private static String[] strings =
  { decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))
   };

  /**
   * A duplicate algorithm leaves the existing entry and its digest state in place; add then
   * returns false, which is only logged. An unknown algorithm name fails in the DigestEntry
   * constructor before anything is added.
   */
  public void addDigestAlgorithm(AlgorithmIdentifier digestAlgorithmOID)
  throws NoSuchAlgorithmException
  {
    boolean success = digestEntries.add(new DigestEntry(digestAlgorithmOID));
    if (logger.isDebugEnabled())
    {
      logger.debug(strings[3] + digestAlgorithmOID + strings[4] + success);
    }
  }

  /**
   * The signer receives this object as its MessageDigester, and its digest algorithm is registered
   * so the content stream gets a digest for it.
   */
  public void addSignerInfo(SignerInfo si)
  throws NoSuchAlgorithmException
  {
    si.setMessageDigester(this);
    signerInfos.addElement(si);
    addDigestAlgorithm(si.getDigestAlgorithm());
  }

  /**
   * Decoding from an already parsed ASN.1 tree is always rejected; only decodeFrom reads a
   * SignedData.
   */
  public void decode(ASN1Object sequence)
  throws CodingException
  {
    String message = strings[2];
    logger.error(message);
    throw new CodingException(message);
  }

  @Override
  public void decodeFrom(ASN1InputStream stream)
  throws CodingException, IOException
  {
    // Everything below reads from the inner sequence stream, which later steps keep in
    // signedDataStream.
    this.signedDataStream = stream.getSequenceStream();

    this.version = signedDataStream.readInteger().intValue(); // have to work with int...

    // The digest algorithms must be registered before the content is reached, so that the digests
    // exist when the content stream is wrapped.
    decodeDigestAlgorithms();
    decodeEncapContentInfo();
  }

  /**
   * Linear scan over the embedded certificates that returns the first one the identifier matches;
   * for example, with three certificates and no match the loop ends with i equal to 3, the length,
   * and null is returned.
   */
  public X509Certificate getX509Certificate(X509CertificateIdentifierChoice sid)
  {
    if ((this.certificates == null) || (this.certificates.size() == 0))
    {
      return null;
    }

    X509Certificate[] certs = this.certificates.getX509Certificates();

    int i = 0;
    for (; ((i < certs.length) && !sid.isMatch(certs[i])); i++)
    {
      // pass
    }

    if (i == certs.length)
    {
      return null; // didn't find anything
    }

    return certs[i];
  }

  public X509Certificate[] getCertificates()
  {
    return (this.certificates != null) ? this.certificates.getX509Certificates()
                                      : null;
  }

  public EncapsulatedContentInfo getEncapsulatedContentInfo()
  {
    return this.encapsulatedContent;
  }

  /**
   * Adds a DigestInputStream for every registered digest, then, during decoding, wraps the result
   * once in an EventInputStream whose end-of-stream event triggers decodeRest.
   */
  public InputStream getEncapsulatedContentStream()
  {
    initMessageDigests();

    if (this.wrapWithEOFNotifier)
    {
      EventInputStream notifyingStream = new EventInputStream(
          getTbsInputStream());
      notifyingStream.addListener(new EndOfStreamListener());

      setTbsInputStream(notifyingStream);

      this.wrapWithEOFNotifier = false;
    }

    return getTbsInputStream();
  }

  @Override
  public ObjectID getContentType()
  {
    return ObjectID.pkcs7_signedData;
  }

  public X509CRL[] getCRLs()
  {
    return this.crls;
  }

  /**
   * The digest value is computed on the first call and cached, so it must only be requested after
   * all content has passed through the digest stream.
   */
  public byte[] getDigest(AlgorithmIdentifier digestAlgorithmOID)
  {
    DigestEntry entry = DigestEntry.findByAlgorithm(digestEntries,
        digestAlgorithmOID);
    return ((entry != null) ? entry.getDigestValue() : null);
  }

  /**
   * The array order follows the HashSet iteration order, not the order in which algorithms were
   * added.
   */
  public AlgorithmIdentifier[] getDigestAlgorithms()
  {
    AlgorithmIdentifier[] algorithms = new AlgorithmIdentifier[digestEntries.size()];

    int index = 0;
    for (Iterator di = digestEntries.iterator(); di.hasNext();)
    {
      algorithms[index++] = ((DigestEntry) di.next()).getAlgorithm();
    }

    return algorithms;
  }

  /**
   * Valid indexes run from 0 to size minus 1; with two signers, index 2 throws
   * IllegalArgumentException.
   */
  public SignerInfo getSignerInfo(int index)
  {
    if ((index < 0) || (index >= signerInfos.size()))
    {
      throw new IllegalArgumentException(strings[12] + index
          + strings[11] + signerInfos.size() + strings[10]);
    }

    return (SignerInfo) signerInfos.elementAt(index);
  }

  /**
   * Lookup by signer identifier is not supported and always throws.
   */
  public SignerInfo getSignerInfo(X509CertificateIdentifierChoice sid)
  {
    throw new IllegalArgumentException(strings[7]);
  }

  /**
   * Returns a new array, so changing it does not alter the signer list.
   */
  public SignerInfo[] getSignerInfos()
  {
    SignerInfo[] infos = new SignerInfo[signerInfos.size()];
    signerInfos.copyInto(infos);
    return infos;
  }

  public X509Certificate getSignersCertificate(int signerIndex)
  {
    SignerInfo info = getSignerInfo(signerIndex);

    return getX509Certificate(info.getSignerIdentifier());
  }

  public int getVersion()
  {
    return this.version;
  }

  public boolean isExternalSignature()
  {
    return this.externalSignature;
  }

  public void setCertificates(X509Certificate[] certs)
  {
    this.certificates = new CertificateSet(certs);
  }

  /**
   * The same stream becomes both the content data and the to-be-signed stream that digests are
   * later chained onto.
   */
  public void setEncapsulatedContentStream(ObjectID contentType,
      InputStream stream)
  {
    this.encapsulatedContent = new EncapsulatedContentInfo(
        contentType, stream);
    setTbsInputStream(stream);
  }

  public void setEncapsulatedContentStream(InputStream stream)
  {
    this.encapsulatedContent = new EncapsulatedContentInfo(
        ObjectID.pkcs7_data, stream);
    setTbsInputStream(stream);
  }

  public void setCRLs(X509CRL[] crls)
  {
    this.crls = crls;
  }

  /**
   * Entries compare equal by algorithm, so a rejected add means one already exists; removing and
   * re-adding swaps in the new entry with its preset value.
   */
  public void setDigest(AlgorithmIdentifier digestAlgorithmOID, byte[] digest)
  {
    DigestEntry entry = new DigestEntry(digestAlgorithmOID, digest);
    if (!digestEntries.add(entry))
    {
      // was already there - override old one w/ this
      digestEntries.remove(entry); // remove old one
      digestEntries.add(entry); // add new one
    }
  }

  public void setDigestAlgorithms(AlgorithmIdentifier[] algorithmOIDs)
  throws NoSuchAlgorithmException
  {
    for (int i = 0; i < algorithmOIDs.length; i++)
    {
      addDigestAlgorithm(algorithmOIDs[i]);
    }
  }

  public void setExternalSignature(boolean flag)
  {
    this.externalSignature = flag;
  }

  /**
   * Only the signer list is cleared; digest algorithms registered earlier stay in digestEntries.
   */
  public void setSignerInfos(SignerInfo[] infos)
  throws NoSuchAlgorithmException
  {
    signerInfos.removeAllElements(); // remove any current ones

    for (int i = 0; i < infos.length; i++)
    {
      addSignerInfo(infos[i]);
    }
  }

  /**
   * Components are added in the CMS order: version, digest algorithms, content info, optional [0]
   * certificates, optional [1] CRLs, then signer infos.
   */
  @Override
  public ASN1Object toASN1Object()
  throws CodingException
  {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(new INTEGER(this.version));
    seq.addComponent(new SET(getDigestAlgorithms()));

    if (isExternalSignature())
    {
      // don't actually try pulling data in
      this.encapsulatedContent = new EncapsulatedContentInfo(
          ObjectID.pkcs7_data);
    }
    else if (getTbsInputStream() != null)
    {
      // Passing the digesting stream means that writing out the content also feeds every
      // registered digest.
      this.encapsulatedContent.setDataStream(getEncapsulatedContentStream());
    }
    else
    {
      this.encapsulatedContent = new EncapsulatedContentInfo(
          ObjectID.pkcs7_data);
    }

    seq.addComponent(this.encapsulatedContent.toASN1Object());

    // OPTIONAL
    if (this.certificates != null)
    {
      seq.addComponent(new ContextSpecific(0,
          this.certificates.toASN1Object(), true));
    }

    // OPTIONAL
    if (this.crls != null)
    {
      seq.addComponent(new ContextSpecific(1,
          new SET(this.crls), true));
    }

    seq.addComponent(new SET(getSignerInfos()));

    return seq;
  }

  @Override
  public String toString()
  {
    return toString(false);
  }

  @Override
  public String toString(boolean withComponents)
  {
    // Builds a multi-line summary; withComponents adds the certificate, CRL and signer details,
    // while the short form only counts signers.
    StringBuffer buf = new StringBuffer();

    buf.append(strings[14] + this.version + "\n");

    if (digestEntries.size() > 0)
    {
      AlgorithmIdentifier[] digestIds = getDigestAlgorithms();
      buf.append(strings[18]);
      for (int i = 0; i < digestIds.length; i++)
      {
        buf.append(digestIds[i].getName() + "");
      }
      buf.setLength(buf.length() - 1);
      buf.append("\n");
    }

    buf.append(strings[16]
        + this.encapsulatedContent.toString(withComponents));

    if (this.certificates != null)
    {
      buf.append(strings[13] + this.certificates.size() + "\n");
      if (withComponents)
      {
        for (int i = 0; i < this.certificates.size(); i++)
        {
          buf.append(this.certificates.toString() + "\n");
        }
      }
    }

    if (this.crls != null)
    {
      buf.append(strings[19] + this.crls.length + "\n");
      if (withComponents)
      {
        for (int i = 0; i < this.crls.length; i++)
        {
          buf.append(this.crls[i].toString() + "\n");
        }
      }
    }

    if (withComponents)
    {
      for (int i = 0; i < signerInfos.size(); i++)
      {
        buf.append(i + strings[17]);
        buf.append(signerInfos.elementAt(i).toString());
      }
    }
    else
    {
      buf.append(strings[15] + signerInfos.size() + "\n");
    }

    return buf.toString();
  }

  /**
   * Finds the signer's certificate among the embedded ones and then verifies with it.
   * verify(X509Certificate) searches the signers again by certificate, so the first signer
   * matching that certificate is the one checked.
   */
  public X509Certificate verify(int signerNumber)
  throws SignatureException, GeneralSecurityException, CodingException,
          CertificateNotFoundException
  {
    if ((signerNumber < 0) || (signerNumber >= signerInfos.size()))
    {
      throw new SignatureException(strings[8]
          + signerNumber);
    }

    X509Certificate signersCert = getSignersCertificate(signerNumber);
    if (signersCert == null)
    {
      throw new CertificateNotFoundException(strings[9]
          + getSignerInfo(signerNumber).getSignerIdentifier());
    }
    verify(signersCert);
    return signersCert;
  }

  /**
   * The first SignerInfo whose identifier matches the certificate is verified with the
   * certificate's public key; having no match and failing verification both raise
   * SignatureException.
   */
  public void verify(X509Certificate signersCert)
  throws SignatureException, GeneralSecurityException, CodingException
  {
    // see if we can locate the SignerInfo entry
    SignerInfo info = null;
    for (int i = 0; (i < signerInfos.size()) && (info == null); i++)
    {
      if (((SignerInfo) signerInfos.elementAt(i)).getSignerIdentifier()
          .isMatch(signersCert))
      {
        info = (SignerInfo) signerInfos.elementAt(i);
      }
    }

    if (info == null)
    {
      throw new SignatureException(strings[1]);
    }

    if (!info.verify(signersCert.getPublicKey()))
    {
      throw new SignatureException(strings[0]);
    }
  }

  /**
   * Reads every trailing context-specific field: tag 0 holds certificates, tag 1 holds CRLs, and
   * any other tag number matches no case. The signer infos are read afterwards. An unknown digest
   * algorithm among the signers is rethrown as a CodingException with the original as cause.
   */
  protected void decodeRest()
  throws CodingException, IOException
  {
    // pick up the CERTIFICATES / CRLS
    try
    {
      while (this.signedDataStream.isNextContextSpecific())
      {
        switch (this.signedDataStream.readContextSpecific(ASN.SET))
        {
          case 0: // CertificateSet
            decodeCertificates();
            break;
          case 1: // RevocationInfoChoices
            decodeCRLs();
            break;
        }
      }
      decodeSignerInfo();
    }
    catch (NoSuchAlgorithmException e)
    {
      String message = strings[5];
      logger.error(message, e);
      CodingException ex = new CodingException(
          message);
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Any unknown algorithm surfaces as an IOException carrying the NoSuchAlgorithmException as its
   * cause.
   */
  protected void decodeDigestAlgorithms()
  throws CodingException, IOException
  {
    try
    {
      // DigestAlgorithmIdentifiers ::=
      // SET OF DigestAlgorithmIdentifier
      AlgorithmIdentifier[] algorithmOIDs = (AlgorithmIdentifier[]) this.signedDataStream
          .readSetOf(AlgorithmIdentifier.class);

      setDigestAlgorithms(algorithmOIDs);
    }
    catch (NoSuchAlgorithmException e)
    {
      String message = strings[6];
      logger.error(message, e);
      IOException ex = new IOException(message);
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Without embedded content there is nothing to wait for, so the rest is decoded at once; the
   * signature is marked external only if signer infos were already present. With content, a
   * to-be-signed stream set earlier is kept, and decodeRest is deferred until the content stream
   * hits EOF.
   */
  protected void decodeEncapContentInfo()
  throws CodingException, IOException
  {
    this.encapsulatedContent = new EncapsulatedContentInfo(this.signedDataStream);
    if (!this.encapsulatedContent.hasContent())
    {
      if (signerInfos.size() != 0)
      {
        setExternalSignature(true);
      }

      decodeRest(); // fully decode
    }
    else
    {
      // make sure we set the streams as we need to wait until we hit the EOF
      // to
      // go digest, verify...
      if (getTbsInputStream() == null)
      {
        // don't override previous version
        setTbsInputStream(this.encapsulatedContent.getDataStream());
      }

      this.wrapWithEOFNotifier = true;
    }
  }

  protected void decodeCertificates()
  throws CodingException, IOException
  {
    this.certificates = new CertificateSet(this.signedDataStream);
  }

  protected void decodeCRLs()
  throws CodingException, IOException
  {
    this.crls = (X509CRL[]) this.signedDataStream
        .readSetOf(X509CRL.class);
  }

  protected void decodeSignerInfo()
  throws CodingException, IOException, NoSuchAlgorithmException
  {
    SignerInfo[] infos = (SignerInfo[]) this.signedDataStream.readSetOf(
        SignerInfo.class);
    setSignerInfos(infos);
  }

  /**
   * Each registered digest adds one DigestInputStream layer; with two algorithms the result is two
   * nested digest streams over the original. Nothing is wrapped when there is no stream or no
   * digest.
   */
  protected void initMessageDigests()
  {
    // do nothing if no stream or no digests specified
    if ((getTbsInputStream() == null) || (digestEntries.size() == 0))
    {
      return;
    }

    for (Iterator di = digestEntries.iterator(); di.hasNext();)
    {
      DigestEntry entry = (DigestEntry) di.next();
      setTbsInputStream(new DigestInputStream(getTbsInputStream(), entry
          .getMessageDigest()));
    }
  }

  protected InputStream getTbsInputStream()
  {
    return this.tbsStream;
  }

  protected void setTbsInputStream(InputStream stream)
  {
    this.tbsStream = stream;
  }

  /**
   * Attached by getEncapsulatedContentStream so the fields following the content are parsed as
   * soon as the content has been read.
   */
  class EndOfStreamListener
  implements EventInputStream.Listener
  {
    private static String eofMessage = unmaskToString(toMaskedChars(""));

    public void streamEOF()
    throws IOException
    {
      try
      {
        // A CodingException is wrapped in an IOException with its cause, since IOException is the
        // only checked type streamEOF declares.
        decodeRest();
      }
      catch (CodingException e)
      {
        String message = eofMessage;
        logger.error(message, e);
        IOException ex = new IOException(message);
        ex.initCause(e);
        throw ex;
      }
    }

    // used for masking hard coded strings
    private static char[] toMaskedChars(String str)
    {
      char[] array = str.toCharArray();

      if (array.length == 1)
      {
        array[0] = (char) (array[0] ^ '2');
      }

      return array;
    }

    /**
     * XORs each character in place with one of five key values chosen by index mod 5, so index 7
     * uses the key at position 2, and returns the interned result.
     */
    private static String unmaskToString(char[] array)
    {
      for (int i = 0, n = array.length; i < n; i++)
      {
        char replacement;
        switch (i % 5)
        {
          case 0:
            replacement = (char) 27;
            break;
          case 1:
            replacement = '%';
            break;
          case 2:
            replacement = 'c';
            break;
          case 3:
            replacement = '!';
            break;
          default:
            replacement = '2';
        }

        array[i] = (char) (array[i] ^ replacement);
      }

      return new String(array).intern();
    }
  }

  /**
   * Pairs a digest algorithm with either a live MessageDigest that is fed through the content
   * stream, or a preset digest value given to setDigest.
   */
  static class DigestEntry
  {
    AlgorithmIdentifier identifier;
    MessageDigest digest;
    byte[] digestValue; // computed or preset digest value

    /**
     * The algorithm's name is used as the JCA digest name, so an unrecognized name throws
     * NoSuchAlgorithmException.
     */
    public DigestEntry(AlgorithmIdentifier digestAlgorithmOID)
      throws NoSuchAlgorithmException
    {
      this.identifier = digestAlgorithmOID;
      this.digest = MessageDigest.getInstance(identifier.getName());
    }

    public DigestEntry(AlgorithmIdentifier digestAlgorithmOID, byte[] digestValue)
    {
      this.identifier = digestAlgorithmOID;
      this.digestValue = digestValue;
    }

    /**
     * MessageDigest.digest finalizes and resets the digest, so the first result is cached and
     * returned by all later calls.
     */
    public byte[] getDigestValue()
    {
      if (this.digestValue == null)
      {
        // only do this once
        this.digestValue = this.digest.digest();
      }

      return this.digestValue;
    }

    public MessageDigest getMessageDigest()
    {
      return this.digest;
    }

    public AlgorithmIdentifier getAlgorithm()
    {
      return this.identifier;
    }

    /**
     * Hash code and equality depend only on the algorithm, which is what lets the HashSet reject
     * duplicates and lets setDigest replace an entry.
     */
    @Override
    public int hashCode()
    {
      return this.identifier.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
      if (o instanceof DigestEntry)
      {
        AlgorithmIdentifier oid = ((DigestEntry) o).getAlgorithm();
        return this.identifier.equals(oid);
      }

      return false;
    }

    @Override
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append(identifier.toString() + "\n");
      if (this.digest != null)
      {
        buf.append(this.digest.toString() + "\n");
      }
      if (this.digestValue != null)
      {
        buf.append(Util.toString(this.digestValue) + "\n");
      }
      return buf.toString();
    }

    /**
     * Linear scan that skips non-DigestEntry elements and returns the first entry with an equal
     * algorithm, or null if none matches.
     */
    public static DigestEntry findByAlgorithm(
        Collection digestEntries, AlgorithmIdentifier digestOID)
    {
      for (Iterator i = digestEntries.iterator(); i.hasNext();)
      {
        Object o = i.next();
        if (o instanceof DigestEntry)
        {
          DigestEntry de = (DigestEntry) o;
          if (de.getAlgorithm().equals(digestOID))
          {
            return de;
          }
        }
      }

      return null;
    }
  }

  /**
   * Only a one-character string is changed, by XOR with '!'; any other length is returned as its
   * plain char array.
   */
  private static char[] toXorChars(String str)
  {
    char[] array = str.toCharArray();

    if (array.length == 1)
    {
      array[0] = (char) (array[0] ^ '!');
    }

    return array;
  }

  /**
   * XORs each character in place with a five-character key chosen by index mod 5, so index 6 uses
   * the second key character, and returns the interned string.
   */
  private static String decryptString(char[] x)
  {
    for (int i = 0, n = x.length; i < n; i++)
    {
      switch (i % 5)
      {
        case 0:
          x[i] = (char) (x[i] ^ '@');
          break;
        case 1:
          x[i] = (char) (x[i] ^ '~');
          break;
        case 2:
          x[i] = (char) (x[i] ^ '$');
          break;
        case 3:
          x[i] = (char) (x[i] ^ '0');
          break;
        default:
          x[i] = (char) (x[i] ^ '!');
      }
    }
    return new String(x).intern();
  }

}
