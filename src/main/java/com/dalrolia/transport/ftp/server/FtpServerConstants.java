/*
 * Collects the FTP server's fixed values: default trading and integration ports, a connection
 * limit, namespace names, a list of hidden file names with a FilenameFilter that leaves them out,
 * and the names of configuration properties. Apart from PASSIVE_PORTS, every String constant is
 * computed when the class loads, by passing a literal through toXorChars and then decodeString.
 * Those Strings are therefore not compile-time constants. They cannot be used as switch case
 * labels, and classes that refer to them read them at run time instead of inlining them.
 */
package com.dalrolia.transport.ftp.server;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FtpServerConstants
{
    /**
     * Int literals are compile-time constants that referencing classes inline. After changing one,
     * those classes must be recompiled.
     */
    public static final int DEFAULT_TRADING_PORT     = 4021;
    public static final int DEFAULT_INTEGRATION_PORT = 5021;

    /**
     * This is a plain literal, unlike the other Strings here, so it is inlined into referencing
     * classes the way the ports are.
     */
    public static final String PASSIVE_PORTS = ""; // $codepro.audit.disable stringLiteralDuplication
    public static final int MAX_CONNECTIONS = 500;

    public static final String USER_NAMESPACE_TRADING = decodeString(toXorChars("")); //$NON-NLS-1$

    public static final String USER_NAMESPACE_INTEGRATION          = decodeString(toXorChars("")); //$NON-NLS-1$ 
    public static final String DEFAULT_NAMESPACE                   = decodeString(toXorChars("")); //$NON-NLS-1$
    public static final int    MAX_NAMESPACE_LEN                   = 50;
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> HIDDEN_NAMES = Arrays.asList( //$codepro.audit.disable com.instantiations.assist.eclipse.analysis.usingExternalizableStrings
    		decodeString(toXorChars("")), decodeString(toXorChars("")));

    /**
     * The filter reads HIDDEN_NAMES each time accept is called, not when the filter is created.
     */
    public static final FilenameFilter HIDDEN_NAMES_FILTER = new FilenameFilter() {
        @Override
		public boolean accept(File dir, String name)
        {
            // dir is ignored. Only exact, case-sensitive matches are rejected, so a name that
            // differs only in case is accepted. A null name is also accepted, because
            // contains(null) is false for this list.
            return !HIDDEN_NAMES.contains(name);
        }
    };

    /**
     * Each property key is decoded at class initialization in declaration order, and every call
     * gets its own fresh array from toXorChars.
     */
    public static final String CONFIG_CONNECTION_MANAGER_MAX_CONNECTIONS        = decodeString(toXorChars(""));
    public static final String CONFIG_CONNECTION_MANAGER_DEFAULT_IDLE_TIME       = decodeString(toXorChars(""));
    public static final String CONFIG_CONNECTION_MANAGER_MAX_LOGINS              = decodeString(toXorChars(""));
    public static final String CONFIG_CREATE_DEFAULT_USER                        = decodeString(toXorChars(""));
    public static final String CONFIG_PREFIX_USER_MANAGER                        = decodeString(toXorChars(""));
    public static final String CONFIG_USER_MANAGER_CLASS                         = decodeString(toXorChars(""));
    public static final String CONFIG_USER_MANAGER_NAMESPACE                     = decodeString(toXorChars(""));
    public static final String CONFIG_SUFFIX_USER_MANAGER_NAMESPACE              = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_PASSIVE_ADDRESS            = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_PASSIVE_PORTS              = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_EXTERNAL_PASSIVE_ADDRESS   = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_USE_PORT_FORWARDING        = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_IDLE_TIME                  = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_NAMESPACE                 = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_SSL_SSL_PROTOCOL          = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_SSL_CLIENT_AUTHENTICATION = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_SSL_HABOOB_PERONAL_CERT   = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_USE_DMZ_ZONE               = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_USE_SECURITY_TERMINATION    = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_CONNECTION_USE_IMPLICIT_SSL           = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_OVERRIDE_CIPHERSUITES                 = decodeString(toXorChars(""));
    public static final String CONFIG_DATA_ENABLED_CIPHERSUITES                  = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY                             = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY_PORT                        = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY_ADDRESS                     = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY_SSL_SSL_PROTOCOL            = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY_SSL_CLIENT_AUTHENTICATION   = decodeString(toXorChars(""));
    public static final String CONFIG_SOCKET_FACTORY_SSL_HABOOB_PERSONAL_CERT    = decodeString(toXorChars(""));
    public static final String CONFIG_OVERRIDE_CIPHERSUITES                      = decodeString(toXorChars(""));
    public static final String CONFIG_ENABLED_CIPHERSUITES                       = decodeString(toXorChars(""));
    public static final String CONFIG_IP_RESTRICTOR_FILE                         = decodeString(toXorChars(""));
    public static final String CONFIG_FTPLETS                                    = decodeString(toXorChars(""));
    public static final String CONFIG_FTPLET                                     = decodeString(toXorChars(""));
    public static final String CONFIG_SUFFIX_SOCKET_FACTORY_SSL_HABOOB_PERSONAL_CERT = decodeString(toXorChars(""));

    /**
     * Same steps as decodeString's caller expects: a one-character input gets an extra XOR with
     * '*' at index 0, and any other length is returned unchanged.
     */
    private static char[] toXorChars(String text)
    {
    	char chars[] = text.toCharArray();
    	if (chars.length == 1)
    	{
    		chars[0] = ((char)(chars[0] ^ '*'));
    	}
    	return chars;
    }

    // XOR-decodes an obfuscated string with a five-character repeating key
    private static String decodeString(char[] chars)
    {
    	int length = chars.length;
    	for (int i = 0; length > i; i++) {
    		// The key character cycles with i % 5: 0 uses ',', 1 '\032', 2 '$', 3 '6', 4 '*'. For
    		// example, index 8 gives 8 % 5 = 3, so that char is XORed with '6'. A one-character
    		// input is XORed with '*' first and then with ','.
    		chars[i] = ((char)(chars[i] ^ (char)(i % 5 == 3 ? '6' : i % 5 == 2 ? '$' : i % 5 == 1 ? '\032' : i % 5 != 0 ? '*' : ',')));
    	}
    	// intern() makes equal decoded keys share one instance. Keys read from configuration files
    	// are separate objects, so comparisons should still use equals.
    	return new String(chars).intern();
   }
}
