/*
 * Holds plain content as an input stream and converts it to and from an ASN.1 OCTET STRING of the
 * pkcs7_data type. Byte arrays are wrapped in a ByteArrayInputStream, so every constructor and
 * decode path ends in setContent(InputStream), which replaces the one stored stream. toASN1Object
 * hands that stream to an OCTET_STRING. getData drains the stream and stores the bytes again, so
 * the content can still be read afterwards. Decoding from an ASN1Object needs a byte array value,
 * while decodeFrom keeps the octet string's stream without reading it.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Data
        extends Content {
    /**
     * The only holder of the content; reading from it, as getData does, consumes it for every
     * later reader.
     */
    private InputStream contentStream;
    /**
     * Starts false and is copied onto the OCTET_STRING built by toASN1Object.
     */
    private boolean indefiniteLength = false;
    /**
     * Texts for the read failure, the toString suffix and the encoding error, in that index order,
     * built once when the class loads.
     */
    private static String[] messages = {decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars(""))};

    public Data() {
    }

    public Data(byte[] content) {
        this();
        setContent(content);
    }

    public Data(InputStream content) {
        this();
        setContent(content);
    }

    public Data(ASN1Object object)
            throws CodingException {
        this();
        decode(object);
    }

    public void decode(ASN1Object object)
            throws CodingException {
        // The value is cast to byte[], so the object must carry a byte array, as a primitive octet
        // string does; any other value type raises ClassCastException.
        setContent((byte[]) object.getValue());
    }

    @Override
    public void decodeFrom(ASN1InputStream in)
            throws CodingException, IOException {
        // Keeps the octet string's stream instead of reading it here, so the content is read by
        // whoever later pulls from contentStream.
        setContent(in.getOctetStringStream());
    }

    @Override
    public ObjectID getContentType() {
        return ObjectID.pkcs7_data;
    }

    @Override
    public ASN1Object toASN1Object()
            throws CodingException {
        // Encoding with no content is refused instead of writing an empty octet string.
        if (contentStream == null) {
            throw new CodingException(messages[2]);
        }
        OCTET_STRING os = new OCTET_STRING(contentStream);
        os.setIndefiniteLength(indefiniteLength);
        return os;
    }

    public byte[] getData() {
        if (contentStream == null) {
            return null;
        }
        try {
            // Reads the stream into an array and then wraps that array in a new stream, because
            // the read has used up the old one; later calls and encoding see the same bytes again.
            byte[] data = Util.readStream(contentStream);
            setContent(data);
            return data;
        } catch (IOException ioex) {
            // A read failure is printed and reported as null, the same result as having no
            // content.
            System.out.println(messages[0] + ioex.getMessage());
            return null;
        }
    }

    @Override
    public InputStream getContentStream() {
        return contentStream;
    }

    public boolean isIndefiniteLength() {
        return indefiniteLength;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    @Override
    public String toString(boolean verbose) {
        int length = 0;
        if (contentStream != null) {
            try {
                // available() is exact for a ByteArrayInputStream but may be only an estimate for
                // other streams; an IOException leaves the length at 0.
                length = contentStream.available();
            } catch (IOException ignored) {
            }
        }
        StringBuffer result = new StringBuffer();
        result.append(length + messages[1]);
        return result.toString();
    }

    public void setContent(byte[] data) {
        setContent(new ByteArrayInputStream(data));
    }

    public void setContent(InputStream stream) {
        contentStream = stream;
    }

    // First step of decoding an embedded string constant.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string gets this extra XOR, applied before the keyed pass in
        // decryptString.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Second step: XOR with a repeating five-value key.
    private static String decryptString(char[] src) {
        for (int i = 0, len = src.length; i < len; i++) {
            // Index i uses key slot i % 5, so indexes 0, 5 and 10 share one value; the array is
            // changed in place.
            switch (i % 5) {
                case 0:
                    src[i] ^= 0x6c;
                    break;
                case 1:
                    src[i] ^= 0x3a;
                    break;
                case 2:
                    src[i] ^= 0x54;
                    break;
                case 3:
                    src[i] ^= 0x3f;
                    break;
                default:
                    src[i] ^= 0x39;
            }
        }
        // intern() returns the pooled instance, so equal results share one String.
        return new String(src).intern();
    }
}
