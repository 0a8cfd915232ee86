/*
 * Builds and reads the encrypted-content part of an encrypted message: a SEQUENCE of content type,
 * content encryption algorithm and an optional [0] octet string. For encryption, the constructor
 * records the plain content's type and stream and a clone of the algorithm, and one of the
 * initializeCipher methods prepares an encrypting Cipher. toASN1Object then wraps the plain stream
 * in a CipherInputStream, so encryption happens as the encoding reads it. For decryption, either
 * decode method fills encryptedContent, and decrypt wraps it in a decrypting CipherInputStream
 * returned as Data. Only the pkcs7_data content type can be decrypted.
 */
package com.elronor.crossworks.cms;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class EncryptedContentInfo {
    /**
     * These package-level fields are shared by the encoding and decoding paths; contentStream
     * holds plain content to encrypt and encryptedContent holds decoded ciphertext.
     */
    ObjectID contentType;
    AlgorithmIdentifier contentEncryptionAlgorithm;
    InputStream contentStream;
    InputStream encryptedContent;
    Cipher cipher;
    /**
     * Texts for the unsupported-type error, the unknown-length text, the length suffix and the
     * constructed-form error, in that index order.
     */
    private static String[] messages = {xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars(""))};

    public EncryptedContentInfo(Content content
            , AlgorithmIdentifier contentEncryptionAlgorithm)
            throws CodingException, GeneralSecurityException {
        setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
        setContent(content);
    }

    public EncryptedContentInfo(ASN1Object object)
            throws CodingException {
        decode(object);
    }

    public EncryptedContentInfo(InputStream in)
            throws CodingException, IOException {
        decode(in);
    }

    public void decode(InputStream in)
            throws CodingException, IOException {
        ASN1InputStream din;
        // An existing ASN1InputStream is reused, so reading continues at its current position
        // instead of starting a second parser on the same source.
        if (in instanceof ASN1InputStream) {
            din = (ASN1InputStream) in;
        } else {
            din = new ASN1InputStream(in);
        }
        ASN1InputStream seq = din.getSequenceStream();
        contentType = seq.readOID();
        SEQUENCE algId = seq.readSequence();
        contentEncryptionAlgorithm = new AlgorithmIdentifier(algId);
        // The [0] field is optional; without it encryptedContent stays null and hasContent reports
        // false.
        if (seq.isNextContextSpecific()) {
            seq.readContextSpecific(ASN.OCTET_STRING);
            encryptedContent = seq.getOctetStringStream();
        }
    }

    public void decode(ASN1Object object)
            throws CodingException {
        contentType = (ObjectID) object.getComponentAt(0);
        contentEncryptionAlgorithm = new AlgorithmIdentifier(object.getComponentAt(1));
        // Two components means the ciphertext is absent, which is allowed.
        if (object.countComponents() == 2) {
            return;
        }
        ASN1Object comp = object.getComponentAt(2);
        // Only the primitive form is accepted; a constructed [0], whose content is split into
        // segments, is rejected.
        if (comp.isConstructed()) {
            throw new CodingException(messages[3]);
        }
        // The context-specific value wraps an inner ASN1Object whose value is the ciphertext
        // bytes.
        byte[] data = (byte[]) ((ASN1Object) comp.getValue()).getValue();
        encryptedContent = new ByteArrayInputStream(data);
    }

    public ASN1Object toASN1Object()
            throws CodingException {
        SEQUENCE encContentInfo = new SEQUENCE();
        encContentInfo.addComponent(contentType);
        encContentInfo.addComponent(contentEncryptionAlgorithm.toASN1Object());
        // Without plain content the [0] field is left out, so only type and algorithm are written.
        if (contentStream != null) {
            // The content stream is replaced by its encrypting wrapper.
            if (cipher != null) {
                // With no initialised cipher the stream is written as it is.
                contentStream = new CipherInputStream(contentStream, cipher);
            }
            OCTET_STRING encryptedContent = new OCTET_STRING(contentStream);
            encryptedContent.setIndefiniteLength(true);
            encContentInfo.addComponent(new ContextSpecific(0
                    , encryptedContent, true));
        }
        encContentInfo.setIndefiniteLength(true);
        return encContentInfo;
    }

    public ObjectID getContentType() {
        return contentType;
    }

    public AlgorithmIdentifier getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public InputStream getEncryptedContent() {
        return encryptedContent;
    }

    public boolean hasContent() {
        return encryptedContent != null;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(contentType.getName() + "\n");
        buffer.append(contentEncryptionAlgorithm + "\n");
        try {
            int length = encryptedContent.available();
            buffer.append(length + messages[2]);
        } catch (IOException ioex) {
            buffer.append(messages[1]);
        }
        return buffer.toString();
    }


    /**
     * The identifier passed here replaces the stored one, and the cipher is set up with the given
     * key and parameter spec; the spec is not copied into the identifier by this method.
     */
    public void initializeCipher(AlgorithmIdentifier contentEncryptionAlgorithm
            , AlgorithmParameterSpec spec, SecretKey sessionKey)
            throws GeneralSecurityException {
        // The cipher comes from the algorithm that is stored and written out with the content.
        cipher = contentEncryptionAlgorithm.createCipher();
        setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey, spec);
    }

    /**
     * keysize 0 leaves the generator at its provider default. The cipher is initialised without
     * parameters, so the provider chooses them, and initializeAlgorithmParameters copies them into
     * the identifier so a receiver can rebuild the cipher. The returned key must be passed to the
     * recipient some other way.
     */
    public SecretKey initializeCipher(int keysize)
            throws GeneralSecurityException {
        SecretKey sessionKey = generateSessionKey(keysize);
        cipher = contentEncryptionAlgorithm.createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey);
        initializeAlgorithmParameters(keysize);
        return sessionKey;
    }

    public Content decrypt(SecretKey sessionKey)
            throws GeneralSecurityException {
        // The cipher is rebuilt from the decoded identifier, and its parameter spec is used when
        // one is present.
        cipher = contentEncryptionAlgorithm.createCipher();
        AlgorithmParameterSpec spec =
                contentEncryptionAlgorithm.getAlgorithmParameterSpec();
        if (spec == null) {
            cipher.init(Cipher.DECRYPT_MODE, sessionKey);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, sessionKey, spec);
        }
        // Nothing is decrypted yet; decryption happens as the returned Data's stream is read.
        InputStream stream = new CipherInputStream(encryptedContent, cipher);
        if (contentType.equals(ObjectID.pkcs7_data)) {
            return new Data(stream);
        } else {
            throw new GeneralSecurityException(messages[0]);
        }
    }

    protected SecretKey generateSessionKey(int keySize)
            throws NoSuchAlgorithmException {
        KeyGenerator generator =
                KeyGenerator.getInstance(contentEncryptionAlgorithm.
                        getTransformationAlgorithm());
        // Zero means no explicit size.
        if (keySize != 0) {
            generator.init(keySize);
        }
        return generator.generateKey();
    }

    protected void initializeAlgorithmParameters(int keySize)
            throws GeneralSecurityException {
        // Parameters reported by the cipher are preferred; otherwise only an IV is recorded, and
        // with neither the identifier is left unchanged. For RC2-CBC the key size goes into the
        // spec as well, so keySize 128 with an 8-byte IV gives RC2ParameterSpec(128, iv).
        AlgorithmParameters params = cipher.getParameters();
        if (params != null) {
            contentEncryptionAlgorithm.setAlgorithmParameters(params);
        } else {
            byte[] iv = cipher.getIV();
            if (iv != null) {
                if (contentEncryptionAlgorithm.equals(AlgorithmIdentifier.rc2_CBC)) {
                    contentEncryptionAlgorithm.setAlgorithmParameters(new RC2ParameterSpec(keySize, iv));
                } else {
                    contentEncryptionAlgorithm.setAlgorithmParameters(new IvParameterSpec(iv));
                }
            }
        }
    }

    protected void setContent(Content content)
            throws CodingException {
        // Only the type and the stream are kept; the stream is not read here.
        contentType = content.getContentType();
        contentStream = content.getContentStream();
    }

    protected void setContentEncryptionAlgorithm(AlgorithmIdentifier
            newContentEncryptionAlgorithm) {
        // A clone is stored instead of the caller's object, so parameters set later on the stored
        // identifier go onto the clone.
        contentEncryptionAlgorithm =
                (AlgorithmIdentifier) newContentEncryptionAlgorithm.clone();
    }

    // First step of decoding an embedded string constant.
    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string gets this extra XOR, applied before the keyed pass in
        // xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x26;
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
                    enc[i] ^= 0x61;
                    break;
                case 1:
                    enc[i] ^= 0x7e;
                    break;
                case 2:
                    enc[i] ^= 0x46;
                    break;
                case 3:
                    enc[i] ^= 0x0e;
                    break;
                default:
                    enc[i] ^= 0x26;
            }
        }
        return new String(enc).intern();
    }
}
