// Stand-in for the PassPort XPP client library's certificate entry: an X.509 certificate held by a PassPort
// entity under a name, with its private-key and trust flags. Delegates the certificate to the one it wraps.
package com.dalrolia.xpp;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

public class XPPCertificate extends X509Certificate {
    private final String name;
    private final String entityName;
    private final X509Certificate cert;
    private final boolean privateKey;
    private final boolean trusted;

    public XPPCertificate(String name, String entityName, X509Certificate cert, boolean privateKey, boolean trusted) {
        this.name = name;
        this.entityName = entityName;
        this.cert = cert;
        this.privateKey = privateKey;
        this.trusted = trusted;
    }

    public String getName() { return name; }

    public String getEntityName() { return entityName; }

    public boolean hasPrivateKey() { return privateKey; }

    public boolean isTrusted() { return trusted; }

    @Override public byte[] getEncoded() throws CertificateEncodingException { return cert.getEncoded(); }
    @Override public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException { cert.verify(key); }
    @Override public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException { cert.verify(key, provider); }
    @Override public String toString() { return cert.toString(); }
    @Override public PublicKey getPublicKey() { return cert.getPublicKey(); }
    @Override public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(); }
    @Override public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(date); }
    @Override public int getVersion() { return cert.getVersion(); }
    @Override public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    @Override public Principal getIssuerDN() { return cert.getIssuerDN(); }
    @Override public Principal getSubjectDN() { return cert.getSubjectDN(); }
    @Override public Date getNotBefore() { return cert.getNotBefore(); }
    @Override public Date getNotAfter() { return cert.getNotAfter(); }
    @Override public byte[] getTBSCertificate() throws CertificateEncodingException { return cert.getTBSCertificate(); }
    @Override public byte[] getSignature() { return cert.getSignature(); }
    @Override public String getSigAlgName() { return cert.getSigAlgName(); }
    @Override public String getSigAlgOID() { return cert.getSigAlgOID(); }
    @Override public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    @Override public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    @Override public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    @Override public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    @Override public int getBasicConstraints() { return cert.getBasicConstraints(); }
    @Override public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    @Override public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    @Override public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    @Override public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }
}
