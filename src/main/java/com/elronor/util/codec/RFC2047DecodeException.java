/*
 * Checked exception, with an optional message, raised when text cannot be read as an encoded word.
 */
package com.elronor.util.codec;

public class RFC2047DecodeException extends Exception {
  static final long serialVersionUID = 8263413846691317751L;
  public RFC2047DecodeException() {
  }
  public RFC2047DecodeException (String message) {
    super (message);
  }
}
