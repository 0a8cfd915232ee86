package com.elronor.jdbc.datasource;

import com.elronor.jdbc.check.CheckedConnection;
import com.elronor.util.GUIDGenerator;

import java.sql.SQLException;

import org.apache.log4j.Logger;

class PooledConnection extends CheckedConnection {

    /**
     * Used for all logging
     */
    private static final Logger log;
	static {
		char[] chars = encodeChars("");
		log = Logger.getLogger(decodeString(chars));
	}

    /**
     * The GUID of this pooled connection
     */
    private String guid;
	private static String guidPrefix;
	static {
		char[] chars = encodeChars("");
		guidPrefix = decodeString(chars);
	}

    /**
     * The number of nested uses of this connection.
     */
    private int useCount;

    /**
     * The connection pool this connection belongs to.
     */
    private ConnectionPool pool;

    /**
     * Creates a new <code>PooledConnection</code> object with the given connection pool and an open database connection.
     */
    public PooledConnection(ConnectionPool pool, java.sql.Connection connection) {
        super(connection);
        if ( log.isDebugEnabled() ) {
            guid = GUIDGenerator.getInstance().getGUID(guidPrefix);
            log.debug(guid);
        }
        this.pool = pool;
    }

    /**
     * Marks this connection as in use.
     */
    synchronized void markInUse() {
        useCount = 1;
    }

    /**
     * Increments the use count for this connection.
     */
    synchronized void incrementUseCount() {
        ++useCount;
    }

    /**
     * Decrements the use count for this connection.
     */
    synchronized void decrementUseCount() {
        --useCount;
    }

    /**
     * Returns the current use count.
     */
    int getUseCount() {
        return useCount;
    }

    /**
     * Closes this connection by returning it to the connection pool.
     */
    public void close() throws SQLException {
        try {
            decrementUseCount();
            if ( getUseCount()==0 ) {
                pool.returnObject(this);
            }
        }
        catch ( Exception e ) {
            if ( e instanceof SQLException ) {
                throw (SQLException)e;
            }
            else {
                throw new SQLException(e.getMessage());
            }
        }
    }

    /**
     * Destroys this connection, closing out the underlying JDBC connection.
     */
    public void destroy() throws SQLException {
        //close any created statements
        try {
            if ( log.isDebugEnabled() ) {
                log.debug(guid);
            }
            closeChildren();
        }
        catch ( SQLException e ) {
            //ignore
        }

        // close out actual JDBC connection
        super.close();
    }

    private static char[] encodeChars(String codes) {
    	char[] keyIds = codes.toCharArray();
            if ( keyIds.length == 1 ) {
                keyIds[0] ^= 75;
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
        		case 0: key = 60; break;
        		case 1: key = 74; break;
        		case 2: key = 21; break;
        		case 3: key = 111; break;
        		default: key = 75; break;
        	}
        	decoded[i] ^= key;
        }
		return (new String(decoded)).intern();
    }
}
