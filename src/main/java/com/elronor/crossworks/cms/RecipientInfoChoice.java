/*
 * Wraps one RecipientInfo as an ASN.1 CHOICE and forwards calls to whichever alternative getChoice
 * returns: version, key encryption, key decryption, the recipient identifier and toString. Each
 * forwarding method casts the held value to RecipientInfo, so a value of another type fails with
 * ClassCastException at the call.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1Choice;
import com.elronor.crossworks.asn1.ASN1ChoiceMap;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

public class RecipientInfoChoice
  extends ASN1Choice
{
  public RecipientInfoChoice()
  {
    super();
  }

  public RecipientInfoChoice(ASN1Object def)
    throws CodingException
  {
    super(def);
  }

  public RecipientInfoChoice(RecipientInfo recipientInfo)
  {
    super(recipientInfo);
  }
  public boolean isVersionZero()
  {
    // Only version 0 counts here; RecipientInfos.isVersionZero needs this to be true for every
    // entry.
    return getVersion() == 0;
  }
  @Override
  protected ASN1ChoiceMap getDefaultChoiceMap()
  {
    return
      new ASN1ChoiceMap(KeyTransRecipientInfo.class,
                         new Class[]
                          { });
  }

  public int getVersion()
  {
    return ((RecipientInfo)getChoice()).getVersion();
  }

  public void encryptKey(SecretKey key)
    throws GeneralSecurityException
  {
    ((RecipientInfo)getChoice()).encryptKey(key);
  }

  @Override
  public String toString()
  {
    return getChoice().toString();
  }

  public SecretKey decryptKey(X509Certificate cert, PrivateKey key)
    throws GeneralSecurityException
  {
    return ((RecipientInfo)getChoice()).decryptKey(cert,key);
  }

  public X509CertificateIdentifierChoice getRecipientIdentifier()
  {
    return ((RecipientInfo)getChoice()).getRecipientIdentifier();
  }
}
