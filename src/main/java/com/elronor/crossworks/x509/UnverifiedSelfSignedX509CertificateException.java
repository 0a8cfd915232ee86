/*
 * Checked exception type in the InsaneX509CertificateException family for self-signed certificates
 * left unverified. Its four constructors only forward to the matching superclass constructors for
 * a message, a cause, both, or neither.
 */
package com.elronor.crossworks.x509;

public class UnverifiedSelfSignedX509CertificateException extends InsaneX509CertificateException {
  static final long serialVersionUID = 797156878337237810L;

  public UnverifiedSelfSignedX509CertificateException() {
  }

  public UnverifiedSelfSignedX509CertificateException(String s) {
    super(s);
  }

  public UnverifiedSelfSignedX509CertificateException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public UnverifiedSelfSignedX509CertificateException(Throwable throwable) {
    super(throwable);
  }
}
