/*
 * Keeps an ordered list of CertificateChoices that is decoded from, or encoded to, an ASN.1 SET.
 * Decoding parses each SET element into the class returned by getElementClass and replaces the
 * list, and both setters also clear the list before filling it, while add appends. Lookups walk
 * the list in insertion order and consider only entries that hold an X.509 certificate.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.x509.X509Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class CertificateSet
{
  /**
   * Raw list of CertificateChoices; duplicates are allowed, since add passes straight through to
   * ArrayList.add, which always returns true.
   */
  protected ArrayList certs; 
  
  public CertificateSet()
  {
    certs = new ArrayList();
  }
  
  public CertificateSet(final X509Certificate certs[])
  {
    this();
    setCertificateSet(certs);
  }
  
  public CertificateSet(final ASN1InputStream in)
    throws CodingException, IOException
  {
    this();
    decode(in);
  }

  public CertificateSet(final ASN1Object asn)
    throws CodingException
  {
    this();
    decode(asn);
  }
  
  public boolean add(CertificateChoices cert)
  {
    return certs.add(cert);
  }
  
  public void decode(final ASN1InputStream in)
    throws CodingException, IOException
  {
    decode(in.readASN1Object(ASN.SET));
  }
  
  public void decode(final ASN1Object asn)
    throws CodingException
  {
    // parseSequenceOf builds one element per SET component using the class from getElementClass,
    // so an override must still return a CertificateChoices subtype or this cast fails.
    final CertificateChoices[] certs = (CertificateChoices[])
      asn.parseSequenceOf(getElementClass());
    setCertificateSet(certs);
  }

  public X509Certificate get(final X509CertificateIdentifierChoice idc)
  {
    X509Certificate cert = null;
    // Returns the first X.509 certificate that idc matches, or null when nothing matches or the
    // set is empty.
    for (Iterator i = certs.iterator(); i.hasNext();)
    {
      final CertificateChoices c = (CertificateChoices)i.next();
      if (c.isX509Certificate() && idc.isMatch((X509Certificate)c.getCertificate()))
      {
        cert = (X509Certificate)c.getCertificate();
        break;
      }
    }
    return cert;
  }

  public CertificateChoices[] getCertificateSet()
  {
    final CertificateChoices[] certArray = new CertificateChoices[certs.size()];
    return (CertificateChoices[])certs.toArray(certArray);
  }
  
  /**
   * Gets all X509 Certificate from this set. 
   * @return X509 Certificates from this set. 
   */
  public X509Certificate[] getX509Certificates()
  {
    Vector v = new Vector();
    for (Iterator i = certs.iterator(); i.hasNext();)
    {
      final CertificateChoices c = (CertificateChoices)i.next();
      if (c.isX509Certificate())
        v.add(c.getCertificate());
    }
    
    X509Certificate[] certArray = new X509Certificate[v.size()];
    v.toArray(certArray);
    return certArray;
  }

  public byte[] getEncoded()
    throws CodingException
  {
    return DerCoder.encode(toASN1Object());
  }

  public void setCertificateSet(final CertificateChoices[] certs)
  {
    this.certs.clear();
    // The old contents are dropped first, so decoding twice keeps only the second set, and a null
    // array fails here after the clear, leaving the set empty.
    this.certs.addAll(Arrays.asList(certs));
  }
  
  public void setCertificateSet(final X509Certificate[] certs)
  {
    this.certs.clear();
    for (int i = 0; i < certs.length; i++)
      this.certs.add(new CertificateChoices(certs[i]));
  }
  
  public int size()
  {
    return certs.size();
  }
  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    final CertificateChoices[] certArray = getCertificateSet();
    return (certArray == null) ? null : new SET(certArray);
  }

  public String toString()
  {
    return certs.toString();
  }

  protected Class getElementClass()
  {
    return CertificateChoices.class;
  }
}
