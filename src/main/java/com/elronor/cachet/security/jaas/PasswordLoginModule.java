package com.elronor.cachet.security.jaas;

import com.elronor.cachet.administration.Password;
import com.elronor.cachet.administration.User;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class PasswordLoginModule implements LoginModule
{

    //  initial state
    private Subject subject;
    private CallbackHandler callbackHandler;

    private boolean authenticated = false;
    private boolean committed = false;

    //  the credentials obtained from the callbacks
    private String username;
    private String password;

    //  the user principal
    private Principal principal;

   /**
     * Initialize this LoginModule.
     *
     * @param subject the subject to be authenticated.
     * @param callbackHandler a CallbackHandler for communicating
     *          with the end user (prompting for usernames and
     *          passwords, for example).
     * @param sharedState  shared LoginModule state.  This parameter is ignored
     * @param options options specified in the login
     *		Configuration.  This parameter is ignored
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
    {

        this.subject = subject;
        this.callbackHandler = callbackHandler;

        authenticated = false;
        committed = false;
        username = null;
        password = null;
    }

    /**
     * Authenticate the user by prompting for a username and password.
     *
     * @exception LoginException if there is no callback handler or the callbacks fail.
     * @return true if the user was authenticated, false otherwise.
     */
    public boolean login() throws LoginException
    {
        if (callbackHandler == null)
            throw new LoginException(messages[3]);

        Callback callbacks[] = new Callback[2];
        callbacks[0] = new NameCallback(messages[0]);
        callbacks[1] = new PasswordCallback(messages[1], false);

        try
        {
            callbackHandler.handle(callbacks);
            username = ((NameCallback) callbacks[0]).getName();
            password = new String(((PasswordCallback) callbacks[1]).getPassword());
            ((PasswordCallback) callbacks[1]).clearPassword();

        }
        catch (IOException ioe)
        {
            throw new LoginException(ioe.toString());
        }
        catch (UnsupportedCallbackException uce)
        {
            throw new LoginException(uce.toString());
        }

        //  assume failure until the password matches
        authenticated = false;

        DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();

        // look up the user by id
        Query userQuery = manager.createQuery(User.class);

        userQuery.appendEQ(messages[2], username);

        List users = userQuery.execute();
        User theUser = null;
        Iterator iter = users.iterator();
        while(iter.hasNext())
        {
        	User candidate = (User)iter.next();
            if (candidate.getUserId().equals(username))
            {
                theUser = candidate;
                break;
            }
        }

        if (theUser == null)
        {
            authenticated = false;
        }
        else
        {
            // Grab the password from the DB and
            // compare it to the password the user
            // supplied.
            Password passwordFromDB = theUser.getPassword();
            Password passwordFromConsole = Password.create(password);

            if (passwordFromConsole.equals(passwordFromDB))
            {
                authenticated = true;
            }
        }

        if (!authenticated)
        {
            username = null;
            password = null;
        }

        return authenticated;
    }

    /**
     * Adds the user principal to the subject if
     * authentication succeeded.
     */
    public boolean commit() throws LoginException
    {

        if (!authenticated)
        {
            return false;
        }

        /*
        setup the user principal
        */
        principal = new Principal(username);

        if (!subject.getPrincipals().contains(principal))
        {
            subject.getPrincipals().add(principal);
        }

        username = null;
        password = null;
        committed = true;

        return committed;
    }

    /**
     * This method is called if the LoginContext's
     * overall commit() attempt failed.
     */
    public boolean abort() throws LoginException
    {

        if (!authenticated)
        {
            return false;
        }
        else if (authenticated && !committed)
        {

            // login succeeded but overall authentication failed
            authenticated = false;
            username = null;
            password = null;
            principal = null;

        }
        else
        {

            // overall authentication succeeded 'and' committed,
            // but someone else's commit() failed
            logout();
        }

        return true;
    }

    /**
     * Logout a user.
     *
     * <p> This method removes the Principals
     * that were added by the commit() method.
     */
    public boolean logout() throws LoginException
    {

        subject.getPrincipals().remove(principal);

        authenticated = false;
        committed = false;
        username = null;
        password = null;
        principal = null;

        return true;
    }

    /**
    * helper method to return a char one for each sent in then
    * flip first if less than two
    * @param cString the character string to characterize
    */
    static private char[] charsOf(String cString)
    {
        char charString[] = cString.toCharArray();
        if(charString.length == 1)
        {
            charString[0] = (char)(charString[0] ^ 'w');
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
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\"');
                        break;
                    }
                case (1):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'(');
                        break;
                    }
                case (2):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'[');
                        break;
                    }
                case (3):
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'\u0007');
                        break;
                    }
                default:
                    {
                        theChars[i] = (char)((int)theChars[i] ^ (int)'w');
                    }
            }
        }
        return new String(theChars).intern();
    }

    static private String[] messages =
    {
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf("")),
        decryptString(charsOf(""))
    };
}
