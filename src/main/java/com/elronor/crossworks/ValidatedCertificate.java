package com.elronor.crossworks;

import java.security.cert.Certificate;

/**
 * ValidatedCertificate is a container for passing information about validated certificates.
 */
public class ValidatedCertificate {

    private static String trustedLabel = decodeString(toXorChars (""));

  /**
   * Construct a new ValidatedCertificate using the specified arguments.
   *
   * @param  trusted     whether the certificate is trusted
   * @param  certificate     the validated certificate
   */
    public ValidatedCertificate(boolean trusted, Certificate certificate) {
        this.trusted = trusted;
        this.certificate = certificate;
    }

 /**
  * Returns an indication if the certificate is trusted.
  *
  * @return     true if the certificate is trusted, false otherwise.
  */
    public boolean isTrusted() {
        return trusted;
    }

    /**
     * Returns the validated certificate.
     *
     * @return    the validated certificate.
     */
    public Certificate getValidatedCertificate() {
        return certificate;
    }

    /**
     * Returns the certificate's string form followed by the trust flag.
     */
    @Override
    public String toString() {
        return new StringBuffer().
            append(getValidatedCertificate().toString()).
            append("\n").
            append(trustedLabel + isTrusted() + "\n").toString();
    } // toString()

    boolean trusted;
    Certificate certificate;

    // XOR-encoded string literal, decoded once when the class is loaded
    private static char[] toXorChars(String str) {
      char[] array = str.toCharArray();
      if (array.length == 1) array[0] ^= 15;
      return array;
    }
    private static String decodeString(char[] array) {
      int max = array.length;
      for (int i=0; i<max; i++) {
        int xor = 15;
        switch (i%5) { 
          case 0: { xor=104; break; }
          case 1: { xor=94; break;}
          case 2: { xor=106; break;}
          case 3: { xor=25; break;}
        }
        array[i] ^= (char)xor;
      }
      return new String(array).intern();
    }
}
