/*
 * Represents one PKCS#12 SafeBag: a bag-type OID, content wrapped in a [0] context tag, and an
 * optional SET of attributes. On decoding, the bag type decides which SafeBagContent class parses
 * the content, through createSafeBagContent. The constructors that take a certificate, private key
 * or encrypted key set the matching type and content together. The friendly-name and local-key-ID
 * setters append attributes, and their getters return the first matching one. toASN1Object writes
 * type, content and attributes back in the same order decode reads them.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.Attribute;
import com.elronor.crossworks.asn1.BMPString;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.PrivateKey;

public class SafeBag implements ASN1Type {
    /**
     * Decides which content class decode creates.
     */
    private ObjectID bagType;

    /**
     * Stays null when a decoded bag has no value component or an unrecognised type.
     */
    private SafeBagContent content;

    private Attribute[] attributes;

    private String friendlyName;

    private byte[] localKeyID;

    /**
     * Indexed message texts for toString and decode errors (indices 0 to 5), computed at class
     * load through toXorChars and fromXorChars.
     */
    private static String[] strings = { fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")) };

    /**
     * Recognises certificate, key and shrouded-key bags; any other type returns null and its data
     * is not decoded.
     */
    public static SafeBagContent createSafeBagContent(ObjectID bagType,
            ASN1Object derData) throws CodingException {
        SafeBagContent content = null;
        if (bagType.equals(ObjectID.pkcs12_certBag))
            content = new CertBag();

        else if (bagType.equals(ObjectID.pkcs12_keyBag))
            content = new KeyBag();

        else if (bagType.equals(ObjectID.pkcs12_pkcs8ShroudedKeyBag))
            content = new EncryptedPrivateKeyInfo();

        if (content != null)
            content.decode(derData);

        return content;
    }

    public SafeBag() {
    }

    public SafeBag(ObjectID bagType) {
        this.bagType = bagType;
    }

    public SafeBag(X509Certificate cert) {
        bagType = ObjectID.pkcs12_certBag;
        content = new CertBag(cert);
    }

    public SafeBag(PrivateKey pkey) {
        bagType = ObjectID.pkcs12_keyBag;
        content = new KeyBag(pkey);
    }

    public SafeBag(EncryptedPrivateKeyInfo encryptedPkey) {
        bagType = ObjectID.pkcs12_pkcs8ShroudedKeyBag;
        content = encryptedPkey;
    }

    public SafeBag(ASN1Object derData) throws CodingException {
        decode(derData);
    }

    /**
     * Component 0 is the type OID; with a single component there is no content; component 1 must
     * carry tag 0, and attributes are read only when there are exactly three components.
     */
    public void decode(ASN1Object derData) throws CodingException {
        bagType = (ObjectID) derData.getComponentAt(0);

        if (derData.countComponents() == 1)
            return;

        ASN1Object data = derData.getComponentAt(1);
        if (data.getAsnType().getTag() != 0)

            throw new CodingException(strings[0]);

        content = createSafeBagContent(bagType, (ASN1Object) data
                .getValue());
        if (derData.countComponents() == 3)
            attributes = (Attribute[]) derData.getComponentAt(2)
                    .parseSequenceOf(Attribute.class);
    }

    public void init() {
    }

    /**
     * Package-private, so type and content can be set together without decoding.
     */
    void setBagTypeAndContent(ObjectID bagType, SafeBagContent content) {
        this.bagType = bagType;
        this.content = content;
    }

    public ObjectID getBagType() {
        return bagType;
    }

    public SafeBagContent getContent() {
        return content;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * Returns the first value of the first friendlyName attribute, or null when there are no
     * attributes or none match.
     */
    public String getFriendlyName() {
        if (attributes == null)
            return null;

        Object value = null;
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getType().equals(ObjectID.friendlyName)) {
                value = attributes[i].getValue()[0].getValue();

                break;
            }
        return (String) value;
    }

    /**
     * Appends rather than replaces. With two existing attributes, the array grows to three and the
     * new one goes at index 2. A second call adds another name, but the getter still returns the
     * first.
     */
    public void setFriendlyName(String friendlyName) {
        ASN1Object[] value = { new BMPString(friendlyName) };
        Attribute a = new Attribute(ObjectID.friendlyName, value);
        if (attributes == null) {
            attributes = new Attribute[1];
            attributes[0] = a;
        } else {
            Attribute[] newAttrs = new Attribute[attributes.length + 1];
            System.arraycopy(attributes, 0, newAttrs, 0, attributes.length);
            newAttrs[newAttrs.length - 1] = a;
            attributes = newAttrs;
        }
    }

    /**
     * Appends a localKeyID attribute holding the bytes as an OCTET STRING, growing the array by
     * one just like setFriendlyName.
     */
    public void setLocalKeyID(byte[] localKeyID) {
        ASN1Object[] value = { new OCTET_STRING(localKeyID) };
        Attribute a = new Attribute(ObjectID.localKeyID, value);
        if (attributes == null) {
            attributes = new Attribute[1];
            attributes[0] = a;
        } else {
            Attribute[] newAttrs = new Attribute[attributes.length + 1];
            System.arraycopy(attributes, 0, newAttrs, 0, attributes.length);
            newAttrs[newAttrs.length - 1] = a;
            attributes = newAttrs;
        }
    }

    /**
     * Returns the first localKeyID value, or null when there are no attributes or no match.
     */
    public byte[] getLocalKeyID() {
        if (attributes == null)
            return null;

        byte[] value = null;
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getType().equals(ObjectID.localKeyID)) {
                value = (byte[]) attributes[i].getValue()[0].getValue();

                break;
            }
        return value;
    }

    /**
     * Requires content to be set, because it is always encoded under tag 0. An attributes array of
     * length zero still produces an empty SET.
     */
    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(bagType);

        seq.addComponent(new ContextSpecific(0, content.toASN1Object()));
        if (attributes != null) {
            SET a = new SET();
            for (int i = 0; i < attributes.length; i++)
                a.addComponent(attributes[i].toASN1Object());

            seq.addComponent(a);
        }
        return seq;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(strings[5]);
        sb.append(strings[3] + bagType.getName() + "\n");
        sb.append(strings[1] + content + "\n");
        if (attributes != null) {
            sb.append(strings[4]);
            for (int i = 0; i < attributes.length; i++)
                sb.append(" ").append(attributes[i]);

            sb.append(strings[2]);
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character; other inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String input) {
        final char[] s = input.toCharArray();
        if (s.length == 1) {

            s[0] ^= 'v';
        }
        return s;
    }

    /**
     * XORs each character in place with a five-value key chosen by index mod 5, then interns the
     * result.
     */
    private static String fromXorChars(char[] s) {
        for (int i = 0, stop = s.length; i < stop; i++) {
            s[i] = (char) (s[i] ^ (new char[] { 25, 'T', '*', '@', 'v' })[i % 5]);
        }
        return (new String(s)).intern();
    }

}
