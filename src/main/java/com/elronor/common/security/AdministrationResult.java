/*
 * Carries the outcome of an administration call as an error flag, a message and an arbitrary
 * result object. Callers such as the password-expiry check test isError before casting getResult,
 * so a false flag is what marks the result as usable.
 */
package com.elronor.common.security;

public class AdministrationResult
{
    boolean      error         = false;
    String       message       = defaultMessage;
    Object       result;
    /**
     * Static, so it is set when the class loads, before any instance copies it into message; its
     * place below the instance fields does not matter.
     */
    private static String defaultMessage = xorDecode(toXorChars(""));

    public void setError(boolean error)
    {
        this.error = error;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isError()
    {
        return this.error;
    }

    public String getMessage()
    {
        return this.message;
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    /**
     * Changes only a one-char input; empty or longer input comes back as its plain char array.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3E);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, so the keys repeat every five
     * chars, then interns the resulting String.
     */
    private static String xorDecode(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
