/*
 * Wraps a JDBC connection so that each statement it creates is itself wrapped, registered as a
 * child, and closed along with it. Any SQLException from a checked call marks the connection as
 * having errors. Each checked Connection method forwards to the wrapped connection inside a try
 * block whose catch passes the exception to handleException and throws what it returns.
 * handleException sets the error flag and hands the exception to the parent, when there is one, so
 * a driver sees failures from all its connections. close first closes the children, then the
 * wrapped connection, and then detaches this object from its parent.
 */
package com.elronor.jdbc.check;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Logger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Provides a wrapper for a database connection that keeps track of the
 * statements it creates and records whether any of its operations reported
 * an exception.  An application using this should close any connection
 * that reports such an exception.
 * <p>
 * Closing this connection closes its open child statements first and then
 * the wrapped connection.
 * 
 */
public class CheckedConnection extends CheckedJdbcObject implements Connection {
    /**
     * Log4j logger for debugging close.
     */
    private static final Logger log;
    static {
        // This logger is created in the static block, next to the shared logger inherited from
        // CheckedJdbcObject, and is used only in close to log the call stack of the closing
        // caller.
        log = Logger.getLogger(decodeString(encodeChars("")));
    }

    /** This connection's parent */
    private CheckedJdbcObject parent;
    
    /** This connection's underlying wrapped connection */
    private Connection connection;

    /** Whether or not this connection reported any errors */
    private boolean errors = false;
    
    /**
     * The entries are read by position: 0 is the close debug message, 1 the toString prefix, 2 the
     * null-connection error message, 3 the rollback message and 4 the commit message, so
     * reordering the array changes which text each of those uses.
     */
    private static String[] connectionStrings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    
    /**
     * Creates a connection that wraps a real one.
     * 
     * @param connection The connection to wrap
     */
    public CheckedConnection(Connection connection) {
        // With a null parent, exceptions are only recorded here and passed to the base handler,
        // and close has no parent to detach from.
        this(null, connection);
    }

    /**
     * Creates a connection that wraps a real one.
     * 
     * @param parent Its logical parent.  This is usually the driver.
     * @param connection The connection to wrap
     */
    public CheckedConnection(CheckedJdbcObject parent, Connection connection) {
        // A null connection is rejected up front because every forwarding method dereferences the
        // wrapped connection without any further check.
        if (connection == null) {
            throw new IllegalArgumentException(connectionStrings[2]);
        }
        // The parent is fixed for the object's lifetime, and both handleException and close
        // consult it.
        this.parent = parent;
        this.connection = connection;
    }

    /**
     * @return The real connection underlying this wrapper.
     */
    protected Connection getWrappedConnection() {
        // Calls made directly on the returned connection bypass child tracking and error
        // recording.
        return connection;
    }

    /**
     * @return Whether or not this connection reported any errors
     */
    public boolean hasErrors() {
        // Once handleException sets the flag, this class never clears it, so a single failure
        // marks the connection for its whole life.
        return errors;
    }
    
    /**
     * Overrides the default to mark that this connection reported errors
     * and to pass the error to the logical parent.
     * {@inheritDoc}
     */
    @Override
    protected SQLException handleException(SQLException e) throws SQLException {
        // The flag is set before delegating, so the failure is recorded even if the parent's
        // handler itself throws.
        errors = true;
        // With a parent, such as the CheckedDriver that opened this connection, the parent decides
        // which exception is returned. Without one, the base class logs it at debug level and
        // returns it unchanged.
        if (parent != null) {
            return parent.handleException(e);
        }
        return super.handleException(e);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws SQLException {
        try {
            // The guard keeps a Throwable from being built when debug logging is off. When it is
            // on, the Throwable supplies the stack trace of whoever closed the connection.
            if (log.isDebugEnabled()) {
                log.debug(connectionStrings[0], new Throwable());
            }
            // Children are closed first, while the wrapped connection is still open. If closing a
            // child throws, the wrapped connection is not closed and the parent keeps this object
            // in its list.
            closeChildren();
            connection.close();
            // Removing this object from the parent keeps a later closeChildren on the parent from
            // closing this connection a second time.
            if (parent != null) {
                parent.removeChild(this);
            }
        } catch (SQLException e) {
            // A failure while closing is recorded through handleException, but the exception it
            // returns is not thrown, so close returns normally to its caller.
            handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Concatenation appends the wrapped connection's own toString text to the fixed prefix.
        return connectionStrings[1] + connection + "";
    }

    /**
     * {@inheritDoc}
     */
    public Statement createStatement() throws SQLException {
        try {
            // The wrapped statement is created first, and the wrapper is added as a child only if
            // that succeeds, so a failed creation leaves the child list unchanged. addChild
            // returns its argument, which is why the cast back to Statement holds.
            return (Statement)addChild(new CheckedStatement(this, connection.createStatement()));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
    	// The SQL text is logged at debug level through the shared logger before the statement is
    	// prepared, so it appears even when preparation fails.
    	logger.debug(sql);
        try {
            // Unlike the plain statement wrapper, the prepared-statement wrapper also receives the
            // SQL text. The overloads below follow the same pattern of creating, wrapping and
            // registering.
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return (Statement)addChild(new CheckedStatement(this, connection.createStatement(resultSetType, resultSetConcurrency)));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return (Statement)addChild(new CheckedStatement(this, connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    	logger.debug(sql);
        try {
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    	logger.debug(sql);
        try {
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql, autoGeneratedKeys), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    	logger.debug(sql);
        try {
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql, columnIndexes), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    	logger.debug(sql);
        try {
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql, columnNames), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    	logger.debug(sql);
        try {
            return (PreparedStatement)addChild(new CheckedPreparedStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    	logger.debug(sql);
        try {
            // Callable statements are wrapped and tracked like the others, but their wrapper is
            // not given the SQL text.
            return (CallableStatement)addChild(new CheckedCallableStatement(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency)));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
    	logger.debug(sql);
        try {
            return (CallableStatement)addChild(new CheckedCallableStatement(this, connection.prepareCall(sql)));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    	logger.debug(sql);
        try {
            return (CallableStatement)addChild(new CheckedCallableStatement(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability)));
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String nativeSQL(String sql) throws SQLException {
    	logger.debug(sql);
        try {
        	// Nothing is tracked here, and the wrapped connection's translated SQL string is
        	// returned as it is.
        	return connection.nativeSQL(sql);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean getAutoCommit() throws SQLException {
        try {
            return connection.getAutoCommit();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void commit() throws SQLException {
    	// The message is logged before the commit is attempted, so it is written even when the
    	// commit fails. rollback below follows the same order.
    	logger.debug(connectionStrings[4]);
        try {
        	connection.commit();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void rollback() throws SQLException {
    	logger.debug(connectionStrings[3]);
        try {
        	connection.rollback();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClosed() throws SQLException {
        // The answer comes from the wrapped connection, so after a close whose child closing
        // failed, this can still report the connection as open.
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            connection.setReadOnly(readOnly);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly() throws SQLException {
        try {
            return connection.isReadOnly();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setCatalog(String catalog) throws SQLException {
        try {
            connection.setCatalog(catalog);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getCatalog() throws SQLException {
        try {
            return connection.getCatalog();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setTransactionIsolation(int level) throws SQLException {
        try {
            connection.setTransactionIsolation(level);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getTransactionIsolation() throws SQLException {
        try {
            return connection.getTransactionIsolation();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return connection.getWarnings();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings() throws SQLException {
        try {
            connection.clearWarnings();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Map getTypeMap() throws SQLException {
        try {
            return connection.getTypeMap();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setTypeMap(Map map) throws SQLException {
        try {
            connection.setTypeMap(map);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setHoldability(int holdability) throws SQLException {
        try {
            connection.setHoldability(holdability);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getHoldability() throws SQLException {
        try {
            return connection.getHoldability();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Savepoint setSavepoint() throws SQLException {
        try {
            // Savepoints are returned from the wrapped connection without wrapping and are not
            // added to the child list.
            return connection.setSavepoint();
        } catch (SQLException e) {
            throw handleException(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return connection.setSavepoint(name);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            connection.rollback(savepoint);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            connection.releaseSavepoint(savepoint);
        } catch (SQLException e) {
            throw handleException(e);
        }
    }

	/**
	 * Returns the characters of s and XORs the character only when s has exactly one. Strings of
	 * any other length, including empty ones, pass through unchanged.
	 */
	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x7C); // '|'
		}
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key
	private static String decodeString(char[] chars) {
		// Each character is XORed in place with a key chosen by its position modulo 5, so the five
		// keys repeat in a cycle. For example, index 7 gives 7 % 5 = 2 and uses the case 2 key,
		// while index 10 gives 0 and uses the case 0 key again.
		for (int index = 0; chars.length > index; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 124;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		// The input array is modified in place, and interning makes equal decoded strings share
		// one instance.
		return new String(chars).intern();
	}

	/**
	 * The methods from here on forward directly, without the try/catch used above. Exceptions from
	 * them do not pass through handleException and do not set the error flag.
	 */
	public void abort(Executor executor) throws SQLException {
		connection.abort(executor);
	}

	/**
	 * Objects created here come back from the wrapped connection as they are and are not added to
	 * the child list, so close does not close them.
	 */
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}

	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
	}

	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	/**
	 * Validity is reported by the wrapped connection alone, and this wrapper's error flag is not
	 * consulted.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return connection.isValid(timeout);
	}

	/**
	 * Only SQLClientInfoException is declared because the wrapped call is made directly, with no
	 * handleException step.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}

	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}

	/**
	 * Both wrapper methods ask only the wrapped connection, so questions about interfaces are
	 * answered for the underlying driver's object, not for this wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return connection.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return connection.unwrap(iface);
	}
}
