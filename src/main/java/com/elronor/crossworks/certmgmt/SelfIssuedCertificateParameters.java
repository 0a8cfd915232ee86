/*
 * Holds the inputs for creating a self-issued certificate: signature algorithm, key length,
 * optional usage, optional X.509 extensions, validity period and subject name. The four
 * convenience constructors all chain into the six-argument constructor, which is the only place
 * fields are validated and set. Two of them fill in sha256WithRSAEncryption as the signature
 * algorithm, and others pass null for usage or extensions. getKeyAlg derives the key algorithm
 * from the stored signature algorithm, and equals and toString read the same fields.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.extensions.X509Extensions;

public class SelfIssuedCertificateParameters implements PersonalCertificateParameters {
   /**
    * Never null after construction; getKeyAlg resolves it through AlgorithmIdentifier, and no
    * other check of the name happens here.
    */
   protected String sigAlg;
   /**
    * Always greater than zero once constructed.
    */
   protected int keyLength;
   protected ValidityPeriod validityPeriod;
   /**
    * May be null; equals handles that case, and toString prints it as null.
    */
   protected CertificateUsage certUsage;
   protected X500Name subject;
   /**
    * May be null; toString leaves it out.
    */
   protected X509Extensions extensions;
   /**
    * Label and message texts used by index in toString and in the constructor's exceptions, so
    * their positions matter.
    */
   private static String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
														, decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

   public SelfIssuedCertificateParameters(int keyLength, CertificateUsage certUsage, ValidityPeriod validityPeriod, X500Name subject) {
      this(AlgorithmIdentifier.sha256WithRSAEncryption.getName(), keyLength, certUsage, validityPeriod, subject);
   }

   public SelfIssuedCertificateParameters(int keyLength, CertificateUsage certUsage, X509Extensions extensions, ValidityPeriod validityPeriod, X500Name subject) {
      this(AlgorithmIdentifier.sha256WithRSAEncryption.getName(), keyLength, certUsage, extensions, validityPeriod, subject);
   }

   public SelfIssuedCertificateParameters(String sigAlg, int keyLength, CertificateUsage certUsage, ValidityPeriod validityPeriod, X500Name subject) {
      this(sigAlg, keyLength, certUsage, null, validityPeriod, subject);
   }

   public SelfIssuedCertificateParameters(String sigAlg, int keyLength, X509Extensions extensions, ValidityPeriod validityPeriod, X500Name subject) {
      this(sigAlg, keyLength, null, extensions, validityPeriod, subject);
   }

   /**
    * Checks run in a fixed order (signature algorithm, key length, validity period, subject), so
    * only the first problem is reported. For example, keyLength 0 together with a null subject
    * fails on key length. certUsage and extensions are stored without any check.
    */
   public SelfIssuedCertificateParameters(String sigAlg, int keyLength, CertificateUsage certUsage, X509Extensions extensions, ValidityPeriod validityPeriod, X500Name subject) {
      if (sigAlg == null) {
         throw new IllegalArgumentException(encodedStrings[6]);
      } else if (keyLength <= 0) {
         throw new IllegalArgumentException(encodedStrings[7]);
      } else if (validityPeriod == null) {
         throw new IllegalArgumentException(encodedStrings[5]);
      } else if (subject == null) {
         throw new IllegalArgumentException(encodedStrings[8]);
      } else {
         this.sigAlg = sigAlg;
         this.keyLength = keyLength;
         this.certUsage = certUsage;
         this.extensions = extensions;
         this.validityPeriod = validityPeriod;
         this.subject = subject;
      }
   }

   @Override
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (!this.getClass().equals(o.getClass())) {
         return false;
      } else {
         SelfIssuedCertificateParameters params = (SelfIssuedCertificateParameters)o;
         if (!this.sigAlg.equals(params.getSigAlg())) {
            return false;
         } else if (this.keyLength != params.getKeyLength()) {
            return false;
         } else if (!this.validityPeriod.equals(params.getValidityPeriod())) {
            return false;
         } else if (!this.subject.equals(params.getSubjectName())) {
            return false;
         } else if (this.certUsage == null && params.certUsage != null) {
            return false;
         } else if (this.certUsage != null && !this.certUsage.equals(params.getCertUsage())) {
            return false;
         } else {
            return this.extensions == null && params.extensions != null ? false : true;
         }
      }
   }

   public String getSigAlg() {
      return this.sigAlg;
   }

   /**
    * Maps the stored name to an AlgorithmIdentifier and then to its key algorithm; the result
    * depends on AlgorithmIdentifier recognising sigAlg.
    */
   public String getKeyAlg() {
      return AlgorithmIdentifier.getKeyAlgorithmFrom(AlgorithmIdentifier.getInstance(this.sigAlg)).getName();
   }

   public int getKeyLength() {
      return this.keyLength;
   }

   public CertificateUsage getCertUsage() {
      return this.certUsage;
   }

   public ValidityPeriod getValidityPeriod() {
      return this.validityPeriod;
   }

   public X500Name getSubjectName() {
      return this.subject;
   }

   public X509Extensions getExtensions() {
      return this.extensions;
   }

   @Override
   public String toString() {
      // Builds a multi-line summary of signature algorithm, key length, usage and validity period,
      // one value per line. Subject and extensions are not included.
      StringBuffer sb = new StringBuffer();
      sb.append(encodedStrings[4]).append(encodedStrings[0]).append(this.sigAlg).append("\n").append(encodedStrings[3]).append(this.keyLength).append("\n").append(encodedStrings[1]).append(this.certUsage).append("\n").append(encodedStrings[2]).append(this.validityPeriod).append("\n").append("");
      return sb.toString();
   }

    /**
     * Alters only a one-character input, by XOR on its single char.
     */
    private static char[] toXorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 49);
        }
        return value;
   }

    /**
     * XORs each char in place with one of five keys by index mod 5 and returns the interned
     * String.
     */
    private static String decodeString(char[] value) {
        for(int i = 0; i < value.length; ++i)
            switch (i % 5) {
        case 0:
            value[i] = (char)(value[i] ^ 69);
            break;
        case 1:
            value[i] = (char)(value[i] ^ 106);
            break;
        case 2:
            value[i] = (char)(value[i] ^ 37);
            break;
        case 3:
            value[i] = (char)(value[i] ^ 25);
            break;
        case 4:
            value[i] = (char)(value[i] ^ 49);
            break;
        }
        return new String(value).intern();
   }
}
