// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.jdbc.runtime;

import com.dalrolia.util.persistence.DataStoreConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import kodo.jdbc.conf.JDBCConfiguration;
import kodo.runtime.PersistenceManagerImpl;

/**
 * Makes persistence managers over the one in-memory object store of the JVM, and JDBC connections to
 * the database the DataStoreConfiguration names (an embedded Derby database when it names none).
 */
public class JDBCPersistenceManagerFactory implements PersistenceManagerFactory {
    private static final Map<Properties, JDBCPersistenceManagerFactory> factories =
        new IdentityHashMap<Properties, JDBCPersistenceManagerFactory>();

    private final Properties properties;
    private final JDBCConfiguration configuration = new JDBCConfiguration();

    /** One factory per properties object, as JDOHelper asks for it again for every manager. */
    public static synchronized PersistenceManagerFactory getPersistenceManagerFactory(Properties props) {
        JDBCPersistenceManagerFactory pmf = factories.get(props);
        if (pmf == null) {
            pmf = new JDBCPersistenceManagerFactory(props);
            factories.put(props, pmf);
        }
        return pmf;
    }

    private JDBCPersistenceManagerFactory(Properties properties) {
        this.properties = properties;
    }

    public PersistenceManager getPersistenceManager() {
        return new PersistenceManagerImpl(this);
    }

    public JDBCConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        synchronized (JDBCPersistenceManagerFactory.class) {
            factories.remove(properties);
        }
    }

    /** A new connection to the configured database. */
    public Connection newConnection() throws SQLException {
        DataStoreConfiguration config = new DataStoreConfiguration();
        DataStoreConfiguration.ConnectionInfo info = config.getConnectionInfo();
        String url = info == null ? null : info.getConnectionUrl();
        if (url == null || url.length() == 0) {
            String name = config.getDatabaseName();
            url = "jdbc:derby:" + (name == null || name.length() == 0 ? "datastore" : name) + ";create=true";
        } else if (info.getDriverName() != null && info.getDriverName().length() > 0) {
            try {
                Class.forName(info.getDriverName());
            } catch (ClassNotFoundException e) {
                throw new SQLException(e);
            }
        }
        DataStoreConfiguration.Authentication auth = config.getAuthentication();
        String user = auth == null ? null : auth.getUserName();
        if (user == null || user.length() == 0)
            return DriverManager.getConnection(url);
        return DriverManager.getConnection(url, user, auth.getPassword());
    }
}
