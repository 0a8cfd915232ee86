/*
 * Parses, re-encodes and decrypts an encrypted value: the ciphertext, optional algorithm
 * identifiers, an optional wrapped key and, in one layout, an optional hint. decode reads the
 * ASN.1 form in one of two layouts and records which one in tagged, and toASN1Object rebuilds that
 * same layout. decryptValue first unwraps the symmetric key from encryptedKey with a private key,
 * then uses that key with symmetricAlg to decrypt encryptedValue. Those fields must therefore be
 * filled, normally by decode, before decryption. The strings table is built once at class load by
 * passing each literal through prepare and then reveal.
 */
package com.elronor.crossworks.pkix;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedValue {
    /**
     * Layout flag. It is 1 when the first decoded component is context-specific; then the
     * ciphertext comes last and the [4] hint is allowed. It is 0 when the ciphertext comes first
     * and only tags [0] to [3] may follow.
     */
    private int tagged;
    private BIT_STRING encryptedValue;
    private AlgorithmIdentifier intendedAlg;
    private AlgorithmIdentifier symmetricAlg;
    private BIT_STRING encryptedKey;
    private AlgorithmIdentifier keyAlg;
    private OCTET_STRING valueHint;
    /**
     * Message and label texts used by decode, decryptValue and toString, always picked by fixed
     * index, so reordering the array changes every message that indexes into it.
     */
    private static String[] strings = {reveal(prepare("")), reveal(prepare("")),
            reveal(prepare("")),
            reveal(prepare("")),
            reveal(prepare("")), reveal(prepare("")),
            reveal(prepare("")), reveal(prepare("")),
            reveal(prepare("")), reveal(prepare("")),
            reveal(prepare(""))};
    
    /**
     * Leaves every field null and tagged at 0, so toASN1Object would choose the untagged layout.
     */
    public EncryptedValue() {
    }
    
    public EncryptedValue(final ASN1Object asn1Object) throws CodingException {
        this.decode(asn1Object);
    }
    
    /**
     * DER parsing happens first, so a malformed encoding fails inside DerCoder before any field is
     * set.
     */
    public EncryptedValue(final byte[] array) throws CodingException {
        this.decode(DerCoder.decode(array));
    }
    
    /**
     * Chooses the layout from the first component alone, then walks the rest by context tag. An
     * unexpected tag throws CodingException, and any fields read before it stay set on this
     * object.
     */
    public void decode(final ASN1Object asn1Object) throws CodingException {
        final int first = 0;
        int next = first + 1;
        final ASN1Object componentAt = asn1Object.getComponentAt(first);
        if (componentAt.isA(ASN.ContextSpecific)) {
            this.tagged = 1;
            final int countComponents = asn1Object.countComponents();
            // Stops one short of the end because the last component is taken as the ciphertext;
            // with five components, indices 0 to 3 are tagged fields and index 4 is the
            // BIT_STRING.
            for (int i = 0; i < countComponents - 1; ++i) {
                final ASN1Object component = asn1Object.getComponentAt(i);
                if (component.getTag() == 0) {
                    this.intendedAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
                else if (component.getTag() == 1) {
                    this.symmetricAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
                else if (component.getTag() == 2) {
                    // In this layout the [2] wrapper is asked to reinterpret its content as a
                    // BIT_STRING, whereas the untagged branch builds a new BIT_STRING from the
                    // inner value's bytes.
                    this.encryptedKey = (BIT_STRING)((ContextSpecific)component).getValueAs(ASN.BIT_STRING);
                }
                else if (component.getTag() == 3) {
                    this.keyAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
                else {
                    if (component.getTag() != 4) {
                        throw new CodingException(EncryptedValue.strings[3]);
                    }
                    this.valueHint = (OCTET_STRING)component.getValue();
                }
            }
            this.encryptedValue = (BIT_STRING)asn1Object.getComponentAt(countComponents - 1);
        }
        else {
            this.tagged = 0;
            // In this layout the ciphertext is the first component, and its raw byte value is
            // wrapped into a fresh BIT_STRING.
            this.encryptedValue = new BIT_STRING((byte[])componentAt.getValue());
            for (int j = next; j < asn1Object.countComponents(); ++j) {
                final ASN1Object component = asn1Object.getComponentAt(j);
                if (component.getTag() == 0) {
                    this.intendedAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
                else if (component.getTag() == 1) {
                    this.symmetricAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
                else if (component.getTag() == 2) {
                    this.encryptedKey = new BIT_STRING((byte[])((ASN1Object)component.getValue()).getValue());
                }
                else {
                    // Tag 4 is rejected here, so a hint decodes only in the tagged layout,
                    // matching toASN1Object, which writes the hint only when tagged is 1.
                    if (component.getTag() != 3) {
                        throw new CodingException(EncryptedValue.strings[3]);
                    }
                    this.keyAlg = new AlgorithmIdentifier((ASN1Object)component.getValue());
                }
            }
        }
    }
    
    /**
     * Optional fields are written only when non-null and in ascending tag order, mirroring decode
     * so that a decode followed by an encode keeps the component order.
     */
    public ASN1Object toASN1Object() throws CodingException {
        final SEQUENCE sequence = new SEQUENCE();
        if (this.tagged == 0) {
            sequence.addComponent(this.encryptedValue);
            if (this.intendedAlg != null) {
                sequence.addComponent(new ContextSpecific(0, this.intendedAlg.toASN1Object()));
            }
            if (this.symmetricAlg != null) {
                sequence.addComponent(new ContextSpecific(1, this.symmetricAlg.toASN1Object()));
            }
            if (this.encryptedKey != null) {
                sequence.addComponent(new ContextSpecific(2, this.encryptedKey));
            }
            if (this.keyAlg != null) {
                sequence.addComponent(new ContextSpecific(3, this.keyAlg.toASN1Object()));
            }
        }
        else {
            if (this.intendedAlg != null) {
                sequence.addComponent(new ContextSpecific(0, this.intendedAlg.toASN1Object()));
            }
            if (this.symmetricAlg != null) {
                sequence.addComponent(new ContextSpecific(1, this.symmetricAlg.toASN1Object()));
            }
            if (this.encryptedKey != null) {
                sequence.addComponent(new ContextSpecific(2, this.encryptedKey));
            }
            if (this.keyAlg != null) {
                sequence.addComponent(new ContextSpecific(3, this.keyAlg.toASN1Object()));
            }
            if (this.valueHint != null) {
                sequence.addComponent(new ContextSpecific(4, this.valueHint));
            }
            sequence.addComponent(this.encryptedValue);
        }
        return sequence;
    }
    
    /**
     * Checks or fills keyAlg against the private key's algorithm, unwraps the content key with
     * keyAlg's transformation, then decrypts the ciphertext. When keyAlg was null it is set to the
     * private key's algorithm and stays set on this object afterwards.
     */
    public byte[] decryptValue(final PrivateKey privateKey) throws GeneralSecurityException {
        final BIT_STRING encryptedValue = this.getEncryptedValue();
        final AlgorithmIdentifier symmetricAlg = this.getSymmetricAlg();
        final BIT_STRING encryptedKey = this.getEncryptedKey();
        final AlgorithmIdentifier privateKeyAlg = AlgorithmIdentifier.getInstance(privateKey.getAlgorithm());
        if (this.keyAlg == null) {
            this.keyAlg = privateKeyAlg;
        }
        else if ((!AlgorithmIdentifier.isRSA(this.keyAlg) || !AlgorithmIdentifier.isRSA(privateKeyAlg)) && !this.keyAlg.equals(privateKeyAlg)) {
            throw new GeneralSecurityException(EncryptedValue.strings[2] + this.keyAlg + EncryptedValue.strings[1] + privateKeyAlg + "");
        }
        final Cipher keyCipher = Cipher.getInstance(this.keyAlg.getTransformation());
        keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The unwrapped bytes become the symmetric key under the algorithm name in strings[0], so
        // the key length is whatever the key cipher returns.
        final SecretKeySpec key = new SecretKeySpec(keyCipher.doFinal((byte[])encryptedKey.getValue()), EncryptedValue.strings[0]);
        final Cipher valueCipher = Cipher.getInstance(symmetricAlg.getTransformation());
        // Cipher parameters come from symmetricAlg; a fixed IV is supplied only when it carries
        // none.
        AlgorithmParameterSpec algorithmParameterSpec = symmetricAlg.getAlgorithmParameterSpec();
        if (algorithmParameterSpec == null) {
            algorithmParameterSpec = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        valueCipher.init(Cipher.DECRYPT_MODE, key, algorithmParameterSpec);
        return valueCipher.doFinal((byte[])encryptedValue.getValue());
    }
    
    /**
     * Same decryption path as the other overload, but the caller names the key-unwrapping
     * algorithm, so keyAlg is neither checked nor modified.
     */
    public byte[] decryptValue(final AlgorithmIdentifier algorithmIdentifier, final PrivateKey privateKey) throws GeneralSecurityException {
        final BIT_STRING encryptedValue = this.getEncryptedValue();
        final AlgorithmIdentifier symmetricAlg = this.getSymmetricAlg();
        final BIT_STRING encryptedKey = this.getEncryptedKey();
        final Cipher keyCipher = Cipher.getInstance(algorithmIdentifier.getTransformation());
        keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
        final SecretKeySpec key = new SecretKeySpec(keyCipher.doFinal((byte[])encryptedKey.getValue()), EncryptedValue.strings[0]);
        final Cipher valueCipher = Cipher.getInstance(symmetricAlg.getTransformation());
        AlgorithmParameterSpec algorithmParameterSpec = symmetricAlg.getAlgorithmParameterSpec();
        if (algorithmParameterSpec == null) {
            algorithmParameterSpec = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        valueCipher.init(Cipher.DECRYPT_MODE, key, algorithmParameterSpec);
        return valueCipher.doFinal((byte[])encryptedValue.getValue());
    }
    
    public BIT_STRING getEncryptedValue() {
        return this.encryptedValue;
    }
    
    public AlgorithmIdentifier getIntendedAlg() {
        return this.intendedAlg;
    }
    
    public AlgorithmIdentifier getSymmetricAlg() {
        return this.symmetricAlg;
    }
    
    public BIT_STRING getEncryptedKey() {
        return this.encryptedKey;
    }
    
    public AlgorithmIdentifier getKeyAlg() {
        return this.keyAlg;
    }
    
    public OCTET_STRING getValueHint() {
        return this.valueHint;
    }
    
    @Override
    public String toString() {
        return this.toString(false);
    }
    
    /**
     * verbose is not read, so both forms give the same text. Each byte field appears as its
     * length, then its Util.toString form wrapped by StringUtil.wrapLine, and absent optional
     * fields are left out. encryptedValue must be non-null.
     */
    public String toString(final boolean verbose) {
        final StringBuffer sb = new StringBuffer();
        final byte[] valueBytes = (byte[])this.encryptedValue.getValue();
        final String wrappedValue = StringUtil.wrapLine(Util.toString(valueBytes));
        sb.append(EncryptedValue.strings[7]).append(valueBytes.length).append(EncryptedValue.strings[10]).append(wrappedValue).append("\n");
        if (this.intendedAlg != null) {
            sb.append(EncryptedValue.strings[9]).append(this.intendedAlg).append("\n");
        }
        if (this.symmetricAlg != null) {
            sb.append(EncryptedValue.strings[6]).append(this.symmetricAlg).append("\n");
        }
        if (this.encryptedKey != null) {
            final byte[] keyBytes = (byte[])this.encryptedKey.getValue();
            final String wrappedKey = StringUtil.wrapLine(Util.toString(keyBytes));
            sb.append(EncryptedValue.strings[5]).append(keyBytes.length).append(EncryptedValue.strings[10]).append(wrappedKey).append("\n");
        }
        if (this.keyAlg != null) {
            sb.append(EncryptedValue.strings[4]).append(this.keyAlg).append("\n");
        }
        if (this.valueHint != null) {
            sb.append(EncryptedValue.strings[8]).append(Util.toString((byte[])this.valueHint.getValue())).append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Changes only a one-character input, XORing it with 0x75, the value reveal applies at index
     * 4; empty or longer input passes through unchanged.
     */
    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }
    
    /* Undoes the repeating five-value XOR applied to the stored strings. */
    private static String reveal(final char[] chars) {
        // The key is chosen by position modulo 5, so index 7 gives 7 % 5 = 2 and uses 34. The
        // result is interned, so equal texts share one String instance.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
