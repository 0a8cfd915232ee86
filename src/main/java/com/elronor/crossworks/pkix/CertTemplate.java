package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.NULL;
import com.elronor.crossworks.x509.PublicKeyInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.security.PublicKey;

public class CertTemplate {

    protected int _version = -1;

    protected int _serialNumber;

    protected AlgorithmIdentifier _signingAlg;

    protected X500Name _subject;

    protected X500Name _issuer;

    protected OptionalValidity _validity;

    protected PublicKeyInfo _publicKeyInfo;

    protected X509Extensions _extensions;

    protected CertTemplateCoder _certTemplateVersion;

    private static String[] strings = new String[] { xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")) };

    public CertTemplate() {
        this(1);
    }

    public CertTemplate(int version) {
        if (0 == version) {
            _certTemplateVersion = new CertTemplateVersionOne(this);
        } else if (1 == version) {
            _certTemplateVersion = new CertTemplateVersionTwo(this);
        } else {
            throw new IllegalArgumentException(strings[0] + version);
        }
    }

    public CertTemplate(int version, ASN1Object asn1Repr) throws CodingException {
        this(version);
        this.decode(asn1Repr);
    }

    public CertTemplate(PublicKey publicKey, X509Extensions extensions) throws CodingException {
        this();
        if (publicKey != null) {
            this.setPublicKey(new PublicKeyInfo(publicKey.getEncoded()));
        }
        setExtensions(extensions);
    }

    public CertTemplate(X500Name issuer, X500Name subject, OptionalValidity validity, AlgorithmIdentifier signingAlg, PublicKey publicKey, X509Extensions extensions) throws CodingException {
        this();
        setIssuer(issuer);
        setSubject(subject);
        setValidity(validity);
        setSigningAlg(signingAlg);
        if (publicKey != null) {
            this.setPublicKey(new PublicKeyInfo(publicKey.getEncoded()));
        }
        setExtensions(extensions);
    }

    public void decode(ASN1Object obj) throws CodingException {
        _certTemplateVersion.decodeFields(obj);
    }

    public ASN1Object toASN1Object() throws CodingException {
        return _certTemplateVersion.encode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        CertTemplate other = (CertTemplate) obj;
        if (_version != other._version) {
            return false;
        }
        if (_signingAlg != null && !_signingAlg.equals(other._signingAlg)) {
            return false;
        }
        if (_issuer != null && !_issuer.equals(other._issuer)) {
            return false;
        }
        if (_validity != null && !_validity.equals(other._validity)) {
            return false;
        }
        if (_subject != null && !_subject.equals(other._subject)) {
            return false;
        }
        if (_publicKeyInfo != null && !_publicKeyInfo.equals(other._publicKeyInfo)) {
            return false;
        }
        return true;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    public AlgorithmIdentifier getSigningAlg() {
        return _signingAlg;
    }

    public void setSigningAlg(AlgorithmIdentifier signingAlg) {
        _signingAlg = signingAlg;
        if (_signingAlg != null) {
            _signingAlg.setParameter(new NULL());
        }
    }

    public X500Name getSubject() {
        return _subject;
    }

    public void setSubject(X500Name subject) {
        _subject = subject;
    }

    public X500Name getIssuer() {
        return _issuer;
    }

    public void setIssuer(X500Name issuer) {
        _issuer = issuer;
    }

    public OptionalValidity getValidity() {
        return _validity;
    }

    public void setValidity(OptionalValidity validity) {
        _validity = validity;
    }

    public PublicKeyInfo getPublicKey() {
        return _publicKeyInfo;
    }

    public void setPublicKey(PublicKeyInfo publicKeyInfo) {
        _publicKeyInfo = publicKeyInfo;
    }

    public X509Extensions getExtensions() {
        return _extensions;
    }

    public void setExtensions(X509Extensions extensions) {
        _extensions = extensions;
    }

    @Override
    public String toString() {
        return this.toString(false);
    }

    public String toString(boolean detailed) {
        StringBuffer result = new StringBuffer();
        if (_version != -1) {
            result.append(strings[1] + _version);
        }
        if (_signingAlg != null) {
            result.append(strings[7] + _signingAlg.toString());
        }
        if (_subject != null) {
            result.append(strings[6] + _subject.toString());
        }
        if (_issuer != null) {
            result.append(strings[2] + _issuer.toString());
        }
        if (_validity != null) {
            result.append(strings[5] + _validity.toString());
        }
        if (_publicKeyInfo != null) {
            result.append(strings[3] + _publicKeyInfo.toString());
        }
        if (_extensions != null) {
            result.append(strings[4] + _extensions.toString());
        }
        return result.toString();
    }

    /**
     * XORs the first character of strings shorter than two characters.
     */
    private static char[] toXoredChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length== 1)ac[0] ^= 0x4;
        return ac;
    }
    
    /**
     * xored strings -> real strings
     */
    private static String xorDecode(char[] ac) {
        for(int i =0,j=ac.length;i<j;i++)
        ac[i] ^= ("u/\u0007q\u0004".charAt(i%5));
        return (new String(ac)).intern();
    }
}
