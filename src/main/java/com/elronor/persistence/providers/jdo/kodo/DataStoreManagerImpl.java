package com.elronor.persistence.providers.jdo.kodo;

import com.dalrolia.util.PostRun;
import com.elronor.clusterbus.persistence.ClusterRemoteCommitProvider;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;
import com.elronor.persistence.providers.jdo.JdoQuery;
import com.elronor.persistence.util.PostTransactionAction;
import com.elronor.util.GUIDGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import kodo.datacache.DataCacheManager;
import kodo.event.RemoteCommitEvent;
import kodo.query.KodoQuery;
import kodo.runtime.PersistenceManagerImpl;
import kodo.util.Id;
import kodo.util.ObjectNotFoundException;

import org.apache.log4j.Logger;

/**
 * Kodo implementation of the data store access interface. Contains all of the methods to
 * access the database. It also has a handle on the underlying persistence
 * manager which lets you make any calls not included in this interface.
 * WARNING - directly using the persistence manager is not recommended for
 * most developers. Direct access to the persistence manager may cause
 * corruption of the object cache.
 */
public class DataStoreManagerImpl implements DataStoreManager, PostRun {

	/**
	 * The log4j logger for this class.
	 */
	private final static Logger log =
		Logger.getLogger(decodeString(decodeChars("")));

	/**
	 * Logger for debugging our GUIDs.
	 */
	private final static Logger guidLog =
		Logger.getLogger(decodeString(decodeChars("")));

	/** The persistence manager. */
	private PersistenceManagerImpl persistenceManager;

	/* The GUID for this DataStoreManager. */
	private String guid;

	/**
	 * The allocation trace for this object, recorded only when debug logging is enabled.
	 * It is logged when this manager is closed with pending work or finalized while open.
	 */
	private Throwable creationTrace;

	/** Records the state of existing transactions. */
	protected TransactionState transactionState;

	/** Our lock for closing the persistence manager and checking whether it is closed. */
	private final Object closeLock = new Object();

	/**
	 * Default constructor.
	 */
	public DataStoreManagerImpl() {
		this(true);
	}

	/**
	 * Constructor.
	 * @param isMultithreaded True if this object instance is capable of being used in a
	 * multithreaded environment.
	 */
	public DataStoreManagerImpl(boolean isMultithreaded) {
		if (log.isDebugEnabled())
			creationTrace = new Throwable();
		persistenceManager = (PersistenceManagerImpl)
			JDOHelper.getPersistenceManagerFactory(JdoPropertiesAdapter.getInstance()).getPersistenceManager();
		persistenceManager.setUserObject(this);
		setMultithreaded(isMultithreaded);
		transactionState = new TransactionState();
		guid = GUIDGenerator.getInstance().getGUID();
		guidLog.debug(encodedStrings[23] + guid);
	}


	/**
	 * Sets the multithreaded mode for the underlying persistence manager.
	 */
	public void setMultithreaded(boolean isMultithreaded) {
		persistenceManager.setMultithreaded(isMultithreaded);
	}

	/**
	 * Returns true if this object is a persisted object. That is,
	 * it exists in the persistence layer. It may or may not be
	 * identical to the persistent version though. See the javadoc
	 * for getManagedInstance. Will return false for some second
	 * level cached objects.
	 * See {@link #getManagedInstance}
	 */
	public boolean isPersisted(Object object) {
		return JDOHelper.isPersistent(object);
	}

	/**
	 * Returns true if this object is dirty or will be persist on
	 * commit. This typically means the object was persisted in this
	 * transaction and then modified or deleted.
	 * See the look at the javadoc for getManagedInstance.
	 * See {@link #getManagedInstance}
	 */
	public boolean isTransactional(Object object) {
		return JDOHelper.isTransactional(object);
	}

	/**
	 * You must make an object dirty when you change it
	 * but do not change anything in the object graph that
	 * references it. In other words, if there is something like
	 * a->b->c and changing 'c' will make b dirty but not a.
	 * Call a.makeDirty("b");
	 * This can be called on deleted objects as well, but
	 * the fieldname is ignored.
	 */
	public void makeDirty(Object object, String fieldName) {
		JDOHelper.makeDirty(object, fieldName);
	}

    public void registerTransactionAction(PostTransactionAction action) {
        if (isTransactional()) {
            transactionState.addPostTransactionAction(action);
        }
        else {
            action.postCommit();
        }
    }

	/**
	 * Fetches the DataStore identity for a persisted object.
	 * <p>
	 * Important to know that this object will not exist in the
	 * data store until the transaction is committed. This state
	 * can be detected with the isTransactional method as well
	 * as ObjectIdentity.isTransient.
	 * See {@link #getObjectIdentity}
	 * See {@link com.elronor.persistence.DataStoreIdentity#isTransient}
	 */
	public DataStoreIdentity getObjectIdentity(Object object) {
		Object id = JDOHelper.getObjectId(object);
		if (id == null)
			id = JDOHelper.getTransactionalObjectId(object);
		if (id == null) return null;

		if (id instanceof Id) {
			Id temp = (Id) id;
			return new DataStoreIdentity(temp.id, temp.type);
		} else {
			return null;
		}
	}

	/**
	 * Fetches an object by DataStore identity.
	 * See {@link #getObject}
	 */
	public Object getObject(Long objectId, Class type) {
		return getObject(new DataStoreIdentity(objectId, type));
	}

	/**
	 * Fetches an object by DataStore identity.
	 */
	public Object getObject(DataStoreIdentity identity) {
		Id id = new Id(identity.getObjectId(), identity.getType());
		try {
			return persistenceManager.getObjectById(id, true);
		} catch (ObjectNotFoundException e) {
			log.debug(encodedStrings[7], e);
			return null;
		}
	}

	/**
	 * Fetches an array of objects by DataStore identity.
	 * The order of the DataStoreIdenity array will match the returned
	 * array of objects. So, if 'identities' is 4 elements, objects
	 * will be 4 elements and have objects at exactly the same positions.
	 */
	public Object[] getObjects(DataStoreIdentity[] identities) {
		Object[] objects = new Object[identities.length];
		for (int pos = 0; pos < identities.length; pos++) {
			objects[pos] = this.getObject(identities[pos]);
		}
		return objects;
	}

	/**
	 * Fetches the copy of this object that is managed by the
	 * orm layer and returns it. This will be the actual
	 * object if it is newly created in this transaction.
	 * Any time an object is committed to the dastastore,
	 * this cache is cleared. So if this method returns null
	 * for an object that is transient, it is due to a
	 * previous commit. You can refetch this object via getObject.
	 * See the javadoc for getObject.
	 * See {@link #getObject}
	 */
	public Object getManagedInstance(Object object) {
		if (object == null)
			return null;
		if (persistenceManager == JDOHelper.getPersistenceManager(object))
			return object;
		Object id = JDOHelper.getObjectId(object);
		if (id == null)
			return object;
		try {
			return persistenceManager.getObjectById(id, true);
		} catch (ObjectNotFoundException e) {
			log.debug(encodedStrings[7], e);
			return null;
		}
	}

	/**
	 * Create and return a new query object.
	 */
	public Query createQuery(Class type) {
		return new JdoQuery(getPersistenceManager(), type);
	}

	/**
	 * Store an object and return its id.
	 * Store does cascade to any dependant objects.
	 */
	public DataStoreIdentity store(Object object) {
		if (!JDOHelper.isPersistent(object)) {
			persistenceManager.makePersistent(object);
		}
		return getObjectIdentity(object);
	}

	/**
	 * Store an array of objects.
	 * The order of the DataStoreIdenity array will match the returned
	 * array of objects. So, if 'objects' is 4 elements, identities will be 4 elements and
	 * have identities at exactly the same positions.

	 * Store does cascade to any dependant objects.
	 */
	public DataStoreIdentity[] store(Object[] objects) {
		persistenceManager.makePersistentAll(objects);

		DataStoreIdentity[] ids = new DataStoreIdentity[objects.length];
		for (int pos = 0; pos < objects.length; pos++) {
			ids[pos] = this.getObjectIdentity(objects[pos]);
		}
		return ids;
	}

	/**
	 * Store an collection of objects. The collection can be a list or a set.
	 * The order of the DataStoreIdenity array will match the returned
	 * array of objects. So, if 'objects' is 4 elements, identities will be 4 elements and
	 * have identities at exactly the same positions.

	 * Store does cascade to any dependant objects.
	 */
	public DataStoreIdentity[] store(Collection c) {
		persistenceManager.makePersistentAll(c);

		DataStoreIdentity[] ids = new DataStoreIdentity[c.size()];
		Iterator i = c.iterator();
		int count = 0;
		while (i.hasNext()) {
			Object o = i.next();
			ids[count] = this.getObjectIdentity(o);
			count++;
		}
		return ids;
	}

	/**
	 * Delete this object from the data store.
	 */
	public void delete(Object object) {
		persistenceManager.deletePersistent(object);
	}

	/**
	 * Delete the members of the array from the data store.
	 */
	public void delete(Object[] objects) {
		persistenceManager.deletePersistentAll(objects);
	}

	/**
	 * Delete this collection of objects from the data store.
	 * The collection can be a list or a set.
	 */
	public void delete(Collection collection) {
		persistenceManager.deletePersistentAll(collection);
	}

	/**
	 * This will delete all objects of the specified type,
	 * using a query built by {@link #createQuery}.
	 */
	public void delete(Class type) {
		Query query = createQuery(type);
		delete(query);
	}

	/**
	 * This will delete all objects returned by the specified query.
	 */
	public void delete(Query query) {
		persistenceManager.deletePersistentAll(query.execute());
	}

	/**
	 * Delete this object from the data store based on its identity.
	 * See {@link #delete}
	 */
	public void delete(DataStoreIdentity identity) {
		delete(getObject(identity));
	}

	/**
	 * Remove this objects data from the cache and optionally from the
	 * cache on all clustered nodes. The next time this object is accessed
	 * Kodo will force a reload of the object. Note that this method will
	 * remove object from the L2 cache whether the object exist in the
	 * cache or not. If it does not it ends up being a no-op but if it
	 * does it is removed from the cache AND is removed from the local
	 * instances of the object.
	 * @param object The object you want to evict.
	 * @param distribute True if this cache invalidate should be replicated
	 * to the rest of the cluster.
	 */
	public void invalidateCachedObject(Object object, boolean distribute) {
		Object id = persistenceManager.getObjectId(object);

		Collection list = new LinkedList();
		list.add(id);
		RemoteCommitEvent event = new RemoteCommitEvent(Collections.EMPTY_LIST, list, Collections.EMPTY_LIST);

		if (ClusterRemoteCommitProvider.getInstance() != null)
			ClusterRemoteCommitProvider.getInstance().fireEvent(event);

		if (distribute && (ClusterRemoteCommitProvider.getInstance() != null))
			ClusterRemoteCommitProvider.getInstance().broadcast(event);
	}

	/**
	 * Remove this objects data from the cache and optionally from the
	 * cache on all clustered nodes. The next time this object is accessed
	 * Kodo will force a reload of the object. Note that this method will
	 * remove object from the L2 cache whether the object exist in the
	 * cache or not. If it does not it ends up being a no-op but if it
	 * does it is removed from the cache AND is removed from the local
	 * instances of the object.
	 * @param objects A collection of objects to be removed.
	 * @param distribute True if this cache invalidate should be replicated
	 * to the rest of the cluster.
	 */
	public void invalidateCachedObject(Collection objects, boolean distribute) {
		Collection list = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Object current = it.next();
			list.add(persistenceManager.getObjectId(current));
		}
		RemoteCommitEvent event = new RemoteCommitEvent(Collections.EMPTY_LIST, list, Collections.EMPTY_LIST);

		if (ClusterRemoteCommitProvider.getInstance() != null)
			ClusterRemoteCommitProvider.getInstance().fireEvent(event);

		if (distribute && (ClusterRemoteCommitProvider.getInstance() != null))
			ClusterRemoteCommitProvider.getInstance().broadcast(event);
	}

	/**
	 * Refresh data on this object. The next time this object is accessed,
	 * Kodo will force a reload of the object.
	 */
	public void refresh(Object object) {
		persistenceManager.refresh(object);
	}

	/**
	 * Refreshes data on these objects. The next time this object is
	 * accessed, Kodo will force a reload of the object.
	 * See {@link #refresh}
	 */
	public void refresh(Object[] objects) {
		persistenceManager.refreshAll(objects);
	}

	/**
	 * Refreshes data on these objects. The next time this object is
	 * accessed, Kodo will force a reload of the object.
	 * See {@link #refresh}
	 */
	public void refresh(Collection collection) {
		persistenceManager.refreshAll(collection);
	}

	/**
	 * Retrieves data on this object now.
	 * See {@link #refresh}
	 */
	public void retrieve(Object object) {
		persistenceManager.retrieve(object);
	}

	/**
	 * Retrieves data on these objects now.
	 * See {@link #retrieve}
	 */
	public void retrieve(Object[] objects) {
		persistenceManager.retrieveAll(objects);
	}

	/**
	 * Retrieves data on these objects now.
	 * See {@link #retrieve}
	 */
	public void retrieve(Collection collection) {
		persistenceManager.retrieveAll(collection);
	}

	/**
	 * Make this object non-persistent. Effectively turning it
	 * into a normal java object.
	 * See {@link #makeTransient}
	 */
	public void makeTransient(Object object) {
		persistenceManager.makeTransient(object);
	}

	/**
	 * Make this object non-persistent. Effectively turning it
	 * into a normal java object.
	 */
	public void makeTransient(Object[] objects) {
		persistenceManager.makeTransientAll(objects);
	}

	/**
	 * Make these object non-persistent. Effectively turning it
	 * into a normal java object.
	 */
	public void makeTransient(Collection collection) {
		persistenceManager.makeTransientAll(collection);
	}

	/**
	 * Associate a non-persistent object with this
	 * DataStoreManager. If that object is already managed, then
	 * this is effectively a no-op.
	 * The result of this method should be used for any storage operations,
	 * it should NOT be considered a copy, but it may be the original object.
	 */
	public Object attach(Object object) {
		return persistenceManager.attach(object);
	}

	/**
	 * Detaches this object from the persistence manager and returns
	 * the detached instance.
	 */
	public Object detach(Object object) {
		return persistenceManager.detach(object);
	}

	/**
	 * Remove an object from the cache. This is dependant on the underlying
	 * orm layer. For Kodo, you should really call makeTransient instead.
	 * See {@link #makeTransient}
	 */
	public void removeFromCache(Object object) {
		persistenceManager.evict(object);
	}

	/**
	 * Remove an object from the cache. This is dependant on the underlying
	 * orm layer. For Kodo, you should really call makeTransient instead.
	 */
	public void removeFromCache(Object[] objects) {
		persistenceManager.evictAll(objects);
	}

	/**
	 * Remove an object from the cache. This is dependant on the underlying
	 * orm layer. For Kodo, you should really call makeTransient instead.
	 */
	public void removeFromCache(Collection collection) {
		persistenceManager.evictAll(collection);
	}

	/**
	 * Remove all objects from the cache. This is dependant on the underlying
	 * orm layer. For Kodo, you should really call makeTransient instead.
	 */
	public void clearCache() {
		persistenceManager.evictAll();
	}

	/**
	 * Clear cache in all the level 2 caches for kodo.
	 */
	public void clearAllLevel2Cache() {
		DataCacheManager manager = 	getPersistenceManager().
			   getConfiguration().
			   getDataCacheManager();

		if (!manager.isCachingEnabled()) {
			return;
		}

		//get a list of all the caches and clear them all
		String[] cacheNames = manager.getDataCacheNames();
		for (int i = 0; i < cacheNames.length; i++)
		{
			clearLevel2Cache(cacheNames[i]);
		}
	}

	/**
	 * Clear cache in the default level 2 cache for kodo.
	 */
	public void clearLevel2Cache() {
		DataCacheManager manager = 	getPersistenceManager().
			   getConfiguration().
			   getDataCacheManager();

		if (!manager.isCachingEnabled()) {
			return;
		}

		//if debug is enabled, log this
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[16]);
		}

		//clear the default cache
		manager.getDataCache().clear();
	}


	/**
	 * Clear cache in a specific named level 2 cache for kodo.
	 */
	public void clearLevel2Cache(String cacheName) {
		DataCacheManager manager = 	getPersistenceManager().
			   getConfiguration().
			   getDataCacheManager();

		if (!manager.isCachingEnabled()) {
			return;
		}

		//if debug is enabled, log this
		if (log.isDebugEnabled()) {
			log.debug(encodedStrings[8] + cacheName + "");
		}

		//clear the named cache
		manager.getDataCache(cacheName).clear();
	}

	/**
	 * Begins a transaction. The underlying transaction is only begun
	 * when the transaction state reports that it should be.
	 */
	public void beginTransaction() {
		log.debug(encodedStrings[18]);
		if(transactionState.begin())
			persistenceManager.currentTransaction().begin();
		log.debug(encodedStrings[19]);
	}

	/**
	 * Commits all changes within this transaction.
	 * <p>
	 * If no transaction is active (i.e. isTransactional() returns
	 * false), throws an IllegalStateException.
	 *
	 * @exception IllegalStateException No active transaction.
	 */
	public void commit() {
		if (!isTransactional())
			throw new IllegalStateException(encodedStrings[1]);

		log.debug(encodedStrings[2]);
		if (!transactionState.commit()) {
			return;
		}

		long start = System.currentTimeMillis();
		try {
			doCommit();
		}
		finally {
			resetTransaction();
			log.debug(encodedStrings[0]);
		}

		DataStoreStats.getInstance().addCommitTime(System.currentTimeMillis() - start);
	}

	/**
	 * Attempts to commit a transaction.
	 * The real work of the commit is done here.
	 */
	private boolean doCommit() {
		try {
			log.debug(encodedStrings[6]);
			persistenceManager.currentTransaction().commit();
			log.debug(encodedStrings[4]);
			transactionState.executePostTransactionActions(true);
			return true;
		}
		catch (JDOException e) {
			//if the transaction is still active, roll it back here;
			//otherwise run the failure handling
			if (isTransactional()) {
				try {
					persistenceManager.currentTransaction().rollback();
				}
				catch (Exception ex) {
					log.warn(encodedStrings[5], ex);
				}
			}
			else {
				handleCommitFailure(e);
			}
		}
		catch (Exception e) {
			handleCommitFailure(e);
		}
		return false;
	}

	private void handleCommitFailure(Exception e) {
		transactionState.executePostTransactionActions(false);
		if (e instanceof JDOException) {
			logJdoException((JDOException)e);
			throw (JDOException)e;
		}

		throw new CommitFailedException(e);
	}


	/**
	 * Rolls back all changes made in this transaction.
	 * For nested transactions, a flag is set indicating that the outer
	 * transaction must rollback which prevents inadvertent partial commits.
	 *
	 * @exception IllegalStateException No active transaction.
	 */
	public void rollback() {
		if (!isTransactional())
			throw new IllegalStateException(encodedStrings[1]);

		log.debug(encodedStrings[2]);
		if (!transactionState.rollback()) {
			persistenceManager.setRollbackOnly();
			return;
		}

		try {
			doRollback();
		}
		finally {
			resetTransaction();
			log.debug(encodedStrings[0]);
		}
	}

	/**
	 * Attempts to rollback a transaction.
	 */
	private void doRollback() {
		try {
			persistenceManager.currentTransaction().rollback();
		}
		finally {
			transactionState.executePostTransactionActions(false);
		}
	}

	/**
	 * Resets the transaction state.
	 * Will make sure we rollback any open transaction.
	 */
	protected void resetTransaction() {
		if (isTransactional()) {
			log.error(encodedStrings[17]);
			doRollback();
	    }
		transactionState.reset();
	}

	/**
	 * Returns true if the underlying transaction is active.
	 */
	public boolean isTransactional() {
		return persistenceManager.currentTransaction().isActive();
	}

	/**
	 * Flushes any pending changes to the data store.
	 */
	public void flush() {
		if (isTransactional()) {
			persistenceManager.flush();
		}
	}


	/**
	 * Returns the underlying jdbc connection. Caution should be exercised
	 * when using this connection. No notion is implied that the connection
	 * is or is not already in a transaction context.
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = persistenceManager.getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Closes this DataStoreManager and all underlying structures.
	 * Once closed a DataStoreManager is no longer usable.
	 * <p>
	 * Any transactional objects are rolled back.
	 * <p>
	 * This DataStoreManager is unmanaged from the DataStoreManagerManager
	 * automatically.
	 */
	public void close() {
		guidLog.debug(encodedStrings[12] + guid);
		log.debug(encodedStrings[2]);
		synchronized (closeLock) {
			try {
				// Bail if it was already closed.
				if (persistenceManager.isClosed())
					return;

				// Rollback if we're still in a transaction.  User better have
				// committed when they were supposed to.
				if (isTransactional()) {
					// Report what (if anything) will be lost
					Collection c = persistenceManager.getTransactionalObjects();
					if (!c.isEmpty()) {
						log.warn(encodedStrings[13]);
						if (creationTrace != null)
							log.warn(encodedStrings[14], creationTrace);
						log.warn(encodedStrings[11], new Throwable());
						log.warn(encodedStrings[15]);
	                    for (Iterator iter = c.iterator(); iter.hasNext();) {
	                    	Object transactionalObject = iter.next();
	                    	log.warn(persistenceManager.getTransactionalObjectId(transactionalObject));
                        }
                    }
					// Clean up the changes by rolling the transaction back.
					persistenceManager.currentTransaction().rollback();
				}
				// Close the underlying data store connections.  The persistence
				// manager is no longer usable.
				persistenceManager.close();
			}
			finally {
				DataStoreManagerManager.getInstance().unmanage(this);
				log.debug(encodedStrings[0]);
			}
		}
	}


	/**
	 * Tests whether this DataStoreManager is closed.
	 */
	public boolean isClosed() {
		synchronized (closeLock) {
			return persistenceManager.isClosed();
		}
	}


	/**
	 * Closes this manager if it was not closed before.
	 */
	protected void finalize() throws Throwable {
		if (!isClosed()) {
			log.warn(encodedStrings[10], creationTrace);
			close();
        }
		super.finalize();
	}

	/**
	 * Gets the underlying persistence manager. Available to allow
	 * direct access to the underlying layer. However, it is not
	 * recommended to directly use the persistence manager. Not all
	 * actions on the persistence manager are appropriate within
	 * the manager. Errors could result (like lost caches or bad caches).
	 */
	public PersistenceManagerImpl getPersistenceManager() {
		return persistenceManager;
	}

	/**
	 * Logs the details of the JDOException instance provided.
	 * Used internally by this class to log JDOException information.
	 */
	protected void logJdoException(JDOException e) {
		if (!log.isDebugEnabled())
			return;
		log.debug(encodedStrings[21] + e.getFailedObject(), e);
				log.debug(encodedStrings[20]);
		Throwable[] nested = e.getNestedExceptions();
		if (nested != null) {
			for (int pos = 0; pos < nested.length; pos++) {
				log.debug(encodedStrings[22] + pos + "", nested[pos]);
			}
		}
	}

	/**
	 * PostRun method. Will close this DataStoreManager.
	 */
	public void postRun() {
		log.debug(encodedStrings[3]);
		this.close();
	}

	/**
	 * Gets the # of records that are stored in the table/schema that will
	 * hold the <code>type</code> persistent object specified.
	 * @param type Class A persistent class
	 * @return long Count of items.
	 */
	public long getTableRecordCount(Class type) {
        //fetch the persistence manager
        PersistenceManager pm = (PersistenceManager) getPersistenceManager();

        //set up the query
        KodoQuery query = (KodoQuery)pm.newQuery(type);
        query.setResult(encodedStrings[9]);

        return ((Long) query.execute()).longValue();
	}	
	private static String[] encodedStrings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	private static char[] decodeChars(String encodedChars)
	{
		char[] chars = encodedChars.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 105;
		return chars;
	}

	private static String decodeString(char[] chars){
		for (int i = 0, length = chars.length; length > i; i++)
			chars[i] ^= i % 5 == 0 ? 88 : i % 5 == 1 ? 63 : i % 5 == 2 ? 80 : i % 5 == 3 ? 64 : 105;
		return new String(chars).intern();
	}
}
