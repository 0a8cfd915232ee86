/*
 * Models a CMS compressed-data content whose only accepted algorithm is zlib. Decoding goes
 * through decodeFrom, which opens the outer SEQUENCE and then reads the version, the algorithm and
 * the encapsulated content in that order, rejecting any version other than 0 and any algorithm
 * other than the zlib identifier. For reading, getEncapsulatedContentStream inflates the
 * encapsulated data as it is read. For writing, setEncapsulatedContentStream wraps the caller's
 * stream in a DeflaterInputStream, and toASN1Object emits an indefinite-length SEQUENCE.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.util.DeflaterInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class CompressedData extends Content
{
  protected int version = 0;
  protected AlgorithmIdentifier compressionAlgorithm
    = AlgorithmIdentifier.zlibCompression;
  /**
   * Stream over the components of the outer SEQUENCE. The decode helpers share it and each one
   * consumes its own component, so they must run in the order decodeFrom calls them.
   */
  protected ASN1InputStream compressedDataStream;
  
  protected InputStream uncompressedDataStream;
  
  protected EncapsulatedContentInfo encapContentInfo;
  
  private static final String strings[]
    = { decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
      };
  
  public void decode(final ASN1Object compressedData)
    throws CodingException
  {
    // Decoding from an already-built ASN1Object is not supported, and every call throws.
    throw new CodingException(strings[0]);  
  }
  
  public void decodeFrom(final ASN1InputStream in)
    throws CodingException, IOException
  {
    compressedDataStream = in.getSequenceStream();
    decodeVersion();
    decodeCompressionAlgorithm();
    decodeEncapContentInfo();
  }
  
  public ObjectID getContentType()
  {
    return ObjectID.pkcs9_compressedData;
  }
  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    SEQUENCE compressedData = new SEQUENCE();
    // encapContentInfo must have been set by decodeFrom or by setEncapsulatedContentStream before
    // this runs, or the call fails with a NullPointerException.
    compressedData
      .addComponent(new INTEGER(version))
      .addComponent(compressionAlgorithm)
      .addComponent(encapContentInfo.toASN1Object())
      .setIndefiniteLength(true);
    return compressedData;
  }
  
  public String toString(final boolean indented)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(strings[2] + version
        + '\n')
        .append(strings[4]
        + compressionAlgorithm + '\n')
        .append(strings[3]
        + encapContentInfo.toString(indented));
    return buff.toString();
  }
  
  public InputStream getEncapsulatedContentStream()
  {
    // InflaterInputStream decodes zlib-format data, so the caller reads uncompressed bytes, and a
    // new wrapper is made on each call.
    return new InflaterInputStream(encapContentInfo.getDataStream());
  }
  
  public void setEncapsulatedContentStream(final InputStream in)
  {
    this.encapContentInfo = new EncapsulatedContentInfo(ObjectID.pkcs7_data, 
      new DeflaterInputStream(in));
    // Indefinite length lets the content be encoded without knowing its size beforehand.
    this.encapContentInfo.setIndefiniteLength(true);
  }
  
  protected void decodeCompressionAlgorithm()
    throws CodingException, IOException
  {
    compressionAlgorithm = new AlgorithmIdentifier(compressedDataStream.readSequence());  
    if (!AlgorithmIdentifier.zlibCompression.equals(compressionAlgorithm))
    {
      throw new CodingException(strings[6] + compressionAlgorithm);
    }
  }
  
  protected void decodeEncapContentInfo()
    throws CodingException, IOException
  {
    encapContentInfo = new EncapsulatedContentInfo(compressedDataStream);
    // A compressed-data structure without encapsulated content is rejected.
    if (!encapContentInfo.hasContent())
      throw new CodingException(strings[1]);  
  }
  
  protected void decodeVersion()
    throws CodingException, IOException
  {
    version = compressedDataStream.readInteger().intValue();
    if (version != 0)
      throw new CodingException(strings[5] + version);
  }
  
  private static char[] toXorChars(String string)
  {
     char c[] = string.toCharArray();
     if(c.length == 1)c[0] = (char)(c[0] ^ 31);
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
            c[i] = (char)(c[i] ^ 55);
            break;
          case 1:
            c[i] = (char)(c[i] ^ 36);
            break;
          case 2:
            c[i] = (char)(c[i] ^ 5);
            break;
          case 3:
            c[i] = (char)(c[i] ^ 62);
            break;
          default:
            c[i] = (char)(c[i] ^ 31);
            break;
        }
        i++;
     }
     return (new String(c)).intern();
  }
}
