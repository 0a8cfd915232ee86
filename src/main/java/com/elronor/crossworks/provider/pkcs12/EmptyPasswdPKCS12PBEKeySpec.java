/*
 * Wraps a password as a secret key whose encoded form is each character as two big-endian bytes
 * followed by a zero character. This is the password layout that PKCS#12 key derivation takes as
 * input. The algorithm and format names come from a static table filled when the class loads.
 */
package com.elronor.crossworks.provider.pkcs12;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

public class EmptyPasswdPKCS12PBEKeySpec implements SecretKey, KeySpec {

  static final long serialVersionUID = 8216877927807826522L;

  private char[] _password;

  public EmptyPasswdPKCS12PBEKeySpec(String password) {
    _password = password.toCharArray();
  }

  public EmptyPasswdPKCS12PBEKeySpec(char[] password) {
    // Keeps the caller's array itself, so later changes to that array show up in getEncoded.
    _password = password;
  }

  public byte[] getEncoded() {

    // Two bytes per character, high byte first, plus a trailing zero character

    byte[] encoded = new byte[(_password.length + 1) * 2];

    // Example: "ab" gives six bytes, 00 61 00 62 00 00. The last two stay zero from the array
    // allocation.
    for (int i = 0; i < _password.length; i++) {
      encoded[i * 2] = (byte) (_password[i] >> 8);
      encoded[i * 2 + 1] = (byte) _password[i];
    }

    return encoded;
  }

  public String getAlgorithm() {
    return strings[0];
  }

  public String getFormat() {
    return strings[1];
  }

  private static String[] strings = {
      decodeString(toXorChars("")) /* 0 */,
      decodeString(toXorChars("")) /* 1 */
  };
  private static char[] toXorChars(String s)
  {
    char [] chars = s.toCharArray();
    if ( chars.length == 1 )
    {
      chars[0] = (char)('+' ^ chars[0]);
    }
    return chars;
  }
  private static String decodeString(char [] chars)
  {
    int  s1 = 82, s2 = 52, s3 = 113, s4 = 99, s5 = '+';
    for ( int i = 0, n = chars.length; i < n; i++ )
    {
      int xor;
      switch ( i % 5 )
      {
        case 0: xor = s1; break;
        case 1: xor = s2; break;
        case 2: xor = s3; break;
        case 3: xor = s4; break;
        default: xor = s5; break;
      }
      chars[i] = (char)(chars[i] ^ xor);
    }
    return  ( new String(chars) ).intern();
  }
}
