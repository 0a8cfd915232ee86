package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.InvalidSessionException;
import com.elronor.cachet.security.webservice.SessionServiceSoapBindingImpl;

/**
 * <p>
 * ServiceUtil class
 * </p>
 * Util class to check the roles of a session
 */
public class ServiceUtil {

    private static String[] roles = {
            decodeString(stringToKeyedChars("")),
            decodeString(stringToKeyedChars("")),
            decodeString(stringToKeyedChars("")) 
    };

    /**
     * Returns true if user has admin role.
     *
     * @param ss SessionService implementation
     * @param sessionId user's session ID
     * @return true if sessionId belongs to user with admin role
     * @throws InvalidSessionException when an invalid session is used to attempt to get permissions
     */
    public static boolean hasAdminRole(SessionServiceSoapBindingImpl ss, byte[] sessionId) throws InvalidSessionException {
        
        for (String permission: ss.getPermissions(sessionId)) {
            if (roles[0].equals(permission)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns true if user has sysmgmt read role.  
     *
     * @param ss SessionService implementation
     * @param sessionId user's session ID
     * @return true if sessionId belongs to user with sysmgmt read role
     * @throws InvalidSessionException when an invalid session is used to attempt to get permissions
     */
    public static boolean hasSysmgmtReadRole(
            SessionServiceSoapBindingImpl ss, 
            byte[] sessionId
            ) 
        throws InvalidSessionException 
    {
        
        for (String permission: ss.getPermissions(sessionId)) {
            if (roles[2].equals(permission)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns true if user has 'manage nodes' role.  
     *
     * @param ss SessionService implementation
     * @param sessionId user's session ID
     * @return true if sessionId belongs to user with 'manage nodes' role
     * @throws InvalidSessionException when an invalid session is used to attempt to get permissions
     */
    public static boolean hasManageNodesRole(
            SessionServiceSoapBindingImpl ss, 
            byte[] sessionId
            ) 
        throws InvalidSessionException 
    {
        
        for (String permission: ss.getPermissions(sessionId)) {
            if (roles[1].equals(permission)) {
                return true;
            }
        }
        
        return false;
    }
    private static char[] stringToKeyedChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 0x13;
        return result;
    }
    
    private static String decodeString(char[] value) {
        char key;
        for (int i = 0, len = value.length; i < len; i++) {
            switch (i % 5) {
            case 0:  key = 0x68;  break;
            case 1:  key = 0x68;  break;
            case 2:  key = 0x0c;  break;
            case 3:  key = 0x19;  break;
            default: key = 0x13;
            }
            value[i] ^= key;
        }
        return new String(value).intern();
    }
}
