/*
 * Static helpers over the standard Java security APIs: building a SecretKeySpec from raw bytes,
 * generating key pairs, hashing, symmetric encryption and decryption, and signing and verifying.
 * The byte-array hash copies its input into a VirtualData and hands it to the VirtualData hash,
 * which feeds a MessageDigest in 4096-byte chunks. encrypt and decrypt return null when any of
 * their caught cipher exceptions occurs, while sign and verify pass their exceptions to the
 * caller. The messages table is filled at class load through xorDecode and supplies the hash error
 * texts and the system property key.
 */
package com.elronor.crossworks;

import com.elronor.util.VirtualData;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto encapsulates cryptographic and security-related methods
 * required by this package.
 */
public class Crypto
{
    /**
     * The private constructor stops instances from being made, so every member is used statically.
     */
    private Crypto()
    {
    }
    
    private static char[] toXorChars(String pString)
    {
        char[] xor = pString.toCharArray();
        if (xor.length == 1) { xor[0] ^= 59; }
        return xor;
    }
    
    // XOR each char with a rotating five-value mask
    private static String xorDecode(char[] xor)
    {
        // Character i is XORed with key[i % 5], so indices 0 and 5 share a mask value. The array
        // passed in is overwritten.
        char[] key = {115, 96, 44, 62, 59};
        for(int i=0, len=xor.length; i<len; i++)
            xor[i] ^= key[i % key.length];
        return new String(xor).intern();
    }
    
    private static String[] messages = {
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars(""))
    };
        
    // ================= SecretKey generation ======================================
    public static SecretKey
        generateSecretKey(String algorithm, int keyLength, byte[] key)
    {
        // The key always starts at offset 0 of the supplied bytes.
        int reduceLength = 0;

        // SecretKeySpec takes keyLength as a byte count. With a 32-byte array and keyLength 16,
        // only the first 16 bytes form the key, and an array shorter than keyLength makes the
        // constructor throw IllegalArgumentException.
        return new SecretKeySpec(key, reduceLength, keyLength, algorithm);
    }

    // ================ Asymmetric keypair generation ============================
    public static KeyPair generateKeyPair( String algorithm, int keyLength )
        throws NoSuchAlgorithmException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance( algorithm );
        // keyLength is passed unchanged, so its meaning, such as the modulus bits for RSA, depends
        // on the algorithm's generator.
        generator.initialize( keyLength );

        return generator.generateKeyPair();
    }

    // =================== Hashing methods ======================================

    /**
        Hash operation.

        @param algorithm the hashing algorithm to use.
        @param data the data to hash.
        @exception SecurityException if anything goes wrong in the security setup.
        @see MessageDigest
    */
    public static byte[] hash(String algorithm, byte[] data) throws SecurityException
    {
        byte[] hashValue = null;
        // The bytes are staged in a VirtualData so both overloads share one digest path.
        VirtualData vd = new VirtualData();
        
        try {
            vd.write(data);
            hashValue = hash(algorithm, vd);
        } catch(IOException e) {
            // An IOException from staging gives a null result instead of an exception, so callers
            // must check for null.
            hashValue = null;
        } finally {
            if (vd != null) {
                // The finally block resets the buffer whether hashing succeeded or threw.
                vd.reset();
                vd = null;
            }
        }
        
        return hashValue;
    }

    /*
        Hash a VirtualData setting the markers     
     */
    
    /**
     * Hash the contents of a VirtualData object.
     * 
     * Note:
     * The algorithm name can be overridden through a system property.
     * 
     * @param  pAlgorithm The algorithm name, for example, SHA1 or MD5.
     * @param  pData The data to hash.
     * @return the byte array representing the hash.
     * @throws SecurityException if the hash cannot be generated.
     */
    
    public static byte[] hash(String pAlgorithm, VirtualData pData) throws SecurityException
    {
        byte[] hashValue = null;
        MessageDigest md = null;
        
        // A system property keyed by messages[2], when set, replaces the requested algorithm name.
        // Otherwise pAlgorithm is used, and the error message still names pAlgorithm.
        String provider = System.getProperties().getProperty(messages[2], pAlgorithm);  
        
        try {
            md = MessageDigest.getInstance(provider);            
        } catch(NoSuchAlgorithmException ae) {
            throw new SecurityException(messages[0] + pAlgorithm);
        }
        
        // Reading in 4096-byte chunks keeps memory use fixed whatever the data size.
        byte[] bytes = new byte[4096];
        int read;
        // Moving the read marker to 0 hashes the whole content even if the data was partly read
        // before.
        pData.setReadPosMarker(0); // set at beginning
        
        // The loop ends at the first read that returns 0 or less, and only the bytes actually read
        // are fed to the digest.
        while ((read = pData.read(bytes)) > 0) {
            md.update(bytes, 0, read);
        }
        
        hashValue = md.digest();
                
        if (hashValue == null) {
            throw new SecurityException(messages[1]);
        }
        return hashValue;
    }
    
    // ==================== Encryption methods ===================================
    public static byte[] decrypt(
        String algorithm,
        SecretKey key,
        byte[] data)
    {
        byte[] clearText = null;

        try {
            // The algorithm string goes straight to Cipher.getInstance, so it can be a full
            // transformation with mode and padding.
            Cipher cipher = Cipher.getInstance(
                algorithm);

            cipher.init(Cipher.DECRYPT_MODE, key);

            clearText = cipher.doFinal( data );

        } catch(NoSuchAlgorithmException e) {
        } catch(NoSuchPaddingException e) {
        } catch(InvalidKeyException e) {
        } catch(IllegalBlockSizeException e) {
        } catch(BadPaddingException e) {
        }

        // A null result means decryption failed on one of the caught exceptions, for example a
        // wrong key giving a padding error.
        return clearText;
    }

    public static byte[] encrypt(
        String algorithm,
        SecretKey key,
        byte[] data)
    {
        byte[] cipherText = null;

        try {
            Cipher cipher = Cipher.getInstance(
                algorithm);

            // With no parameters supplied, a mode that needs an IV gets one generated by the
            // cipher, and the code never returns it.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            cipherText = cipher.doFinal( data );

        } catch(NoSuchAlgorithmException e) {
        } catch(NoSuchPaddingException e) {
        } catch(InvalidKeyException e) {
        } catch(IllegalBlockSizeException e) {
        } catch(BadPaddingException e) {
        }

        // Null here means encryption failed on one of the caught exceptions.
        return cipherText;
    }


    //================= Signature methods ======================================
    public static byte[] sign( String algorithm, Key key, byte[] data )
        throws
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException
    {
        Signature sig = Signature.getInstance( algorithm );
        // The key must actually be a PrivateKey, or the cast throws ClassCastException before
        // signing begins.
        sig.initSign( (PrivateKey) key );
        sig.update( data );

        return sig.sign();
    }

    public static boolean verify(
        String algorithm,
        Key key,
        byte[] data,
        byte[] sigbytes)
        throws
            NoSuchAlgorithmException,
            InvalidKeyException,
            SignatureException
    {
        Signature sig = Signature.getInstance( algorithm );
        // The key must be a PublicKey, or the cast throws ClassCastException.
        sig.initVerify( (PublicKey) key );
        sig.update( data );
        // The result is false for a signature that does not match the data. A malformed signature
        // can throw SignatureException instead.
        return sig.verify( sigbytes );
    }

}
