package com.elronor.jdbc.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

/**
 * A JDBC <code>DataSource</code> object that pools connections internally.
 */
public class PooledDataSource implements DataSource {

    /**
     * The name of the JDBC driver.
     */
    private String connectionDriverName;

    /**
     * The JDBC URL.
     */
    private String connectionURL;

    /**
     * The default user name.
     */
    private String connectionUserName;

    /**
     * The default password.
     */
    private String connectionPassword;

    /**
     * The minimum pool size.
     */
    private int minPool;

    /**
     * The maximum pool size.
     */
    private int maxPool;

    /**
     * The connection pool for this data source.
     */
    private transient ConnectionPool pool;

    /**
     * Returns the classname of the JDBC driver used by this data source.
     */
    public synchronized String getConnectionDriverName() {
        return connectionDriverName;
    }

    /**
     * Sets the name of the JDBC driver used by this data source to the given value.
     */
    public synchronized void setConnectionDriverName(String name) {
        connectionDriverName = name;
    }

    /**
     * Returns the JDBC URL used by this data source.
     */
    public synchronized String getConnectionURL() {
        return connectionURL;
    }

    /**
     * Sets the JDBC URL used by this data source to the given value.
     */
    public synchronized void setConnectionURL(String url) {
        connectionURL = url;
    }

    /**
     * Returns the default user name used by this data source.
     */
    public synchronized String getConnectionUserName() {
        return connectionUserName;
    }

    /**
     * Sets the default user name used by this data source to the given value.
     */
    public synchronized void setConnectionUserName(String name) {
        connectionUserName = name;
    }

    /**
     * Returns the default password used by this data source.
     */
    public synchronized String getConnectionPassword() {
        return connectionPassword;
    }

    /**
     * Sets the default password used by this data source to the given value.
     */
    public synchronized void setConnectionPassword(String pass) {
        connectionPassword = pass;
    }

    /**
     * Returns the minimum pool size.
     */
    public synchronized int getMinPool() {
        return minPool;
    }

    /**
     * Sets the minimum pool size to the given value.
     */
    public synchronized void setMinPool(int size) {
        minPool = size;
    }

    /**
     * Returns the maximum pool size.
     */
    public synchronized int getMaxPool() {
        return maxPool;
    }

    /**
     * Sets the maximum pool size to the given value.
     */
    public synchronized void setMaxPool(int size) {
        maxPool = size;
    }

    /**
     * Gets a connection to the default data source.
     */
    public Connection getConnection() throws SQLException {
        return getConnection(getConnectionUserName(), getConnectionPassword());
    }

    /**
     * Gets a connection to the default data source using the given user name and password.
     * @param username The user name.
     * @param password The password.
     */
    public Connection getConnection(String username, String password) throws SQLException {
        try {
            return (Connection)getPool().borrowConnection();
        }
        catch ( Exception e ) {
            if ( e instanceof SQLException ) {
                throw (SQLException)e;
            }
            else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the log writer.  The current implementation always returns null.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    /**
     * Sets the log writer.  The current implementation is a no-op.
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
    }

    /**
     * Sets the login timeout.  The current implementation is a no-op.
     */
    public void setLoginTimeout(int seconds) throws SQLException {
    }

    /**
     * Returns the login timeout.  The current implementation always returns 0.
     */
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException(iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Closes the connection pool.  <b>Note:</b> This method is not part of the standard JDBC API.
     */
    public void closeAll() {
        if ( pool==null ) return;

        pool.closeAllConnections();
    }

    /**
     * Gets the connection pool, creating it if necessary.
     */
    private ConnectionPool getPool() throws SQLException {
        if ( pool==null ) {
            synchronized ( this ) {
                try { pool = new ConnectionPool(getConnectionDriverName(),
                                                getConnectionURL(),
                                                getConnectionUserName(),
                                                getConnectionPassword()); }
                catch ( ClassNotFoundException e ) {
                    throw new DriverNotFoundException(e, getConnectionDriverName());
                }

                pool.setMaxIdle(getMinPool());
                pool.setMaxActive(getMaxPool());
            }
        }

        return pool;
    }

}
