/*
 * Checked exception, with an optional message, raised when text cannot be split into short enough
 * encoded words.
 */
package com.elronor.util.codec;

public class RFC2047EncodeException extends Exception {
  static final long serialVersionUID = -4733238406986164459L;
  public RFC2047EncodeException() {
  }
  public RFC2047EncodeException (String message) {
    super (message);
  }
}
