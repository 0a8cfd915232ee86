package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.passport.PassPortPSEId;

/**
 * <code>PSEId</code> provides an abstract representation of a
 * <code>PSE</code> identifier. It is the base class being derived
 * from to provide a concrete internal representation of a given PSE
 * identifier.
 *
 */
public abstract class PSEId extends SecurityId
{

    static final long serialVersionUID = -5431390020478281522L;

    private static String PSE_ID;
    private static String ERROR_PART1;
    private static String ERROR_PART2;

    static {
        // obfuscate the strings we need

        PSE_ID = decodeString(toXorChars(""));
        ERROR_PART1 = decodeString(toXorChars(""));
        ERROR_PART2 = decodeString(toXorChars(""));
    }

    /**
     * Get an instance of the PSEId class.
     *
     * @return an instance of the PSEId class, or null if the string is
     * null, empty or blank.
     *
     * @param pseIdString string from which to construct the PSEId.
     *
     * @exception IllegalArgumentException if an unknown PSE is
     * requested.
     */
    public static PSEId getInstance(String pseIdString)
    {
        PSEId pseId = null;

        if (!StringUtil.isNullEmptyOrBlank(pseIdString))
        {

        if (pseIdString.indexOf(PSE_ID) == 0)
        {

            pseId = new PassPortPSEId (pseIdString);
        }
        else if (pseIdString.indexOf("") == 0)
        {

            pseId = new ValencePSEId (pseIdString);
        }
        else
        {
            throw new IllegalArgumentException (ERROR_PART2 + pseIdString
                + ERROR_PART1);
        }

        }

        return pseId;
    }

    /**
     * Create an instance of the PSEId class.
     */
    public PSEId ()
    {
        super();
    }

    /**
     * Create an instance of the PSEId class.
     *
     * @param pseIdString string from which to construct the PSEId.
     */
    public PSEId(String pseIdString)
    {
        super(pseIdString);
    }

    // Convert a string into an array of chars, XOR-ing the first char
    // of a string shorter than two chars.
    //
    private static char[] toXorChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
        {
            c[0] = (char) (c[0] ^ (char) 0x3b);
        }
        return c;
    }

    // Decode an obfuscated string by XOR-ing each char with a key that
    // cycles every five chars.
    //
    private static String decodeString(char[] c)
    {
        char[] chars = c;

        int l = chars.length;
        for (int i = 0; i < l; ++i)
        {
            switch(i % 5)
            {
            case 0:
                chars[i] = (char) (chars[i] ^ 0x5a);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 0x38);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 0x39);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 0x15);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 0x3b);
                break;
            }
        }
        return new String(chars).intern();
    }
}
