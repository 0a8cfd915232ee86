package com.elronor.crossworks.util;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.Crypto;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

/**
 * The <i>com.elronor.crossworks.util.Encryption</i> class provides a simple API for
 * symmetric encryption of byte arrays and strings with a user-provided key.
 */
public class Encryption
  implements Serializable
{
  private static final Logger logger = Logger.getLogger(deobfuscate(toChars("")));
  private static Encryption instance = null;

  static final long serialVersionUID = 2882870496146445103L;

  /**
   * Construct an instance of Encryption. Used by the singleton pattern.
   */
   protected Encryption()
   {
      initialize();
   }

   protected void initialize()
   {
      Crossworks cw = Crossworks.getInstance();
      cw.initialize();
   }

   /**
    * Returns the one and only instance of this class
    * @return the unique instance of Encryption
   */
   public static Encryption getInstance()
   {
      if (instance == null)
      {
         instance = new Encryption();
      }
      return instance;
   }

   /**
    * Encrypts the passed array of bytes <code>decryptedData</code>
    * using the specified user-provided <code>key</code>.
    *
    * @param key  The secret key that will be used for encryption.
    * @param decryptedData  The data to be encrypted.
    *
    * @return <code>byte[]</code>  The encrypted data.
    */
   public byte[] encrypt( String key, byte[] decryptedData)
   {
      return Executor.encrypt(key, decryptedData);
   }

   /**
    * Decrypts the passed array of bytes <code>encryptedData</code>
    * using the specified user-provided <code>key</code>.
    *
    * @param key  The secret key that will be used for decryption.
    * @param encryptedData  The data to be decrypted.
    *
    * @return <code>byte[]</code>  The decrypted data.
    */
   public byte[] decrypt( String key, byte[] encryptedData)
   {
      return Executor.decrypt(key, encryptedData);
   }

   /**
    * Encrypts the passed <code>String decryptedData</code>
    * using the specified user-provided <code>key</code>.
    *
    * @param key  The secret key that will be used for encryption.
    * @param decryptedData  The string to be encrypted.
    *
    * @return <code>String</code>  The encrypted string.
    */
   public String encrypt( String key, String decryptedData)
   {
      return Executor.encrypt(key, decryptedData);
   }

   /**
    * Decrypts the passed <code>String encryptedData</code>
    * using the specified user-provided <code>key</code>.
    *
    * @param key  The secret key that will be used for decryption.
    * @param encryptedData  The string to be decrypted.
    *
    * @return <code>String</code>  The decrypted string.
    */
   public String decrypt( String key, String encryptedData)
   {
      return Executor.decrypt(key, encryptedData);
   }

   /*
    * First step of decoding an obfuscated string constant.
    */
   private static char[] toChars(String s)
   {
      char[] cs = s.toCharArray();
      if (cs.length == 1)
      {
         cs[0] ^= 0xb;
      }
      return cs;
   }

   /*
    * Decodes an obfuscated string constant with a repeating XOR mask.
    */
   private static String deobfuscate(char[] cs)
   {
      for (int i = 0; i < cs.length; i++)
      {
         int mask;
         switch (i % 5)
         {
            case 0:
               mask = 112;
               break;
            case 1:
               mask = 123;
               break;
            case 2:
               mask = 109;
               break;
            case 3:
               mask = 118;
               break;
            default:
               mask = 11;
               break;
         }
         cs[i] = (char) (cs[i] ^ mask);
      }
      return new String(cs).intern();
   }

   /*
    * Executor is the implementation class for the public Encryption class.
    */
   public static class Executor
   {
      private static final long multiplier = 7819441292l;

      private static String[] strings = new String[] {
              //  0 - cipher algorithm
            decodeChars(prepareChars("")),
              //  1 - hash algorithm
            decodeChars(prepareChars("")),
              //  2 - decrypt error message
            decodeChars(prepareChars("")),
              //  3 - encrypt error message
            decodeChars(prepareChars("")),
         };

      public static byte[] encrypt(String key, byte[] bytes)
      {
         try
         {
            SecretKey desKey = deriveKey(key);
            byte[] encrypted = com.elronor.util.codec.Base64.encodeWithoutLineSuffix(Crypto.encrypt(strings[0], desKey, bytes)).getBytes(StringUtil.getEncodingName());
            return encrypted;
         }
         catch (Exception ex)
         {
            logger.error(strings[3],ex);
         }
         return null;
      }

      public static byte[] decrypt(String key, byte[] encryptedData)
      {
         try
         {
            SecretKey desKey = deriveKey(key);
            ByteArrayInputStream bais = new ByteArrayInputStream(encryptedData);
            byte[] encryptedBytes = com.elronor.util.codec.Base64.decode(bais);
            byte[] cleartext = Crypto.decrypt(strings[0], desKey, encryptedBytes);
            return  cleartext;
         }
         catch (Exception ex)
         {
            logger.error(strings[2],ex);
         }
         return null;
      }

      public static String encrypt(String key, String data)
      {
         try
         {
            if( data == null)
               data = "";
            SecretKey desKey = deriveKey(key);
            byte[] encryptedBytes = com.elronor.util.codec.Base64.encodeWithoutLineSuffix(Crypto.encrypt(strings[0], desKey, data.getBytes(StringUtil.getEncodingName()))).getBytes(StringUtil.getEncodingName());
            // replace '/' with '-'; decrypt reverses this
            data = new String(encryptedBytes, StringUtil.getEncodingName()).replace('/', '-');
            return data;
         }
         catch (Exception ex)
         {
            logger.error(strings[3],ex);
         }
         return null;
      }

      public static String decrypt(String key, String data)
      {
         try
         {
            if( data ==  null)
               data = "";
            SecretKey desKey = deriveKey(key);
            data = data.replace('-','/');  // reverse the replacement of '/' chars done by encrypt
            byte[] encryptedBytes = data.getBytes(StringUtil.getEncodingName());
            ByteArrayInputStream bais = new ByteArrayInputStream(encryptedBytes);
            encryptedBytes = com.elronor.util.codec.Base64.decode(bais);
            String cleartext = new String( Crypto.decrypt(strings[0], desKey, encryptedBytes),StringUtil.getEncodingName());
            return  cleartext;
         }
         catch (Exception ex)
         {
            logger.error(strings[2],ex);
         }
         return null;
      }

      private static SecretKey deriveKey(String key) throws UnsupportedEncodingException
      {
         // derive key by hashing the scaled user's key, then use the hash
         // as the key material for the crypto algorithm

         // convert to an integer via scaling; type conversion
         BigInteger scaledBigInt = toScaledInteger( key);

         // now hash it
         byte[] hashedKey = Crypto.hash(strings[1], scaledBigInt.toByteArray());

         SecretKey desKey = Crypto.generateSecretKey(strings[0], hashedKey.length, hashedKey);
         return desKey;
      }

      private static BigInteger toScaledInteger( String userkey) throws UnsupportedEncodingException
      {
         BigInteger bigInt = new BigInteger( userkey.getBytes( StringUtil.getEncodingName()));

         // scale by multiplying by a fixed multiplier
         BigInteger scaledBigInt = bigInt.multiply( BigInteger.valueOf( multiplier));
         return scaledBigInt;
      }

      /*
       * First step of decoding an obfuscated string constant.
       */
      private static char[] prepareChars(String s)
      {
         char[] cs = s.toCharArray();
         if (cs.length == 1)
         {
            cs[0] ^= 0x5d;
         }
         return cs;
      }

      /*
       * Decodes an obfuscated string constant with a repeating XOR mask.
       */
      private static String decodeChars(char[] cs)
      {
         for (int i = 0; i < cs.length; i++)
         {
            int mask;
            switch (i % 5)
            {
               case 0:
                  mask = 64;
                  break;
               case 1:
                  mask = 67;
                  break;
               case 2:
                  mask = 125;
                  break;
               case 3:
                  mask = 21;
                  break;
               default:
                  mask = 93;
                  break;
            }
            cs[i] = (char) (cs[i] ^ mask);
         }
         return new String(cs).intern();
      }
   }
}
