/*
 * Holds one entry of a CMS certificate set, either as a decoded X509Certificate or as a raw
 * context-specific ASN.1 object. decode picks the form from the element's tag, and toASN1Object,
 * getCertificate and toString each branch on whichever field is non-null, checking the X.509 field
 * first. Only the X.509 form yields a java.security Certificate.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.cert.Certificate;

public class CertificateChoices implements ASN1Type
{
  private X509Certificate certificate;
  private ASN1Object attributeCert;
  
  private static final String[] strings =
  {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars(""))
  };
  
  public CertificateChoices()
  {
  }
  
  public CertificateChoices(
    final X509Certificate x509cert)
  {
    this();
    this.certificate = x509cert;
  }

  /**
   * Any element that is not context-specific is parsed as an X.509 certificate, and a tagged
   * element is stored unchanged. Decoding a second time can leave both fields set, and the X.509
   * field then wins in every accessor.
   */
  public void decode(ASN1Object asn) throws CodingException
  {
    if (!asn.isA(ASN.ContextSpecific))
      certificate = new X509Certificate(asn);
    else
      attributeCert = asn; // attribute certificates and the other tagged choices are kept as raw ASN.1
  }

  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    // An instance made with the no-argument constructor and never decoded has neither field set,
    // so encoding it throws a CodingException.
    ASN1Object obj = null;
    if (isX509Certificate())
      obj = certificate.toASN1Object();
    else if (isAttributeCert())
      obj = attributeCert;
    else
      throw new CodingException(strings[1]);
    return obj;
  }
  
  public Certificate getCertificate()
  {
    Certificate cert = null;
    // For the tagged form a message goes to standard error and null is returned, which is the same
    // result as when nothing is set.
    if (isX509Certificate())
      cert = certificate;
    else if (isAttributeCert())
      System.err.println(strings[0]);
    return cert;
  }
  
  public boolean isAttributeCert()
  {
    return attributeCert != null;
  }
  
  public boolean isX509Certificate()
  {
    return certificate != null;
  }
    
  public String toString()
  {
    String str = null;
    if (isX509Certificate())
      str = certificate.toString();
    else if (isAttributeCert())
      str = strings[2];
    else
      str = super.toString();
    return str;
  }
  
  
  private static char[] toXorChars(String string)
  {
     char c[] = string.toCharArray();
     if(c.length == 1)c[0] = (char)(c[0] ^ 35);
     return c;
  }
  
  private static String decryptString(char c[])
  {
     int i=0;
     int n=c.length;
     while(i < n)
     {
        switch(i % 5)
        {
          case 0:
            c[i] = (char)(c[i] ^ 71);
            break;
          case 1:
            c[i] = (char)(c[i] ^ 29);
            break;
          case 2:
            c[i] = (char)(c[i] ^ 95);
            break;
          case 3:
            c[i] = (char)(c[i] ^ 121);
            break;
          default:
            c[i] = (char)(c[i] ^ 35);
            break;
        }
        i++;
     }
     return (new String(c)).intern();
  }
}
