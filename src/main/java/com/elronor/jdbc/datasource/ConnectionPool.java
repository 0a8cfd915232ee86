package com.elronor.jdbc.datasource;

import com.elronor.util.TuningParameters;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * A pool of connection objects.
 */
class ConnectionPool extends GenericObjectPool {

    /**
     * Used for all logging.
     */
	protected static final Logger log;
	static {
		char[] chars = toKeyChars("");
		log = Logger.getLogger(decodeString(chars));
	}

	/**
	 * Creates a registry that tracks the threads that are connecting to the database
	 */
	private ThreadConnectionRegistry threadConnections = new ThreadConnectionRegistry();

    /**
     * The factory being used for this pool.
     */
    private ConnectionFactory factory;

    private static String[] logMessages;
    static {
    	logMessages = new String[4];
    	logMessages[0] = decodeString(toKeyChars(""));
    	logMessages[1] = decodeString(toKeyChars(""));
    	logMessages[2] = decodeString(toKeyChars(""));
    	logMessages[3] = decodeString(toKeyChars(""));
	}

    /**
     * Creates a new <code>ConnectionPool</code> object with the given database connection metadata.<br>
     * Whether connections are tested when borrowed from and returned to the pool is read from the
     * tuning parameters (default is true).
     * @param driverClassName The name of the JDBC driver to connect to the database.
     * @param url The JDBC URL for connecting to the database.
     * @param username The default user name for the JDBC connection.
     * @param password The default password for the JDBC connection.
     */
    public ConnectionPool(String driverClassName, String url, String username, String password)
		throws ClassNotFoundException {

        factory = new ConnectionFactory(driverClassName, url, username, password);
        super.setFactory(factory);
        getFactory().setPool(this);

        super.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);

        super.setMaxWait(0);
        super.setMaxIdle(1);
        super.setMaxActive(10);

		super.setTestOnBorrow   (isTestOnBorrow());
		super.setTestOnReturn(isTestOnReturn());
		super.setTestWhileIdle(false);
    }

	private boolean isTestOnBorrow() {
		return TuningParameters.getInstance().getBoolean(logMessages[3],true);
	}

	private boolean isTestOnReturn() {
		return TuningParameters.getInstance().getBoolean(logMessages[0],true);
	}

    /**
     * Gets a pooled connection object.
     */
    public Object borrowConnection() throws Exception {

    	log.debug(logMessages[1]);
        try {
        	// if the current thread already holds a connection then reuse that one
        	PooledConnection pc = this.threadConnections.getForCurrentThread();
        	if (pc != null) {
        		pc.incrementUseCount();
        		return pc;
        	}
        	// else this thread holds no connection yet, so get one from the pool
        	else {
        		pc = (PooledConnection)super.borrowObject();
        		threadConnections.register(pc);
        		return pc;
        	}
		}
        finally {
        	log.debug(logMessages[2]);
        }
    }

    /**
     * Returns a pooled connection object.
     */
    public void returnObject(Object o) throws Exception {
    	log.debug(logMessages[1]);
        this.threadConnections.unregister((PooledConnection) o);
		super.returnObject(o);
    	log.debug(logMessages[2]);
	}

    /**
     * Returns the connection factory for this pool.
     */
    public ConnectionFactory getFactory() {
        return factory;
    }

    /**
     * Closes all connections in this pool.
     */
    public void closeAllConnections() {
    	log.debug(logMessages[1]);
        clear();
        this.threadConnections.closeAll();
    	log.debug(logMessages[2]);
    }

	private static char[] toKeyChars(String codes) {
    	char[] keyIds = codes.toCharArray();
            if ( keyIds.length == 1 ) {
                keyIds[0] ^= 105;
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
        		case 0: key = 30; break;
        		case 1: key = 45; break;
        		case 2: key = 110; break;
        		case 3: key = 97; break;
        		default: key = 105; break;
        	}
        	decoded[i] ^= key;
        }
		return (new String(decoded)).intern();
    }

	/**
	 * Keeps a track of all threads that are using a pooled connection<br>
	 *
	 */
	private class ThreadConnectionRegistry {
		/**
		 * Pooled connections per thread
		 */
		private WeakHashMap connectionsByThread = new WeakHashMap();
		/**
		 * Threads per Pooled Connection
		 */
		private WeakHashMap threadsByConnection = new WeakHashMap();

		public synchronized void register(PooledConnection pc) {
			Thread t = Thread.currentThread();
			connectionsByThread.put(t,pc);
			threadsByConnection.put(pc,t);
		}

		public synchronized PooledConnection getForCurrentThread() {
			Thread t = Thread.currentThread();
			return (PooledConnection) connectionsByThread.get(t);
		}

		/**
		 * Called when the connection is being returned to the pool
		 * @param pc
		 */
		public synchronized void unregister(PooledConnection pc) {
			Thread t = (Thread) threadsByConnection.remove(pc);
			if (t != null) {
				connectionsByThread.remove(t);
			}
		}

		public synchronized void closeAll() {
			for (Iterator iter = threadsByConnection.keySet().iterator(); iter.hasNext();) {
				PooledConnection pc = (PooledConnection) iter.next();
				try {pc.destroy();} catch (SQLException sqle) {log.debug(debugLabel,sqle);}
			}
			threadsByConnection.clear();
			connectionsByThread.clear();
		}

		private static String debugLabel;
		static {
			char[] chars = toKeyChars("");
			debugLabel = decodeString(chars);
		}
		private static char[] toKeyChars(String codes) {
	    	char[] keyIds = codes.toCharArray();
	            if ( keyIds.length == 1 ) {
	                keyIds[0] ^= 115;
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
	        		case 0: key = 12; break;
	        		case 1: key = 110; break;
	        		case 2: key = 91; break;
	        		case 3: key = 2; break;
	        		default: key = 115; break;
	        	}
	        	decoded[i] ^= key;
	        }
			return (new String(decoded)).intern();
	    }
	}
}
