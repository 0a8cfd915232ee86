/*
 * Builds and signs X.509 version 3 certificates. It can make a self-issued certificate from a
 * freshly generated key pair, or issue one for a subject taken from an existing certificate or a
 * PKCS#10 request. Every public path assembles the to-be-signed data in createCertificateInfo and
 * then passes it to createCertificate, which signs its encoding and wraps the result. Each
 * certificate takes a serial from getSerialNumber, which keeps its state in serialNo. One builder
 * instance therefore hands out consecutive serials across all of its calls.
 */
package com.elronor.crossworks.x509;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.pkcs.pkcs10.CertificateRequest;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

public class X509CertificateBuilder
{
    /**
     * Holds the last serial handed out. getSerialNumber adds one before returning, so a value
     * stored through setSerialNumber is never used itself: setting 100 makes the next certificate
     * carry 101.
     */
    protected BigInteger serialNo;
    
    public void setSerialNumber(BigInteger serial) {
        // Passing null makes the next getSerialNumber call draw a fresh random serial instead of
        // incrementing.
        serialNo = serial;
    }
    
    /**
     * Generates a self-signed certificate carrying a key usage extension
     * built from the given key usage bits.
     */
    public CertificateAndPrivateKey generateSelfIssuedCertificate(
        AlgorithmIdentifier keyAlgoID,
        int keySize,
        int extKeyUsage,
        ValidityPeriod validity,
        X500Name issuer,
        AlgorithmIdentifier signingAlgoID)

        throws GeneralSecurityException
    {
        X509Extensions exts = new X509Extensions();
        // The bits are passed unchanged to a KeyUsage extension, and it is the only extension in
        // this set, so createCertificateInfo has no SubjectKeyIdentifier to fill in.
        exts.addExtension(new KeyUsage(extKeyUsage));
        return generateSelfIssuedCertificate(keyAlgoID, keySize,
                                             validity, issuer,
                                             signingAlgoID, exts);
    }
    
    /**
     * Generates a self-signed certificate with the given extensions and specs.
     * The generated private key is returned together with the certificate.
     */
    public CertificateAndPrivateKey generateSelfIssuedCertificate(
        AlgorithmIdentifier keyAlgoID,
        int keySize,
        ValidityPeriod validity,
        X500Name issuer,
        AlgorithmIdentifier signingAlgoID,
        X509Extensions exts)

        throws GeneralSecurityException
    {
        // This one pair supplies both the public key placed in the certificate and the private key
        // that signs it, which is what makes the result self-signed.
        KeyPair keyPair = Crypto.generateKeyPair(
            keyAlgoID.getTransformationAlgorithm(), keySize
            );
        
        Date from = validity.getBeginDate();

        // Generate an info object for the enclosed TBS certificate
        CertificateInfo info =
            createCertificateInfo(getSerialNumber(),
                                  issuer, // issuer
                                  issuer, // subject
                                  from,
                                  validity.getEndDate(),
                                  keyPair.getPublic(),
                                  exts);
        
        // Generate the X509Certificate (incl. self-signature)
        X509Certificate cert =
            createCertificate(info, signingAlgoID, keyPair.getPrivate());
        
        // The builder keeps no reference to the private key, so this return value is the caller's
        // only handle on it.
        return new CertificateAndPrivateKey(keyPair.getPrivate(), cert);
    }            
    
    
    public X509Certificate issueCertificate(
        X509Certificate csrCert,
        CertificateAndPrivateKey signingCaCert,
        AlgorithmIdentifier signingAlgoID)
        
        throws GeneralSecurityException
    {
        // Splits the CA pair into certificate and key and delegates to the overload below.
        return issueCertificate(csrCert, signingCaCert.getCertificate(),
                                signingCaCert.getPrivateKey(), signingAlgoID);
    }
   
    /**
     * Re-issues an existing certificate under a CA. The incoming certificate is first verified
     * with its own public key. Its subject, validity dates, public key and extensions are then
     * copied, while the issuer becomes the CA's subject and a new serial is drawn. If the copied
     * extensions hold a SubjectKeyIdentifier, createCertificateInfo recomputes it from the copied
     * key.
     */
    public X509Certificate issueCertificate(
        X509Certificate csrCert,
        X509Certificate signingCaCert,
        PrivateKey signingKey,
        AlgorithmIdentifier signingAlgoID)
        
        throws GeneralSecurityException
    {
        // The incoming certificate must verify against its own public key
        csrCert.verify(csrCert.getPublicKey());
        
        // Generate the info object for the enclosed TBS certificate
        CertificateInfo info =
            createCertificateInfo(getSerialNumber(),
                                  // Issuer DN is the signing cert's subject
                                  signingCaCert.getSubject(),
                                  // Subject and dates are those of the CSR
                                  csrCert.getSubject(),
                                  csrCert.getNotBefore(),
                                  csrCert.getNotAfter(),
                                  csrCert.getPublicKey(),
                                  csrCert.getExtensions());
        
        // Nothing here checks that signingKey belongs to signingCaCert. The signature can only be
        // verified with the public key that pairs with signingKey.
        X509Certificate cert = createCertificate(info, signingAlgoID,
                                                 signingKey);
        return cert;
    }
    
    /**
     * Generates an X509Certificate from the given certificate request.
     */
    public X509Certificate issueCertificate(
        CertificateRequest csr,
        X509Certificate signingCaCert,
        PrivateKey signingKey,
        AlgorithmIdentifier signingAlgoID,
        ValidityPeriod validity,
        X509Extensions exts)
        
        throws GeneralSecurityException
    {
        // The request's own signature is checked first. A false result aborts before a serial
        // number is consumed.
        if (!csr.verify()) {
            throw new GeneralSecurityException(strings[2]);
        }
        
        if (signingCaCert == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        
        if (csr == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        
        // Unlike the certificate-based overload, both dates come from validity, because a request
        // carries no dates of its own.
        if (validity == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        
        // Generate the info object for the enclosed TBS certificate
        CertificateInfo info =
            createCertificateInfo(getSerialNumber(),
                                  // Issuer DN is the signing cert's subject
                                  signingCaCert.getSubject(),
                                  // Subject is that of the CSR
                                  csr.getSubject(),
                                  validity.getBeginDate(),
                                  validity.getEndDate(),
                                  csr.getPublicKey(),
                                  exts);
        
        X509Certificate cert = createCertificate(info, signingAlgoID,
                                                 signingKey);
        return cert;
    }
    
    
    /**
     * Always produces version 3 and wraps the subject key's encoded form in a PublicKeyInfo.
     * Extensions are attached only when the set is non-null and non-empty, so an empty set leaves
     * the info without extensions. A SubjectKeyIdentifier extension found in the set is
     * overwritten in place from the subject key, which changes the caller's X509Extensions object.
     */
    protected CertificateInfo createCertificateInfo(
        BigInteger serial,
        X500Name issuerName,
        X500Name subjectName,
        Date validNotBefore,
        Date validNotAfter,
        PublicKey subjectPublicKey,
        X509Extensions exts)
        
        throws CodingException
    {
        CertificateInfo info = new CertificateInfo();
        info.setVersion(3);
        info.setSerialNumber(serial);
        
        info.setIssuer(issuerName);
        info.setSubject(subjectName);

        info.setPublicKeyInfo(
            new PublicKeyInfo(subjectPublicKey.getEncoded())
            );

        info.setValidNotBefore(validNotBefore);
        info.setValidNotAfter(validNotAfter);
        
        // Add extensions if any
        if (exts != null && exts.countExtensions() != 0) {
            // If the (optional) Subject Key Identifier extension is
            // present, compute its value from the subject public key
            if (exts.getExtension(ObjectID.subjectKeyIdentifier) != null)
                ((SubjectKeyIdentifier)
                 exts.getExtension(ObjectID.subjectKeyIdentifier)).set(
                     subjectPublicKey
                     );
            info.setExtensions(exts);
        }
        
        return info;
    }
    
    
    protected X509Certificate createCertificate(
        CertificateInfo info,
        AlgorithmIdentifier signingAlgoID,
        PrivateKey signingKey)
        
        throws CodingException, NoSuchAlgorithmException, SignatureException,
               InvalidKeyException
    {
        // The algorithm is stored in info before encoding because it is part of the signed bytes.
        // Setting it after getEncoded would make the signature cover data that differs from the
        // final certificate.
        info.setSignatureAlgorithm(signingAlgoID);

        // Sign the certificate info with the signing key
        Signature sig = Signature.getInstance(
            signingAlgoID.getTransformation()
            );
        sig.initSign(signingKey);
        // The signature covers the full encoded TBS structure, so info must not be changed after
        // this point.
        sig.update(info.getEncoded());
        byte[] signature = sig.sign();    
        
        X509Certificate cert = new X509Certificate();
        cert.setCertificateInfo(info);
        // The outer algorithm field is copied from info so that it matches the inner signature
        // field.
        cert.setSignatureAlgorithm(info.getSignatureAlgorithm());
        cert.setSignature(new BIT_STRING(signature));

        return cert;
    }
        
        
    // Always returns a random positive 16-byte number; the parameters are not used.
    protected static BigInteger generateRandomNumber(byte[] seed, int numBytes) {
        SecureRandom rand = new SecureRandom();
        
        byte[] data = new byte[16];
        rand.nextBytes(data);
                
        // Signum 1 reads the 16 random bytes as an unsigned value, so a set top bit does not make
        // the result negative. The range is 0 to 2^128 - 1.
        BigInteger i = new BigInteger(1, data);
        
        return i;
    }
    
    /**
     * The first call with no serial set draws a random value R; each later call returns the
     * previous value plus one, so the sequence runs R, R+1, R+2.
     */
    protected BigInteger getSerialNumber() {
        if (serialNo == null) {
            serialNo = generateRandomNumber(null, 16);
        } else {
            serialNo = serialNo.add(BigInteger.ONE);
        }
        
        return serialNo;
    }
    /**
     * Messages for issueCertificate, chosen by index: 2 for a failed request signature, 0 for a
     * missing CA certificate, 3 for a missing request and 1 for a missing validity. They are built
     * once at class initialisation.
     */
    private static String[] strings = {
	decryptString(toXorChars("")),
	decryptString(toXorChars("")),
	decryptString(toXorChars("")),
	decryptString(toXorChars(""))
	};
	
	/**
	 * For single-character input, that character is XORed with a constant. Input of any other
	 * length passes through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] = (char)(ac[0] ^ 0x6f);
		return ac;
	}
	
	private static String decryptString(char ac[]) {
		// Each character is XORed in place with one of five keys, picked by its position mod 5;
		// position 7, for example, uses the key for case 2. The result is interned. Because XOR
		// undoes itself, running the same cycle twice gives back the input.
		int l = (ac.length);
		char ac1[] = ac;
		for (int i = 0; i < l; i++) {
			char ac2[] = ac1;
			int j = i;
			char c = ac2[j];
			
			char c1;
			switch (i % 5) { 
			case 0: // '\0'
				c1 = '\u0050';
				break;
			case 1: // '\001'
				c1 = '/';
				break;
			case 2: // '\002'
				c1 = 'd';
				break;
			case 3: // '\003'
				c1 = 19;
				break;
			default:
				c1 = 'o';
				break;
			}
			ac2[j] = (char)(c ^ c1);
		}
		return (new String(ac1)).intern();
	}
}
