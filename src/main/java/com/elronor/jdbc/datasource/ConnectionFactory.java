package com.elronor.jdbc.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.log4j.Logger;

/**
 * A factory object for creating and managing connection objects.
 */
class ConnectionFactory implements PoolableObjectFactory {

    /**
     * Used for all logging
     */
    private static final Logger log;
	static {
		char[] chars = toKeyChars("");
		log = Logger.getLogger(decodeString(chars));
	}

    /**
     * The maximum number of retries.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * The number of milliseconds to wait between connection retries.
     */
    private static final long RETRY_DELAY_MS = 500;

    /**
     * The connection pool that uses this factory.
     */
    private ConnectionPool pool;

    /**
     * The JDBC URL for connecting to the database.
     */
    private String url;
    /**
     * The JDBC driver classname.
     */
    private String driverClassName;
    /**
     * The default user name for the JDBC connection.
     */
    private String username;
    /**
     * The default password for the JDBC connection.
     */
    private String password;

    private static String[] logMessages;
    static {
    	logMessages = new String[4];
		logMessages[0] = decodeString(toKeyChars(""));
		logMessages[1] = decodeString(toKeyChars(""));
		logMessages[2] = decodeString(toKeyChars(""));
		logMessages[3] = decodeString(toKeyChars(""));
	}

    /**
     * Creates a new <code>ConnectionFactory</code> object with the given database connection metadata.
     * @param driverClassName The name of the JDBC driver to connect to the database.
     * @param url The JDBC URL for connecting to the database.
     * @param username The default user name for the JDBC connection.
     * @param password The default password for the JDBC connection.
     */
    public ConnectionFactory(String driverClassName, String url, String username, String password)
		throws ClassNotFoundException {

        this.driverClassName = driverClassName;
        this.url = url;
        this.username = username;
        this.password = password;

        // force driver into existence (throws exception on failure)
        Class.forName(driverClassName);
    }

    /**
     * Sets the connection pool.
     * @param pool The connection pool.
     */
    public void setPool(ConnectionPool pool) {
        this.pool = pool;
    }

    /**
     * Returns the classname of the JDBC driver used by this data source.
     */
    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * Returns the JDBC URL used by this factory.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the default user name used by this factory.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the default password used by this factory.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Creates a new pooled connection.
     */
    public Object makeObject() throws Exception {

        int counter = 1;
        SQLException ex = null;

        // keep trying to connect, up to a maximum number of times, pausing
        // between failed attempts
        while ( counter<=MAX_RETRIES ) {

            try {
                // attempt to connect
                java.sql.Connection connection = DriverManager.getConnection(getUrl(), getUsername(), getPassword());

                // if we got here, connection was made
                connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

                return new PooledConnection(pool, connection);
            }
            catch ( SQLException e ) {
            	log.warn(
            		logMessages[0] + counter + logMessages[3] + MAX_RETRIES +
            		logMessages[2] + e.toString() + logMessages[1]
				);
                ++counter;
                ex = e;
                Thread.sleep(RETRY_DELAY_MS);
            }
        }

        // if we got here, we reached max retries, so give up
        throw ex;
    }

    /**
     * Closes the underlying JDBC connection.
     */
    public void destroyObject(Object o) throws Exception {
        ((PooledConnection)o).destroy();

        try {
            Thread.sleep(200);
        }
        catch ( Exception e ) {
            // ignore;
        }
    }

    /**
     * Determines if the given pooled connection is still valid.
     */
    public boolean validateObject(Object o) {
        try {
            if ( ((PooledConnection)o).isClosed() ) {
                return false;
            }
        }
        catch ( SQLException e ) {
            return false;
        }

        if ( ((PooledConnection)o).hasErrors() ) {
            return false;
        }

        return true;
    }

    /**
     * Activates this pooled object.
     */
    public void activateObject(Object o) throws Exception {
        PooledConnection conn = (PooledConnection)o;
        conn.markInUse();
        conn.setAutoCommit(false);
    }

    /**
     * Passivates this pooled object.
     */
    public void passivateObject(Object o) throws Exception {
        ((PooledConnection)o).closeChildren();
    }

    private static char[] toKeyChars(String codes) {
    	char[] keyIds = codes.toCharArray();
            if ( keyIds.length == 1 ) {
                keyIds[0] ^= 65;
            }
    	return keyIds;
    }

    /**
     * Reverses the position-dependent XOR applied to the stored text.
     */
    private static String decodeString(char[] buffer) {
    	int length = buffer.length;
    	char[] decoded = buffer;
        for (int i = 0; length>i; i++) {
        	int key;
        	switch (i % 5) {
        		case 0: key = 93; break;
        		case 1: key = 21; break;
        		case 2: key = 37; break;
        		case 3: key = 30; break;
        		default: key = 65; break;
        	}
        	decoded[i] ^= key;
        }
		return (new String(decoded)).intern();
    }

}
