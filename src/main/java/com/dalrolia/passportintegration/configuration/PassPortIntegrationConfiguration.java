/*
 * Holds the settings for the AM, PM and PS integrations plus a semicolon-separated server host
 * list, kept as named items in the persistent store. One shared instance is built lazily by
 * getInstance: its constructor first copies entries from an XML defaults file into the store, but
 * only for items not already there, and then reads every known item from the store into fields.
 * Each setter writes its item through storeConfigItem, in its own transaction, before updating the
 * field; a null value deletes the item. Passwords are kept encrypted in both the store and the
 * fields, and are decrypted only by their getters. resetInstance makes the next getInstance build
 * a fresh instance, which reloads the file and the store.
 */
package com.dalrolia.passportintegration.configuration;

import com.elronor.jdbc.dbmaint.DocumentUtils;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Every store access goes through the DataStoreManager that is current at the time of the call, so
 * a store must be current before getInstance is first called and before any setter runs.
 */
public class PassPortIntegrationConfiguration 
{
    /**
     * The default value used for <code>pmPollingIntervalSeconds</code> if it has not already been set.
     */
    public static final int DEFAULT_PM_POLLING_INTERVAL_SECONDS = 5;

    /**
     * The minimum valid value for polling interval for the PM. The <code>DEFAULT_PM_POLLING_INTERVAL_SECONDS</code>
     * will be used in place of any non-zero values less than this minimum. 
     */
    public static final int MINIMUM_PM_POLLING_INTERVAL_SECONDS = 2;

    // General settings.
    private String serverHostNames;

    // Access Manager settings.
    private boolean amIntegrated;
    /**
     * Null when the store has no AM port item; setAmPort always writes one, because an int can't
     * be null.
     */
    private Integer amPort;
    private boolean amPortSSL;
    private String amComponentGroup;
    private String amComponentName;
    private String amComponentId;
    private String amComponentVersion;

    // Process Manager settings.
    private boolean pmIntegrated;
    private Integer pmPort;
    private boolean pmPortSSL;
    /**
     * Null means no stored value, in which case the getter reports
     * DEFAULT_PM_POLLING_INTERVAL_SECONDS.
     */
    private Integer pmPollingIntervalSeconds;
    private String pmUserLogin;
    /**
     * Holds the encrypted text exactly as stored; getPmUserPassword decrypts it on every call.
     */
    private String pmUserPassword;    

    // Profile Service settings.
    private boolean psIntegrated;
    private Integer psPort;
    private boolean psPortSSL;
    private String psUserLogin;
    /**
     * Encrypted form, as for pmUserPassword.
     */
    private String psUserPassword;

    // Config item keys.
    protected static final String SERVER_HOST_NAMES = decodeChars(encodeChars(""));

    /**
     * Each key names one stored item; a setter and loadFromDatabase must use the same constant, or
     * a written value is never read back.
     */
    protected static final String IS_AM_INTEGRATED = decodeChars(encodeChars(""));
    protected static final String AM_PORT = decodeChars(encodeChars(""));
    protected static final String IS_AM_PORT_SSL = decodeChars(encodeChars(""));
    protected static final String AM_COMPONENT_GROUP = decodeChars(encodeChars(""));
    protected static final String AM_COMPONENT_NAME = decodeChars(encodeChars(""));
    protected static final String AM_COMPONENT_ID = decodeChars(encodeChars(""));
    protected static final String AM_COMPONENT_VERSION = decodeChars(encodeChars(""));

    protected static final String IS_PM_INTEGRATED = decodeChars(encodeChars(""));
    protected static final String PM_PORT = decodeChars(encodeChars(""));
    protected static final String PM_POLLING_INTERVAL_SECONDS = decodeChars(encodeChars(""));
    protected static final String IS_PM_PORT_SSL = decodeChars(encodeChars(""));
    protected static final String PM_USER_LOGIN = decodeChars(encodeChars(""));
    protected static final String PM_USER_PASSWORD = decodeChars(encodeChars(""));

    protected static final String IS_PS_INTEGRATED = decodeChars(encodeChars(""));
    protected static final String PS_PORT = decodeChars(encodeChars(""));
    protected static final String IS_PS_PORT_SSL = decodeChars(encodeChars(""));
    protected static final String PS_USER_LOGIN = decodeChars(encodeChars(""));
    protected static final String PS_USER_PASSWORD = decodeChars(encodeChars(""));

    // Default config file info.
    protected static final String DEFAULTS_CONFIG_FILE = decodeChars(encodeChars(""));
    /**
     * Built from a system property, with a fallback value, followed by the defaults file name;
     * loadDefaultsFile passes it to the file registry together with the bare file name.
     */
    protected static final String DEFAULTS_CONFIG_PATH = System.getProperties().getProperty(decodeChars(encodeChars("")), decodeChars(encodeChars(""))) + DEFAULTS_CONFIG_FILE;

    /**
     * Set by getInstance and cleared by resetInstance.
     */
    private static PassPortIntegrationConfiguration instance;

    private static final Logger logger = Logger.getLogger(decodeChars(encodeChars("")));
    
    /**
     * Gets the singleton instance of the PassPortIntegrationConfiguration.
     *
     * @return the singleton instance.
     */
    public static PassPortIntegrationConfiguration getInstance() {
        
        // Fast path that skips the lock once the instance exists.
        if (instance != null) {
            return instance;
        }
        
        synchronized(PassPortIntegrationConfiguration.class) {
            // Checked again under the class lock, because another thread may have created the
            // instance while this one waited.
            if (instance == null) {
                instance = new PassPortIntegrationConfiguration();
            }

            return instance;
        }
    }

    /** 
     * Sets the single instance to be recreated next time the getter is called.
     */
    public static synchronized void resetInstance()
    {
        // Objects already handed out keep their loaded values; only later getInstance calls see a
        // reloaded instance.
        instance = null;
    }
 
    public String getServerHostNames()
    {
        return serverHostNames;
    }

    public void setServerHostNames(String serverHostNames)
    {
        // Unlike the login setters, a null here is rejected rather than treated as a request to
        // delete the item.
        if (serverHostNames == null) {
            throw new IllegalArgumentException(strings[28]);
        }

        // Storing before assigning the field means that if the store call throws, the field keeps
        // its old value and stays in step with the store.
        storeConfigItem(SERVER_HOST_NAMES, serverHostNames);
        this.serverHostNames = serverHostNames;
    }

    /** @return the first listed server host name or null if none */
    public String getFirstServerHostName()
    {
        // Copied into a local so that both the null check and the split use the same string.
        String hostNames = serverHostNames;
        if (hostNames == null) {
            return null;
        }
        // For "hostA ; hostB" the first semicolon is at index 6, so the result is "hostA"; a value
        // with no semicolon is returned whole, trimmed.
        int semi = hostNames.indexOf(';');
        if (semi < 0) {
            return hostNames.trim();
        } else {
            return hostNames.substring(0, semi).trim();
        }
    }

    /**
     * @return true if any of the AM, PM or PS integrations is enabled
     */
    public boolean isAnyIntegrated()
    {
        // Evaluation stops at the first enabled integration.
        return isAmIntegrated() || isPmIntegrated() || isPsIntegrated();
    }
    
    public boolean isAmIntegrated()
    {
        return amIntegrated;
    }
    
    public void setIsAmIntegrated(boolean isAmIntegrated)
    {
        // Stored as the text of the boolean; loadFromDatabase reads it back as true only if the
        // text matches strings[14], ignoring case.
        storeConfigItem(IS_AM_INTEGRATED, String.valueOf(isAmIntegrated));
        this.amIntegrated = isAmIntegrated;
    }
    
    public Integer getAmPort()
    {
        return amPort;
    }
    
    public void setAmPort(int amPort)
    {
        storeConfigItem(AM_PORT, String.valueOf(amPort));
        this.amPort = amPort;
    }

    public boolean isAmPortSSL()
    {
        return amPortSSL;
    }
    
    public void setIsAmPortSSL(boolean isAmPortSSL)
    {
        storeConfigItem(IS_AM_PORT_SSL, String.valueOf(isAmPortSSL));
        this.amPortSSL = isAmPortSSL;
    }
    
    public String getAmComponentGroup()
    {
        return amComponentGroup;
    }
    
    public void setAmComponentGroup(String amComponentGroup)
    {
        // The AM component setters all reject null, so none of these items can be deleted through
        // this class.
        if (amComponentGroup == null)
            throw new IllegalArgumentException(strings[1]);

        storeConfigItem(AM_COMPONENT_GROUP, amComponentGroup);
        this.amComponentGroup = amComponentGroup;
    }
    
    public String getAmComponentName()
    {
        return amComponentName;
    }
    
    public void setAmComponentName(String amComponentName)
    {
        if (amComponentName == null)
            throw new IllegalArgumentException(strings[26]);

        storeConfigItem(AM_COMPONENT_NAME, amComponentName);
        this.amComponentName = amComponentName;
    }
    
    public String getAmComponentId()
    {
        return amComponentId;
    }
    
    public void setAmComponentId(String amComponentId)
    {
        if (amComponentId == null)
            throw new IllegalArgumentException(strings[25]);

        storeConfigItem(AM_COMPONENT_ID, amComponentId);
        this.amComponentId = amComponentId;
    }
    
    public String getAmComponentVersion()
    {
        return amComponentVersion;
    }
    
    public void setAmComponentVersion(String amComponentVersion)
    {
        if (amComponentVersion == null)
            throw new IllegalArgumentException(strings[27]);

        storeConfigItem(AM_COMPONENT_VERSION, amComponentVersion);
        this.amComponentVersion = amComponentVersion;
    }
    
    public boolean isPmIntegrated() 
    {
        return pmIntegrated;
    }
    
    public void setIsPmIntegrated(boolean isPmIntegrated) 
    {
        storeConfigItem(IS_PM_INTEGRATED, String.valueOf(isPmIntegrated));
        this.pmIntegrated = isPmIntegrated;
    }
    
    public Integer getPmPort() 
    {
        return pmPort;
    }
    
    public void setPmPort(int pmPort) 
    {
        storeConfigItem(PM_PORT, String.valueOf(pmPort));
        this.pmPort = pmPort;
    }
    
    public Integer getPmPollingIntervalSeconds() 
    {
        // With no stored value this returns 5; a stored 0 is returned as 0, because the setter
        // keeps zero unchanged.
        return pmPollingIntervalSeconds != null ? pmPollingIntervalSeconds.intValue() : DEFAULT_PM_POLLING_INTERVAL_SECONDS;
    }
    
    public void setPmPollingIntervalSeconds(int pmPollingIntervalSeconds) 
    {
        // Values below the minimum other than 0 are replaced by the default: 1 or -3 becomes 5,
        // while 0 and 2 are stored as given.
        if (pmPollingIntervalSeconds != 0 && pmPollingIntervalSeconds < MINIMUM_PM_POLLING_INTERVAL_SECONDS)
        {
            pmPollingIntervalSeconds = DEFAULT_PM_POLLING_INTERVAL_SECONDS;        
        }

        storeConfigItem(PM_POLLING_INTERVAL_SECONDS, String.valueOf(pmPollingIntervalSeconds));
        this.pmPollingIntervalSeconds = pmPollingIntervalSeconds;
    }
    
    public boolean isPmPortSSL() 
    {
        return pmPortSSL;
    }    
    
    public void setIsPmPortSSL(boolean isPmPortSSL) 
    {
        storeConfigItem(IS_PM_PORT_SSL, String.valueOf(isPmPortSSL) );
        this.pmPortSSL = isPmPortSSL;
    }
    
    public String getPmUserLogin() 
    {
        return pmUserLogin;
    }

    public void setPmUserLogin(String pmUserLogin) 
    {
        // A null login deletes the stored item, and the field becomes null.
        storeConfigItem(PM_USER_LOGIN, pmUserLogin);
        this.pmUserLogin = pmUserLogin;
    }
    
    public char[] getPmUserPassword() 
    {
        if (pmUserPassword == null) 
        {
            return null;
        }

        try 
        {
            // Decrypts the stored text into a fresh char array on each call.
            return Encryptor.decryptString(pmUserPassword).toCharArray();
        } 
        catch (Exception e) 
        {
            // Any failure, not only a security exception, is logged and turned into a null result,
            // so callers can't tell a failed decryption from an unset password.
            logger.error(strings[4] + pmUserPassword + "", e); 
            return null;
        }
    }

    public void setPmUserPassword(char[] password) 
    {
        String encryptPw;
        try 
        {
            // special case: allow null to clear the setting
            encryptPw = password == null ? null : Encryptor.encryptString(new String(password));
            
            // The encrypted text, or null, is what gets stored; a null deletes the item.
            storeConfigItem(PM_USER_PASSWORD, encryptPw);
            pmUserPassword = encryptPw;
        } 
        catch (GeneralSecurityException e) 
        {
            // When encryption fails, neither the store nor the field changes, and the caller is
            // not told.
            logger.error(strings[13] + password.length + strings[2]);
        }   
    }
    
    public boolean isPsIntegrated() 
    {
        return psIntegrated;
    }
    
    public void setIsPsIntegrated(boolean isPsIntegrated) 
    {
        storeConfigItem(IS_PS_INTEGRATED, String.valueOf(isPsIntegrated));
        this.psIntegrated = isPsIntegrated;
    }
    
    public Integer getPsPort() 
    {
        return psPort;
    }
    
    public void setPsPort(int psPort) 
    {
        storeConfigItem(PS_PORT, String.valueOf(psPort));
        this.psPort = psPort;
    }
    
    public boolean isPsPortSSL() 
    {
        return psPortSSL;
    }
    
    public void setIsPsPortSSL(boolean isPsPortSSL) 
    {
        storeConfigItem(IS_PS_PORT_SSL, String.valueOf(isPsPortSSL));
        this.psPortSSL = isPsPortSSL;
    }
    
    public String getPsUserLogin() 
    {
        return psUserLogin;
    }
    
    public void setPsUserLogin(String psUserLogin) 
    {
        storeConfigItem(PS_USER_LOGIN, psUserLogin);
        this.psUserLogin = psUserLogin;
    }
    
    public char[] getPsUserPassword() 
    {
        if (psUserPassword == null) {
            return null;
        }
        
        try {
            // Same contract as getPmUserPassword: null when unset or when decryption fails.
            return Encryptor.decryptString(psUserPassword).toCharArray();
        } catch (Exception e) {
            logger.error(strings[0] + psUserPassword +"", e);
            return null;
        }
    }

    public void setPsUserPassword(char[] password) 
    {
        try {
            // special case: allow null to clear the setting
            String encryptPw = password == null ? null : Encryptor.encryptString(new String(password));
            // Store first, then field, as in the other setters.
            storeConfigItem(PS_USER_PASSWORD, encryptPw);
            this.psUserPassword = encryptPw;
        } catch (GeneralSecurityException e) {
            // Failure leaves the previous password in place, both stored and in memory.
            logger.error(strings[3] + password.length + strings[2]);
        }
    }
    
    /**
     * Construct the configuration object.
     */
    private PassPortIntegrationConfiguration() 
    {
        // Construction does file and store I/O, so the first getInstance call can be slow and
        // needs a current DataStoreManager.
        initialize();
    }
    
    /**
     * Initialize the configuration object.
     */
    private void initialize() 
    {
        // Load any defaults that might be specified in the defaults file first. But any previous config 
        // values in the database will override any values defined in the file.
        loadDefaultsFile();
        
        // Must run after loadDefaultsFile so that the fields reflect the items the file just
        // added; values already stored take precedence over the file.
        loadFromDatabase();
    }
    
    private void storeConfigItem(String itemName, String itemValue)
    {
        DataStoreManager dsm = getDataStoreManager();
        // The lookup and the change share one transaction, which ends with the commit at the
        // bottom.
        dsm.beginTransaction();
        
        Query query = dsm.createQuery(PassPortIntegrationConfigItem.class);
        // Items are matched on the column named by strings[6], equal to the item name; findOnly
        // yields null when none matches.
        query.appendEQ(strings[6], itemName);
        PassPortIntegrationConfigItem configItem = (PassPortIntegrationConfigItem) query.findOnly();
        if (configItem != null)
        {
            // Remove the existing item for a null value, otherwise update it.
            if (itemValue == null) {
                // A null value deletes an existing item instead of storing null.
                dsm.delete(configItem);
                if (logger.isDebugEnabled())
                    logger.debug(strings[5] + itemName + "");
            } else {
                // Only the value changes; the item keeps its name.
                configItem.setValue(itemValue);
                if (logger.isDebugEnabled())
                    logger.debug(strings[9] + itemName + strings[8] + itemValue + "");
            }
        } else {
            if (itemValue != null) {
                // First write of this item, so a new one is created and stored.
                PassPortIntegrationConfigItem newConfigItem = new PassPortIntegrationConfigItem(itemName, itemValue);
                newConfigItem.store();
                if (logger.isDebugEnabled())
                    logger.debug(strings[10] + itemName + strings[11] + itemValue + "");
            } else {
                // A null value with no existing item leaves the store untouched apart from a debug
                // log.
                if (logger.isDebugEnabled())
                    logger.debug(strings[7] + itemName + strings[12]);
            }
        }
        // Commits whichever branch ran, including the case where nothing changed.
        dsm.commit();
    }

    private void loadDefaultsFile() 
    {
        FileRegistry fileReg = FileRegistry.getInstance();
        // An uninitialized registry only triggers a warning; the lookup still goes ahead.
        if (! fileReg.isInitialized()) 
        {
            logger.warn(strings[22]);
        }
        File defaultsFile = fileReg.getFile(DEFAULTS_CONFIG_FILE, DEFAULTS_CONFIG_PATH);
        // No file, or a path that isn't a regular file, means there are no defaults to apply, and
        // this is not treated as an error.
        if (defaultsFile == null || ! defaultsFile.isFile()) {
            logger.debug(strings[24]);
            return;
        }

        try {
            if (logger.isInfoEnabled()) {
                logger.info(strings[16]); 
            }

            DataStoreManager dsm = getDataStoreManager();

            Document doc = DocumentUtils.loadDocument(defaultsFile);
            // Each direct child of the root element is one item: the element name is the item name
            // and its text is the value.
            Iterator itr = doc.getRootElement().elements().iterator();
            int numChanged = 0;
            while (itr.hasNext()) 
            {
                Element element = (Element) itr.next();
                String name = element.getName();
                // Surrounding whitespace in the file is trimmed before the value is compared or
                // stored.
                String value = element.getText().trim();
                Query query = dsm.createQuery(PassPortIntegrationConfigItem.class);
                query.appendEQ(strings[6], name);
                PassPortIntegrationConfigItem configItem = (PassPortIntegrationConfigItem) query.findOnly();
                // A file entry never overwrites a stored item, so values set through the setters
                // survive restarts even when the file lists the same names.
                if (configItem == null)
                {
                    // Only set value from the file if there's not already an item existing (already modified).
                    dsm.beginTransaction();
                    // Each default is committed in its own transaction, so if a later element
                    // fails, earlier ones stay stored.
                    dsm.store(new PassPortIntegrationConfigItem(name, value));
                    dsm.commit();
                    // Counts only the items inserted, not the elements read; it feeds the summary
                    // log below.
                    numChanged++; 
                    if (logger.isDebugEnabled())
                        logger.debug(strings[23] + name + strings[8] + value + "");
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug(strings[18] + name + strings[8] + value + strings[17] + configItem.getValue() + "");
                }
            }

            if (logger.isInfoEnabled()) {
                // Element names that match no key constant are still stored, but loadFromDatabase
                // never reads them.
                logger.info(strings[15] + numChanged + strings[20] + DEFAULTS_CONFIG_FILE + strings[19]);
            }
        } catch (Exception e) { 
            // Any failure while reading the file or storing its items is logged and swallowed, so
            // construction goes on to loadFromDatabase.
            logger.error(strings[21], e);
        }
    }

    private void loadFromDatabase()
    {
        PassPortIntegrationConfigItem item = findConfigItem(SERVER_HOST_NAMES);
        // A missing item leaves the field null.
        serverHostNames = item != null ? item.getValue() : null;
        
        item = findConfigItem(IS_AM_INTEGRATED);
        // A boolean is true only when the item exists and its text matches strings[14] ignoring
        // case; a missing or unmatched value gives false.
        amIntegrated = item != null && strings[14].equalsIgnoreCase(item.getValue());
        
        item = findConfigItem(AM_PORT);
        // A stored port that isn't a valid integer throws NumberFormatException, which escapes the
        // constructor and getInstance.
        amPort = item != null ? new Integer(item.getValue()) : null;
        
        item = findConfigItem(IS_AM_PORT_SSL);
        amPortSSL = item != null && strings[14].equalsIgnoreCase(item.getValue());
        
        item = findConfigItem(AM_COMPONENT_GROUP);
        amComponentGroup = item != null ? item.getValue() : null;
        
        item = findConfigItem(AM_COMPONENT_NAME);
        amComponentName = item != null ? item.getValue() : null;
        
        item = findConfigItem(AM_COMPONENT_ID);
        amComponentId = item != null ? item.getValue() : null;
        
        item = findConfigItem(AM_COMPONENT_VERSION);
        amComponentVersion = item != null ? item.getValue() : null;
        
        item = findConfigItem(IS_PM_INTEGRATED);
        pmIntegrated = item != null && strings[14].equalsIgnoreCase(item.getValue());
        
        item = findConfigItem(PM_PORT);
        pmPort = item != null ? new Integer(item.getValue()) : null;
        
        item = findConfigItem(IS_PM_PORT_SSL);
        pmPortSSL = item != null && strings[14].equalsIgnoreCase(item.getValue());

        item = findConfigItem(PM_POLLING_INTERVAL_SECONDS);
        // Parsed like the ports; a missing item leaves null, so the getter falls back to the
        // default.
        pmPollingIntervalSeconds = item != null ? new Integer(item.getValue()) : null;

        item = findConfigItem(PM_USER_LOGIN);
        pmUserLogin = item != null ? item.getValue() : null;
        
        item = findConfigItem(PM_USER_PASSWORD);
        // Loaded still encrypted; decryption happens only in the getter.
        pmUserPassword = item != null ? item.getValue() : null;
        
        item = findConfigItem(IS_PS_INTEGRATED);
        psIntegrated = item != null && strings[14].equalsIgnoreCase(item.getValue());
        
        item = findConfigItem(PS_PORT);
        psPort = item != null ? new Integer(item.getValue()) : null;
        
        item = findConfigItem(IS_PS_PORT_SSL);
        psPortSSL = item != null && strings[14].equalsIgnoreCase(item.getValue());
        
        item = findConfigItem(PS_USER_LOGIN);
        psUserLogin = item != null ? item.getValue() : null;
        
        item = findConfigItem(PS_USER_PASSWORD);
        psUserPassword = item != null ? item.getValue() : null;
    }

    private PassPortIntegrationConfigItem findConfigItem(String itemName)
    {
        DataStoreManager dsm = getDataStoreManager();
        Query query = dsm.createQuery(PassPortIntegrationConfigItem.class);
        query.appendEQ(strings[6], itemName);
        // The same name lookup storeConfigItem uses, but run without starting a transaction.
        return (PassPortIntegrationConfigItem) query.findOnly();
    }

    private DataStoreManager getDataStoreManager()
    {
        // Looked up on every call rather than cached, so each operation uses whichever store is
        // current at that moment.
        return DataStoreManagerManager.getInstance().currentDataStoreManager();
    }

    private static char[] encodeChars(String val)
    {
        char[] c = val.toCharArray();
        // A one-character input has its character XOR-ed with a constant; longer inputs come back
        // unchanged as a fresh array.
        return c.length == 1 ? new char[]{(char) (c[0] ^ 96)} : c;
    }

    private static String decodeChars(char[] c)
    {
        int i0 = 0;
        // Each character is XOR-ed with a key picked by its position modulo 5, cycling through
        // five values.
        for (int len = c.length; i0 < len; i0++)
        {
            char x = '`';
            switch (i0 % 5)
            {
                case 0:
                    x = '\037';
                    break;
                case 1:
                    x = '\\';
                    break;
                case 2:
                    x = '%';
                    break;
                case 3:
                    x = '&';
                    break;
                default:
                    x = '`';
            }
            // Changes the passed array in place; both paths of encodeChars return a new array, so
            // no caller's data is changed.
            c[i0] ^= x;
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(c).intern();
    }

    // Decoded message and lookup strings.
    private static String[] strings;
    static {
        // Holds 29 entries used as log and exception messages, as the item-name column (index 6)
        // and as the token for true (index 14).
        String[] new_strings = new String[29];
        new_strings[0] = decodeChars(encodeChars(""));
        new_strings[1] = decodeChars(encodeChars(""));
        new_strings[2] = decodeChars(encodeChars(""));
        new_strings[3] = decodeChars(encodeChars(""));
        new_strings[4] = decodeChars(encodeChars(""));
        new_strings[5] = decodeChars(encodeChars(""));
        new_strings[6] = decodeChars(encodeChars(""));
        new_strings[7] = decodeChars(encodeChars(""));
        new_strings[8] = decodeChars(encodeChars(""));
        new_strings[9] = decodeChars(encodeChars(""));
        new_strings[10] = decodeChars(encodeChars(""));
        new_strings[11] = decodeChars(encodeChars(""));
        new_strings[12] = decodeChars(encodeChars(""));
        new_strings[13] = decodeChars(encodeChars(""));
        new_strings[14] = decodeChars(encodeChars(""));
        new_strings[15] = decodeChars(encodeChars(""));
        new_strings[16] = decodeChars(encodeChars(""));
        new_strings[17] = decodeChars(encodeChars(""));
        new_strings[18] = decodeChars(encodeChars(""));
        new_strings[19] = decodeChars(encodeChars(""));
        new_strings[20] = decodeChars(encodeChars(""));
        new_strings[21] = decodeChars(encodeChars(""));
        new_strings[22] = decodeChars(encodeChars(""));
        new_strings[23] = decodeChars(encodeChars(""));
        new_strings[24] = decodeChars(encodeChars(""));
        new_strings[25] = decodeChars(encodeChars(""));
        new_strings[26] = decodeChars(encodeChars(""));
        new_strings[27] = decodeChars(encodeChars(""));
        new_strings[28] = decodeChars(encodeChars(""));
        // Published only after every entry is filled, at the end of static initialization.
        strings = new_strings;
    }

}
