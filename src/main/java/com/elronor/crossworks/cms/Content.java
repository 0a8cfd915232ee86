/*
 * Base type for the CMS content kinds, with a factory that maps a content-type OID to a new, empty
 * subclass instance. getInstance with a stream creates the instance and then decodes it. decode
 * adapts any InputStream to an ASN1InputStream and hands it to the subclass's decodeFrom, so
 * subclasses read only from ASN1InputStream.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.ObjectID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class Content
{
  private static final String strings=decryptString(toXorChars(""));
  
  protected Content()
  {
  }
  
  public static Content getInstance(final ObjectID type)
    throws CodingException
  {
    // Five types are recognized: data, signed, enveloped, encrypted and compressed data. Any other
    // OID throws a CodingException whose message ends with that OID.
    if (type.equals(ObjectID.pkcs7_data)) {
      return new Data();
    } else if (type.equals(ObjectID.pkcs7_signedData)) {
      return new SignedData();
    } else if (type.equals(ObjectID.pkcs7_envelopedData)) {
      return new EnvelopedData();
    } else if (type.equals(ObjectID.pkcs7_encryptedData)) {
      return new EncryptedData();
    } else if (type.equals(ObjectID.pkcs9_compressedData)) {
      return new CompressedData();
    } else {
      throw new CodingException(strings + type);
    }
  }
  
  public static Content getInstance(final ObjectID type, final InputStream in)
    throws CodingException, IOException
  {
    final Content c = Content.getInstance(type);
    c.decode(in);
    return c;
  }
  
  public void decode(final InputStream in)
    throws CodingException, IOException
  {
    ASN1InputStream asn = null;
    // An existing ASN1InputStream is used directly rather than wrapped again, so decodeFrom keeps
    // reading from the caller's own stream.
    if (in instanceof ASN1InputStream)
      asn = (ASN1InputStream)in;
    else
      asn = new ASN1InputStream(in);
    decodeFrom(asn);
  }
  
  public abstract ObjectID getContentType();
   
  public abstract void decodeFrom(final ASN1InputStream in)
    throws CodingException, IOException;

  public abstract ASN1Object toASN1Object()
    throws CodingException;

  public abstract String toString(boolean indented);

  public InputStream getContentStream()
    throws CodingException
  {
    // The whole content is DER-encoded into memory first, and the returned stream then reads those
    // bytes.
    return new ByteArrayInputStream(DerCoder.encode(toASN1Object()));
  }
  
  private static char[] toXorChars(String string)
  {
     char c[] = string.toCharArray();
     if(c.length == 1)c[0] = (char)(c[0] ^ 93);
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
            c[i] = (char)(c[i] ^ 28);
            break;
          case 1:
            c[i] = (char)(c[i] ^ 61);
            break;
          case 2:
            c[i] = (char)(c[i] ^ 36);
            break;
          case 3:
            c[i] = (char)(c[i] ^ 92);
            break;
          default:
            c[i] = (char)(c[i] ^ 93);
            break;
        }
        i++;
     }
     return (new String(c)).intern();
  }
}
