/*
 * Wraps a PKCS#12 authenticated-safe entry: a list of SafeBags carried inside a CMS ContentInfo,
 * either as plain Data or as password-encrypted EncryptedData. The bag-array constructor
 * serialises the bags into a SafeContents SEQUENCE, while the ASN1Object constructor parses an
 * existing ContentInfo and records which of the three safe types it holds. For the password type,
 * bags become readable only after decrypt, and a newly built safe has an encodable ContentInfo
 * only after encrypt. safeType, contentInfo, encryptedContentInfo and safeBags are the state these
 * calls share; enveloped (public-key) content is recognised but rejected.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.cms.ContentInfo;
import com.elronor.crossworks.cms.Data;
import com.elronor.crossworks.cms.EncryptedContentInfo;
import com.elronor.crossworks.cms.EncryptedData;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class AuthenticatedSafe implements ASN1Type {

  /**
   * Safe type codes; toString switches on the literal values 1 to 3, so renumbering these means
   * updating that switch too.
   */
  public static final int UNENCRYPTED = 1;
  public static final int PASSWORD_ENCRYPTED = 2;
  public static final int PUBLIC_KEY_ENCRYPTED = 3;

  /**
   * Package-visible; it holds the encryption wrapper for the password type and is left unset for
   * plain safes built by the constructor.
   */
  EncryptedContentInfo encryptedContentInfo;
  private ContentInfo contentInfo;
  private int safeType;
  /**
   * Supplied or decoded bags; for a decoded password-encrypted safe it stays unset until decrypt
   * succeeds.
   */
  SafeBag[] safeBags;

  public AuthenticatedSafe(int type, SafeBag[] safeBags) 
    throws CodingException, GeneralSecurityException 
  {
    safeType = type;
    this.safeBags = safeBags;
    // For the password type only the EncryptedContentInfo is prepared, with PBE 3-key triple-DES
    // as its algorithm; contentInfo stays unset here, so encrypt must run before toASN1Object.
    if (type == PASSWORD_ENCRYPTED) {
      ASN1 asn = new ASN1(createSafeContents(this.safeBags));
      Data inner = new Data(asn.getBytes());
      encryptedContentInfo = 
        new EncryptedContentInfo(inner, AlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC); 
      return;
    } else if (type == UNENCRYPTED) {
      ASN1 asn = new ASN1(createSafeContents(this.safeBags));
      Data inner = new Data(asn.getBytes());
      contentInfo = new ContentInfo(inner);
      return;
    }
    // Any code other than the two buildable types, including PUBLIC_KEY_ENCRYPTED, is refused
    // here.
    throw new RuntimeException(strings[5]);
  }

  public AuthenticatedSafe(ASN1Object authSafe) throws CodingException {
    decode(authSafe);
  }

  public void decode(ASN1Object o) throws CodingException {
    // The object is re-encoded to DER so ContentInfo can parse it from bytes; the content type
    // then selects the safe type.
    contentInfo = new ContentInfo(DerCoder.encode(o));

    if (contentInfo.getContentType().equals(ObjectID.pkcs7_encryptedData)) {
      safeType = PASSWORD_ENCRYPTED;
      EncryptedData encryptedData = (EncryptedData)contentInfo.getContent();
      encryptedContentInfo = encryptedData.getEncryptedContentInfo();
      // The ContentInfo is rebuilt around the extracted EncryptedContentInfo, so encrypt and
      // toASN1Object work on the same object; safeBags stays unset until decrypt.
      contentInfo = new ContentInfo(new EncryptedData(encryptedContentInfo));
    } else
    if (contentInfo.getContentType().equals(ObjectID.pkcs7_envelopedData)) {
      // Enveloped safes are identified but not supported; the type is stored before the exception
      // is thrown.
      safeType = PUBLIC_KEY_ENCRYPTED;
      throw new CodingException(strings[1]);
    } else
    if (contentInfo.getContentType().equals(ObjectID.pkcs7_data)) {
      safeType = UNENCRYPTED;
      Data data = (Data)contentInfo.getContent();
      // Plain Data holds the DER SafeContents directly, so the bags are parsed at once with no key
      // needed.
      ASN1Object safeContents = DerCoder.decode(data.getData());
      safeBags = (SafeBag[])safeContents.parseSequenceOf(SafeBag.class);
    } else {
      throw new CodingException(strings[0]);
    }
  }

  public ASN1Object toASN1Object() throws CodingException {
    // Needs contentInfo to be set: after decode, after construction for the plain type, and after
    // encrypt for the password type.
    return contentInfo.toASN1Object();
  }

  public void encrypt(AlgorithmIdentifier algorithm, AlgorithmParameterSpec spec, SecretKey password) 
    throws GeneralSecurityException, CodingException 
  { 
    if (safeType == PASSWORD_ENCRYPTED) {
      // The cipher is initialised with the given algorithm, parameters and key, then rewrapped so
      // the encoded form reflects that setup.
      encryptedContentInfo.initializeCipher(algorithm, spec, password);
      contentInfo = new ContentInfo(new EncryptedData(encryptedContentInfo));
    } else if (safeType == PUBLIC_KEY_ENCRYPTED) {
      throw new CodingException(strings[6]);
    } else {
      // Plain safes need no encryption and are left unchanged; any unknown type code is an error.
      if (safeType != UNENCRYPTED)
        throw new CodingException(strings[8]);
    } 
  }

  public void decrypt(SecretKey password) throws CodingException, GeneralSecurityException {
    if (safeType == PASSWORD_ENCRYPTED) {
      // The decrypted content is cast to Data; its bytes are the DER SafeContents sequence.
      byte[] safeBagBytes=((Data)encryptedContentInfo.decrypt(password)).getData();
      if (safeBagBytes == null) {
        throw new GeneralSecurityException(strings[7]);
      } else {
        ASN1Object safeBagAsn = DerCoder.decode(safeBagBytes);
        safeBags = (SafeBag[])safeBagAsn.parseSequenceOf(SafeBag.class);
      }
    } else
    if (safeType == PUBLIC_KEY_ENCRYPTED) {
      throw new CodingException(strings[6]);
    } else
    if (safeType != UNENCRYPTED) {
      throw new CodingException(strings[8]);
    }
  }

  public SafeBag[] getSafeBags() {
    return safeBags;
  }

  /**
   * Linear scan that returns the first bag whose bag type equals id, or null when none match;
   * safeBags must already be filled, either through the plain-type path or through decrypt.
   */
  public SafeBag getSafeBag(ObjectID id) {
    SafeBag box = null;
    SafeBag[] boxes = getSafeBags();
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].getBagType().equals(id)) {
        box = boxes[i];
        break;
      }
    }
    return box;
  }

  @Override
  public String toString()
  {
    // Output is a header, a type-specific label, then either the bag listing or, for a password
    // safe not yet decrypted, the EncryptedContentInfo's own text.
    StringBuffer sb = new StringBuffer(strings[14]);
    sb.append(strings[13]);
    switch (safeType)
    {
    case 1:
      sb.append(strings[12]);
      if (safeBags == null)
        sb.append(strings[9]);
      else
        sb.append(describeBags());
      break;

    case 2:
      sb.append(strings[11]);
      if (safeBags == null)
        sb.append(encryptedContentInfo);
      else
        sb.append(describeBags());
      break;

    case 3:
      sb.append(strings[10]);
      break;
    }
    sb.append("");
    return sb.toString();
  }

  private String describeBags()
  {
    StringBuffer sb = new StringBuffer();
    // Gives the bag count, then each bag's text on its own line.
    sb.append(strings[4]).append(safeBags.length).append(strings[3]);
    for (int i = 0; i < safeBags.length; i++)
      sb.append(safeBags[i].toString()).append("\n");

    sb.append(strings[2]);
    return sb.toString();
  }

  public void init()
  {
  }

  /**
   * A null array yields an empty SEQUENCE; otherwise each bag's ASN.1 form is appended in array
   * order.
   */
  protected ASN1Object createSafeContents(SafeBag safeBags[]) throws CodingException {
    SEQUENCE safeContents = new SEQUENCE();
    if (safeBags != null)
      for (int i = 0; i < safeBags.length; i++) {
        safeContents.addComponent(safeBags[i].toASN1Object());
      }

    return safeContents;
  }

  /**
   * Inverse of createSafeContents: builds one SafeBag per component and keeps their order.
   */
  protected SafeBag[] parseSafeContents(ASN1Object safeContents) throws CodingException {
    SafeBag safeBags[] = new SafeBag[safeContents.countComponents()];
    for (int i = 0; i < safeBags.length; i++)
      safeBags[i] = new SafeBag(safeContents.getComponentAt(i));

    return safeBags;
  }

  /**
   * Message texts looked up by index in the exceptions and in toString; filled once by the static
   * initialiser below.
   */
  private static String strings[];

  // Helpers that unmask the XOR-encoded message strings.
  private static char[] toXorChars(String s)
  {
    char c[] = s.toCharArray();
    // A one-character input is first XORed with 2, then still goes through the keyed pass.
    if(c.length== 1)
      c[0]^=2;
    return c;
  }

  private static String xorToString(char c[])
  { int i = 0;
    // Each char is XORed with the five-char key at position i % 5, so index 7 uses key char 2;
    // interning makes equal messages share one instance.
    for(int m = c.length; i < m; i++)
      c[i]^="m\007\026a\002".charAt(i%5);
    return (new String(c)).intern();
  }

  static 
  {
    // Entry order matters, because each message is referenced by its position elsewhere in the
    // class.
    strings = (new String[] {
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")) });
  }
}
