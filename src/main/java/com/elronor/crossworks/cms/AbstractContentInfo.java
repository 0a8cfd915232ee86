package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractContentInfo
{
  private ObjectID  contentType;
  private boolean   indefiniteLength = false;

  private static final String strings[]
    = { decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
      };

  public AbstractContentInfo()
  {
    setContentType(ObjectID.pkcs7_data);
  }

  public AbstractContentInfo(final ObjectID contentType)
  {
    setContentType(contentType);
  }

  public AbstractContentInfo(final byte[] contentInfo)
    throws CodingException
  {
    final ByteArrayInputStream in
      = new ByteArrayInputStream(contentInfo);
    try {
      decode(in);
    } catch(IOException ex) {
      throw new CodingException(ex.toString());
    }
  }

  public AbstractContentInfo(final InputStream in)
    throws CodingException, IOException
  {
    decode(in);
  }
  
  /**
   * Reads the DER-encoded content type and content from the provided
   * InputStream, which may be a stream from an unknown Content type.
   * 
   * @param in An InputStream reference containing DER-encoded content info.
   * @throws CodingException Argument 'in' must contain valid DER-encoded
   *  ASN.1 data.
   */
  public void decode(final InputStream in)
    throws CodingException, IOException
  {
    ASN1InputStream asn = (in instanceof ASN1InputStream)
      ? (ASN1InputStream)in : new ASN1InputStream(in);

    ASN1InputStream seq = asn.getSequenceStream();
    contentType = seq.readOID();
    if (seq.nextTag() != -1) {
      final ASN1InputStream content = seq.getContextSpecificStream();
      decodeContent(content);
    }
  }
  
  public ASN1Object toASN1Object()
    throws CodingException
  {
    final SEQUENCE contentInfo = new SEQUENCE();
    contentInfo.addComponent(contentType);
    if (hasContent()) {
      final ContextSpecific content = new ContextSpecific(0,
        getContentAsASN1Object());
      contentInfo.addComponent(content);
    }
    contentInfo.setIndefiniteLength(isIndefiniteLength());
    return contentInfo;
  }

  public byte[] toByteArray()
    throws CodingException
  {
    return DerCoder.encode(toASN1Object());
  }

  public ObjectID getContentType()
  {
    return contentType;
  }

  public void setContentType(final ObjectID contentType)
  {
    this.contentType = contentType;
  }
  
  public void writeTo(final OutputStream out)
    throws IOException
  {
    try {
      DerCoder.encode(toASN1Object(), out);
    } catch (CodingException ex) {
      throw (IOException)(new IOException(strings[2] + getClass().getName()
          + strings[1])).initCause(ex);
    }
  }

  @Override
  public String toString()
  {
    return toString(false);
  }
  
  /**
   * Returns a String suitable for debugging/printing.
   * 
   * @return A String persentation of this object.
   */
  public String toString(final boolean verbose)
  {
    final StringBuffer buff = new StringBuffer();
    buff.append(contentType.getName() + '\n');
    if (!hasContent())
      buff.append(strings[0]);
    else
      if (verbose)
        buff.append(getContentAsString(true) + '\n');
    return buff.toString();
  }

  /**
   * Returns true if this ContentInfo contains a valid content.
   * 
   * @return true if this ContentInfo contains a valid content.
   */
  public abstract boolean hasContent();

  /**
   * Returns the Content specified by this ContentInfo as an ASN.1 DER
   * encodeable object.
   * 
   * @return An ASN.1 DER encodeable object representing this content.
   * @throws CodingException If the content cannot be DER-encoded.
   */
  protected abstract ASN1Object getContentAsASN1Object()
    throws CodingException;

  /**
   * Decodes a DER-encoded object from the provided input stream into a Content
   * implementation whose type is determined by the OID that has already been
   * parsed.
   * 
   * @param in A ASN1InputStream reading from DER-encoded bytes.
   * @throws CodingException Argument 'in' must contain valid DER-encoded
   *  ASN.1 data.
   */
  protected abstract void decodeContent(ASN1InputStream in)
    throws CodingException, IOException;
  
  /**
   * Returns a String representation of this object's content suitable for
   * debugging/printing.
   * 
   * @return A String presentation of this object's content.
   */
  protected abstract String getContentAsString(final boolean indented);
  
  public boolean isIndefiniteLength()
  {
    return indefiniteLength;
  }

  public void setIndefiniteLength(boolean indefiniteLength)
  {
    this.indefiniteLength = indefiniteLength;
  }

  
  private static char[] toXorChars(String string)
  {
     char c[] = string.toCharArray();
     if(c.length == 1)c[0] = (char)(c[0] ^ 114);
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
            c[i] = (char)(c[i] ^ 99);
            break;
          case 1:
            c[i] = (char)(c[i] ^ 54);
            break;
          case 2:
            c[i] = (char)(c[i] ^ 28);
            break;
          case 3:
            c[i] = (char)(c[i] ^ 123);
            break;
          default:
            c[i] = (char)(c[i] ^ 114);
            break;
        }
        i++;
     }
     return (new String(c)).intern();
  }
}
