package com.elronor.crossworks;

/**
 * CryptoCapabilities encapsulates information about the Cryptographic
 * capabilities of a Security Manager.  This data is useful for a
 * variety of activities, including tasks related to negotiating secure
 * communications.
 */
public class CryptoCapabilities
{
     String[]                     hashAlgorithms;
     CipherCapabilities[]         symmetricCipherCapabilities;
     CipherCapabilities[]         asymmetricCipherCapabilities;
    
    private static String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    
    /**
     * CryptoCapabilities constructor with the empty set.
     */
    public CryptoCapabilities() {
        hashAlgorithms                      = new String[0];
        symmetricCipherCapabilities         = new CipherCapabilities[0];
        asymmetricCipherCapabilities        = new CipherCapabilities[0];
    }
    
    /**
     * CryptoCapabilities constructor with the set of capabilities.
     * 
     * @param hashAlgorithms the array of hash algorithm names.
     * @param symmetricCipherCapabilities the array of symmetric cipher capabilities.
     * @param asymmetricCipherCapabilities the assymetric cipher capabilities.
     */
    public CryptoCapabilities(String[] hashAlgorithms,
                              CipherCapabilities[] symmetricCipherCapabilities,
                              CipherCapabilities[] asymmetricCipherCapabilities) {
        this.hashAlgorithms                 = hashAlgorithms;
        this.symmetricCipherCapabilities    = symmetricCipherCapabilities;
        this.asymmetricCipherCapabilities   = asymmetricCipherCapabilities;
    }
    
    /**
     *  Get the list of hash algorithms registered in the system.
     * @return the array of Hash Algorithm names. 
     */
    public String[] getHashAlgorithms() {
        return this.hashAlgorithms;
    }
    
    /**
     * Get the list of symmetric cipher transformations registered in the system.
     */
    
    public CipherCapabilities[] getSymmetricCipherCapabilities() {
        return this.symmetricCipherCapabilities;
    }
    
    /**
     * Get the list of asymmetric cipher transformations registered in the system.
     */
    public CipherCapabilities[] getAsymmetricCipherCapabilities() {
        return this.asymmetricCipherCapabilities;
    }
    
    /**
     * Returns a minimal default String representation of this CryptoCapabilities
     * object.
     * 
     * @return a minimal string describing this object.
     */
    @Override
    public String toString() {
        
        String textString = messages[2];
        for (int i=0; i<hashAlgorithms.length; i++) {
            textString += hashAlgorithms[i] + "\n";
        }
        
        textString += messages[1];
        for (int i=0; i<symmetricCipherCapabilities.length; i++) {
            textString += symmetricCipherCapabilities[i] + "\n";
            
        }
        
        textString += messages[0];
        for (int i=0; i<asymmetricCipherCapabilities.length; i++) {
            textString += asymmetricCipherCapabilities[i] + "\n";
            
        }
        
        return textString;
    }
    
    // //////////////////////////////////////////////////////////////////
    //        Message key methods -- not intended for the user
    // //////////////////////////////////////////////////////////////////
    
    private static char[] toXorChars(String pString)
    {
        char[] xor = pString.toCharArray();
        if (xor.length == 1) { xor[0] ^= 85; }
        return xor;
    }
    
    // XOR each char with a rotating five-value mask
    private static String xorDecode(char[] xor)
    {
        char[] key = {63, 68, 22, 3, 85};
        for(int i=0, len=xor.length; i<len; i++)
            xor[i] ^= key[i % key.length];
        return new String(xor).intern();
    }
    
}
