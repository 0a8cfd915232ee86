package com.elronor.util.codec;

import com.dalrolia.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 *  This class has no instance state, so one instance may be shared between
 *  threads without synchronization.
 */
public class HexadecimalCodec {
    /**
     *  Constant for converting from an 8 bit byte to a hexidecimal string.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
                                              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /** constant for the two character prefix stripped from hex strings */
    public static String PREFIX = decodeChars(toXorChars(""));

    private static String [] MESSAGES = {
        decodeChars(toXorChars("")),                                                 //0
        decodeChars(toXorChars("")),                                                   //1
        decodeChars(toXorChars("")),                                                //2
        decodeChars(toXorChars("")),                                           //3
        decodeChars(toXorChars(""))};                                                      //4


    /**
     *  Parses the string argument as an integer from a hexadecimal value.  The
     *  characters in the string must all be hexadecimal digits; whitespace is
     *  ignored.  The result is the same as calling {@link #integerFromHexString}.
     *
     *  @param stringValue
     *  @return integer value
     */
    public int fromHexString( String stringValue){
        return integerFromHexString(stringValue);
    }

    /**
     *  Same as fromHexString.
     *
     *  Parses the string argument as an integer from a hexadecimal value.  The
     *  characters in the string must all be hexadecimal digits
     *  .
     *  @param stringValue
     *  @return integer value
     */
    public int integerFromHexString(String stringValue) throws IllegalArgumentException {
        if (StringUtil.isNullEmptyOrBlank(stringValue)) {
            throw new IllegalArgumentException (MESSAGES[3]);
        }

        // positive only; an optional prefix is removed, no sign.
        String cleanValue = stringValue.toUpperCase();
        if ( cleanValue.startsWith(PREFIX))
            cleanValue = cleanValue.substring(2);

        int i = cleanValue.length() -1;
        int mult = 1;
        int result = 0;
        int counter = 0;
        for( ; i>=0; i--) {
            char c = cleanValue.charAt(i);
            if (Character.isWhitespace(c))
                continue;

            counter++;
            int index = Arrays.binarySearch( HEX_DIGITS, c);
            if ((counter >=8) && index > 7)
                throw new IllegalArgumentException(MESSAGES[2]);
            else if (index < 0){
                throw new IllegalArgumentException(MESSAGES[1] + c);
            }
            result += (mult * index);
            mult *= 16;
        }

        return result;
    }

    /**
     *  Parses the string argument as a byte array from a hexadecimal value.  The
     *  characters in the string must all be hexadecimal digits.
     *
     *  @param hexValue
     *  @return byte array value
     */
    public byte[] byteArrayFromHexString(String hexValue) throws IllegalArgumentException {
        if (StringUtil.isNullEmptyOrBlank(hexValue)) {
            return new byte[0];
        }
        String stringValue = hexValue.toUpperCase();

        int i = 0;
        if (stringValue.startsWith(PREFIX)) {
            stringValue = stringValue.substring(2);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Character left = null;
        for ( i = 0; i < stringValue.length(); i++) {
            Character c = stringValue.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }

            if (left == null) {
                left = c;
                continue;
            }
            int leftIndex = Arrays.binarySearch( HEX_DIGITS, left.charValue());
            if (leftIndex < 0) {
                throw new IllegalArgumentException(MESSAGES[1] + left.charValue());
            }
            int rightIndex = Arrays.binarySearch(HEX_DIGITS, c);
            if (rightIndex < 0) {
                throw new IllegalArgumentException(MESSAGES[1] + c);
            }
            int integer = ((leftIndex << 4) + rightIndex);
            out.write(integer);
            left = null;
        }

        if (left != null) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }

        return out.toByteArray();
    }

    /**
     *  Convenience method for converting an integer value to it's hexadecimal value.
     *  Odd-length results are padded at the front. Negative values produce an
     *  empty string.
     *
     *  @param decimalValue
     *  @return hex value.
     */
    public String toHexString( int decimalValue) {
        if (decimalValue == 0) {
            return MESSAGES[4];
        }

        int rem = decimalValue;
        StringBuilder hexString = new StringBuilder();
        for( ; (rem > 0);  rem >>= 4) {
            hexString.insert(0, HEX_DIGITS [(rem & 0x0000000F)]);
        }

        if( hexString.length()%2 > 0)
            hexString.insert( 0, "");
        return hexString.toString();
    }

    /**
     *  Convenience method for converting a byte array value to it's hexadecimal value.
     *
     *  @param bytes
     *  @return hexadecimal value.
     */
    public String toHexString( byte[] bytes) {
        if ( bytes == null || bytes.length == 0)
            return "";

        StringBuilder hexString = new StringBuilder();

        for( byte b: bytes) {
            hexString.append(HEX_DIGITS [(b & 0x000000F0) >> 4]);
            hexString.append(HEX_DIGITS [(b & 0x0000000F)]);
        }
        return hexString.toString();
    }

    /**
     *  Converts a string to an array of characters; a string of fewer than two
     *  characters has its first character exclusive or'd with a hard-coded value.
     *
     *  @param z
     *  @return
     */
    private static char[] toXorChars(String z) {
        char[] bs = z.toCharArray();
        if (bs.length == 1)
            bs[0] ^= 0x0D;

        return bs;
    }

    /**
     *  Converts an array of character elements that have had a bit-wise
     *  exclusive or performed on them by hard-coded characters back to their
     *  original non-xor'd values.
     *
     *  @param xOred
     *  @return
     */
    private static String decodeChars(char[] xOred) {
        for (int ix = 0, len = xOred.length; ix < len; ix++) {
            xOred[ix] ^= ( ix%5 == 0 ? 0x6A :
                           ix%5 == 1 ? 0x52 :
                           ix%5 == 2 ? 0x3C :
                           ix%5 == 3 ? 0x1B : 0x0D);
        }
        return new String(xOred).intern();
    }
}
