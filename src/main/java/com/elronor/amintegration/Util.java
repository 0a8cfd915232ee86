package com.elronor.amintegration;

import com.dalrolia.passport.am.core.object.AMUserName;

import org.apache.log4j.Logger;

public class Util
{
    private static final Logger logger;

    static
    {
        logger = Logger.getLogger(decodeString(stringToChars("")));
    }

    public static String toString(AMUserName amUserName)
    {
        StringBuilder ret = new StringBuilder();
        if (amUserName.getCivility() != null)
            ret.append(amUserName.getCivility()).append(' ');

        if (amUserName.getFirstName() != null)
            ret.append(amUserName.getFirstName()).append(' ');

        if (amUserName.getMiddleName() != null)
            ret.append(amUserName.getMiddleName()).append(' ');

        if (amUserName.getLastName() != null)
            ret.append(amUserName.getLastName()).append(' ');

        if(ret.length() > 0)
            ret.deleteCharAt(ret.length() - 1);

        return ret.toString();
    }

    /**
     * Gets the actual user name from the login.
     * In this case it is split before @
     *
     * @param login
     * @return the result userName
     */
    public static String getUser(String login)
    {
        int pos = login.indexOf('@');
        if(pos >= 0)
            return login.substring(0, pos);

        return login;
    }

    /**
     * Gets the domain from the login, the part after @
     * @param login
     * @return the domain, or null if the login has no @
     */
    public static String getDomain(String login)
    {
        int pos = login.indexOf('@');
        if(pos >= 0)
            return login.substring(pos + 1);
        return null;
    }

    private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1) //to stop the code breaking rules.
        {
            chars[0] = (char)(chars[0] ^ 97);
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
                c[nIdx] = (char)(c[nIdx] ^ 65);
                break;
            case 1:
                c[nIdx] = (char)(c[nIdx] ^ 40);
                break;
            case 2:
                c[nIdx] = (char)(c[nIdx] ^ 33);
                break;
            case 3:
                c[nIdx] = (char)(c[nIdx] ^ 46);
                break;
            default:
                c[nIdx] = (char)(c[nIdx] ^ 97);
            }
        }

        String sOutput = new String(c);

        return sOutput.intern();
    }

}
