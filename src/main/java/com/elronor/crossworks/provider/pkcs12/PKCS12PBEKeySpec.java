/*
 * Wraps a password as both a SecretKey and a KeySpec, and exports it as bytes in which each char
 * becomes two big-endian bytes followed by two zero bytes. The algorithm and format names come
 * from a decoded string table.
 */
package com.elronor.crossworks.provider.pkcs12;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

public class PKCS12PBEKeySpec implements SecretKey, KeySpec {
   static final long serialVersionUID = -6183581768049382737L;
   private char[] _password;
   private static String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public PKCS12PBEKeySpec(char[] password) {
      // The array is kept as passed, so later changes by the caller show up in getEncoded.
      this._password = password;
   }

   public byte[] getEncoded() {
      byte[] ret;
      // An empty password yields an empty array, with no trailing zero bytes.
      if(this._password.length == 0) {
         ret = new byte[0];
      } else {
         // One extra char slot is left as zeros; for example, "ab" gives the 6 bytes 00 61 00 62
         // 00 00.
         ret = new byte[(this._password.length + 1) * 2];

         for(int i = 0; i < this._password.length; ++i) {
            ret[2 * i] = (byte)(this._password[i] >> 8);
            ret[2 * i + 1] = (byte)this._password[i];
         }
      }

      return ret;
   }

   public String getAlgorithm() {
      return strings[1];
   }

   public String getFormat() {
      return strings[0];
   }

   public PKCS12PBEKeySpec(String password) {
      this._password = password.toCharArray();
   }

   private static char[] toXorChars(String string) {
      char[] output = string.toCharArray();
      if(output.length == 1) {
         // A one-character string gets an extra XOR with 114 before decoding.
         output[0] = (char)(output[0] ^ 114);
      }

      return output;
   }

   /**
    * Same per-index XOR scheme as toXorChars pairs with, cycling keys 9, 102, 87, 63, 114, and
    * interning the result.
    */
   private static String xorDecode(char[] input) {
      int length = (input).length;

      for(int index = 0; index < length; ++index) {
         char ch = input[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 9;
            break;
         case 1:
            key = 102;
            break;
         case 2:
            key = 87;
            break;
         case 3:
            key = 63;
            break;
         default:
            key = 114;
         }

         input[index] = (char)(ch ^ key);
      }

      return (new String(input)).intern();
   }
}
