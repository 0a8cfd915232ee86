/*
 * Pairs a content-type OID with one optional Content object, filling in the decode and encode
 * hooks of AbstractContentInfo by delegating to Content. setContent and the Content constructor
 * copy the type from the content, so the type and the content stay in step.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

public class ContentInfo extends AbstractContentInfo
{
  private Content content;
  
  public ContentInfo()
  {
    super();
  }

  public ContentInfo(final ObjectID contentType)
  {
    super(contentType);
  }
  
  public ContentInfo(final Content content)
  {
    super(content.getContentType());
    this.content = content;
  }
  
  public ContentInfo(final byte[] contentInfo)
    throws CodingException
  {
    super(contentInfo);
  }
  
  public ContentInfo(final InputStream in)
    throws CodingException, IOException
  {
    super(in);
  }
  
  public ASN1InputStream decodeToContentStream(final InputStream in)
    throws CodingException, IOException
  {
    ASN1InputStream content = null;
    final ASN1InputStream asn
      = in instanceof ASN1InputStream
      ? (ASN1InputStream)in
      : new ASN1InputStream(in);
    final ASN1InputStream contentInfo = asn.getSequenceStream();
    setContentType(contentInfo.readOID());
    // Returns null when the SEQUENCE ends after the OID. Otherwise the Content is created but not
    // decoded, and the returned stream is left at the content for the caller to read.
    if (contentInfo.nextTag() != -1) {
      content = contentInfo.getContextSpecificStream();
      this.content = Content.getInstance(getContentType());
    }
    return content;
  }

  public Content getContent()
  {
    return content;
  }
  
  public void setContent(final Content content)
  {
    setContentType(content.getContentType());
    this.content = content;
  }
  
  public boolean hasContent()
  {
    return (content != null);
  }
  
  protected ASN1Object getContentAsASN1Object()
    throws CodingException
  {
    return content.toASN1Object();
  }
  
  protected void decodeContent(ASN1InputStream in)
    throws CodingException, IOException
  {
    // AbstractContentInfo.decode calls this only when an element follows the OID, and the factory
    // both picks the subclass and decodes it.
    content = Content.getInstance(getContentType(), in);
  }
  
  protected String getContentAsString(boolean indented)
  {
    return content.toString(true);
  }
}
