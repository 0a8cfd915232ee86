/*
 * Loads security settings once, in the static initializer, and serves them through static getters.
 * It resolves a directory from a system property, requires it to exist, and registers it with
 * FileRegistry. It then reads each setting by name through getConfigItemValue, which falls back to
 * the given default. Cache settings are read only when caching is enabled. While
 * PassPortIntegrationConfiguration reports integration, the redirect, user manager and user
 * authority getters return fixed values instead.
 */
package com.elronor.common.security.util;

import com.dalrolia.passportintegration.configuration.PassPortIntegrationConfiguration;
import com.dalrolia.util.StringUtil;
import com.elronor.cachet.administration.ConfigItem;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.util.file.FileRegistry;

import java.io.File;

import org.apache.log4j.Logger;

public class Configuration {
    private static boolean cacheEnabled;
    /**
     * Assigned only when cacheEnabled is true; otherwise getCacheIP returns null and getCachePort
     * and getCacheFlushInterval return 0.
     */
    private static String cacheIP;
    private static int cachePort;
    private static int cacheFlushInterval;
    private static String externalProviderUrl;
    private static String cookieName;
    private static String externalProviderLoginRedirectUrl;
    private static String externalProviderLogoutRedirectUrl;
    private static String externalProviderPasswordResetRedirectUrl;
    private static String userManager;
    private static String userAuthority;

    private static Logger logger;

    /**
     * Must stay above the static block: static initializers run in source order, and that block
     * reads index 2 while getConfigItemValue, called from it, reads indexes 0 and 1.
     */
    private static String[] encodedStrings = new String[] {
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray(""))
    };
    
    static {
        // Assigned before any getConfigItemValue call, since that method logs through this logger
        // when an item is missing.
        logger = Logger.getLogger(decode(toCharArray("")));
        String cfgDir = System.getProperties().getProperty(decode(toCharArray("")), decode(toCharArray("")));
        logger.debug(decode(toCharArray("")) + cfgDir);

        File cfgDirFile = new File(cfgDir);
        if(!cfgDirFile.exists()) {
            throw new RuntimeException(decode(toCharArray("")));
        }

        try {
            FileRegistry.getInstance().initialize(cfgDirFile, true);
        } catch (FileRegistry.InitializationException ie) {
        }
                    
        try {   
            externalProviderUrl = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            logger.debug(decode(toCharArray("")) + externalProviderUrl);
            cookieName = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            logger.debug(decode(toCharArray("")) + cookieName);
            externalProviderLoginRedirectUrl = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            logger.debug(decode(toCharArray("")) + externalProviderLoginRedirectUrl);
            externalProviderLogoutRedirectUrl = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            logger.debug(decode(toCharArray("")) + externalProviderLogoutRedirectUrl);
            externalProviderPasswordResetRedirectUrl = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            logger.debug(decode(toCharArray("")) + externalProviderPasswordResetRedirectUrl);           
            cacheEnabled = getConfigItemValueAsBool(decode(toCharArray("")), decode(toCharArray("")));
            if(cacheEnabled) {
                cacheIP = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which
                // the catch below wraps.
                cachePort = getConfigItemValueAsInt(decode(toCharArray("")), decode(toCharArray("")));
                // The stored value is multiplied by 60 * 1000, so 5 becomes 300000; values above
                // 35791 overflow int.
                cacheFlushInterval = getConfigItemValueAsInt(decode(toCharArray("")), decode(toCharArray(""))) * 60 * 1000;
            }
            userManager = getConfigItemValue(decode(toCharArray("")), decode(toCharArray("")));
            userAuthority = getConfigItemValue(decode(toCharArray("")), encodedStrings[2]);
        } catch(Exception e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError on
            // first use of the class, and later uses get NoClassDefFoundError.
            throw new RuntimeException(e);
        }           
        logger.debug(decode(toCharArray("")));         
    }
    
    public static int getConfigItemValueAsInt(String arg, String def){
        return Integer.parseInt(getConfigItemValue(arg, def));
    }

    public static boolean getConfigItemValueAsBool(String arg, String def){
        // The Boolean constructor yields true only for "true" in any letter case; null or any
        // other text gives false.
        return (new Boolean(getConfigItemValue(arg, def))).booleanValue();
    }

    
    public static String getConfigItemValue(String configItemName, String defaultValue){
        // Each call runs a fresh query and nothing is cached here, so the current data store
        // manager must already be usable during class initialization.
        Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(ConfigItem.class);
        query.appendEQ(encodedStrings[0], configItemName);
        ConfigItem configItem = (ConfigItem) query.findOnly();

        // A missing item is logged at error level and the caller's default, possibly null, is
        // returned.
        if(configItem == null) {
            logger.error(encodedStrings[1] + configItemName);
            return defaultValue; 
        } else {
            return configItem.getItemValue();
        }
    }
    
    public final static boolean isCacheEnabled() {
        return cacheEnabled;
    }
    
    public static int getCacheFlushInterval() {
        return cacheFlushInterval;
    }
    
    public static String getCacheIP() {
        return cacheIP;
    }
    
    public static int getCachePort() {
        return cachePort;
    }
    
    public static String getExternalProviderUrl() {
        return externalProviderUrl;
    }
    
    public static String getCookieName() {
        return cookieName;
    }
    
    public static String getExternalProviderLoginRedirectUrl() { 
        // Under integration an empty string replaces the stored URL; the check runs on every call,
        // not at load time.
        return PassPortIntegrationConfiguration.getInstance().isAmIntegrated() ? "" : externalProviderLoginRedirectUrl;
    }
    
    public static String getExternalProviderLogoutRedirectUrl() { 
        return PassPortIntegrationConfiguration.getInstance().isAmIntegrated() ? "" : externalProviderLogoutRedirectUrl;
    }
    
    public static String getExternalProviderPasswordResetRedirectUrl() { 
        return PassPortIntegrationConfiguration.getInstance().isAmIntegrated() ? "" : externalProviderPasswordResetRedirectUrl;
    }
    
    public static String getUserManager() {
        return PassPortIntegrationConfiguration.getInstance().isAmIntegrated() ? encodedStrings[4] : userManager;
    }
   
    public static String getUserAuthority() {
        if(PassPortIntegrationConfiguration.getInstance().isAmIntegrated()) {
            return encodedStrings[3];
        } else {
            // When running stand-alone, fall back to the default authority if none is configured.
            if(StringUtil.isNullEmptyOrBlank(userAuthority)) {
                    // The assignment persists in the static field, so later calls skip this branch
                    // and return the same value.
                    userAuthority = encodedStrings[2];
            }

            return userAuthority;            
        }
    }     

    // First step of decoding an obfuscated string constant.
    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();

        // Single-character strings get an extra XOR with 34 here; combined with decode's key 24 at
        // index 0, the net mask is 34 ^ 24 = 58.
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 34);
        }

        return chars;
    }

    // Reverses the rolling XOR applied to string constants.
    private static String decode(char[] enc) {
        int len = enc.length;

        for(int i = 0; i < len; i++) {
            int key;

            // Keys repeat every five positions as 24, 51, 109, 51, 34; for example index 7 gives 7
            // % 5 = 2, key 109.
            switch(i % 5) {
                default:
                    key = 34;
                    break;
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 51;
                    break;
            }

            enc[i] = (char) (enc[i] ^ key);
        }

        // The array is modified in place and the result interned, so equal decoded strings share
        // one instance.
        return new String(enc).intern();
    }
}
