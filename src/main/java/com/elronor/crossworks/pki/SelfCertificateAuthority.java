package com.elronor.crossworks.pki;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.pse.CycloneKeyStore;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificateBuilder;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Collection;

/**
 * SelfCertificateAuthority implements an abstract pseudo-certificate authority that is used to
 * directly create self-signed certificates local to the client.
 *
 * A serial number may be specified to distinguish certificates issued by the authority; it is
 * incremented per certificate. If no serial number is provided, a random one is generated.
 *
 */

public abstract class SelfCertificateAuthority implements CertificateAuthority {

   protected X509CertificateBuilder factory = new X509CertificateBuilder();
   protected BigInteger serialNo;
   protected X500Name subjectName;

   protected CycloneKeyStore keyStore;
   protected String userPassword;



   /**
    * Initialize: By default this does nothing.
    *
    * @param p - Parameters that apply to a certificate being requested.
    * @exception CertificateAuthorityException If the certificate can't be configured.
    *
    */

   public void initialize(PersonalCertificateParameters p) throws CertificateAuthorityException {
   }



   /**
    * Register a new user and create certificates for the user.
    *
    * @return The collection of certificates (with private keys) created on behalf of the user.
    *
    */

   public abstract Collection register() throws CertificateAuthorityException;


   /**
    * Not supported by this authority; always returns null.
    *
    * @see #register()
    *
    */

   public CertificateAndPrivateKey update() throws CertificateAuthorityException {
       return(null);
   }


   /**
    * Not supported by this authority; always returns null.
    *
    * @see #register()
    *
    */

   public CertificateAndPrivateKey update(X509Certificate toBeUpdated, X509Certificate verificationCert, PrivateKey signingKey)
          throws CertificateAuthorityException { return (null); }



   /**
    * Does nothing for this authority.
    *
    */

   public void revokeCertificate() {
   }


   public abstract void setKeyLength(int n);

   public abstract void setKeyLifetime(int minimumPeriodOfTime, int maximumPeriodOfTime);

   public abstract void setSignatureAlgorithm(AlgorithmIdentifier algorithm);


   /**
    * Set the serial number for identifying the sequence of certificates being issued. If it is not
    * set by the caller, then a number is made up on the fly.
    *
    * @param n - Serial number to set.
    *
    */

   public void setSerialNumber(BigInteger n) {
       serialNo = n;
       factory.setSerialNumber(n);
   }


   /**
    * Set the issued to distinguished name for binding the certificate.
    *
    * @param dn - Distinguished name to be set.
    *
    */


   public void setUserName(X500Name dn) {
       subjectName = dn;
   }



   /* ===========================---------------------================================
    * ===========================-- Protected Methods --================================
    * ===========================---------------------================================
    */

   /**
    * Get the next serial number. If none is set, a random one is generated; otherwise the current
    * value is incremented.
    *
    * @see #setSerialNumber(BigInteger)
    *
    * @return The next serial number.
    *
    */

   protected BigInteger getSerialNumber() {
       serialNo = (serialNo == null) ? generateRandomNumber(null, 16) : serialNo.add(BigInteger.ONE);
       return (serialNo);
   }


   /**
    * Get the issued-to distinguished name for use in new certificates.
    *
    * @see #setUserName(X500Name dn)
    *
    * @return The set value of the issued-to distinguished name.
    *
    */

   protected X500Name getUserName() {
       return (subjectName);
   }


   /**
    * Generate a new self-issued certificate and private key.
    *
    * @return A certificate with its private key.
    *
    */

   protected CertificateAndPrivateKey generateCertificate(
                     AlgorithmIdentifier sigAlg, int n, int expiration, ValidityPeriod period,
                     X500Name subjectName, AlgorithmIdentifier signAlgorithm)
                     throws GeneralSecurityException {

       return(factory.generateSelfIssuedCertificate(sigAlg, n, expiration, period, subjectName, signAlgorithm));
   }



   /**
    * Generate a new self-issued certificate and private key with the given extensions.
    *
    * @param extns  - Extensions for the certificate.
    *
    * @return  - A certificate with its private key.
    *
    */


   protected CertificateAndPrivateKey generateCertificate(
                     AlgorithmIdentifier sigAlg, int n, ValidityPeriod period,
                     X500Name subjectName, AlgorithmIdentifier signAlgorithm,
                     X509Extensions extns)
                     throws GeneralSecurityException {

       return(factory.generateSelfIssuedCertificate(
                     sigAlg, n, period, subjectName, signAlgorithm, extns
              ));
   }



   /**
    * Creates a positive 128-bit random number for potential use as a serial number.
    *
    * @param initSeed - Not used.
    * @param size     - Not used.
    *
    */

   protected static BigInteger generateRandomNumber(byte [] initSeed, int size) {
       SecureRandom randomNumberSource = new SecureRandom();

       byte seed[] = new byte[2 * 8];
       randomNumberSource.nextBytes(seed);

       return( new BigInteger(1, seed) );
   }

   /**
    * Returns the key algorithm that corresponds to the signature algorithm.
    *
    * @param signModelAlgID - An AlgorithmIdentifier to convert.
    *
    */

   protected AlgorithmIdentifier getKeyAlgorithmFrom(AlgorithmIdentifier signModelAlgID) {
       return( AlgorithmIdentifier.getKeyAlgorithmFrom(signModelAlgID) );
   }
}
