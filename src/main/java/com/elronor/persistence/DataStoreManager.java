package com.elronor.persistence;

import com.elronor.persistence.util.PostTransactionAction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import kodo.runtime.PersistenceManagerImpl;

public interface DataStoreManager {

	/**
	 * Allows the Data Store Manager to be setup for multithreaded or single thread usage.
	 * @param multithreaded  <code>true</code> if manager should use multiple threads.
	 *                       <code>false</code> if manager should use single thread.
	 */
	public void setMultithreaded(boolean multithreaded);

	/**
	 * Determine whether an object is persisted to this <code>DataStoreManager</code>.
	 */
	public boolean isPersisted(Object object);

	/**
	 * Determine whether an object is transactional in this <code>DataStoreManager</code>.
	 */
	public boolean isTransactional(Object object);

	/**
	 * Register a {@link PostTransactionAction} to be executed
	 * after the transaction is successfully commited.
	 * @param postTransactionAction the {@link PostTransactionAction} to be
	 *                              executed after commit.
	 */
	public void registerTransactionAction(PostTransactionAction postTransactionAction);
	
	/**
	 * Return the object identity for the given object or null
	 * if the object has no identity or is not a persistance
	 * aware instance.
	 */
	public DataStoreIdentity getObjectIdentity(Object object);

	/**
	 * Returns a persisted object.
	 * @param objectId   object identification number
	 * @param type       the type of the object
	 * @return the object whose type and id match the specified type and objectId
	 */
	public Object getObject(Long objectId, Class type);

	/**
	 * Return the objects matching the given identities.
	 * @return the objects matching the given identities
	 */
	public Object[] getObjects(DataStoreIdentity[] identities);

	/**
	 * Return the object matching the given identity.
	 * @return the object matching the given identity
	 */
	public Object getObject(DataStoreIdentity identity);

	/** 
	 * Return the managed instance of the given object.
	 * @return the managed instance of the given object
	 */
	public Object getManagedInstance(Object object);
	
	/**
	 * Attach the given detached object.
	 * @return the attached object
	 */
	public Object attach(Object object);
	
	/**
	 * Detach the given attahed object.
	 * @return the detached object
	 */
	public Object detach(Object object);
		
	/**
	 * Create and return a new query instance of the given type.
	 * @param type the type of the object to query
	 * @return a newly created query
	 */
	public Query createQuery(Class type);

	/**
	 * Stores an object into this <code>DataStoreManager</code>.
	 */
	public DataStoreIdentity store(Object object);

	/**
	 * Stores collection of objects into this <code>DataStoreManager</code>.
	 */
	public DataStoreIdentity[] store(Object[] objects);
	
	/**
	 * @return identities
	 */
	public DataStoreIdentity[] store(Collection objects);

	/**
	 * Deletes an object from this <code>DataStoreManager</code>.
	 */
	public void delete(Object object);
	
	/**
	 * Deletes an array of objects from this <code>DataStoreManager</code>.
	 */
	public void delete(Object[] objects);
	
	/**
	 * Deletes a collection of objects from this <code>DataStoreManager</code>.
	 */
	public void delete(Collection objects);

	/**
	 * Deletes a collection of objects of a given type
	 */
	public void delete(Class type);

	/**
	 * Deletes query matching objects
	 */
	public void delete(Query query);

	/**
	 * Delete the object matching the given identity.
	 */
	public void delete(DataStoreIdentity identity);

	/**
	 * Removed the cached version of the given instance.
	 */
	public void invalidateCachedObject(Object object, boolean pinned);

	/**
	 * Removed the cached version of the given array of instances.
	 */
	public void invalidateCachedObject(Collection objects, boolean pinned);
	
	/**
	 * Refresh the state of the object in this <code>DataStoreManager</code>.
	 */
	public void refresh(Object object);
	
	/**
	 * Refresh the state of the objects in this <code>DataStoreManager</code>.
	 */
	public void refresh(Object[] objects);
	
	/**
	 * Refresh the state of the objects in this <code>DataStoreManager</code>.
	 */
	public void refresh(Collection objects);

	/**
	 * Retrieve the field values of a detached object into this <code>DataStoreManager</code>.
	 */
	public void retrieve(Object object);
	
	/**
	 * Retrieve the field values of a collection of detached objects into this <code>DataStoreManager</code>.
	 */
	public void retrieve(Object[] objects);
	
	/**
	 * Retrieve the field values of a collection of detached objects into this <code>DataStoreManager</code>.
	 */
	public void retrieve(Collection objects);

	/**
	 * Mark a persistent instance transient.
	 */
	public void makeTransient(Object object);
	
	/**
	 * Mark an array of persistent instances transient
	 */
	public void makeTransient(Object[] objects);

	/**
	 * Mark a collection of persistent instances transient
	 */
	public void makeTransient(Collection objects);

	/**
	 * Remove a persisted object from cache.
	 */
	public void removeFromCache(Object object);

	/**
	 * Remove an array of persisted objects from cache.
	 */
	public void removeFromCache(Object[] objects);

	/**
	 * Remove a collection of persisted objects from cache.
	 */
	public void removeFromCache(Collection objects);
	
	/**
	 * Removes cache
	 */
	public void clearCache();
	
	/**
	 * Clears all level 2 cache
  	 */
	public void clearAllLevel2Cache();
	
	/**
	 * Clears level 2 cache
	 */
	public void clearLevel2Cache();		

	/**
	 * Clears level 2 cache
	 */
	public void clearLevel2Cache(String classname);		
		
	/**
	 * Begin a datastore transaction.
	 */
	public void beginTransaction();

	/**
	 * Commit active datastore transaction.
	 */
	public void commit();

	/**
	 * Rollback the active datastore transaction (if any).
	 */
	public void rollback();

	/**
	 * Make a field dirty while in a transaction.
	 */
	public void makeDirty(Object object, String fieldName);

	/**
	 * Checks for a datastore transaction.
	 */
	public boolean isTransactional();

	/**
	 * Commit all pending changes, without ending the current transaction.
	 */
	public void flush();

	/**
	 * Returns a connection to this <code>DataStoreManager</code>.
	 */
	public Connection getConnection() throws SQLException;

	/**
	 * Closes this <code>DataStoreManager</code> and its
	 * associated <code>Connection</code>.
	 */
	public void close();

	/**
	 * Return true if this <code>DataStoreManager</code> has been closed.
	 */
	public boolean isClosed();

	/**
	 * Returns the <code>PersistenceManagerImpl</code> for direct interaction.
	 */
	public PersistenceManagerImpl getPersistenceManager();

	/**
	 * @param type - the persisted class to find the table record count for
	 * @return the count
	 */
	public long getTableRecordCount(Class type);
}
