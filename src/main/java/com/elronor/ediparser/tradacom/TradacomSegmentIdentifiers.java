package com.elronor.ediparser.tradacom;

import com.elronor.ediparser.SegmentIdentifiers;

/**
 * @see com.elronor.ediparser.SegmentIdentifiers
 */
public class TradacomSegmentIdentifiers extends SegmentIdentifiers {
    static {
        InterchangeStart    	= unscrambleToString(toScrambledChars(""));
        InterchangeEnd	 		= unscrambleToString(toScrambledChars(""));
        GroupStart			 	= unscrambleToString(toScrambledChars(""));
        GroupEnd			 	= unscrambleToString(toScrambledChars(""));
        MessageStart			= unscrambleToString(toScrambledChars(""));
        MessageEnd				= unscrambleToString(toScrambledChars(""));
    }

    private static char[] toScrambledChars(String strImput){
        char[] arrChars = strImput.toCharArray();
        if(arrChars.length == 1) arrChars[0] = (char)(arrChars[0] ^ 0x0062);
        return arrChars;
    }

    private static String unscrambleToString(char[] arrImput){
        int len = arrImput.length;
        char[] arrChars = arrImput;
        for(int i=0; i<len; i++){
            int c;
            switch(i%5){
                case 0: c = (char)'H';break;
                case 1: c = (char)'?';break;
                case 2: c = (char)'\u0004';break;
                case 3: c = (char)';';break;
                default: c = (char)'b';break;    
            }
            arrChars[i] =(char)(arrChars[i] ^ c);
        }
        return new String(arrChars).intern();
    }
}
