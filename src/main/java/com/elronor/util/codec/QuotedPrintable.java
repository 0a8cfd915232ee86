/*
 * Converts bytes to and from quoted-printable form. encode copies bytes 33 to 60, 62 to 126, space
 * and tab unchanged and writes every other byte as "=" plus two uppercase hex digits from
 * hexString. decode turns each "=" and the two bytes after it back into one byte through byteValue
 * and nibbleValue, and copies all other bytes as they are.
 */
package com.elronor.util.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class QuotedPrintable
{
    protected static final char[] hexCharacters =
       {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    public static byte[] encode( byte[] plain) throws IOException
    {
        if (plain == null) {
            return null;
        }
        int plainLength = plain.length;
        ByteArrayOutputStream encoded = new ByteArrayOutputStream(plainLength);
        // Bytes are signed, so values above 127 are negative and take the escaped path; for
        // example byte -1 gives "=FF", and "=" itself (61) gives "=3D".
        for (int i = 0; i < plainLength; i++)
        {
            // Printable ASCII, space and tab pass through; "=" is always encoded
            if (((plain[i] >= 33) && (plain[i] <= 60)) ||
                ((plain[i] >= 62) && (plain[i] <= 126)) ||
                 (plain[i] == 32) || (plain[i] == 9))
                encoded.write(plain[i]);
            else
                encoded.write(("=" + QuotedPrintable.hexString(plain[i])).getBytes());
        }
        return encoded.toByteArray();
    }

    public static byte[] decode( byte[] encodedBytes)
    {
        int i = 0;    // index pointer for readings
        int out = 0;  // index place to write
        byte[] hexPair = new byte[2];
        int len = encodedBytes.length;
        // Decoded output is never longer than the input, so the buffer takes the input length and
        // is trimmed to out at the end.
        byte[] decodedByte = new byte[len];

        for (i = 0; i < len; i++)
        {
            if (encodedBytes[i] == '=')
            {
                // An "=" needs two bytes after it; otherwise it is dropped along with the next
                // byte, if any.
                if(i + 2 < len)
                {
                    hexPair[0] = encodedBytes[++i];
                    hexPair[1] = encodedBytes[++i];
                    decodedByte[out++] = byteValue(hexPair);
                    continue;
                }
                else
                {
                    // Catch end of line without decode
                    i++;
                    continue;
                }
            }
            else
                decodedByte[out++] = encodedBytes[i];
        }
        byte[] realDecodedByte = new byte[out];
        System.arraycopy(decodedByte, 0, realDecodedByte, 0, out);
        return realDecodedByte;
    }

    protected static byte byteValue(byte[] bytes)
    {
        return (byte) (nibbleValue(bytes[0]) << 4 |
                       nibbleValue(bytes[1]));
    }

    protected static String hexString( byte c)
    {
        return new StringBuffer(2)
          .append(hexCharacters[(c & 0x000000F0) >> 4])
          .append(hexCharacters[(c & 0x0000000F)     ])
          .toString(); 
    }

    protected static int nibbleValue( byte nibble)
    {
        // Either case is accepted: 'c' and 'C' both give 12, so "3d" and "3D" both decode to 61.
        return (nibble >= '0') && (nibble <= '9') ?
                          nibble - '0' :
                         (nibble >= 'a' ? nibble - 'a' : nibble - 'A') + 10;
    }
}
