package com.elronor.util;

import org.apache.log4j.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * Design by Contract helper methods.  Methods are included for 
 * argument checking (check...), as well as for postconditions (require...).
 */
public class DBC
{
    private static final Logger log =
        Logger.getLogger(
            decodeString(toXorCharArray("")));

    /**
     * Verifies that a condition (e.g. a postcondition) is true.
     * @param condition - a boolean expression.
     * @param message - message of the exception thrown for a false condition.
     * @param exceptionClass - the type of exception thrown for a false condition.
     */
    public static <T extends Exception>void require(boolean condition, String message, Class<T> exceptionClass) throws T
    {
        try
        { 
           if (!condition)
           {
              throw exceptionClass.getConstructor(String.class).newInstance(message);
           }
        }
        catch (InstantiationException e)
        {
            log.error(e);
        }
        catch (IllegalAccessException e)
        {
            log.error(e);
        } catch (InvocationTargetException e) {
            log.error(e);
        } catch (NoSuchMethodException e) {
            log.error(e);
        }
    }

    /**
     * Verifies something that should be true based on a method parameter.
     * @param condition - a method argument, ensuring user is consistent with 
     * an API.
     * @param msg - message logged for a false condition.
     */
    public static void check(boolean condition, String msg)
    {
        if (!condition)
        {
            log.error(msg, new IllegalArgumentException(msg));
        }
    }

        // Prepares an obfuscated string literal for decoding.
        private static char[] toXorCharArray(String encodedString) {
           char[] charArray = encodedString.toCharArray();

           if (charArray.length == 1) {
              int ldi = (int)charArray[0];
              ldi ^= 0x18;
              charArray[0] = (char)ldi;
             }
           return charArray;
          }

        // Decodes an obfuscated string literal with a repeating XOR key.
        private static String decodeString(char[] charArray) {
           int c;

           for (int idx = 0, l = charArray.length; idx < l; ++idx) {
              switch (idx % 5) {
              case 0: c = 0x33; break;
              case 1: c = 0x66; break;
              case 2: c = 0x6a; break;
              case 3: c = 0x53; break;
              default: c = 0x18; break;
             }
              charArray[idx] ^= (char)c;
            }
           return (new String(charArray)).intern();
         }

}
