/*
 * Pairs a key-agreement recipient identifier with the bytes of an encrypted key, read from or
 * written as a two-component SEQUENCE. The identifier comes from an issuer-and-serial-number, a
 * subject key identifier, or component 0 of a decoded sequence. The key bytes come from component
 * 1 or from setEncryptedKey, so toASN1Object expects both to be set first.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * Holds distinguished recipient specific information
 * concerning the encrypted key.
 *
 * @see     RecipientInfo
 */
public class RecipientEncryptedKey
  implements ASN1Type
{


  protected KeyAgreeRecipientIdentifier rid;
  protected byte[] encryptedKey;

  public RecipientEncryptedKey(ASN1Object seq)
    throws CodingException
  {
    decode(seq);
  }

  /**
   * Both certificate-based constructors leave encryptedKey null until setEncryptedKey is called.
   */
  public RecipientEncryptedKey(IssuerAndSerialNumber isn)
  {
    rid = new KeyAgreeRecipientIdentifier(isn);
  }
  public RecipientEncryptedKey(SubjectKeyIdentifier skid)
  {
    rid = new KeyAgreeRecipientIdentifier(skid);
  }

  public void decode(ASN1Object seq)
    throws CodingException
  {
    rid = new KeyAgreeRecipientIdentifier(seq.getComponentAt(0));
    // Component 1 is cast straight to a byte array, so a component whose value is of another type
    // throws ClassCastException here.
    encryptedKey = (byte[])seq.getComponentAt(1).getValue();
  }

  public SecretKey decryptKey(
    AlgorithmIdentifier encrAlg, PrivateKey k)
    throws GeneralSecurityException
  {

	  return null;
  }

  public byte[] getEncryptedKey()
  {
    // Returns the stored array itself, so changes the caller makes to it are seen by this object
    // and by its encoding.
    return encryptedKey;
  }

  public boolean isEncryptedFor(X509Certificate cert)
  {
    return rid.isMatch(cert);
  }

  public void setEncryptedKey(byte[] encrKey)
  {
    encryptedKey = encrKey;
  }

  public ASN1Object toASN1Object()
    throws CodingException
  {
    return new SEQUENCE().addComponent(rid).addComponent(
                            new OCTET_STRING(encryptedKey));
  }
}
