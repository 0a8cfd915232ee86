/*
 * Models an X.509 SubjectPublicKeyInfo as an algorithm identifier plus a BIT_STRING of key bits;
 * every constructor that takes data, whether a JCA key, DER bytes, a file or an ASN1Object, fills
 * both through decode. toASN1Object rebuilds the two-element SEQUENCE, and getEncoded DER-encodes
 * it. toPublicKey feeds those bytes to the algorithm's KeyFactory as an X509EncodedKeySpec.
 * getKeyBitLength parses the key bits as a nested ASN.1 value for RSA or DSA and rounds the
 * integer it reads up to whole bytes; for any other algorithm or on failure it logs and returns 0.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.apache.log4j.Logger;

/**
 *  This class represents the X509 Subject Public Key Info component.
 */
public class PublicKeyInfo implements ASN1Type {
    private AlgorithmIdentifier algorithm;
    private BIT_STRING keyBits;
    private static final Logger log;
    /**
     * Message and log texts, picked by index in the error, warning and toString paths below.
     */
    private static String[] strings = {
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars(""))
    };

    static {
        log = Logger.getLogger(fromXoredChars(toXoredChars("")));
    }

    public PublicKeyInfo() {
    }

    public PublicKeyInfo(PublicKey key) throws CodingException {
        // Relies on the key's getEncoded returning the X.509 SubjectPublicKeyInfo encoding that
        // decode expects.
        this(key.getEncoded());
    }

    public PublicKeyInfo(byte[] encoded) throws CodingException {
        decode(DerCoder.decode(encoded));
    }

    public PublicKeyInfo(String filename) throws IOException, CodingException {
        decode(new ASN1(filename).toASN1Object());
    }

    public PublicKeyInfo(ASN1Object salient) throws CodingException {
        decode(salient);
    }

    public void decode(ASN1Object salient) throws CodingException {
        // Expects a SEQUENCE whose component 0 is the algorithm identifier and component 1 is the
        // key BIT_STRING; any other second component fails the cast with ClassCastException
        // instead of CodingException.
        algorithm = new AlgorithmIdentifier(salient.getComponentAt(0));
        keyBits = (BIT_STRING) salient.getComponentAt(1);
    }

    /**
     *  Returns this public key as a JCA-compatible PublicKey.
     *
     *  @throws KeyException If there was a problem returning a valid PublicKey.
     *  @return public key
     */
    public PublicKey toPublicKey() throws KeyException {
        AlgorithmIdentifier marshaledAlgorithm = null;

        try {
            // Rejects an algorithm with no transformation algorithm before any key factory lookup.
            if (getAlgorithm().getTransformationAlgorithm() == null) {
                throw new KeyException(strings[6] + algorithm);
            }

            marshaledAlgorithm = getAlgorithm();

            // The swap to a clone of AlgorithmIdentifier.rsa only affects which key factory is
            // picked; the spec bytes still come from getEncoded, which uses the stored algorithm.
            if (marshaledAlgorithm.equals(AlgorithmIdentifier.rsaEncryption)) {
                // If RSA algorithm, default to RSA
                marshaledAlgorithm = (AlgorithmIdentifier) AlgorithmIdentifier.rsa.clone();
            }

            // Re-encodes this object instead of reusing the input bytes, so the KeyFactory sees
            // the DER form produced by toASN1Object.
            return marshaledAlgorithm
                    .getSecurityAlgorithm()
                    .getKeyFactory()
                    .generatePublic(new X509EncodedKeySpec(getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            // Each checked failure becomes a KeyException; the lookup and coding messages name the
            // algorithm, while the key spec message carries the exception text.
            throw new KeyException(strings[5] + algorithm);
        } catch (CodingException e) {
            throw new KeyException(strings[3] + algorithm);
        } catch (InvalidKeySpecException e) {
            throw new KeyException(strings[4] + e);
        }
    }

    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE sOc = new SEQUENCE();
        sOc.addComponent(algorithm.toASN1Object());
        sOc.addComponent(keyBits);
        return sOc;
    }

    /**
     *  Checks the algorithm and compares the public keys.
     *
     *  @param obj
     */
    public boolean equals(Object obj) {
        // Equality needs the same runtime class plus an equal algorithm and equal key bits; a
        // subclass instance never equals a base instance.
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!getClass().equals(obj.getClass())) {
            return false;
        }

        final PublicKeyInfo other = (PublicKeyInfo) obj;

        if (!getAlgorithm().equals(other.getAlgorithm())
                || !getPublicKey().equals(other.getPublicKey())) {
            return false;
        }

        return true;
    }

    public String getFormat() {
        return strings[2];
    }

    public byte[] getEncoded() throws CodingException {
        return DerCoder.encode(toASN1Object());
    }

    /**
     *  Returns the public key as an ASN.1 BIT_STRING.
     *
     *  @return keyBits
     */
    public BIT_STRING getPublicKey() {
        return keyBits;
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    /**
     *  Returns the byte aligned bit length of the public key. Only RSA and DSA keys are
     *  supported. Return 0 if the bit length can not be determined.
     *
     *  @return key bit length
     */
    public int getKeyBitLength() {
        // Only the rsaEncryption and dsa identifiers have length readers; any other algorithm is
        // logged as a warning and reported as 0.
        if (AlgorithmIdentifier.rsaEncryption.equals(algorithm)) {
            return getRsaKeyBitLength();
        } else if (AlgorithmIdentifier.dsa.equals(algorithm)) {
            return getDsaKeyBitLength();
        }

        log.warn(strings[9] + algorithm);
        return 0;
    } // getKeyBitLength()

    private int getRsaKeyBitLength() {
        try {
            // The BIT_STRING content is itself DER; for RSA it is a SEQUENCE whose first INTEGER
            // is the modulus.
            byte[] asnEncodedPublicKey = (byte[]) keyBits.getValue();
            ASN1 asnPublicKey = new ASN1(asnEncodedPublicKey);
            BigInteger modulus =
                    (BigInteger) asnPublicKey.getComponentAt(0).getValue(); // INTEGER (n)
            return byteAlignedBitLength(modulus);
        } catch (NullPointerException e) {
            log.error(strings[1]);
        } catch (Exception e) {
            log.error(strings[0], e);
        }

        return 0;
    }

    private int getDsaKeyBitLength() {
        try {
            byte[] asnEncodedPublicKey = (byte[]) keyBits.getValue();
            ASN1 asnPublicKey = new ASN1(asnEncodedPublicKey);
            ASN1Object salient = asnPublicKey.toASN1Object();

            // For DSA the BIT_STRING content is parsed as a single value and its value is read
            // directly as a BigInteger.
            BigInteger prime = (BigInteger) salient.getValue();

            return byteAlignedBitLength(prime);
        } catch (NullPointerException e) {
            log.error(strings[8]);
        } catch (Exception e) {
            log.error(strings[7], e);
        }

        return 0;
    }

    /**
     *  Returns a byte aligned bit length (a multiple of 8) for a BigInteger.
     *
     *  @param input
     *  @return bit length
     */
    private int byteAlignedBitLength(final BigInteger input) {
        // Rounds up to a multiple of 8: a 1023-bit modulus gives (1023 + 7) / 8 * 8 = 1024, a
        // 2048-bit modulus stays 2048, and zero gives 0.
        int bits = input.bitLength();
        bits += 7;
        bits /= 8;
        bits *= 8;
        return bits;
    } // byteAlignedBitLength

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Table entries label the algorithm and the key bits; an instance built with the
        // no-argument constructor and never decoded has null fields, so this throws
        // NullPointerException.
        sb.append(strings[11]).append(algorithm.toString());
        sb.append(strings[10]).append(keyBits.toString());
        return sb.toString();
    }

    /**
     * XORs the character of a one-character string with 6.
     *
     * @param str
     * @return
     */
    private static char[] toXoredChars(final String str) {
        char[] deKey = str.toCharArray();

        if (deKey.length == 1) {
            deKey[0] ^= 6;
        }

        return deKey;
    }

    private static String fromXoredChars(final char[] deKey) {
        // The key cycles through 87, 68, 90, 112 and 6 by index modulo 5, so index 4 and index 9
        // both use 6; the result is interned.
        for (int i = 0, l = deKey.length; i < l; i++) {
            deKey[i] ^=
                    (i % 5 == 0 ? 87
                    : i % 5 == 1 ? 68
                    : i % 5 == 2 ? 90
                    : i % 5 == 3 ? 112
                    : 6);
        }

        return new String(deKey).intern();
    }
}
