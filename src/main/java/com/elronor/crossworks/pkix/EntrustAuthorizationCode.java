/*
 * Validates a fourteen-character code shaped as three groups of four separated by dashes and turns
 * it into key bytes for the AuthorizationCode base class. transform maps look-alike digits to
 * letters and checks each character against the alphabet in strings[2]. It builds a weighted
 * positional checksum over the first eleven data characters and compares the final character with
 * the alphabet entry that checksum selects. Only those eleven substituted characters are returned,
 * encoded with StringUtil's encoding name.
 */
package com.elronor.crossworks.pkix;

import com.dalrolia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

public class EntrustAuthorizationCode extends AuthorizationCode
{
    private static String[] strings = {reveal(prepare("")),
            reveal(prepare("")),
            reveal(prepare("")),
            reveal(prepare("")),
            reveal(prepare(""))};
    
    public EntrustAuthorizationCode(final String s) {
        super(s);
    }
    
    @Override
    protected byte[] transform() throws InvalidKeyException {
        final String alphabet = EntrustAuthorizationCode.strings[2];
        final StringBuffer sb = new StringBuffer(12);
        // Length and dash positions are checked before any character, so a badly shaped code fails
        // with its own message ahead of alphabet or checksum errors.
        if (this.authCode.length() != 14) {
            throw new InvalidKeyException(EntrustAuthorizationCode.strings[1]);
        }
        if (this.authCode.charAt(4) != '-' || this.authCode.charAt(9) != '-') {
            throw new InvalidKeyException(EntrustAuthorizationCode.strings[4]);
        }
        int i = 0;
        int position = 0;
        int checksum = 0;
        while (i < 14) {
            char ch = this.authCode.charAt(i);
            if (ch != '-') {
                // Substitution happens before the lookup, so '0', '1', '2' and '5' pass only if
                // their letter counterparts are in the alphabet, and the substituted letter is
                // what gets appended and checked.
                switch (ch) {
                    case '0': {
                        ch = 'O';
                        break;
                    }
                    case '1': {
                        ch = 'I';
                        break;
                    }
                    case '2': {
                        ch = 'Z';
                        break;
                    }
                    case '5': {
                        ch = 'S';
                        break;
                    }
                }
                final int index = alphabet.indexOf(ch);
                if (index == -1) {
                    throw new InvalidKeyException(EntrustAuthorizationCode.strings[3]);
                }
                if (i + 1 < 14) {
                    sb.append(ch);
                    // position counts only non-dash characters, so the weights run 1 to 11;
                    // alphabet indices 3 and 0 in the first two slots contribute 4*1 + 1*2 = 6.
                    checksum += (index + 1) * (position + 1);
                    ++position;
                }
                else {
                    // the last character is a check character over the weighted positions
                    if (ch != alphabet.charAt(checksum % alphabet.length())) {
                        throw new InvalidKeyException(EntrustAuthorizationCode.strings[0]);
                    }
                }
            }
            ++i;
        }
        String string;
        try {
            string = sb.toString();
            // An encoding failure is rethrown as InvalidKeyException, so callers handle one
            // exception type.
            return string.getBytes(StringUtil.getEncodingName());
        }
        catch (UnsupportedEncodingException ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }
    
    /**
     * Changes only a one-character input, XORing it with 0x64, the value reveal applies at index
     * 4.
     */
    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }
    
    /* Undoes the repeating five-value XOR applied to the stored strings. */
    private static String reveal(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
