/*
 * Provides a fixed set of EDI format constants, with one shared instance per format and no way to
 * create others. The private constructor and the final instances make identity comparison with ==
 * enough. Each code string is produced at class load by passing a literal through the two
 * character helpers below.
 */
package com.elronor.ediparser;

public class EdiType {
    /**
     * X12 format.
     */
    public static final EdiType X12 = new EdiType(decryptString(toCharBuffer("")));
    
    /**
     * EDIFACT format.
     */
    public static final EdiType EDIFACT = new EdiType(decryptString(toCharBuffer("")));

    /**
     * TRADACOM format.
     */
    public static final EdiType Tradacom = new EdiType(decryptString(toCharBuffer("")));

    private final String code;

    private EdiType(String s) {
        code = s;
    }

    /**
     * A one-character input is XORed with 0x12 before the positional pass, and other lengths pass
     * through unchanged.
     */
    private static char[] toCharBuffer(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x12); 
        }
        return buffer;
    }
    
    private static String decryptString(char[] encryptedChars) {
        char[] decrypted = encryptedChars;
        // The key cycles with position mod 5, so index 7 gives 7%5=2 and uses 0x37; the array is
        // changed in place.
        for (int i = 0, length = decrypted.length; i < length; i++) {
            decrypted[i] = (char) (decrypted[i] ^ 
                    (i%5 == 0? 0x22 : 
                    (i%5 == 1? 0x4A :
                    (i%5 == 2? 0x37 :
                    (i%5 == 3? 0x0D :
                    (i%5 == 4? 0x12 :
                    0)))))
                    );
        }
        return new String(decrypted).intern();
    }
}
