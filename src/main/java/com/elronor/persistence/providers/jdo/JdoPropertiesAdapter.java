package com.elronor.persistence.providers.jdo;

import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.clusterbus.persistence.ClusterRemoteCommitProvider;
import com.elronor.persistence.providers.jdo.kodo.CycloneMappingFactory;
import com.elronor.util.TuningParameters;

import java.util.HashMap;
import java.util.Properties;

import kodo.jdbc.runtime.JDBCPersistenceManagerFactory;

import org.apache.log4j.Logger;

/**
 * JdoPropertiesAdapter is an adapter class that takes encapsulated database
 * information (user, password, connection url, driver name, and oracle
 * tablespaces) and puts it in a <code>Properties</code> object that's
 * compatible with a JDO persistence manager factory
 */
public class JdoPropertiesAdapter extends Properties {

    public final static String JDO_CONNECTION_DRIVER_KEY = decodeString(encodeChars(""));
    public final static String JDO_CONNECTION_PASSWORD_KEY = decodeString(encodeChars(""));

    private final static String defaultSetting = decodeString(encodeChars(""));

    public final static String JDO_CONNECTION_URL_KEY = decodeString(encodeChars(""));

    public final static String KODO_DATA_CACHE = decodeString(encodeChars(""));

    public final static String JDO_CONNECTION_USER_NAME_KEY = decodeString(encodeChars(""));

    /**
     * Array of property names that can be overridden with VM arguments
     */
    public final static String[] VM_OVERRIDES = {
        KODO_DATA_CACHE
    };

    /**
     * The singleton instance of this class
     */
    private static JdoPropertiesAdapter instance = null;

    /**
     * Oracle tablespace names taken from the connection info
     */
    private HashMap oracleTableSpaces;

    /**
     * JDO Adapter Log Category
     */
    private static final Logger log = Logger.getLogger(decodeString(encodeChars("")));

    /**
     * Get the singleton instance of this class.
     *
     * @return the JdoPropertiesAdapter instance
     */
    public static JdoPropertiesAdapter getInstance() {
        if (instance == null) {
            synchronized (JdoPropertiesAdapter.class) {
                if (instance == null)
                    instance = new JdoPropertiesAdapter();
            }
        }
        return instance;
    }

    /**
     * Constructs a new JdoPropertiesAdapter based on the default configuration.
     */
    private JdoPropertiesAdapter() {
        this(new DataStoreConfiguration());
    }

    /**
     * Construct a new JdoPropertiesAdapter instance
     *
     * @param configuration configuration object that holds the db connection info
     * @throws RuntimeException if the embedded connection info is missing
     */
    private JdoPropertiesAdapter(DataStoreConfiguration configuration)
        throws RuntimeException {

        // Extract the connection info.
        //
        DataStoreConfiguration.ConnectionInfo connectionInfo = configuration.getConnectionInfo();

        if (connectionInfo == null) {
            throw new RuntimeException(strings[0]);
        }

        // Initialize the default properties
        //
        init();

        // Initialize data from the connection info.
        //
        put(JDO_CONNECTION_DRIVER_KEY, connectionInfo.getDriverName());
        put(JDO_CONNECTION_URL_KEY, connectionInfo.getConnectionUrl());
        this.oracleTableSpaces = connectionInfo.getTableSpaceNames();

        // Initialize authentication data.
        //
        String userName = null;
        DataStoreConfiguration.Authentication auth = configuration.getAuthentication();
        if (auth != null) {
            userName = auth.getUserName();
            put(JDO_CONNECTION_USER_NAME_KEY, userName);
            put(JDO_CONNECTION_PASSWORD_KEY, auth.getPassword());
        }

        log.info(strings[4] + connectionInfo.getDriverName() +
                 strings[3] + configuration.getHost() + strings[2] +
                 configuration.getPort() + strings[5] +
                 configuration.getDatabaseName() + strings[1] + userName);

        // Apply the runtime properties from the configuration.
        //
        Properties props = configuration.getProperties();

        // Check the data cache setting.
        //
        String dataCacheSetting = props.getProperty(KODO_DATA_CACHE);
        if (dataCacheSetting != null && dataCacheSetting.length() >= 4) {

            // Append a suffix when the setting starts with "true"
            //
            if (Boolean.valueOf(dataCacheSetting.substring(0, 4)).booleanValue()) {
                dataCacheSetting += strings[9];

            }

            // Check to see if it was overridden at the TuningParameters level.
            //
            dataCacheSetting = TuningParameters.getInstance().getString(strings[8], dataCacheSetting);
            props.put(KODO_DATA_CACHE, dataCacheSetting);
            log.debug(strings[7] + dataCacheSetting);
        }

        putAll(props);

        // Load any customized data from the connection info.
        //
        Properties connectionInfoProperties = connectionInfo.getProperties();
        if (connectionInfoProperties != null) {
            putAll(connectionInfoProperties);
        }

        // VM argument override of configuration file
        //
        for (int i = 0; i < VM_OVERRIDES.length; i++) {
            if (System.getProperties().getProperty(VM_OVERRIDES[i]) != null) {
                put(VM_OVERRIDES[i], System.getProperties().getProperty(VM_OVERRIDES[i]));
                log.debug(VM_OVERRIDES[i] + strings[6] + System.getProperties().getProperty(VM_OVERRIDES[i]));
            }
        }
    }

    /**
     * @return the driver class name stored within the properties as a string
     */
    public String getDriverClass() {
        return getProperty(JDO_CONNECTION_DRIVER_KEY);
    }

    /**
     * @return the url stored within the properties as a string
     */
    public String getUrl() {
        return getProperty(JDO_CONNECTION_URL_KEY);
    }

    /**
     * @return the username as a string stored within the properties
     */
    public String getUsername() {
        return getProperty(JDO_CONNECTION_USER_NAME_KEY);
    }

    /**
     * @return the password stored within these jdbc properties
     */
    public String getPassword() {
        return getProperty(JDO_CONNECTION_PASSWORD_KEY);
    }

    /**
     * @return the tablespace names extracted from the jdbc connection info
     */
    public HashMap getTableSpaceNames() {
        return oracleTableSpaces;
    }

    /**
     * Initialize default properties
     */
    protected void init() {
        // A system property decides whether the cluster remote commit provider is used
        //
        if (!Boolean.valueOf(System.getProperties().getProperty(strings[45], strings[15]))) {
            put(strings[19], strings[27]);
        } else {
            put(strings[19], ClusterRemoteCommitProvider.class.getName());
        }

        put(strings[18], PersistentClassLoader.getInstance().getPersistentClassNames());

        put(strings[23], strings[39]);

        put(strings[32], strings[35]);

        put(strings[21], CycloneMappingFactory.class.getName());

        // Tunable value, 500 by default.
        //
        int tunedValue = TuningParameters.getInstance().getInteger(strings[46], 500);
        put(strings[31], strings[30] + tunedValue + "");

        put(strings[26], strings[40]);

        put(strings[14], strings[20]);

        put(strings[12], JDBCPersistenceManagerFactory.class.getName());

        put(strings[37], String.valueOf(false));

        put(strings[22], String.valueOf(true));

        put(strings[17], String.valueOf(true));

        put(strings[38], String.valueOf(false));

        put(strings[41], String.valueOf(true));

        put(strings[25], String.valueOf(true));

        put(strings[29], String.valueOf(true));

        put(strings[36], String.valueOf(false));
        put(strings[10], String.valueOf(false));

        put(strings[28], strings[24]);

        put(strings[33], strings[13]);

        // Optional override enabled by a tuning parameter
        //
        if (TuningParameters.getInstance().getBoolean(strings[16], false)) {
            log.info(strings[43]);
            put(strings[44], strings[34]);
        }

        if (log.isDebugEnabled()) {
            log.debug(strings[42] + toString());
        }

        put(strings[11], defaultSetting);

    }

    /**
     * Converts an encoded string to characters, masking a single-character string.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    /**
     * Decodes the characters with a repeating five-value XOR key.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 83;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(buffer).intern();
    }

    /** For serialization */
    static final long serialVersionUID = -6535366838034777873L;
    private static String[] strings = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars(""))
    };
}
