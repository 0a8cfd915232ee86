package com.elronor.jdbc.check;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * Provides a driver wrapper that tracks its child objects and lets
 * them all be closed when the driver is deregistered.  
 *
 */
public class CheckedDriver extends CheckedJdbcObject implements Driver {
	
    /** 
     * The actual driver being wrapped.  
     */
	private Driver wrappedDriver;
	
	/**
	 * The properties used to open connections.  These are in
	 * addition to whatever the user supplies otherwise.
	 */
	private Properties connectionProperties;
	
    private static String[] driverStrings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    
	/**
	 * Configures the class for the actual driver that
	 * this object wraps and registers this wrapper.  If the
	 * driver object is already set, calling this throws
	 * an illegal argument exception.  If the class is
	 * not found or could not be instantiated, the exception
	 * indicates this.
	 * 
	 * @param className Class name of driver we wrap
	 * @throws IllegalArgumentException If already set or the driver can't be loaded
	 * 
	 */
	public void setWrappedDriverClassName(String className) {
		if (wrappedDriver != null) {
			throw new IllegalArgumentException(driverStrings[0]);
		}
		
		try {
		    // Register the wrapper, then deregister the wrapped driver so
		    // the driver manager only hands out the wrapper.
			DriverManager.registerDriver(this);
			wrappedDriver = (Driver)Class.forName(className).newInstance();
			DriverManager.deregisterDriver(wrappedDriver);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * @param properties The properties to use to connect including the
	 *        login and password.
	 */
	public void setConnectionProperties(Properties properties) {
	    connectionProperties = properties;
	}
	
	/**
	 * Passes the request to the wrapped driver and always returns a
	 * wrapped connection around whatever the wrapped driver returns.
	 * 
	 * {@inheritDoc}
	 */
    public Connection connect(String url, Properties properties) throws SQLException {
    	ensureDriverLoaded();
    	
    	// Merge the caller's properties with the configured connection properties
    	Properties actualProps = null;
    	if (properties != null || connectionProperties != null) {
    		actualProps = new Properties();
    		if (properties != null) {
    			actualProps.putAll(properties);
    		}
    		if (connectionProperties != null) {
    		    actualProps.putAll(connectionProperties);
    		}
    	}
        try {
            return new CheckedConnection(this, wrappedDriver.connect(url, actualProps));
        } catch (SQLException e) {
            throw handleFatalException(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean acceptsURL(String url) throws SQLException {
    	ensureDriverLoaded();
        return wrappedDriver.acceptsURL(url);
    }

    /**
     * {@inheritDoc}
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    	ensureDriverLoaded();
        return wrappedDriver.getPropertyInfo(url, info);
    }

    /**
     * {@inheritDoc}
     */
    public int getMajorVersion() {
    	ensureDriverLoaded();
        return wrappedDriver.getMajorVersion();
    }

    /**
     * {@inheritDoc}
     */
    public int getMinorVersion() {
    	ensureDriverLoaded();
        return wrappedDriver.getMinorVersion();
    }

    /**
     * {@inheritDoc}
     */
    public boolean jdbcCompliant() {
    	ensureDriverLoaded();
        return wrappedDriver.jdbcCompliant();
    }

    /**
     * Closes the children and deregisters this wrapper.
     *
     */
    @Override
    protected void close() throws SQLException {
        closeChildren();
        DriverManager.deregisterDriver(this);
    }
    
    /**
     * Ensures a driver object has been loaded.  This is called by the
     * driver methods.
     * 
     * @throws IllegalArgumentException If not loaded yet
     */
    private void ensureDriverLoaded() {
		if (wrappedDriver == null) {
			throw new IllegalArgumentException(driverStrings[1]);
		}
    }

	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0xC);
		}
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key
	private static String decodeString(char[] chars) {
		for (int index = 0; chars.length > index; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 12;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return wrappedDriver.getParentLogger();
	}
}
