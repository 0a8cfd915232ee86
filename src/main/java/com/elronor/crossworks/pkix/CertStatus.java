package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X509Certificate;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;

public class CertStatus implements ASN1Type {

    private byte[] certHash;

    private int certReqId;

    private PKIStatusInfo statusInfo;

    private static String[] strings = new String[] { xorDecode(toXoredChars("")), xorDecode(toXoredChars("")), xorDecode(toXoredChars("")) };

    /** 
     * Creates an empty <code>CertStatus</code> instance.
     *
     */
    public CertStatus() {
    }

    /** 
     * Creates a <code>CertStatus</code> with the given data.
     *
     * @param cert the <code>X509Certificate</code> whose hash is stored
     * @param reqId the certificate request identifier
     *
     */
    public CertStatus(X509Certificate cert, int reqId) throws java.security.cert.CertificateEncodingException {
        setCertHash(cert);
        setCertReqId(reqId);
    }

    /** 
     * Creates a <code>CertStatus</code> instance and initializes it with 
     * DER encoded data.
     *
     * @param encoded a DER encoded <code>CertStatus</code>
     *
     * @throws CodingException if <code>encoded</code> does not contain a properly
     *         built <code>CertStatus</code>.
     */
    public CertStatus(byte[] encoded) throws CodingException {
        this.decode(DerCoder.decode(encoded));
    }

    /** 
     * Creates a <code>CertStatus</code> instance and initializes it with 
     * the data contained in an ASN.1 representation of a <code>CertStatus</code>.
     *
     * @param asn1Repr an ASN.1 representation of a <code>CertStatus</code>
     *
     * @throws CodingException if <code>asn1Repr</code> cannot be decoded
     */
    public CertStatus(ASN1Object asn1Repr) throws CodingException {
        this.decode(asn1Repr);
    }

    public void decode(ASN1Object obj) throws CodingException {
        certHash = (byte[])obj.getComponentAt(0).getValue();
        certReqId = ((BigInteger)obj.getComponentAt(1).getValue()).intValue();
        if (obj.countComponents() > 2) {
            statusInfo = new PKIStatusInfo(obj.getComponentAt(2));
        }
    }

    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE obj = new SEQUENCE();
        obj.addComponent(new OCTET_STRING(certHash));
        obj.addComponent(new INTEGER(certReqId));
        if (statusInfo != null) {
            obj.addComponent(statusInfo);
        }
        return obj;
    }

    public byte[] getCertHash() {
        return certHash;
    }

    public void setCertHash(X509Certificate cert) throws java.security.cert.CertificateEncodingException {
        AlgorithmIdentifier signing = AlgorithmIdentifier.getDigestAlgorithmFrom(cert.getSignatureAlgorithm());
        this.certHash = Crypto.hash(signing.getTransformation(), cert.getEncoded());
    }

    public int getCertReqId() {
        return certReqId;
    }

    public void setCertReqId(int reqId) {
        this.certReqId = reqId;
    }

    public PKIStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(PKIStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public String toString() {
        return this.toString(false);
    }

    public String toString(boolean detailed) {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[0]);
        buf.append(Util.toString(certHash));
        buf.append(strings[1] + certReqId);
        if (statusInfo != null) {
            buf.append(strings[2]);
            buf.append(statusInfo.toString());
        }
        return buf.toString();
    }

    /**
     * XORs the first character of strings shorter than two characters.
     */
    private static char[] toXoredChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length== 1)ac[0] ^= 0x13;
        return ac;
    }
    
    /**
     * xored strings -> real strings
     */
    private static String xorDecode(char[] ac) {
        for(int i =0,j=ac.length;i<j;i++)
        ac[i] ^= ("[\u0004wC\u0013".charAt(i%5));
        return (new String(ac)).intern();
    }
}
