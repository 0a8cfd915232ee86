/*
 * Holds a certificate, either plain or encrypted, with an optional encrypted private key and
 * publication info, as an ASN.1 SEQUENCE of context-tagged parts. decode reads the certificate
 * choice from the first component and the optional parts from the rest. It records in tagStyle
 * which tag numbers those optional parts used, and toASN1Object writes them back with the same
 * numbers. The result is that a decoded pair encodes again with its original tags.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.X509Certificate;

public class CertifiedKeyPair {

    private X509Certificate certificate;

    private EncryptedValue encryptedCert;

    private EncryptedValue privateKey;

    private PKIPublicationInfo publicationInfo;

    /**
     * 0 means the optional parts use tags 2 and 3, and 1 means they use tags 0 and 1. A new
     * instance starts at 0, so it encodes with tags 2 and 3.
     */
    private int tagStyle;

    private ASN1 asn1Type;

    private static String[] strings = new String[] { xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")) };

    /**
     * Creates an empty <code>CertifiedKeyPair</code> instance.
     *
     */
    public CertifiedKeyPair() {
    }

    /**
     * Creates a <code>CertifiedKeyPair</code> instance and initializes it with
     * the data contained in an ASN.1 representation of a <code>CertifiedKeyPair</code>.
     *
     * @param repr an ASN.1 representation of a <code>CertifiedKeyPair</code>
     *
     * @throws CodingException if <code>repr</code> cannot be decoded
     */
    public CertifiedKeyPair(ASN1Object repr) throws CodingException {
        this.decode(repr);
    }

    /**
     * The meaning of a tag depends on position: tag 0 in the first component is a plain
     * certificate, but in a later component it is the private key.
     */
    public void decode(ASN1Object object) throws CodingException {
        int i = 0;
        int tag;
        ASN1Object comp = object.getComponentAt(i++);
        tag = comp.getAsnType().getTag();
        // A first tag other than 0 or 1 leaves both certificate fields as they were, and no error
        // is raised.
        if (tag == 0) {
            certificate = new X509Certificate((ASN1Object)comp.getValue());
            encryptedCert = null;
        } else if (tag == 1) {
            encryptedCert = new EncryptedValue((ASN1Object)comp.getValue());
            certificate = null;
        }
        // The loop starts after the certificate choice. Each optional part sets tagStyle, so with
        // mixed styles the last part read wins. For example, the parts [0]cert, [2]key, [3]info
        // give tagStyle 0, and the pair encodes again as 0, 2, 3.
        for (int j = i; j < object.countComponents(); j++) {
            comp = object.getComponentAt(j);
            tag = comp.getAsnType().getTag();
            if (tag == 0) {
                tagStyle = 1;
                privateKey = new EncryptedValue((ASN1Object)comp.getValue());
            } else if (tag == 1) {
                tagStyle = 1;
                publicationInfo = new PKIPublicationInfo((ASN1Object)comp.getValue());
            } else if (tag == 2) {
                tagStyle = 0;
                privateKey = new EncryptedValue((ASN1Object)comp.getValue());
            } else if (tag == 3) {
                tagStyle = 0;
                publicationInfo = new PKIPublicationInfo((ASN1Object)comp.getValue());
            } else {
                // Any tag outside 0 to 3 after the first component stops decoding with a
                // CodingException.
                throw new CodingException(strings[0]);
            }
        }
    }

    /**
     * Components are written in a fixed order: certificate, encrypted certificate, private key,
     * publication info. Any field that is null is left out.
     */
    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE result = new SEQUENCE();
        if (certificate != null) {
            result.addComponent(new ContextSpecific(0, certificate.toASN1Object()));
        }
        if (encryptedCert != null) {
            result.addComponent(new ContextSpecific(1, encryptedCert.toASN1Object()));
        }
        if (privateKey != null) {
            // The tag number chosen for the key follows the style seen in decode, so a decode
            // followed by an encode keeps the original numbering.
            if (tagStyle == 0) {
                result.addComponent(new ContextSpecific(2, privateKey.toASN1Object()));
            } else {
                result.addComponent(new ContextSpecific(0, privateKey.toASN1Object()));
            }
        }
        if (publicationInfo != null) {
            if (tagStyle == 0) {
                result.addComponent(new ContextSpecific(3, publicationInfo.toASN1Object()));
            } else {
                result.addComponent(new ContextSpecific(1, publicationInfo.toASN1Object()));
            }
        }
        return result;
    }

    /**
     * @return the X.509 certificate or null if the certificate is encrypted
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Determines if the X.509 certificate is encrypted (wrapped)
     *
     * @return <b>true</b> if the cert is encrypted, otherwise <b>false</b>
     */
    public boolean isCertificateEncrypted() {
        // After a decode, at most one of certificate and encryptedCert is non-null when the first
        // tag was 0 or 1.
        return this.encryptedCert != null;
    }

    /**
     * @return the encrypted certificate or null if the certificate is not encrypted
     */
    public EncryptedValue getEncryptedCert() {
        return encryptedCert;
    }

    public EncryptedValue getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        return this.toString(false);
    }

    public String toString(boolean detailed) {
        StringBuffer buf = new StringBuffer();
        if (certificate != null) {
            buf.append(strings[4] + certificate.toString());
        }
        if (encryptedCert != null) {
            buf.append(strings[2]);
        }
        if (privateKey != null) {
            buf.append(strings[3]);
        }
        if (publicationInfo != null) {
            buf.append(strings[1] + publicationInfo.toString());
        }
        return buf.toString();
    }

    /**
     * XORs the first character of strings shorter than two characters.
     */
    private static char[] toXoredChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length== 1)ac[0] ^= 0x5d;
        return ac;
    }
    
    /**
     * xored strings -> real strings
     */
    private static String xorDecode(char[] ac) {
        for(int i =0,j=ac.length;i<j;i++)
        ac[i] ^= ("?o[s]".charAt(i%5));
        return (new String(ac)).intern();
    }
}
