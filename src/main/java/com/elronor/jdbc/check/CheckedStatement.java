/*
 * Wraps a driver Statement for an owner that must also implement Connection. Every standard call
 * is forwarded, and the text-based execute and batch methods log their SQL at debug level before
 * running it. SQLExceptions go through handleException to the owner, and result sets are wrapped
 * and registered as children of this statement. close() first closes the children, then the driver
 * statement, then removes this wrapper from its owner. The lifecycle, pooling and unwrap methods
 * at the end forward without exception routing.
 */
package com.elronor.jdbc.check;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class CheckedStatement extends CheckedJdbcObject implements Statement {

	/**
	 * A separate logger from the subclass's, so SQL passed as text is controlled apart from
	 * parameter logging.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(encodeChars("")));

	/**
	 * Receives exception handling and child removal on close, and is returned by getConnection.
	 */
	private CheckedJdbcObject owner;

	private Statement statement;

	/**
	 * Messages for the constructor's IllegalArgumentExceptions: entry 2 for a null owner, entries
	 * 0 and 1 around the owner's class when it is not a Connection, and entry 3 for a null
	 * statement.
	 */
	private static String[] strings = {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};
	
	public CheckedStatement( CheckedJdbcObject owner, Statement statement ){
	    // Null is tested first so it gets its own message. The not-a-Connection message calls
	    // owner.getClass(), which would fail on null.
	    if ( owner == null )
		    throw new IllegalArgumentException(strings[2]);
		// The owner must be both a CheckedJdbcObject and a Connection, because getConnection casts
		// it.
		if ( ! (owner instanceof Connection) )
			throw new IllegalArgumentException(strings[0] + owner.getClass() + strings[1]);
		if ( statement == null )
			throw new IllegalArgumentException(strings[3]);
		this.owner = owner;
		this.statement = statement;
	}
	
	@Override
	protected SQLException handleException( SQLException e ) throws SQLException {
	    // Subclasses inherit this, so every routed exception reaches the owner through this
	    // method.
	    return owner.handleException(e);
	}
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#close()
	 */
	@Override
	public void close() throws SQLException {
	    // Children such as result sets are closed before the driver statement they depend on. If
	    // statement.close throws, removeChild is not reached, and that exception is not passed
	    // through handleException.
	    closeChildren();
		statement.close();
		owner.removeChild(this);
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#executeQuery(java.lang.String)
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
	    try {
	        // Only the SQL text is logged, since this path has no bound parameters.
	        logger.debug(sql);
			return (ResultSet) addChild(new CheckedResultSet(this, statement.executeQuery(sql)));
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSet()
	 */
	public ResultSet getResultSet() throws SQLException {
		try {
	        // Each call builds and registers a new wrapper, so calling it twice gives two children
	        // around the driver's results.
	        return (ResultSet) addChild(new CheckedResultSet(this, statement.getResultSet()));
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getGeneratedKeys()
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
	    try {
	        // Wrapped and registered like query results, so close() on this statement closes them
	        // too.
	        return (ResultSet) addChild(new CheckedResultSet(this, statement.getGeneratedKeys()));
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}
	/* (non-Javadoc)
	 * @see java.sql.Statement#executeUpdate(java.lang.String)
	 */
	public int executeUpdate(String sql) throws SQLException {
		try {
	        logger.debug(sql);
			return statement.executeUpdate(sql);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
	public int getMaxFieldSize() throws SQLException {
		try {
			return statement.getMaxFieldSize();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		try {
	        statement.setMaxFieldSize(max);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxRows()
	 */
	public int getMaxRows() throws SQLException {
		try {
	        return statement.getMaxRows();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxRows(int)
	 */
	public void setMaxRows(int max) throws SQLException {
		try {
	        statement.setMaxRows(max);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
	        statement.setEscapeProcessing(enable);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getQueryTimeout()
	 */
	public int getQueryTimeout() throws SQLException {
		try {
	        return statement.getQueryTimeout();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		try {
	        statement.setQueryTimeout(seconds);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#cancel()
	 */
	public void cancel() throws SQLException {
		try {
	        statement.cancel();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException {
		try {
			return statement.getWarnings();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#clearWarnings()
	 */
	public void clearWarnings() throws SQLException {
		try {
	        statement.clearWarnings();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setCursorName(java.lang.String)
	 */
	public void setCursorName(String name) throws SQLException {
		try {
	        statement.setCursorName(name);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#execute(java.lang.String)
	 */
	public boolean execute(String sql) throws SQLException {
		try {
	        logger.debug(sql);
			return statement.execute(sql);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getUpdateCount()
	 */
	public int getUpdateCount() throws SQLException {
		try {
			return statement.getUpdateCount();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMoreResults()
	 */
	public boolean getMoreResults() throws SQLException {
		try {
	        return statement.getMoreResults();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setFetchDirection(int)
	 */
	public void setFetchDirection(int direction) throws SQLException {
		try {
	        statement.setFetchDirection(direction);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getFetchDirection()
	 */
	public int getFetchDirection() throws SQLException {
		try {
	        return statement.getFetchDirection();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setFetchSize(int)
	 */
	public void setFetchSize(int rows) throws SQLException {
		try {
	        statement.setFetchSize(rows);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getFetchSize()
	 */
	public int getFetchSize() throws SQLException {
		try {
	        return statement.getFetchSize();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	public int getResultSetConcurrency() throws SQLException {
		try {
			return statement.getResultSetConcurrency();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSetType()
	 */
	public int getResultSetType() throws SQLException {
		try {
			return statement.getResultSetType();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#addBatch(java.lang.String)
	 */
	public void addBatch(String sql) throws SQLException {
		try {
			// Each batch entry is logged when it is added; executeBatch does not log again.
			logger.debug(sql);
			statement.addBatch(sql);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#clearBatch()
	 */
	public void clearBatch() throws SQLException {
		try {
			statement.clearBatch();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#executeBatch()
	 */
	public int[] executeBatch() throws SQLException {
		try {
			return statement.executeBatch();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/**
	* Retrieves the Connection object that produced this Statement object.
	*/
	public Connection getConnection() throws SQLException {
	    // The constructor accepts only owners that implement Connection, so this cast does not
	    // fail.
	    return (Connection) owner;
	}

	public boolean getMoreResults( int current ) throws SQLException {
		try {
			return statement.getMoreResults(current);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public int executeUpdate( String sql, int autoGeneratedKeys )
		throws SQLException {
		try {
			// The overloads that take key or column arguments log only the SQL text, not those
			// arguments.
			logger.debug(sql);
			return statement.executeUpdate(sql, autoGeneratedKeys);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public int executeUpdate( String sql, int columnIndexes[] )
		throws SQLException {
		try {
			logger.debug(sql);
			return statement.executeUpdate(sql, columnIndexes);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public int executeUpdate( String sql, String[] columnNames )
		throws SQLException {
		try {
			logger.debug(sql);
			return statement.executeUpdate(sql, columnNames);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public boolean execute( String sql, int autoGeneratedKeys )
		throws SQLException {
		try {
			logger.debug(sql);
			return statement.execute(sql, autoGeneratedKeys);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public boolean execute( String sql, int columnIndexes[] )
		throws SQLException {
		try {
			logger.debug(sql);
			return statement.execute(sql, columnIndexes);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public boolean execute( String sql, String[] columnNames )
		throws SQLException {
		try {
			logger.debug(sql);
			return statement.execute(sql, columnNames);
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return statement.getResultSetHoldability();
		} catch( SQLException e ) {
			throw handleException(e);
		}
	}
	
	private static char[] encodeChars( String s )
	{
		char[] c = s.toCharArray();
		// A one-character string has that character XORed with this class's own constant, which
		// differs from the subclass copy, so each class builds its texts with its own constants.
		if( c.length == 1 ) c[0] ^= (char) 62;
		return c;
	}

	private static String decodeString( char[] c )
	{
		// Same cycling XOR as in the subclass but with different constants. The passed array is
		// altered in place and the result is interned.
		for( int i = 0, l = c.length; i < l; i++ ) {
			int key;
			switch( i % 5 ) {
			case 0: key = 72; break;
			case 1: key = 59; break;
			case 2: key = 36; break;
			case 3: key = 12; break;
			default: key = 62; break;
			}
			c[i] ^= (char) key;
		}
		return new String(c).intern();
	}

	public void closeOnCompletion() throws SQLException {
		// These methods call the driver directly, so their SQLExceptions reach the caller without
		// passing through handleException.
		statement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		// Reports the driver statement's state, which close() changes only after the children are
		// closed.
		return statement.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	public void setPoolable(boolean poolable) throws SQLException {
		statement.setPoolable(poolable);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Both this method and unwrap consult only the driver statement, so unwrap returns a
		// driver-side object that bypasses this wrapper's logging and exception routing.
		return statement.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return statement.unwrap(iface);
	}
}
