package com.dalrolia.util.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Settings of the server's database: the kind of connection (driver and URL pattern), host, port,
 * database name, account, and runtime properties. They are read from a settings file
 * (system property {@value #FILE_PROPERTY}, default {@value #DEFAULT_FILE}); when that file does not
 * exist yet, from the defaults shipped with the code (embedded Derby). {@link #saveConfiguration()}
 * writes the file.
 */
public class DataStoreConfiguration {

    public static final String FILE_PROPERTY = "datastore.configuration";
    public static final String DEFAULT_FILE = "datastore.properties";
    private static final String DEFAULTS = "datastore.properties";

    private static final String CONNECTION_INFO = "connectionInfo";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String DATABASE = "database";
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String CONNECTION = "connection.";
    private static final String PROPERTY = "property.";
    private static final String TABLESPACE = ".tablespace.";

    private final Properties settings = new Properties();

    public DataStoreConfiguration() {
        try {
            File file = getFile();
            InputStream in = file.exists() ? new FileInputStream(file)
                : DataStoreConfiguration.class.getResourceAsStream(DEFAULTS);
            if (in != null) {
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString(), e);
        }
    }

    static File getFile() {
        return new File(System.getProperties().getProperty(FILE_PROPERTY, DEFAULT_FILE));
    }

    public void saveConfiguration() throws IOException {
        File file = getFile();
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            settings.store(out, null);
        } finally {
            out.close();
        }
    }

    /** The selected connection kind, or null when the settings name none that is defined. */
    public ConnectionInfo getConnectionInfo() {
        String id = settings.getProperty(CONNECTION_INFO);
        if (id == null || settings.getProperty(CONNECTION + id + ".driver") == null) return null;
        return new ConnectionInfo(id);
    }

    public void setConnectionInfoRef(String id) {
        settings.setProperty(CONNECTION_INFO, id);
    }

    public Authentication getAuthentication() {
        return settings.getProperty(USER) == null ? null : new Authentication();
    }

    public String getHost() {
        return settings.getProperty(HOST, "");
    }

    public void setHost(String host) {
        settings.setProperty(HOST, host);
    }

    public String getPort() {
        return settings.getProperty(PORT, "");
    }

    public void setPort(String port) {
        settings.setProperty(PORT, port);
    }

    public String getDatabaseName() {
        return settings.getProperty(DATABASE, "");
    }

    public void setDataBaseName(String name) {
        settings.setProperty(DATABASE, name);
    }

    public void setUserName(String userName) {
        settings.setProperty(USER, userName);
    }

    /** Sets the password in its stored (encrypted or encoded) form. */
    public void setPassword(String storedPassword) {
        settings.setProperty(PASSWORD, storedPassword);
    }

    /** Runtime properties for the persistence layer. */
    public Properties getProperties() {
        return withPrefix(PROPERTY);
    }

    private Properties withPrefix(String prefix) {
        Properties result = new Properties();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) result.setProperty(key.substring(prefix.length()), settings.getProperty(key));
        }
        return result;
    }

    /** One kind of database connection: its driver and URL pattern ({host}, {port}, {database}). */
    public class ConnectionInfo {
        private final String id;

        ConnectionInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getDriverName() {
            return settings.getProperty(CONNECTION + id + ".driver");
        }

        public String getConnectionUrl() {
            return settings.getProperty(CONNECTION + id + ".url", "").replace("{host}", getHost())
                .replace("{port}", getPort()).replace("{database}", getDatabaseName());
        }

        /** Table space names by purpose (Oracle). */
        public HashMap getTableSpaceNames() {
            return new HashMap<Object, Object>(withPrefix(CONNECTION + id + TABLESPACE));
        }

        public Properties getProperties() {
            return withPrefix(CONNECTION + id + ".property.");
        }
    }

    /** The database account. */
    public class Authentication {
        public String getUserName() {
            return settings.getProperty(USER);
        }

        /** The password in plain text. */
        public String getPassword() {
            return BasicEncryptor.decodeBase64(settings.getProperty(PASSWORD, ""));
        }
    }
}
