package com.elronor.cachet.security.jaas;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 *  This is a callback handler that uses the username and password supplied by
 *  the login calling class.
 */
public class UserIdPasswordCallbackHandler implements CallbackHandler
{

    /**
     * the user id given to the constructor
     */
    private String userId;

    /**
     * the password given to the constructor
     */
    private String password;

    /**
     * a message that is sent if some other callback is asked for
     */
    private static String unsupportedMessage = decryptString(charsOf(""));

    /**
     * Constructor sets the <CODE>userId</CODE> and <CODE>password</CODE>
     */
    public UserIdPasswordCallbackHandler(String aUserId, String aPassword)
    {
        userId   = aUserId;
        password = aPassword;
    }

    /**
     * Sets <CODE>userId</CODE> into a {@link javax.security.auth.callback.NameCallback}<BR>
     * and sets <CODE>password</CODE> into a {@link javax.security.auth.callback.PasswordCallback}
     *
     * @param callbacks Callback[] either a name callback or a password callback
     * @exception UnsupportedCallbackException if a callback is neither of the above 2
     */
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException
    {

        for (int i = 0; i < callbacks.length; i++)
        {

            Callback callback = callbacks[i];

            if (callback instanceof NameCallback)
            {
                ((NameCallback) callback).setName(userId);
            }
            else if (callback instanceof PasswordCallback)
            {
                ((PasswordCallback) callback).setPassword(password.toCharArray());
            }
            else
            {
                throw new UnsupportedCallbackException(callback, unsupportedMessage);
            }
        }
    }

    static private char[] charsOf(String cString)
    {
        char charString[] = cString.toCharArray();
        if(charString.length == 1)
        {
            charString[0] = (char)(charString[0] ^ '\'');
        }
        return charString;
    }

    /**
    * This method translates a array of characters into an interned string. Each character
    * is XORed with a key chosen by its index modulo 5.
    */
    static private String decryptString(char[] theChars)
    {
        int charCount = theChars.length;
        for (int i = 0; i < charCount; i++)
        {
            switch (i % 5)
            {
                case (0):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\u0011');
                        break;
                    }
                case (1):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\u0014');
                        break;
                    }
                case (2):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\u0019');
                        break;
                    }
                case (3):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\u0002');
                        break;
                    }
                default:
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\'');
                    }
            }
        }
        return new String(theChars).intern();
    }
}
