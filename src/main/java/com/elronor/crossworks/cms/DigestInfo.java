/*
 * Models a digest together with the algorithm that produced it, as an ASN.1 SEQUENCE of an
 * AlgorithmIdentifier followed by an OCTET STRING. An instance is built either from the two values
 * directly or by decoding. When decoding, the constructors and decode wrap the input in an ASN1,
 * and init then reads both fields from it. toASN1Object always rebuilds the SEQUENCE from the
 * fields, and toByteArray DER-encodes that result, so encoding never reuses the decoded sequence.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

public class DigestInfo
        implements ASN1Type {
    private AlgorithmIdentifier digestAlgorithm;
    private byte[] digest;
    /**
     * Set only when decoding; the value-based constructor leaves it null.
     */
    private ASN1 sequence;
    private static String[] messages = {xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public DigestInfo(AlgorithmIdentifier digestAlgorithm
            , byte[] digest) {
        // The array reference is stored as given, so later changes by the caller show up in the
        // encoding.
        this.digestAlgorithm = digestAlgorithm;
        this.digest = digest;
    }

    public DigestInfo(byte[] encoded)
            throws CodingException {
        sequence = new ASN1(encoded);
        if (sequence != null) {
            init();
        }
    }

    public DigestInfo(ASN1Object object)
            throws CodingException {
        decode(object);
    }

    public void decode(ASN1Object object)
            throws CodingException {
        sequence = new ASN1(object);
        if (sequence != null) {
            init();
        }
    }

    /**
     * Must run only after sequence has been set, because it reads straight from it.
     */
    public void init()
            throws CodingException {
        ASN1 components = sequence;
        // Component 0 becomes the algorithm and the value of component 1 is cast to byte[];
        // components past index 1 are not read.
        digestAlgorithm = new AlgorithmIdentifier(
                components.getComponentAt(0));
        digest = (byte[]) components.getComponentAt(1).getValue();
    }

    public ASN1Object toASN1Object()
            throws CodingException {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(digestAlgorithm.toASN1Object());
        // The digest follows the algorithm, the same order in which init reads them back.
        seq.addComponent((new OCTET_STRING(digest)));
        return seq;
    }

    public byte[] toByteArray()
            throws CodingException {
        // DER gives a single fixed encoding for the same field values.
        return DerCoder.encode(toASN1Object());
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] getDigest() {
        return digest;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toString(boolean detail) {
        StringBuffer buffer = new StringBuffer();
        // Needs both fields set, since digest.length is read directly.
        buffer.append(messages[0] + digestAlgorithm + "\n");
        buffer.append(messages[3] + digest.length + messages[2]
                + Util.toString(digest, 0, 5) + messages[1]);
        return buffer.toString();
    }

    // First step of decoding an embedded string constant.
    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string gets this extra XOR, applied before the keyed pass in
        // xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Second step: XOR with a repeating five-value key.
    private static String xorToString(char[] enc) {
        for (int i = 0, len = enc.length; i < len; i++) {
            // Index i uses key slot i % 5, so indexes 0 and 5 share one value; the array is
            // changed in place.
            switch (i % 5) {
                case 0:
                    enc[i] ^= 0x45;
                    break;
                case 1:
                    enc[i] ^= 0x4e;
                    break;
                case 2:
                    enc[i] ^= 0x1b;
                    break;
                case 3:
                    enc[i] ^= 0x3b;
                    break;
                default:
                    enc[i] ^= 0x33;
            }
        }
        return new String(enc).intern();
    }
}
