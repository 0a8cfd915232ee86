/*
 * Represents encrypted data content: a SEQUENCE of an INTEGER version and an EncryptedContentInfo,
 * which does all the cipher work. Instances are built from plain content and an algorithm, from a
 * ready content info, or by decoding from a stream, bytes or an ASN1Object. For encryption, an
 * initializeCipher call must come before toASN1Object, because the content info reads that cipher
 * when it encodes. The encrypt and decrypt helpers run the full round trip on byte arrays and
 * replace the current content info as they go.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class EncryptedData
        extends Content {
    /**
     * Set only by decode(ASN1Object), which keeps the wrapped object it read from.
     */
    private ASN1 encoded;
    private int version;
    /**
     * Null until a constructor or a decode fills it; both initializeCipher methods check for it.
     */
    private EncryptedContentInfo encryptedContentInfo;
    private static String[] messages = {decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public EncryptedData() {
        // Only the constructors that call this() start at version 0; the decoding constructors
        // take the version from the input instead.
        version = 0;
    }

    public EncryptedData(Content content
            , AlgorithmIdentifier encryptionAlgorithm)
            throws GeneralSecurityException, CodingException {
        this();
        encryptedContentInfo = new EncryptedContentInfo(content
                , encryptionAlgorithm);
    }

    public EncryptedData(EncryptedContentInfo contentInfo) {
        this();
        encryptedContentInfo = contentInfo;
    }

    public EncryptedData(InputStream in)
            throws CodingException, IOException {
        decodeFrom(in);
    }

    public EncryptedData(byte[] encoded)
            throws CodingException, IOException {
        ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(encoded));
        decodeFrom(in);
    }

    public EncryptedData(ASN1Object object)
            throws CodingException {
        decode(object);
    }

    public void decode(ASN1Object object)
            throws CodingException {
        encoded = new ASN1(object);
        // The version INTEGER's value is a BigInteger, and intValue keeps only its low 32 bits.
        version = ((BigInteger) encoded.getComponentAt(0).
                getValue()).intValue();
        encryptedContentInfo = new EncryptedContentInfo(
                encoded.getComponentAt(1));
    }

    public void decodeFrom(InputStream in)
            throws CodingException, IOException {
        ASN1InputStream din;
        // An existing ASN1InputStream is reused so that reading continues at its current position.
        if (in instanceof ASN1InputStream) {
            din = (ASN1InputStream) in;
        } else {
            din = new ASN1InputStream(in);
        }
        decodeFrom(din);
    }

    @Override
    public void decodeFrom(ASN1InputStream in)
            throws CodingException, IOException {
        ASN1InputStream padin = in.getSequenceStream();
        // The content info is read from the same sequence stream right after the version, so the
        // two reads must stay in this order.
        version = padin.readInteger().intValue();
        encryptedContentInfo = new EncryptedContentInfo(padin);
    }

    public void initializeCipher(AlgorithmIdentifier encryptionAlgorithm
            , AlgorithmParameterSpec spec
            , SecretKey sessionKey)
            throws GeneralSecurityException {
        if (encryptedContentInfo == null) {
            // Fails fast with IllegalArgumentException instead of failing later inside the content
            // info.
            throw new IllegalArgumentException(messages[1]);
        }
        encryptedContentInfo.initializeCipher(encryptionAlgorithm, spec, sessionKey);
    }

    public SecretKey initializeCipher(int keySize)
            throws GeneralSecurityException {
        if (encryptedContentInfo == null) {
            throw new IllegalArgumentException(messages[1]);
        }
        return encryptedContentInfo.initializeCipher(keySize);
    }

    public Content decrypt(SecretKey sessionKey)
            throws GeneralSecurityException {
        // Unlike initializeCipher this does not check for a content info, so it needs one from
        // decoding or construction.
        return encryptedContentInfo.decrypt(sessionKey);
    }

    @Override
    public ObjectID getContentType() {
        return ObjectID.pkcs7_encryptedData;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public ASN1Object toASN1Object()
            throws CodingException {
        ASN1Object o = null;
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(version));
        // The content info adds its own encrypted [0] field here, so the cipher must already be
        // initialised.
        o = encryptedContentInfo.toASN1Object();
        seq.addComponent(o);
        return seq;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    @Override
    public String toString(boolean detail) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(version + "\n");
        buffer.append(messages[0]);
        // Needs a content info, since its toString is called directly.
        buffer.append(encryptedContentInfo.toString());
        return buffer.toString();
    }

    public byte[] encrypt(AlgorithmIdentifier contentEncryptionAlgorithm
            , SecretKey sessionKey, AlgorithmParameterSpec spec
            , byte[] unencrypted)
            throws GeneralSecurityException, IOException {
        // Any existing content info is replaced by one built around these bytes and the given
        // algorithm.
        Data data = new Data(unencrypted);
        encryptedContentInfo = new EncryptedContentInfo(data
                , contentEncryptionAlgorithm);
        initializeCipher(contentEncryptionAlgorithm, spec, sessionKey);
        // The result is whatever getContentStream returns, read to its end.
        InputStream in = getContentStream();
        return Util.readStream(in);
    }

    public byte[] decrypt(SecretKey sessionKey, byte[] encrypted)
            throws GeneralSecurityException, IOException {
        InputStream in = new ByteArrayInputStream(encrypted);
        // Decoding replaces the current version and content info with those in the given bytes.
        decodeFrom(in);
        Content content = decrypt(sessionKey);
        // The cast holds because decrypt returns Data for the one content type it accepts; getData
        // reads the decrypted stream fully.
        return ((Data) content).getData();
    }

    // First step of decoding an embedded string constant.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string gets this extra XOR, applied before the keyed pass in
        // decryptString.
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Second step: XOR with a repeating five-value key.
    private static String decryptString(char[] src) {
        for (int i = 0, len = src.length; i < len; i++) {
            // Index i uses key slot i % 5, so indexes 0 and 5 share one value; the array is
            // changed in place.
            switch (i % 5) {
                case 0:
                    src[i] ^= 0x71;
                    break;
                case 1:
                    src[i] ^= 0x64;
                    break;
                case 2:
                    src[i] ^= 0x52;
                    break;
                case 3:
                    src[i] ^= 0x32;
                    break;
                default:
                    src[i] ^= 0x75;
            }
        }
        return new String(src).intern();
    }
}
