package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.util.CrossworksStringConstant;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;

/**
 * A String constant representing the usage of a particular Certificate and its corresponding utility
 * in supporting security related functionality.  Certificate usage is extracted from the KeyUsage 
 * extension of an X509Certificate.
 * 
 * @see com.elronor.crossworks.x509.extensions.KeyUsage
 */
public class CertificateUsage extends CrossworksStringConstant {

  private static String message = decodeString(decodeChars(""));

  /**
   * Indicates a certificate that can only be used for encryption purposes: key encipherment,
   * data encipherment and/or key agreement is set, digital signature is not.
   * @see com.elronor.crossworks.x509.extensions.KeyUsage
   */
  public static final CertificateUsage ENCRYPTION = new CertificateUsage(decodeString(decodeChars("")));

  /**
   * Indicates a certificate that can only be used for verification purposes: digital signature is set,
   * none of the encipherment or key agreement usages is.
   * @see com.elronor.crossworks.x509.extensions.KeyUsage
   */
  public static final CertificateUsage VERIFICATION = new CertificateUsage(decodeString(decodeChars("")));

  /**
   * Indicates a certificate that can be used for both verification and encryption purposes,
   * or that has no KeyUsage extension.
   * @see com.elronor.crossworks.x509.extensions.KeyUsage
   */
  public static final CertificateUsage ANY = new CertificateUsage(decodeString(decodeChars("")));

  /**
   * Indicates a certificate whose key usage allows neither digital signatures nor
   * encipherment or key agreement.
   */
  public static final CertificateUsage OTHER = new CertificateUsage(decodeString(decodeChars("")));

  static final long serialVersionUID = -2387236531738670258L;

  protected CertificateUsage(String string) {
    super(string);
  }

  /**
   * Convenience method that determines if the certificate's usage is ANY usage.
   *
   * @return true if any, otherwise false
   */
  public boolean isAny() {
    return equals(ANY);
  }

  /**
   * Convenience method that determines if the certificate's usage is for VERIFICATION purposes only.
   *
   * @return true if verification only, otherwise false
   */
  public boolean isVerification() {
    return equals(VERIFICATION);
  }

  /**
   * Convenience method that determines if the certificate's usage is for ENCRYPTION purposes only.
   *
   * @return true if encryption only, otherwise false
   */
  public boolean isEncryption() {
    return equals(ENCRYPTION);
  }

  /**
   * Convenience method that determines if the certificate's usage is OTHER.
   *
   * @return true if this usage is OTHER, otherwise false
   */
  public boolean isOther() {
    return equals(OTHER);
  }

  /**
   * Converts this CertificateUsage to a corresponding KeyUsage value.
   *
   * @return the corresponding KeyUsage
   * @exception IllegalStateException A CertificateUsage of OTHER cannot produce a KeyUsage.
   */
  public KeyUsage toKeyUsage() {
    if (isOther()) {
      throw new IllegalStateException(message);
    }

    KeyUsage createKeyUsage = null;
    if (isAny()) {
      createKeyUsage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
    }

    if (isVerification()) {
      createKeyUsage = new KeyUsage(KeyUsage.digitalSignature);
    }
    if (isEncryption()) {
      createKeyUsage = new KeyUsage(KeyUsage.keyEncipherment);
    }

    return createKeyUsage;
  }

  /**
   * Convenience method that creates a CertificateUsage from the given X509Certificate.
   *
   * @param cert The certificate to derive CertificateUsage from.
   * @return The CertificateUsage of the given certificate
   */
  public static CertificateUsage from(X509Certificate cert) {
    boolean[] kueb = cert.getKeyUsage();
    if (kueb == null) {
      return ANY;
    }

    boolean signing = kueb[KeyUsage.digitalSignatureIndex];
    boolean isEncipher = kueb[KeyUsage.keyEnciphermentIndex] || kueb[KeyUsage.dataEnciphermentIndex]
        || kueb[KeyUsage.keyAgreementIndex];

    if (signing && isEncipher) {
      return ANY;
    }

    if (signing) {
      return VERIFICATION;
    }
    if (isEncipher) {
      return ENCRYPTION;
    }

    return OTHER;
  }






  private static char[] decodeChars(String s) {

    char c[] = s.toCharArray();

    if (c.length == 1) {

      c[0] = (char)(c[0] ^ 'c');

    }

    return c;

  }



  private static String decodeString(char[] c) {

    for (int i = 0, len = c.length; i < len; i++) {

      switch(i % 5) {


      case 0: c[i] = (char)(c[i] ^ 'D');

      break;
      case 1: c[i] = (char)(c[i] ^ 'g');

      break;
      case 2: c[i] = (char)(c[i] ^ 16);

      break;
      case 3: c[i] = (char)(c[i] ^ 'd');

      break;
      case 4: c[i] = (char)(c[i] ^ 'c');

      break;


      }

    }



    return new String(c).intern();
  }
}
