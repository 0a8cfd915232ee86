/*
 * Computes a password-based MAC in two steps. init takes its parameters from a PBMParameterSpec,
 * derives a MAC key by repeatedly hashing the password bytes with the salt, and stores that key.
 * calculate then checks that the one-way function, salt and iteration count are set, and MACs the
 * data with the stored key. Because the parameters live in mutable fields with setters, init must
 * run before calculate. Changing the parameters afterwards does not re-derive the key. The
 * signing-key input's macPublicKey uses it exactly this way to MAC an encoded public key.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.provider.PBMParameterSpec;
import com.elronor.crossworks.util.Util;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PasswordBasedMac {
    
    private AlgorithmIdentifier owf, macAlgorithm;
    private int iterationCount;
    private byte[] salt;
    protected SecretKey _macKey; 
    private static String[] messages = {
        xorDecode( toXorChars("") ),
        xorDecode( toXorChars("") ),
        xorDecode( toXorChars("") ),
        xorDecode( toXorChars("") ),
        xorDecode( toXorChars("") )
    };

 /** Constructor. **/
    
    public PasswordBasedMac() {
    }

 /** Calculate the MAC key from the password and salt. **/
    
    public SecretKey calculateMacKey( byte[] raw )
        throws NoSuchAlgorithmException {
        
        // The first hash input is the password bytes followed by the salt. With iterationCount 3
        // the key is H(H(H(raw||salt))); with 0 it stays raw||salt, unhashed.
        byte[] key = Util.concatenate( raw, salt );
        MessageDigest md = owf.getMessageDigest();
        for ( int i=0; i<iterationCount; i++ ) {
            md.update(key);
            // digest() resets the MessageDigest, so each round hashes only the previous round's
            // output.
            key = md.digest();
        }
        // The key's algorithm name is taken from the first message entry.
        return new SecretKeySpec( key, messages[0] );
    }
    
 /** Calculate the password-based MAC. **/
    
    public byte[] calculate(byte[] data)
        throws GeneralSecurityException {
        // Parameters are checked first, so a missing owf or salt, or a zero count, fails with
        // IllegalArgumentException before any MAC is computed.
        checkValues();
        return calculateMac(data);
    }
    
    protected byte[] calculateMac( byte[] data )
        throws GeneralSecurityException {
        // This relies on init having set _macKey. The MAC's own parameter spec comes from its
        // algorithm identifier, separate from the PBM spec.
        Mac mac = macAlgorithm.getMac();
        mac.init( _macKey, macAlgorithm.getAlgorithmParameterSpec() );
        return mac.doFinal(data);
    }

    protected void checkValues() {
        if ( owf == null )
            throw new IllegalArgumentException( messages[1] );
        if ( salt == null )
            throw new IllegalArgumentException( messages[3] );
        // A count of zero is rejected; with it, the derived key would be the unhashed password and
        // salt.
        if ( iterationCount == 0 )
            throw new IllegalArgumentException( messages[2] );
    }

    /** Must be PBMParameterSpec **/

    public void init( SecretKey key, AlgorithmParameterSpec spec )
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        // Any other spec type fails, with its class name appended to the message.
        if ( !(spec instanceof PBMParameterSpec) )
            throw
                new InvalidAlgorithmParameterException
                ( messages[4] + spec.getClass().getName() );
        PBMParameterSpec pbmParms = (PBMParameterSpec)spec;
        setOwf(pbmParms.getOwf());
        setMacAlgorithm(pbmParms.getMac());
        setIterationCount( pbmParms.getIterationCount() );
        // A null salt in the spec keeps whatever salt was set earlier through setSalt.
        if (pbmParms.getSalt()!=null) {
            setSalt(pbmParms.getSalt());
        }
        // The key is derived immediately from the password's encoded bytes, so owf, count and salt
        // must already be in place at this point.
        _macKey=calculateMacKey(key.getEncoded());
    }

/** Get the salt value used to update the key. **/

    public byte[] getSalt() {
        return salt;
    }
    
/** Set the salt value used to update the key. **/
    
    public void setSalt( byte[] salt ) {
        this.salt = salt;
    }

/** Get the OWF which is used to update the key. **/
    
    public AlgorithmIdentifier getOwf() {
        return owf;
    }
    
/** Set the OWF which is used to update the key. **/

    public void setOwf( AlgorithmIdentifier owf ) {
        this.owf = owf;
    }
    
/** Get the number of time to iterate. **/
    
    public int getIterationCount() {
        return iterationCount;
    }

/** Set the number of times to iterate. **/
        
    public void setIterationCount( int iterationCount ) {
        this.iterationCount = iterationCount;
    }

/** Get the algorithm used for the MAC. **/
        
    public AlgorithmIdentifier getMacAlgorithm() {
        return macAlgorithm;
    }
    
/** Set the algorithm used for the MAC. **/

    public void setMacAlgorithm( AlgorithmIdentifier macAlgorithm ) {
        this.macAlgorithm = macAlgorithm;
    }
    
    private static char[] toXorChars(String value) {
        char[] c = value.toCharArray();
            if ( c.length == 1 )
                c[0] = (char)(c[0] ^ 0x57);
        return c;
    }

    /**
     * Each character is XORed with a mask chosen by its position modulo 5, and the resulting
     * string is interned.
     */
    private static String xorDecode(char[] x) {
        int n = x.length;
        for (int i=0; i<n; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 120; break;
            case 1:
                j = 127; break;
            case 2:
                j = 65; break;
            case 3:
                j = 113; break;
            default:
                j = 87;
            }
            x[i] = (char)(x[i] ^ j);
        }
        return new String(x).intern();
    }

}
