package com.elronor.persistence;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import javax.jdo.InstanceCallbacks;

public abstract class AbstractPersistableObject implements PersistableObject, InstanceCallbacks, Serializable {

	private boolean immutable;
	static final long           serialVersionUID            = 8328929636942326195L;
	@SuppressWarnings({"DuplicateStringLiteralInspection"})
	private static String strings[] = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };	

	/**
	 * Creates a <code>AbstractPersistableObject</code>.
	 */
	protected AbstractPersistableObject() {
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	public DataStoreIdentity getIdentity() {
		return DataStoreUtil.getDataStoreIdentity(this);
	}
	
	public String getObjectIdAsString() {
		return getIdentity().getObjectId().toString();
	}

	public DataStoreManager getDataStoreManager() {
		return DataStoreUtil.getDataStoreManager(this);
	}
	
	public void store() {
		DataStoreManager manager = getDataStoreManager();
		manager.beginTransaction();
		manager.store(this);
		manager.commit();
	}

    public void delete() {
		DataStoreManager manager = com.elronor.persistence.DataStoreManagerManager.getInstance().getDataStoreManager(this);
		if ( manager == null ){
			return ;
		}
		
		manager.beginTransaction();
		manager.delete(this);
		manager.commit();
    }
	

	public void refresh() {
		DataStoreManager manager = com.elronor.persistence.DataStoreManagerManager.getInstance().getDataStoreManager(this);
		if (manager != null) {
			manager.refresh(this);
		}
	}


	public final void jdoPostLoad() {
		postLoad();
	}

	public final void jdoPreStore() {
		checkNotImmutable();
		preStore();
	}

	public final void jdoPreClear() {
		checkNotImmutable();
		preClear();
	}

	public final void jdoPreDelete() {
		checkNotImmutable();
		preDelete();
	}

	/**
	 * Called just after being loaded from the persistance store.
	 */
	protected void postLoad() {
	}

	/**
	 * Called just before persisting object data to the persistance store.
	 */
	protected void preStore() {
	}

	/**
	 * Called just before clearing object data for persisting to the persistance store.
	 */
	protected void preClear() {
	}

	/**
	 * Called just before deleting the object from the persistance store.
	 */
	protected void preDelete() {
	}

	public String getDataStoreString() {
		String result = getClass().getName() + strings[ 1 ] + hashCode();
		DataStoreIdentity identity = getDataStoreManager().getObjectIdentity(this);
		if (identity != null) {
			result += strings[ 2 ] + identity.toString();
		}
		return result;
	}
	
	/**
	 * Returns a possibly empty <code>Collection</code> that contains the field
	 * names of all the fields that will be used when determining if the object
	 * is unique from another object based on its values rather than its identity
	 * in the datastore.  For example, if an object had a unique <code>String</code>
	 * identifier (such as name) array{"name"} should be returned.  If two fields
	 * need to combined to uniquely identify the object, array{"first", "second"}
	 * should be returned.
	 * <br>
	 * Don't return null.
	 *
	 * @return a possibly empty <code>Collection</code> that contains the field
	 *	names of all the fields that will be used when determining if the object
	 *	is unique from another object based on its values rather than its identity
	 *	in the datastore
	 */
	public Collection getKeyFields() {
		return new HashSet();
	}

	private void checkNotImmutable() {
		if (immutable) {
			throw new IllegalStateException(strings[ 0 ]);
		}
	}
	
	/***
	 * Simple xor based string encryption
	 */
	private static char[] toXorChars(String message) {
		
		char xor = 'D';
		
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
		
		char[] key = {'-', 'z', '\u001b', '\u0014', 'D'};
		
		// Xor the message on its way back
		for (int i = 0; i < xorChars.length; i++) { 
			xorChars[i] = (char) (xorChars[i] ^ key[i%key.length]);
		}
		
		return new String(xorChars).intern();
	}	
	

}
