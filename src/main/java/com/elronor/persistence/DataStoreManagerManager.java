/*
 * Hands out DataStoreManager instances: a lazily created singleton keeps one manager per thread in
 * a ThreadLocal and builds it on that thread's first request, and it can also build unshared
 * managers on demand. getDataStoreManager finds the manager that already owns a persistent JDO
 * object. unmanage detaches and closes a manager, and resetInstance tears the singleton down.
 */
package com.elronor.persistence;

import com.dalrolia.util.EventedThread;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;
import com.elronor.persistence.providers.jdo.kodo.DataStoreManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.spi.PersistenceCapable;

import org.apache.log4j.Logger;

public class DataStoreManagerManager {

    private static final Logger log = Logger.getLogger(fromXorChars(toXorChars("")));

	private static DataStoreManagerManager instance;
	
	private static HashMap<Long, LinkedList<Object>> objectsByIdentity = new HashMap< Long, LinkedList<Object>>();
	private static HashMap<Long, ArrayList<Long>> idListsByKey = new HashMap<Long, ArrayList<Long>>();
	
	@SuppressWarnings({"DuplicateStringLiteralInspection"})
	private static String strings[] = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
	};
	
	private ThreadLocal<DataStoreManagerImpl> threadManager = new ThreadLocal<DataStoreManagerImpl>();
	
	/**
	 * The lock is taken only while instance is still null, and the second check stops two racing
	 * threads from each building one.
	 */
	public static DataStoreManagerManager getInstance() {
		if (instance == null) {
			synchronized (DataStoreManagerManager.class) {
				if (instance == null) {
					instance = new DataStoreManagerManager();
				}
			}
		}
		return instance;
	}


    /**
     * Only the calling thread's manager is closed, since threadManager is thread-local. The
     * factory for the JdoPropertiesAdapter properties is closed next, and clearing instance makes
     * the next getInstance build a fresh singleton with an empty ThreadLocal.
     */
    public static void resetInstance() {
        if( instance!= null ) {
            instance.closeThreadManager();
        }

        PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(JdoPropertiesAdapter.getInstance());

        pmf.close ();

        instance = null;
    }

	private DataStoreManagerManager() {
		//empty	
	}
	
	private void closeThreadManager() {
		DataStoreManager manager = threadManager.get();
		if (manager != null) {
			manager.close ();
		}
	}

	public DataStoreManager currentDataStoreManager() {

		DataStoreManagerImpl manager = threadManager.get();
		
		if (manager == null) {
			manager = new DataStoreManagerImpl(false);
			
			log.debug(strings[ 2 ]);
			
			threadManager.set(manager);
			
			// An EventedThread gets the manager as a stop hook. On any other thread, a warning
			// with a fresh Throwable's stack trace is logged unless the system property named by
			// strings[0] is set to true.
			Thread t = Thread.currentThread();
			if (t instanceof EventedThread) {
				((EventedThread)t).addStopHook(manager);
			} else {
						if (!Boolean.getBoolean(strings[ 0 ])) {
							log.warn(strings[ 1 ], new Throwable()); // Log the throwable so we know the stack trace from which the manager was created							
						}
			}
		}
	
		return manager;
	}
	
	public DataStoreManager newDataStoreManager() {
		return new DataStoreManagerImpl();
	}	
	
	/**
	 * Returns null for objects that are not PersistenceCapable, are not persistent, or whose
	 * PersistenceManager is closed. Otherwise it returns the user object attached to that
	 * PersistenceManager.
	 */
	public DataStoreManager getDataStoreManager(Object pcObject) {
		if (pcObject instanceof PersistenceCapable == false) {
			return null;
		}

		PersistenceCapable pc = (PersistenceCapable) pcObject;
		if ( ! pc.jdoIsPersistent()) {
			return null;
		} 

		PersistenceManager pm = JDOHelper.getPersistenceManager(pcObject);
               if( pm.isClosed() )		return null;
       return (DataStoreManager) pm.getUserObject();
	}
	
	public synchronized void unmanage(DataStoreManager manager) {

		// Only the caller's own slot is cleared. A manager held by another thread is closed but
		// stays in that thread's slot.
		if ( manager == threadManager.get() ) {
			threadManager.set(null);
		}
		
		if( ! manager.isClosed() ) {
			manager.close ();
		}
	}
    
	/***
	 * Simple xor based string encryption
	 */
	private static char[] toXorChars(String message) {
		
		char xor = '-';
		
		char[] xorChars = message.toCharArray();
		
		if (xorChars.length == 1){
			xorChars[0] = (char) (xorChars[0] ^ xor);
		}
		
		return xorChars;
	}
	
	/***
	 * Simple xor based string decryption
	 */
	private static String fromXorChars(char xorChars[]) {
		
		char[] key = {'K', 'L', '&', '\u0013', '-'};
		
		// Xor the message on its way back
		for (int i = 0; i < xorChars.length; i++) { 
			xorChars[i] = (char) (xorChars[i] ^ key[i%key.length]);
		}
		
		return new String(xorChars).intern();
	}	
	
}
