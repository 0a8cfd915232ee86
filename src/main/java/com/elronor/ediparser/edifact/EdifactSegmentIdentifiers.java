/*
 * Gives EDIFACT its segment identifiers: a static block sets six inherited static fields once, at
 * class initialization, each from a literal run through the two XOR helpers below.
 */
package com.elronor.ediparser.edifact;

import com.elronor.ediparser.SegmentIdentifiers;

/**
 * @see com.elronor.ediparser.SegmentIdentifiers
 */
public class EdifactSegmentIdentifiers extends SegmentIdentifiers {
    static {
        // These fields are static and shared with every other subclass that assigns them, so
        // whichever class initializer ran last decides their values.
        InterchangeStart   = unscrambleToString(toScrambledChars(""));
        InterchangeEnd     = unscrambleToString(toScrambledChars(""));
        GroupStart         = unscrambleToString(toScrambledChars(""));
        GroupEnd           = unscrambleToString(toScrambledChars(""));
        MessageStart       = unscrambleToString(toScrambledChars(""));
        MessageEnd         = unscrambleToString(toScrambledChars(""));
    }

    private static char[] toScrambledChars(String strImput){
        char[] arrChars = strImput.toCharArray();
        if(arrChars.length == 1) arrChars[0] = (char)(arrChars[0] ^ 0x0045);
        return arrChars;
    }

    private static String unscrambleToString(char[] arrImput){
        int len = arrImput.length;
        char[] arrChars = arrImput;
        for(int i=0; i<len; i++){
            int c;
            // Keys repeat every five characters: index 7 uses 7 % 5 = 2, the third key, and the
            // caller's array is changed in place.
            switch(i%5){
                case 0: c = (char)'R'; break;
                case 1: c = (char)'?'; break;
                case 2: c = (char)'\u0017'; break;
                case 3: c = (char)'\u0019'; break;
                default: c = (char)'E'; break;
            }
            arrChars[i] =(char)(arrChars[i] ^ c);
        }
        return new String(arrChars).intern();
    }
}
