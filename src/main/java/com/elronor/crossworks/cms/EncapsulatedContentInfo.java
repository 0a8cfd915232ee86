/*
 * Supplies the content part of an encapsulated content info, as a stream of octets, to
 * AbstractContentInfo. The overridden hooks write dataStream as an OCTET_STRING using the
 * inherited indefinite-length setting. When decoding, they take the stream of an octet string, and
 * they report content only while a stream is set. The stream is held rather than buffered, so its
 * bytes can be read only once.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

public class EncapsulatedContentInfo
        extends AbstractContentInfo {
    /**
     * Null means no content, which is exactly what hasContent tests.
     */
    private InputStream dataStream;

    public EncapsulatedContentInfo() {
    }

    public EncapsulatedContentInfo(ObjectID contentType) {
        super(contentType);
    }

    public EncapsulatedContentInfo(ObjectID contentType
            , InputStream dataStream) {
        super(contentType);
        setDataStream(dataStream);
    }

    public EncapsulatedContentInfo(InputStream in)
            throws CodingException, IOException {
        super(in);
    }

    public InputStream getDataStream() {
        return dataStream;
    }

    public void setDataStream(InputStream newDataStream) {
        dataStream = newDataStream;
    }

    @Override
    public boolean hasContent() {
        return dataStream != null;
    }

    @Override
    protected ASN1Object getContentAsASN1Object()
            throws CodingException {
        OCTET_STRING o = new OCTET_STRING(dataStream);
        // The length form comes from the inherited setting, so this part of the encoding follows
        // it.
        o.setIndefiniteLength(isIndefiniteLength());
        return o;
    }

    @Override
    protected void decodeContent(ASN1InputStream in)
            throws CodingException, IOException {
        // Keeps the octet string's stream without reading it here.
        dataStream = in.getOctetStringStream();
    }

    @Override
    protected String getContentAsString(boolean detail) {
        // This class adds no text about the content to the string form.
        return "";
    }
}
