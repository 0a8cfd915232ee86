/*
 * Narrower subtype of InsaneX509CertificateException that callers can catch on its own; each
 * constructor forwards the message and cause unchanged.
 */
package com.elronor.crossworks.x509;

public class NoncompliantX509CertificateException extends InsaneX509CertificateException {

  /**
   * Fixed serialization version id for this subclass.
   */
  static final long serialVersionUID = -971432487398732625L;

  public NoncompliantX509CertificateException() {
  }

  public NoncompliantX509CertificateException(final String msg) {
    super(msg);
  }

  public NoncompliantX509CertificateException(final String msg, final Throwable cause) {
    super(msg, cause);
  }

  public NoncompliantX509CertificateException(final Throwable cause) {
    super(cause);
  }
}
