/*
 * Static helpers that resolve the DataStoreManager or DataStoreIdentity for an object. They prefer
 * the manager that already owns the object and otherwise fall back to the current thread's manager
 * or a short-lived one.
 */
package com.elronor.persistence;

import java.util.Collection;
import java.util.Iterator;

public class DataStoreUtil {

	public static DataStoreManager getDataStoreManager(Object pcObject) {
		DataStoreManager manager = DataStoreManagerManager.getInstance().getDataStoreManager(pcObject);
		if (manager == null) {
			// Transient or non-JDO objects fall back to the calling thread's manager, which is
			// created on first use.
			manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		}
		return manager;
	}

	public static DataStoreIdentity getDataStoreIdentity(Object pcObject) {
		DataStoreManager manager = DataStoreManagerManager.getInstance().getDataStoreManager(pcObject);
		if (manager != null) {
			return manager.getObjectIdentity(pcObject);
		}
		
		// A throwaway manager answers the lookup and is closed in the finally block even if
		// getObjectIdentity throws.
		manager = DataStoreManagerManager.getInstance().newDataStoreManager();
		
		try {
			return manager.getObjectIdentity(pcObject);
		} finally {
			manager.close();			
		}
	}

	public static DataStoreIdentity[] getDataStoreIdentities(Collection pcObjects) {
		DataStoreIdentity[] identities = new DataStoreIdentity[pcObjects.size()];
		
		int i = 0;
		for (Iterator it = pcObjects.iterator(); it.hasNext();) {
			DataStoreIdentity oid = null;
			Object pcObject = it.next();
			
			DataStoreManager manager = DataStoreManagerManager.getInstance().getDataStoreManager(pcObject);
			if (manager != null) {
				oid = manager.getObjectIdentity(pcObject);
			}
			// Unlike the single-object lookup there is no fallback, so objects without an owning
			// manager leave null at their index.
			identities[i++] = oid;
		}
		
		return identities;
	}
	
	
	public static Object getObjectFromIdentityString( String oidString ) {
		return DataStoreManagerManager.getInstance().currentDataStoreManager().getObject( DataStoreIdentity.getDataStoreIdentity( oidString ) );
	}
	
	public static String getDataStoreIdentityString(Object pcObject) {
		DataStoreIdentity identity = getDataStoreIdentity(pcObject);
	
		if ( identity == null ) {
			return null;
		}

		return identity.toString();
	}
	
	
	private DataStoreUtil() {
	}

}
