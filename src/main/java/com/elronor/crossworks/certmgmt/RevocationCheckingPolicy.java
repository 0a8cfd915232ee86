/*
 * Defines three shared named constants, YES, NO and MAYBE, on top of a string-constant base class,
 * and offers predicates that test which one an instance is. Each constant's name is built at class
 * load by passing a literal through toXorChars and then decodeString.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.util.CrossworksStringConstant;

public class RevocationCheckingPolicy extends CrossworksStringConstant {
   /**
    * The constants are created once during static initialisation. Each isX predicate compares
    * through equals, so its result follows whatever equality the base class defines.
    */
   public static final RevocationCheckingPolicy YES = new RevocationCheckingPolicy(decodeString(toXorChars("")));
   public static final RevocationCheckingPolicy NO = new RevocationCheckingPolicy(decodeString(toXorChars("")));
   public static final RevocationCheckingPolicy MAYBE = new RevocationCheckingPolicy(decodeString(toXorChars("")));
   static final long serialVersionUID = -999387452839923659L;

   /**
    * Protected, so apart from these constants only subclasses can create policies.
    */
   protected RevocationCheckingPolicy(String name) {
      super(name);
   }

   public boolean isMaybe() {
      return this.equals(MAYBE);
   }

   public boolean isNo() {
      return this.equals(NO);
   }

   public boolean isYes() {
      return this.equals(YES);
   }

    /**
     * Alters only a one-character input, by XOR on its single char; empty or longer input comes
     * back as its own char array unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 120);
        }
        return value;
   }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the result
     * so equal strings share one instance.
     */
    private static String decodeString(char[] value) {
        for(int i = 0; i < value.length; ++i)
            switch (i % 5) {
        case 0:
            value[i] = (char)(value[i] ^ 64);
            break;
        case 1:
            value[i] = (char)(value[i] ^ 96);
            break;
        case 2:
            value[i] = (char)(value[i] ^ 24);
            break;
        case 3:
            value[i] = (char)(value[i] ^ 123);
            break;
        case 4:
            value[i] = (char)(value[i] ^ 120);
            break;
        }
        return new String(value).intern();
   }
}
