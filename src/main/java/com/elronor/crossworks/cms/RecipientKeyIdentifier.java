/*
 * Identifies a recipient key by its subject key identifier, with an optional date and an optional
 * other-attribute, and maps these to and from an ASN.1 SEQUENCE. The identifier comes from a
 * SubjectKeyIdentifier, from a certificate's own identifier, or from component 0 of a decoded
 * sequence. The optional fields are set only by decode or by their setters, and they are left out
 * of the encoding while null.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.GeneralizedTime;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;

public class RecipientKeyIdentifier
  implements ASN1Type
{
  /**
   * The setters reject null for this field, but the no-argument constructor leaves it unset until
   * decode or a setter fills it.
   */
  protected SubjectKeyIdentifier subjectKeyIdentifier;
  protected GeneralizedTime date;
  protected OtherKeyAttribute other;

  // Encoded strings
  private static String[] encodedStrings = {
    decipherStrings(toKeyedChars("")),
    decipherStrings(toKeyedChars(""))
  };

  public RecipientKeyIdentifier()
  {
  }

  public RecipientKeyIdentifier(ASN1Object seq)
    throws CodingException
  {
    this();
    decode(seq);
  }

  public RecipientKeyIdentifier(SubjectKeyIdentifier skid)
  {
    this();
    setSubjectKeyIdentifier(skid);
  }

  public RecipientKeyIdentifier(X509Certificate cert)
  {
    this();
    setSubjectKeyIdentifier(cert);
  }

  public void decode(ASN1Object seq)
    throws CodingException
  {
    subjectKeyIdentifier = new SubjectKeyIdentifier(seq.getComponentAt(0));

    // With three components the order is fixed as date, then other. With two, the second component
    // is told apart by its tag: a GeneralizedTime becomes the date and anything else becomes the
    // other-attribute. With one component, or more than three, only the identifier is read and the
    // optional fields keep their earlier values.
    if(seq.countComponents() == 3)
    {
      date = new GeneralizedTime(seq.getComponentAt(1));
      other = new OtherKeyAttribute(seq.getComponentAt(2));
    }
    else if(seq.countComponents() == 2)
    {
      ASN1Object opt = seq.getComponentAt(1);
      if(opt.isA(ASN.GeneralizedTime))
        date = new GeneralizedTime(opt);
      else
        other = new OtherKeyAttribute(opt);
    }
  }

  public GeneralizedTime getDate()
  {
    return date;
  }

  public OtherKeyAttribute getOther()
  {
    return other;
  }

  public SubjectKeyIdentifier getSubjectKeyIdentifier()
  {
    return subjectKeyIdentifier;
  }

  public boolean isMatch(X509Certificate cert)
  {
    throw new UnsupportedOperationException(encodedStrings[1]);
  }

  public void setDate(GeneralizedTime newDate)
  {
    date = newDate;
  }

  public void setOther(OtherKeyAttribute newOther)
  {
    other = newOther;
  }

  public void setSubjectKeyIdentifier(
    SubjectKeyIdentifier newSubjectKeyId)
  {
    if(newSubjectKeyId == null)
      throw new IllegalArgumentException(encodedStrings[0]);
    subjectKeyIdentifier = newSubjectKeyId;
  }

  public void setSubjectKeyIdentifier(X509Certificate cert)
  {
    // Passes the certificate's identifier through the checked setter, so if the certificate yields
    // null, IllegalArgumentException is thrown.
    setSubjectKeyIdentifier(cert.getSubjectKeyIdentifier());
  }

  public ASN1Object toASN1Object()
    throws CodingException
  {
    // Encodes in the order decode reads: identifier, then date, then other, skipping null optional
    // fields. For example, with only other set the result has two components, and decode tells the
    // second one apart by its tag.
    return new SEQUENCE().addComponent(subjectKeyIdentifier)
                         .addComponentIfNotNull(date)
                         .addComponentIfNotNull(other);
  }

  private static char[] toKeyedChars(String src)
  {
    char[] result = src.toCharArray();
    if (result.length == 1)
      result[0] ^= 122;
    return result;
  }

  private static String decipherStrings(char[] source)
  {
    char[] result = source;
    for (int i = 0, length = result.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0  : result[i] ^= 26; break;
        case 1  : result[i] ^= 28; break;
        case 2  : result[i] ^= 17; break;
        case 3  : result[i] ^= 83; break;
        default : result[i] ^= 122; break;
      }
    }
    return new String(result).intern();
  }
}
