/*
 * Keeps one persisted object that holds the external host address, with access paths that follow
 * the javax.jdo PersistenceCapable contract. getInstance looks the object up by a cached data
 * store identity, or else by query, and creates it under a cluster token when none exists. The
 * public accessors go through readActiveExternalHost and writeActiveExternalHost, which either
 * touch the field directly or defer to the attached StateManager, depending on jdoFlags. The
 * static block registers the field name, type and flags with JDOImplHelper at class load. The jdo*
 * methods let a state manager create instances, move the field value and query lifecycle state.
 */
package com.dalrolia.dmznode;

import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Singleton storing the DMZ server ip address used for FTP PORT command in active FTP forwarding protocol
 */
public class ActiveFtpDMZ extends AbstractPersistableObject implements PersistenceCapable {
	
	/**
	 * The single managed field, field number 0 (managedFieldBase + 0); outside the jdo* transfer
	 * methods it is read and written only through readActiveExternalHost and
	 * writeActiveExternalHost, so an attached state manager can load it and track changes.
	 */
	private String activeExternalHost;

	/**
	 * Identity of the stored instance, shared by all callers; getInstance sets it only when its
	 * first query finds the object, and it stays null until then.
	 */
	private static DataStoreIdentity storeIdentity = null;

	/**
	 * Null while the object is unmanaged; being transient, it is not serialized, so a deserialized
	 * copy starts unmanaged.
	 */
	protected transient StateManager jdoStateManager;

	/**
	 * Access mode for the field: 0 lets the accessors use the field directly, while a positive
	 * value (jdoNewInstance sets 1) makes reads go to the state manager unless the field is
	 * loaded; jdoReplaceFlags lets the state manager change it.
	 */
	protected transient byte jdoFlags;

	private static final Logger logger = Logger.getLogger(fromXorChars(toXorChars("")));
	
	
	public static ActiveFtpDMZ getInstance()
	{
		ActiveFtpDMZ externalDMZ = null;
		// Fast path: with a cached identity, fetch the object from the current data store manager
		// and return it if found; a null result falls through to the query path.
		if (storeIdentity != null)
		{
			externalDMZ = (ActiveFtpDMZ) DataStoreManagerManager.getInstance().currentDataStoreManager()
			    .getObject(storeIdentity);
			if (externalDMZ != null)
			{
				return externalDMZ;
			}
		}
		DataStoreManager dataStoreManager = DataStoreManagerManager.getInstance().currentDataStoreManager();

		// A null result here means no instance has been stored yet.
		externalDMZ = (ActiveFtpDMZ) dataStoreManager.createQuery(ActiveFtpDMZ.class).findOnly();
		if (externalDMZ == null)
		{
			try
			{
				// Holds the cluster token named by tokenName, then queries again, because another
				// holder may have stored the object between the first query and getting the token;
				// the second query keeps a second instance from being created.
				TokenManager.getInstance().getToken(tokenName);
				externalDMZ = (ActiveFtpDMZ) dataStoreManager.createQuery(ActiveFtpDMZ.class).findOnly();
				if (externalDMZ == null)
				{
					// A new object starts with an empty host and is stored and committed in its
					// own new data store manager, which is closed afterwards; it is then read back
					// through the current manager so the caller gets the instance as that manager
					// sees it.
					externalDMZ = new ActiveFtpDMZ();
					externalDMZ.clearActiveExternalHost();
					DataStoreManager dsm = DataStoreManagerManager.getInstance().newDataStoreManager();
					dsm.beginTransaction();
					dsm.store(externalDMZ);
					dsm.commit();
					dsm.close();
					externalDMZ = (ActiveFtpDMZ) dataStoreManager.createQuery(ActiveFtpDMZ.class).findOnly();
				}
			}
			finally
			{
				// Returned in finally, so the token is released even when a query or the store
				// throws.
				TokenManager.getInstance().returnToken(tokenName);
			}
		}
		else
		{
			// The identity is cached only on this branch; after a creation, the next call finds
			// the object by query, takes this branch and caches it.
			storeIdentity = DataStoreManagerManager.getInstance().currentDataStoreManager().getObjectIdentity(externalDMZ);
		}
		return externalDMZ;
	}

	
	private void clearActiveExternalHost()
	{
		// Goes through the write helper; on a fresh instance jdoFlags is 0, so the field is set
		// directly.
		ActiveFtpDMZ.writeActiveExternalHost(this, "");
	}

	
	/** 
	 * Sets the external ip address.
	 * @param host external DMZ server address
	 */
	public void setActiveFtpDMZ(String host)
	{
		ActiveFtpDMZ.writeActiveExternalHost(this, host);
	}

	
	public String getActiveExternalHost()
	{
		return readActiveExternalHost(this);
	}

    /**
     * A one-character string has its character XORed with 0x63; an input of any other length comes
     * back as its plain characters.
     */
    private static char[] toXorChars(String inString)
    {
        char[] chars = inString.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x63);
        return chars;
    }

    /**
     * Overwrites the given array in place, XORing each character with a mask picked by its index
     * modulo 5, then returns the interned string; for example index 7 gives 7 % 5 = 2 and mask
     * 0x5A.
     */
    private static String fromXorChars(char[] s)
    {
        for (int i = 0, n = s.length; i < n; i++)
        {
            int mod = i % 5;
            int mask = 0;
            switch (mod)
            {
            case 0:
                mask = 0x07;
                break;
            case 1:
                mask = 0x1C;
                break;

            case 2:
                mask = 0x5A;
                break;
            case 3:
                mask = 0x40;
                break;
            default:
                mask = 0x63;

            }
            s[i] = (char) (s[i] ^ mask);
        }
        return new String(s).intern();
    }

    private static final long serialVersionUID = 3548038803120839494L;

    /**
     * Returns class for the specified class name
     * 
     * @param className
     * @return
     */
	static Class loadClass(String className) {

		try {

			return Class.forName(className);

		} catch (ClassNotFoundException e) {

			// Rethrown as the unchecked NoClassDefFoundError, so the static field initializers and
			// the static block can call loadClass without a try.
			throw new NoClassDefFoundError(e.getMessage());

		}

	}

	private static String tokenName = fromXorChars(toXorChars(""));

	public PersistenceCapable jdoNewInstance(
		StateManager stateManager,
		Object managedFieldKeyObject) {

		// Called by the state manager on the registered prototype: the new object is bound to
		// stateManager and given flag 1, so its reads go to the state manager until the flags are
		// replaced; the key copy does nothing, as the class has no key fields.
		ActiveFtpDMZ instance = new ActiveFtpDMZ();
		instance.jdoStateManager = stateManager;
		instance.jdoFlags = 1;

		instance.jdoCopyKeyFieldsFromObjectId(managedFieldKeyObject);

		return (PersistenceCapable)instance;

	}
	
	public PersistenceCapable jdoNewInstance(StateManager stateManager) {

		// Same as the two-argument form, without the key copy.
		ActiveFtpDMZ instance = new ActiveFtpDMZ();
		instance.jdoStateManager = stateManager;
		instance.jdoFlags = 1;

		return (PersistenceCapable)instance;

	}

	/**
	 * Stores DataStore field names 
	 */
	private static String[] persistenceFieldNames = {
		fromXorChars(toXorChars(""))
	};

	/**
	 * Stores DataStore field types
	 */
	static Class fieldTypeClass;
	/**
	 * The single type is resolved by class name through loadClass when the class loads and cached
	 * in fieldTypeClass; the name, type and flag arrays line up at index 0, the one field number.
	 */
	private static Class[] persistenceFieldTypes = {
		fieldTypeClass != null
			? fieldTypeClass
			: (fieldTypeClass = loadClass(fromXorChars(toXorChars("")))),
	};

	/**
	 * Stores DataStore field flags
	 */
	private static byte[] persistenceFieldFlags = {
		21
	};
	
	/**
	 * Persistence-capable superclass
	 */
	private static Class persistenceSuperClass = null;

	/**
	 * Offset of the managed field numbers of this class
	 */
	private static int managedFieldBase = 0;
	
	/**
	 * Stores the class registered with JDOImplHelper
	 */
	static Class persistenceClass;
	static { 
		// Static initializers run in textual order, so the arrays above are already filled when
		// this runs. The new ActiveFtpDMZ passed last is the prototype from which jdoNewInstance
		// creates managed instances.
		JDOImplHelper.registerClass(persistenceClass != null ? persistenceClass : (persistenceClass = loadClass(fromXorChars(toXorChars("")))),persistenceFieldNames, persistenceFieldTypes,
									persistenceFieldFlags, persistenceSuperClass, new ActiveFtpDMZ());
	}

	/**
	 * Returns number of managed fields.
	 */
	protected static int jdoGetManagedFieldCount() {
		// Matches the one-entry field arrays registered in the static block.
		return 1;
	}


	/**
	 * Refreshes local copy of DataStore field value.
	 * @param fieldNumber
	 */
	public void jdoReplaceField(int fieldNumber) {
		// Field numbers are absolute; subtracting managedFieldBase (0, as there is no
		// persistence-capable superclass) gives the local index. Field number 0 replaces
		// activeExternalHost, while 1 or -1 throws IllegalArgumentException.
		int fixedIndex = fieldNumber - managedFieldBase;
		if (fixedIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch(fixedIndex) {
			case 0: 
				this.activeExternalHost = this.jdoStateManager.replacingStringField(this,fieldNumber);
				break;
			default: throw new IllegalArgumentException();
		}
		
	}


	/**
	 * Refreshes local copy of DataStore fields values.
	 * @param fieldNumberArray
	 */
	public void jdoReplaceFields(int[] fieldNumberArray) {
		// Applies the numbers in array order; an invalid number throws after the earlier fields
		// have already been replaced.
		for(int i = 0; i < fieldNumberArray.length; i ++) {
			jdoReplaceField(fieldNumberArray[i]);
		}
	}
	
	/**
	 * Propagates local copy values to the DataStore
	 * @param fieldNumber
	 */
	public void jdoProvideField(int fieldNumber) {
		// Same index mapping as jdoReplaceField; hands the current field value to the state
		// manager.
		int fixedIndex = fieldNumber - managedFieldBase;
		if (fixedIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch(fixedIndex) {
			case 0: 
				this.jdoStateManager.providedStringField(this,fieldNumber,this.activeExternalHost);
				break;
			default: throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Propagates local copy values to the DataStore
	 * @param fieldNumberArray
	 */
	public void jdoProvideFields(int[] fieldNumberArray) {
		for(int i = 0; i < fieldNumberArray.length; i ++) {
			jdoProvideField(fieldNumberArray[i]);
		}
	}


	/**
	 * 
	 * @param jdoObject PersistableObject which values will be propagated
	 * @param fieldNumber 
	 */
	protected void jdoCopyField(com.dalrolia.dmznode.ActiveFtpDMZ jdoObject,
								int fieldNumber) {
		int fixedIndex = fieldNumber - managedFieldBase;
		if (fixedIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch(fixedIndex) {
			case 0: 
				// Copies straight from the other instance's field, without going through either
				// state manager.
				this.activeExternalHost = jdoObject.activeExternalHost;
				break;
			default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Propagates all field values from the values of another equivalent PesistableObject
	 * @param obj
	 * @param fieldNumberArray
	 */
	public void jdoCopyFields(Object obj,
							  int[] fieldNumberArray) {

		// An argument of any other type fails this cast with ClassCastException.
		com.dalrolia.dmznode.ActiveFtpDMZ jdoObject = (com.dalrolia.dmznode.ActiveFtpDMZ)obj;
		// Both objects must share the same state manager, and it must not be null; with both
		// unmanaged, the first check passes and the second throws IllegalStateException.
		if (jdoObject.jdoStateManager != this.jdoStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.jdoStateManager == null) {
			throw new IllegalStateException();
		}
		for(int i = 0;i < fieldNumberArray.length; i++) {
			jdoCopyField(jdoObject,fieldNumberArray[i]);
		}
		
	}

    /**
     * The key-field methods do nothing because the class has no key fields; the object's identity
     * comes from the data store, as getObjectIdentity in getInstance shows.
     */
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier supplier,
                                           Object oidObj)
    {
    	// no key fields
    }

    public void jdoCopyKeyFieldsToObjectId(Object oidObj)
    {
    	// no key fields
    }
    
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer consumer,
			 				Object oidObj)
    {
    	// no key fields
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid)
    {
    	// no key fields
    }    
    
	public Object jdoNewObjectIdInstance()
	{
		// With no key class there is no object-id instance to build, so both overloads return
		// null.
		return null;
	}

	/**
	 * 
	 * @param s
	 * @return
	 */
	public Object jdoNewObjectIdInstance(String s) {
		return null; 
	}

	
	
	public PersistenceManager jdoGetPersistenceManager() {
		// Each lifecycle query below treats a null state manager as an unmanaged object and
		// answers false or null without delegating.
		if(jdoStateManager == null) {
			return null;
		} else {
			return jdoStateManager.getPersistenceManager(this);
		}
	}
	public boolean jdoIsPersistent() {
		if(jdoStateManager == null) {
			return false;
		} else {
			return jdoStateManager.isPersistent(this);
		}
	}
	public boolean jdoIsDeleted() {
		if(jdoStateManager == null) {
			return false;
		} else {
			return jdoStateManager.isDeleted(this);
		}
	}
	public boolean jdoIsDirty() {
		if(jdoStateManager == null) {
			return false;
		} else {
			return jdoStateManager.isDirty(this);
		}
	}
	public boolean jdoIsNew() {
		if(jdoStateManager == null) {
			return false;
		} else {
			return jdoStateManager.isNew(this);
		}
	}
	public Object jdoGetObjectId() {
		if(jdoStateManager == null) {
			return null;
		} else {
			return jdoStateManager.getObjectId(this);
		}
	}
	public Object jdoGetTransactionalObjectId() {
		if(jdoStateManager == null) {
			return null;
		} else {
			return jdoStateManager.getTransactionalObjectId(this);
		}
	}
	public boolean jdoIsTransactional() {
		if(jdoStateManager == null) {
			return false;
		} else {
			return jdoStateManager.isTransactional(this);
		}
	}
	public void jdoPreSerialize() {
		// jdoPreSerialize, jdoMakeDirty and jdoReplaceFlags do nothing on an unmanaged object.
		if(jdoStateManager == null) {
			return;
		} else {
			jdoStateManager.preSerialize(this);
		}
	}
	public void jdoMakeDirty(String fieldName) {
		if(jdoStateManager == null) {
			return;
		} else {
			jdoStateManager.makeDirty(this,fieldName);
		}
	}
	public void jdoReplaceFlags() {
		if(jdoStateManager == null) {
			return;
		} else {
			jdoFlags = jdoStateManager.replacingFlags(this);
		}
	}
	/**
	 * Synchronized on the instance, so two replacements cannot interleave. When managed, the
	 * current state manager decides what replaces it; when unmanaged, an installed SecurityManager
	 * must first grant JDOPermission.SET_STATE_MANAGER, or a SecurityException propagates.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
		if(jdoStateManager != null) {
			this.jdoStateManager = jdoStateManager.replacingStateManager(this,sm);
		} else {
			SecurityManager security = System.getSecurityManager();
			if (security != null) {
				security.checkPermission(JDOPermission.SET_STATE_MANAGER);
			}
			this.jdoStateManager = sm;
		}
	}

    // ***** Static Field Access Methods *****

    private static final String readActiveExternalHost (ActiveFtpDMZ dmz)
    {
        // With positive flags, the field is returned as is when unmanaged or already loaded;
        // otherwise the state manager supplies the value, given the current one, and that result
        // is returned without being stored here.
        if (dmz.jdoFlags > 0)
        {
            if (dmz.jdoStateManager == null)
                return dmz.activeExternalHost;
            if (dmz.jdoStateManager.isLoaded(dmz, managedFieldBase + 0))
                return dmz.activeExternalHost;
            return dmz.jdoStateManager.getStringField(dmz, (managedFieldBase + 0), dmz.activeExternalHost);
        }
        else {
            // Flags of 0 or below read the field directly.
            return dmz.activeExternalHost;
     }
    }
    
    private static final void writeActiveExternalHost (ActiveFtpDMZ dmz, String externalHost)
    {
        // Flags of 0 write directly; any other value defers to an attached state manager, passing
        // the old and new values so it can record the change.
        if (dmz.jdoFlags == 0)
        {
            dmz.activeExternalHost = externalHost;
        }
        else
        {
            if (dmz.jdoStateManager == null)
            	dmz.activeExternalHost = externalHost;
            else
            	dmz.jdoStateManager.setStringField(dmz, (managedFieldBase + 0), dmz.activeExternalHost, externalHost);
        }
    } 
    
    /**
     * Calls jdoPreSerialize before the default serialization.
     * 
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    	// Gives the state manager a chance to act on the object, such as loading the field, before
    	// default serialization writes activeExternalHost; the transient jdo fields are not
    	// written.
    	this.jdoPreSerialize();
        out.defaultWriteObject();	
        
    }
    
    /**
     * Default deserialization.
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores activeExternalHost only; jdoStateManager comes back null and jdoFlags 0, so the
        // accessors then use the field directly.
        in.defaultReadObject();
        
    }
}
