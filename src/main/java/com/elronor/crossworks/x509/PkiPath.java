/*
 * Holds an array of X509Certificate objects and converts it to and from a DER-encoded ASN.1
 * SEQUENCE OF certificates. Stream input goes through DerCoder.decode and then decode, which fills
 * the array straight from the sequence without reordering it. The array and path constructors
 * instead put the user certificate last before storing. All encoding goes through toASN1Object,
 * which refuses an empty array, so writeTo and getEncoded fail on an empty path too.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  A wrapper class for the "PKIPath" ASN.1 object.  The "PkiPath" is a "SEQUENCE OF"
 *  {@link X509Certificate} instances.
 */
public class PkiPath implements ASN1Type {

    /**
     * Message texts: index 0 is used for the empty-path CodingException and index 1 for the
     * IOException wrapper in writeTo.
     */
    private static String[] strings = {
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars(""))
    };

    X509Certificate[] certificates;

    protected PkiPath() {
    }

    public PkiPath(InputStream encoding) throws CodingException, IOException {
        decode(DerCoder.decode(encoding));
    }

    public PkiPath(X509Certificate[] certificates) {
        setCertificates(certificates);
    }

    public PkiPath(X509CertificatePath certificates) {
        // Orders the given path with the user certificate last before keeping its array.
        this.certificates =
                certificates.orderCertificatesUserLast().getOrderedCertificatesAsArray();
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    /**
     *  Note: This method orders the given certificates with the user certificate last.
     */
    protected void setCertificates(X509Certificate[] certificates) {
        this.certificates =
                new X509CertificatePath(certificates).orderCertificatesUserLast().getOrderedCertificatesAsArray();
    }

    public void decode(ASN1Object salient) throws CodingException {
        // Stores the parsed sequence as it is, so the element order of the encoding is kept.
        certificates = (X509Certificate[]) salient.parseSequenceOf(X509Certificate.class);
    }

    public ASN1Object toASN1Object() throws CodingException {
        if (certificates.length == 0) {
            throw new CodingException(strings[0]);
        }

        return new SEQUENCE(certificates);
    }

    public void writeTo(OutputStream os) throws IOException {
        try {
            DerCoder.encode(toASN1Object(), os);
        } catch (CodingException e) {
            // Wraps the coding failure so writeTo can report it as an IOException; the original
            // exception stays attached as the cause.
            throw (IOException) new IOException(strings[1]).initCause(e);
        }
    }

    public byte[] getEncoded() throws CodingException {
        return DerCoder.encode(toASN1Object());
    }

    private static char[] toXoredChars(final String source) {
        // Flips the character with 15 only for one-character input; any other input comes back
        // unchanged.
        char[] xoredChars = source.toCharArray();

        if (xoredChars.length == 1) {
            xoredChars[0] ^= 15;
        }

        return xoredChars;
    }

    private static String fromXoredChars(final char[] xoredChars) {
        for (int i = 0, l = xoredChars.length; i < l; i++) {
            // Each char is XORed with a key chosen by its index modulo 5; for example, index 7
            // gives 7 % 5 = 2 and uses 99. The result is interned.
            xoredChars[i] ^=
                    (i % 5 == 0 ? 40
                    : i % 5 == 1 ? 37
                    : i % 5 == 2 ? 99
                    : i % 5 == 3 ? 8
                    : 15);
        }

        return new String(xoredChars).intern();
    }
}
