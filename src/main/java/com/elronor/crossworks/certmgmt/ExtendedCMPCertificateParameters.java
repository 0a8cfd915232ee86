package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.pki.CATransportParameters;
import com.elronor.crossworks.pkix.OptionalValidity;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.extensions.X509Extensions;

public class ExtendedCMPCertificateParameters extends CMPCertificateParameters {
  private static String description = unscramble(scrambleSeed(""));

  protected OptionalValidity requestedValidity;
  protected X500Name requestedSubject;
  protected X509Extensions requestedExtensions;
  protected int requestedKeyLength;
  protected AlgorithmIdentifier requestedKeyAlg;

  public ExtendedCMPCertificateParameters(String ca, String rootCa, CATransportParameters options) {
    super(ca, rootCa, options);
    requestedKeyLength = 2048;
    requestedKeyAlg = AlgorithmIdentifier.rsaEncryption;
  }

  public ExtendedCMPCertificateParameters(String ca, String rootCa, CATransportParameters options, int keyLength, AlgorithmIdentifier keyAlg, X500Name subject, X509Extensions ext, OptionalValidity validity) {
    super(ca, rootCa, options);
    requestedValidity = validity;
    requestedSubject = subject;
    requestedExtensions =ext;
    requestedKeyLength = keyLength;
    requestedKeyAlg = keyAlg;
  }

  /**
   * Compares this object with the specified object for equality. The objects are equal if they
   * are of the same class, the superclass considers them equal, and the requested key lengths
   * and requested extensions are equal.
   *
   * @param obj Object to be compared for equality with this object.
   * @return <tt>true</tt> if the specified object is equal to this <tt>Object</tt>.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    if (!getClass().equals(obj.getClass())) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    ExtendedCMPCertificateParameters request = (ExtendedCMPCertificateParameters) obj;

    if (requestedKeyLength != request.requestedKeyLength) {
      return false;
    }
    if ((requestedExtensions == null) ^ (request.requestedExtensions == null)) {
      return false;
    }
    // both extensions are not null
    if (requestedExtensions != null && request.requestedExtensions != null) {
      if (!requestedExtensions.equals(request.requestedExtensions)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public String toString() {
    return description;
  }

  /**
   * Returns the X509Extensions requested for the Certificate being issued from the ca.
   */
  public X509Extensions getRequestedExtensions() {
    return requestedExtensions;
  }

  /**
   * Sets the X509Extensions requested for the Certificate being issued from the ca.
   */
  public void setRequestedExtensions(X509Extensions extensions) {
    requestedExtensions = extensions;
  }

  /**
   * Returns the OptionalValidity requested for the Certificate being issued from the ca.
   */
  public OptionalValidity getRequestedValidity() {
    return requestedValidity;
  }

  /**
   * Sets the OptionalValidity requested for the Certificate being issued from the ca.
   */
  public void setRequestedValidity(OptionalValidity validity) {
    requestedValidity = validity;
  }

  /**
   * Returns the X500Name subject requested for the Certificate being issued from the ca.
   */
  public X500Name getRequestedSubject() {
    return requestedSubject;
  }

  /**
   * Sets the X500Name subject requested for the Certificate being issued from the ca.
   */
  public void setRequestedSubject(X500Name subject) {
    requestedSubject = subject;
  }

  /**
   * Returns the key length requested for the Certificate being issued from the ca.
   */
  public int getKeyLength() {
    return requestedKeyLength;
  }

  /**
   * Sets the KeyLength requested for the Certificate being issued from the ca.
   */
  public void setKeyLength(int keyLength) {
    requestedKeyLength = keyLength;
  }

  /**
   * Returns the key algorithm requested for the new key pair being generated for the Certificate being issued from the ca.
   */
  public AlgorithmIdentifier getKeyAlgorithm() {
    return requestedKeyAlg;
  }

  /** Sets the key algorithm requested for the new key pair of the issued certificate. */
  public void setKeyAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
    requestedKeyAlg = algorithmIdentifier;
  }





  private static char[] scrambleSeed(String s) {

    char c[] = s.toCharArray();

    if (c.length == 1) {

      c[0] = (char)(c[0] ^ '@');

    }

    return c;

  }



  private static String unscramble(char[] c) {

    for (int i = 0, len = c.length; i < len; i++) {

      switch(i % 5) {


      case 0: c[i] = (char)(c[i] ^ 22);

      break;
      case 1: c[i] = (char)(c[i] ^ 'i');

      break;
      case 2: c[i] = (char)(c[i] ^ 'r');

      break;
      case 3: c[i] = (char)(c[i] ^ ';');

      break;
      case 4: c[i] = (char)(c[i] ^ '@');

      break;


      }

    }



    return new String(c).intern();
  }
}
