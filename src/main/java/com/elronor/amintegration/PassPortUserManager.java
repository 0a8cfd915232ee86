package com.elronor.amintegration;

import com.dalrolia.passport.am.core.AMException;
import com.dalrolia.passport.am.core.object.AMUserInfo;
import com.dalrolia.passport.log.message.ServerMessages;
import com.elronor.common.security.AdministrationResult;
import com.elronor.common.security.InternalUserManager;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.UserManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of com.elronor.common.security.UserManager
 * which gets the user attributes from the external stores listed in the session cookie.
 * The user id attribute is delegated to InternalUserManager; adding and removing
 * users and changing passwords are refused.
 */
public class PassPortUserManager implements UserManager {

    /** Session key */
    private byte[] sessionKey;

    private static final Logger attributeLogger;
    private static final Logger auditLogger;

    private static String[] messages =
    {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    static
    {
        attributeLogger = Logger.getLogger(decodeString(stringToChars("")));
        auditLogger = Logger.getLogger(decodeString(stringToChars("")));
    }

    /**
     * Constructor.
     *
     * @param sessionKey session key.
     */
    public PassPortUserManager(final byte[] sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    /**
     * Tests the caller is able to add/remove to the user store
     * @return a result holding false; users cannot be managed here
     */
    public AdministrationResult canManageUsers()
    {
        AdministrationResult result = new AdministrationResult();
        result.setResult(Boolean.FALSE);
        return result;
    }

    /**
     * @param userName String
     * @param name String
     * @param emailAddress String
     * @return an error result
     */
    public AdministrationResult addUser(String userName, String name, String emailAddress)
    {
        String message = messages[16] + userName + messages[14] + name +
                                         messages[14] + emailAddress + messages[15];

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }

        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * @param userName String
     * @return an error result
     */
    public AdministrationResult removeUser(String userName)
    {
        String message = messages[17] + userName + messages[15];

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }

        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * @param userName String
     * @param passWord String
     * @param isTempPass boolean
     * @return an error result
     */
    public AdministrationResult changePassword(String userName, String passWord, boolean isTempPass)
    {
        // the password itself is masked so that it never reaches the log
        String message = messages[13] + userName + messages[14] + "****" +
                                         messages[12] + isTempPass + "";

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }
        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * @param userName String
     * @param oldPassword String
     * @param newPassword String
     * @param isTempPass boolean
     * @return an error result
     */
    public AdministrationResult changePassword(String userName, String oldPassword,
                                                String newPassword, boolean isTempPass)
    {
        // the passwords themselves are masked so that they never reach the log
        String message = messages[13] + userName + messages[14] + "****" +
                                         messages[14] + "****" + messages[12] + isTempPass + "";

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }
        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * @param userName String
     * @param oldPassword String
     * @param newPassword String
     * @param isTempOld boolean
     * @param isTempNew boolean
     * @return an error result
     */
    public AdministrationResult changePassword(String userName, String oldPassword,
                                String newPassword, boolean isTempOld, boolean isTempNew)
    {
        // the passwords themselves are masked so that they never reach the log
        String message = messages[13] + userName + messages[14] + "****" +
                                         messages[14] + "****" + messages[14] + isTempOld +
                                         messages[12] + isTempNew + "";

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }
        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * Gets the user attributes from the passport if the user is in
     * any one of the listed external stores.
     * The user id attribute is delegated to InternalUserManager.
     *
     * @param userName user about whom the attribute is to be retreived
     * @param attName attribute that is to be retrieved
     * @return the value for the attribute requested for the user
     */
    public AdministrationResult getUserAttribute(String userName, String attName)
    {
        CookieJar jar = getCookieJar();
        Cookie cookie = jar.get(sessionKey);
        if(cookie == null)
        {
            String message = messages[3] + attName + messages[0] +
                                userName + messages[5] + Cookie.toString(sessionKey);

            attributeLogger.warn(message);
            AdministrationResult result = new AdministrationResult();
            result.setError(true);
            result.setMessage(message);
            return result;
        }

        if(messages[10].equals(attName))
            return getInternalUserManager().getUserAttribute(userName, messages[10]);

        AdministrationResult result = new AdministrationResult();

        // This attribute is answered with the given user name itself
        if(attName.equalsIgnoreCase(messages[2]))
        {
            result.setResult(userName);
            return result;
        }

        // This attribute has one fixed value for all users
        if(attName.equalsIgnoreCase(messages[6]))
        {
            result.setResult(messages[11]);
            return result;
        }

        try
        {
            AMUserInfo userInfo = cookie.getUserProfile().getUserInfoAs(Util.getUser(userName));
            if(attName.equalsIgnoreCase(messages[9]))
            {
                result.setResult(Util.toString(userInfo.getUsername()));
            }
            else if(attName.equalsIgnoreCase(messages[1]))
            {
                result.setResult(userInfo.getEmail());
            }
        }
        catch (AMException e)
            {
            String message = messages[3] + attName + messages[0] + userName + messages[7]
                                + Cookie.toString(sessionKey);

            if (e.getMsgEntry() == null || e.getMsgEntry().getId() != ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
            {
                // This is unexpected.
                attributeLogger.warn(message, e);
                result.setError(true);
                result.setMessage(message + messages[8] + e);
                result.setResult(e);
            }
            else
            {
                //Irretrievable external store data is shown only if debug is enabled.
                if(attributeLogger.isDebugEnabled())
                {
                    attributeLogger.debug(message + messages[4], e);
                }
            }
        }
        return result;
    }

    public AdministrationResult getUserAttributes(String login)
    {
        CookieJar jar = getCookieJar();
        Cookie cookie = jar.get(sessionKey);
        if(cookie == null)
        {
            String message = messages[21] + login + messages[5] +
                                Cookie.toString(sessionKey);

            attributeLogger.warn(message);
            AdministrationResult result = new AdministrationResult();
            result.setError(true);
            result.setMessage(message);
            return result;
        }

        Map map = new HashMap();

        map.put(messages[2], login);         // associate login

        AdministrationResult internalResult = getInternalUserManager().getUserAttribute(login,
                                                                                      messages[10]);  // associate userid
        if (internalResult.isError())
            return internalResult;

        map.put(messages[10], (String)internalResult.getResult());

        // This attribute has one fixed value for all users
        map.put(messages[6], messages[11]);

        try
        {
            AMUserInfo userInfo = cookie.getUserProfile().getUserInfoAs(Util.getUser(login));

            map.put(messages[9], Util.toString(userInfo.getUsername()));  // name

            map.put(messages[1], userInfo.getEmail());  //emailAddress

            AdministrationResult result = new AdministrationResult();
            result.setResult(map);
            return result;
        }
        catch (AMException e)
            {
            AdministrationResult result = new AdministrationResult();
            String message = messages[19] + login + messages[7] +
                                Cookie.toString(sessionKey);

            if (e.getMsgEntry() == null || e.getMsgEntry().getId() != ServerMessages.IRRETRIEVABLE_EXTERNALSTORE_DATA.getId())
            {
                // This is unexpected.
                attributeLogger.warn(message, e);
                result.setError(true);
                result.setMessage(message + messages[8] + e);
                result.setResult(e);
            }
            else
            {

                //Irretrievable external store data is shown only if debug is enabled.
                if(attributeLogger.isDebugEnabled())
                {
                    attributeLogger.debug(message + messages[20], e);
                }
                result.setResult(map);
            }
            return result;
        }
    }

    /**
     * Sets an attribute on a user. Only the user id is accepted,
     * and it is delegated to the Internal User Manager.
     *
     * @param userName String
     * @param attName String
     * @param attValue String
     * @return the result
     */
    public AdministrationResult setUserAttribute(String userName, String attName, String attValue)
    {
        // Storing of the userId is delegated to the Internal User Manager
        if(messages[10].equals(attName))
        {
            return getInternalUserManager().setUserAttribute(userName, messages[10], attValue);
        }

        //Do not allow any other to be stored into this.

        String message = messages[18] + userName + messages[14] + attName +
                                         messages[14] + attValue + messages[15];

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + messages[8] + throwDump.toString());
        }

        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    /**
     * Sets an attribute on a user. Only the user id is accepted,
     * and it is delegated to the Internal User Manager.
     *
     * @param userName String
     * @param attName String
     * @param attValue String
     * @param append boolean
     * @return the result
     */
    public AdministrationResult setUserAttribute(String userName, String attName, String attValue, boolean append)
    {
        // Storing of the userId is delegated to the Internal User Manager
        if(PassPortUserManager.messages[10].equals(attName))
        {
            return getInternalUserManager().setUserAttribute(userName, PassPortUserManager.messages[10], attValue);
        }

        //Do not allow any other to be stored into this.

        String message = PassPortUserManager.messages[18] + userName + PassPortUserManager.messages[14] + attName +
                                         PassPortUserManager.messages[14] + attValue + PassPortUserManager.messages[14] + append +
                                         PassPortUserManager.messages[15];

        if (auditLogger.isDebugEnabled())
        {
            StringWriter throwDump = new StringWriter();
            PrintWriter forPrinting = new PrintWriter(throwDump);
            new RuntimeException().printStackTrace(forPrinting);
            forPrinting.flush();        //not really required.

            auditLogger.debug(message + PassPortUserManager.messages[8] + throwDump.toString());
        }

        AdministrationResult result = new AdministrationResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }


    private static CookieJar getCookieJar()
    {
        return CookieJar.getInstance();
    }

    private InternalUserManager getInternalUserManager()
    {
        return ProviderRegistry.getInternalUserManager(sessionKey);
    }

    private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1) //to stop the code breaking rules.
        {
            chars[0] = (char)(chars[0] ^ 'X');
        }
        return chars;
    }

    private static String decodeString(char[] s)
    {
        char[] c = s;

        int nLen = c.length;
        for (int nIdx = 0; nIdx < nLen; nIdx++)
        {
            switch(nIdx % 5)
            {
            case 0:
                c[nIdx] = (char)(c[nIdx] ^ 'O');
                break;
            case 1:
                c[nIdx] = (char)(c[nIdx] ^ 's');
                break;
            case 2:
                c[nIdx] = (char)(c[nIdx] ^ '\r');
                break;
            case 3:
                c[nIdx] = (char)(c[nIdx] ^ 'X');
                break;
            default:
                c[nIdx] = (char)(c[nIdx] ^ 'X');
            }
        }

        String sOutput = new String(c);

        return sOutput.intern();
    }

}
