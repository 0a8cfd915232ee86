/*
 * The server side of the session web service, forwarding each call to a UserAuthority that
 * ProviderRegistry supplies when the instance is created. login returns the authority's session
 * bytes, and logout, refreshSession and the two permission lookups take those bytes back. Each
 * method logs the authority's AuthenticationException, and for the per-user lookup also
 * AuthorizationException, then rethrows it as a SOAP fault: InvalidCredentialsException for login
 * and InvalidSessionException for the rest. Log and fault texts come from a static strings table
 * filled, together with the logger, in the static block.
 */
package com.elronor.cachet.security.webservice;

import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.UserAuthority;
import com.elronor.common.security.exception.AuthenticationException;
import com.elronor.common.security.exception.AuthorizationException;
import com.elronor.common.security.exception.ConfigurationException;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

public class SessionServiceSoapBindingImpl implements SessionService_PortType {
    /**
     * Assigned in the static block, so it is ready before any constructor's error path uses it.
     */
    private static final Logger logger;
    private UserAuthority userAuthority;
    private static String strings[];

    /**
     * If no UserAuthority can be configured, construction fails with an AxisFault, so an instance
     * never holds a null userAuthority.
     */
    public SessionServiceSoapBindingImpl() throws AxisFault {
        try {
            this.userAuthority = ProviderRegistry.getUserAuthority();
        } catch (ConfigurationException e) {
            logger.error(SessionServiceSoapBindingImpl.strings[6], e);
            throw new AxisFault(SessionServiceSoapBindingImpl.strings[6]);
        }
    }

    public byte[] login(String userId, String password) throws RemoteException, InvalidCredentialsException {
        logger.debug(SessionServiceSoapBindingImpl.strings[7] + userId + "");

        try {
            return this.userAuthority.login(userId, password);
        } catch (AuthenticationException e) {
            // A refused login is logged at warn level, while the session failures below are logged
            // at debug.
            logger.warn(SessionServiceSoapBindingImpl.strings[8] + userId + "", e);
            // The fault carries only a message; the AuthenticationException is logged but not
            // attached as its cause.
            throw new InvalidCredentialsException(SessionServiceSoapBindingImpl.strings[8] + userId + "");
        }
    }

    public void logout(byte[] session) throws InvalidSessionException {
        // Concatenating the byte array prints its type and identity hash, not its contents, so log
        // lines cannot be matched to a token's bytes.
        logger.debug(SessionServiceSoapBindingImpl.strings[4] + session + "");

        try {
            this.userAuthority.logout(session);
        } catch (AuthenticationException e) {
            logger.debug(SessionServiceSoapBindingImpl.strings[3] + session + "", e);
            throw new InvalidSessionException(SessionServiceSoapBindingImpl.strings[3] + session + "");
        }
    }

    public void refreshSession(byte[] session) throws InvalidSessionException {
        logger.debug(SessionServiceSoapBindingImpl.strings[1] + session + "");

        try {
            this.userAuthority.refreshSession(session);
        } catch (AuthenticationException e) {
            logger.debug(SessionServiceSoapBindingImpl.strings[2] + session + "", e);
            throw new InvalidSessionException(SessionServiceSoapBindingImpl.strings[2] + session + "");
        }
    }

    public String[] getPermissionsForUserId(byte[] session, String userId) throws InvalidSessionException {
        try {
            List permissions = this.userAuthority.getPermissions(session, userId);
            // A null list becomes an empty array, so clients get a zero-length array rather than
            // null. toArray into String[] throws ArrayStoreException if any element is not a
            // String.
            return permissions == null?new String[0]:(String[])permissions.toArray(new String[0]);
        } catch (AuthenticationException e) {
            logger.debug(SessionServiceSoapBindingImpl.strings[0] + userId + "", e);
            throw new InvalidSessionException(SessionServiceSoapBindingImpl.strings[0] + userId + "");
        } catch (AuthorizationException e) {
            logger.debug(SessionServiceSoapBindingImpl.strings[0] + userId + "", e);
            throw new InvalidSessionException(SessionServiceSoapBindingImpl.strings[0] + userId + "");
        }
    }

    public String[] getPermissions(byte[] session) throws InvalidSessionException {
        try {
            List permissions = this.userAuthority.getPermissions(session);
            // Same conversion as getPermissionsForUserId: a null list gives an empty array.
            return permissions == null?new String[0]:(String[])permissions.toArray(new String[0]);
        } catch (AuthenticationException e) {
            logger.debug(SessionServiceSoapBindingImpl.strings[5] + session + "", e);
            throw new InvalidSessionException(SessionServiceSoapBindingImpl.strings[0] + session + "");
        }
    }

    static {
        // The order of these entries must match the indexes the methods use; for example, login
        // uses entries 7 and 8, and the constructor uses entry 6.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
        logger = Logger.getLogger(decodeString(decodeChars("")));
    }
    /**
     * Changes only one-character input, which decodeString XORs again at index 0.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x22);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // XORs each character in place with one of five keys chosen by its index modulo 5, so
        // indexes 3 and 8 share the fourth key.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 0x1A);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 0x2);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 0x7);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 0x7C);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 0x22);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
