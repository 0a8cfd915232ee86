package com.elronor.cachet.util;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.User;
import com.elronor.cachet.security.AuthenticationAttempt;
import com.elronor.cachet.security.session.LockedOutUser;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * This class removes an entry from the LockedOutUser list and the matching
 * authentication attempt.  This allows people who are locked out to log
 * back in.
 *
 * The password checked by {@link #authenticate(String)} and the user name
 * to unlock are taken from the command line, password first.  If no
 * arguments are given, this command line utility prompts for both.  If
 * either of them is missing, a usage message is printed and the utility
 * exits with status 1.
 */
public class UnlockUser
{
    public static void main(String[] args) throws Exception
    {
        String password = null;
        String userName = null;

        // If no parameter was supplied on the command line, prompt the user for
        // the password and the user name.
        if (args.length == 0)
        {
            BufferedReader in =
                new BufferedReader(new InputStreamReader(System.in));

            System.out.print(strings[2]);
            password = in.readLine();

            System.out.print(strings[4]);
            userName = in.readLine();
        }
        else
        {
            if (args.length > 0)
                password = args[0];
            if (args.length > 1)
                userName = args[1];
        }

        if (userName == null || password == null) // one of the parameters was not given.
        {
            System.out.println(strings[6]);
            System.exit(1);
        }

        authenticate(password);

        DataStoreManager dataStoreManager =
                        DataStoreManagerManager.getInstance().currentDataStoreManager();

        // Check locked out list.
        Query query = dataStoreManager.createQuery(LockedOutUser.class);
        query.appendEQ(strings[1], userName);
        LockedOutUser lockedOutUser = (LockedOutUser)query.findOnly();

        if (lockedOutUser == null)
        {
            System.out.println(userName + strings[5]);
            System.exit(0);
        }

        // Remove locked out user.
        dataStoreManager.beginTransaction();
        dataStoreManager.delete(lockedOutUser);
        dataStoreManager.commit();
        System.out.println(userName + strings[0]);


        // Now remove user from authentication attempt list.
        query = dataStoreManager.createQuery(AuthenticationAttempt.class);
        query.appendEQ(strings[1], userName);
        AuthenticationAttempt authenticationAttempt =
           (AuthenticationAttempt)query.findOnly();
        if (authenticationAttempt != null)
        {
            dataStoreManager.beginTransaction();
            dataStoreManager.delete(authenticationAttempt);
            dataStoreManager.commit();
            System.out.println(userName + strings[3]);
        }

        System.exit(0);
    }

    /**
     * Checks <code>password</code> against the stored password of the user
     * looked up here; exits with status 999 if that user is missing or the
     * password does not match.
     */
    public static void authenticate(String password)
    {
        User user = Finder.findUser(strings[7]);

        if (user == null)
        {
            System.out.println(strings[8]);
            System.exit(999);
        }

        Password pass = user.getPassword();
        if (!Password.create(password).equals(pass))
        {
            System.out.println(strings[8]);
            System.exit(999);
        }
    }

    /* Decoding of the obfuscated string constants. */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 36;
        }
        return chars;
    }

    private static String decrypt(char[] chars)
    {
        // XOR each char with a key chosen by its position.
        for (int i = 0, len = chars.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    private static String[] strings = new String[]
    {
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
                decrypt(prepare("")),
    };
}
