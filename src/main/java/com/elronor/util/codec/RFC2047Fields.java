/*
 * Mutable holder for the decoded text, character set and encoding of decoded words; the
 * constructor sets all three, and each has a plain getter and setter.
 */
package com.elronor.util.codec;

/**
 * Container for holding the fields of a parsed RFC2047
 * encoded word.
 */
public class RFC2047Fields{
  /**
   * These fields have package access, so classes in this package can read or change them without
   * the setters.
   */
  String decodedText;
  String characterSet;
  String encoding;

  public RFC2047Fields(String aDecodedText, String aCharacterSet, String aEncoding)
  {
    decodedText = aDecodedText;
    characterSet = aCharacterSet;
    encoding = aEncoding;
  }
  public void setDecodedText(String aDecodedText) {
    decodedText = aDecodedText;
  }
  public String getDecodedText() {
    return decodedText;
  }
  public void setCharacterSet (String aCharacterSet) {
    characterSet = aCharacterSet;
  }
  public String getCharacterSet() {
    return characterSet;
  }
  public void setEncoding(String aEncoding) {
    encoding = aEncoding;
  }
  public String getEncoding(){
    return encoding;
  }
}
