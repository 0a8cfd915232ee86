// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.jdo.InstanceCallbacks;
import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

import kodo.jdbc.conf.JDBCConfiguration;
import kodo.jdbc.runtime.JDBCPersistenceManagerFactory;
import kodo.query.KodoQuery;
import kodo.util.Id;
import kodo.util.ObjectNotFoundException;

/**
 * A persistence manager over the in-memory store: committed objects are kept by their datastore
 * identity for the life of the JVM and shared by all managers.
 */
public class PersistenceManagerImpl implements PersistenceManager {
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final Map<Long, PersistenceCapable> store = new TreeMap<Long, PersistenceCapable>();
    /** The state manager of every managed object (the object keeps it in a field of its own). */
    static final Map<PersistenceCapable, StateManagerImpl> stateManagers =
        Collections.synchronizedMap(new IdentityHashMap<PersistenceCapable, StateManagerImpl>());

    private final JDBCPersistenceManagerFactory factory;
    /** Objects made persistent, changed or deleted in the current transaction. */
    private final Map<PersistenceCapable, StateManagerImpl> enlisted = new IdentityHashMap<PersistenceCapable, StateManagerImpl>();
    private final Transaction transaction = new Tx();
    private boolean active, rollbackOnly, closed;
    private Object userObject;
    private Connection connection;

    public PersistenceManagerImpl(JDBCPersistenceManagerFactory factory) {
        this.factory = factory;
    }

    private class Tx implements Transaction {
        public void begin() {
            if (active)
                throw new JDOUserException();
            active = true;
        }

        public void commit() {
            if (rollbackOnly) {
                rollback();
                throw new JDOUserException();
            }
            doCommit();
        }

        public void rollback() {
            doRollback();
        }

        public boolean isActive() {
            return active;
        }
    }

    private void doCommit() {
        int size;
        do { // reachability may enlist more objects
            size = enlisted.size();
            for (PersistenceCapable pc : new ArrayList<PersistenceCapable>(enlisted.keySet()))
                reach(pc);
        } while (size != enlisted.size());
        for (PersistenceCapable pc : new ArrayList<PersistenceCapable>(enlisted.keySet()))
            if (!enlisted.get(pc).deleted && pc instanceof InstanceCallbacks)
                ((InstanceCallbacks) pc).jdoPreStore();
        synchronized (store) {
            for (Map.Entry<PersistenceCapable, StateManagerImpl> e : enlisted.entrySet()) {
                StateManagerImpl sm = e.getValue();
                if (sm.deleted) {
                    store.remove(sm.id.id);
                    sm.release(e.getKey());
                } else {
                    store.put(sm.id.id, e.getKey());
                    sm.committed();
                }
            }
        }
        enlisted.clear();
        endConnectionTransaction(true);
        active = false;
    }

    private void doRollback() {
        for (Map.Entry<PersistenceCapable, StateManagerImpl> e : enlisted.entrySet()) {
            StateManagerImpl sm = e.getValue();
            sm.restore(e.getKey());
            if (sm.isNew)
                sm.release(e.getKey());
        }
        enlisted.clear();
        endConnectionTransaction(false);
        active = rollbackOnly = false;
    }

    private void endConnectionTransaction(boolean commit) {
        try {
            if (connection != null && !connection.isClosed() && !connection.getAutoCommit()) {
                if (commit)
                    connection.commit();
                else
                    connection.rollback();
            }
        } catch (SQLException e) {
            throw new JDOException(e.getMessage(), new Throwable[] { e }, null);
        }
    }

    /** Records an object as part of the current transaction; outside one, its change is kept at once. */
    void enlist(PersistenceCapable pc, StateManagerImpl sm) {
        if (active) {
            enlisted.put(pc, sm);
        } else if (!sm.deleted) {
            synchronized (store) {
                store.put(sm.id.id, pc);
            }
            sm.committed();
        } else {
            synchronized (store) {
                store.remove(sm.id.id);
            }
            sm.release(pc);
        }
    }

    /** Makes objects that other persistent objects refer to persistent too. */
    private void reach(PersistenceCapable pc) {
        StateManagerImpl sm = stateManagers.get(pc);
        if (sm == null || sm.deleted)
            return;
        int count = 0;
        for (Class c = pc.getClass(); c != null && JDOImplHelper.getInstance().getFieldNames(c) != null;
             c = JDOImplHelper.getInstance().getPersistenceCapableSuperclass(c))
            count += JDOImplHelper.getInstance().getFieldNames(c).length;
        int[] fields = new int[count];
        for (int i = 0; i < count; i++)
            fields[i] = i;
        sm.provided.clear();
        try {
            pc.jdoProvideFields(fields);
        } catch (IllegalArgumentException e) {
            return;
        }
        for (Object value : new ArrayList<Object>(sm.provided.values()))
            reachValue(value);
    }

    private void reachValue(Object value) {
        if (value instanceof PersistenceCapable && !JDOHelper.isPersistent(value))
            makePersistent(value);
        else if (value instanceof Collection)
            for (Object o : new ArrayList<Object>((Collection) value))
                reachValue(o);
        else if (value instanceof Map) {
            reachValue(((Map) value).keySet());
            reachValue(((Map) value).values());
        }
    }

    /** Hands an object fetched by this manager over to it if its manager is closed or done with it. */
    private Object adopt(PersistenceCapable pc) {
        StateManagerImpl sm = stateManagers.get(pc);
        if (sm != null && sm.pm != this && (sm.pm.closed || !sm.pm.enlisted.containsKey(pc)))
            sm.pm = this;
        return pc;
    }

    /** The stored objects of a class and its subclasses, as this manager sees them, in identity order. */
    public List<Object> candidates(Class type) {
        List<Object> result = new ArrayList<Object>();
        synchronized (store) {
            for (PersistenceCapable pc : store.values())
                if (type.isInstance(pc) && !(enlisted.containsKey(pc) && enlisted.get(pc).deleted))
                    result.add(adopt(pc));
        }
        for (Map.Entry<PersistenceCapable, StateManagerImpl> e : enlisted.entrySet())
            if (e.getValue().isNew && !e.getValue().deleted && type.isInstance(e.getKey()))
                result.add(e.getKey());
        return result;
    }

    public void makePersistent(Object o) {
        if (!(o instanceof PersistenceCapable))
            throw new JDOUserException(null, null, o);
        PersistenceCapable pc = (PersistenceCapable) o;
        if (pc.jdoIsPersistent())
            return;
        StateManagerImpl sm = new StateManagerImpl(this, new Id(nextId.getAndIncrement(), pc.getClass()));
        sm.isNew = true;
        pc.jdoReplaceStateManager(sm);
        pc.jdoReplaceFlags();
        stateManagers.put(pc, sm);
        enlist(pc, sm);
        reach(pc);
    }

    public void makePersistentAll(Object[] pcs) { makePersistentAll(Arrays.asList(pcs)); }
    public void makePersistentAll(Collection pcs) { for (Object o : pcs) makePersistent(o); }

    public void deletePersistent(Object o) {
        StateManagerImpl sm = o instanceof PersistenceCapable ? stateManagers.get(o) : null;
        if (sm == null)
            throw new JDOUserException(null, null, o);
        if (sm.deleted)
            return;
        if (o instanceof InstanceCallbacks)
            ((InstanceCallbacks) o).jdoPreDelete();
        sm.deleted = true;
        enlist((PersistenceCapable) o, sm);
    }

    public void deletePersistentAll(Object[] pcs) { deletePersistentAll(Arrays.asList(pcs)); }
    public void deletePersistentAll(Collection pcs) { for (Object o : new ArrayList<Object>(pcs)) deletePersistent(o); }

    /** Leaves a transient copy of the object in the store's place for the caller, as a detached instance. */
    public Object detach(Object o) {
        StateManagerImpl sm = o instanceof PersistenceCapable ? stateManagers.get(o) : null;
        if (sm == null)
            return o;
        PersistenceCapable copy = ((PersistenceCapable) o).jdoNewInstance(sm);
        int count = 0;
        for (Class c = o.getClass(); c != null && JDOImplHelper.getInstance().getFieldNames(c) != null;
             c = JDOImplHelper.getInstance().getPersistenceCapableSuperclass(c))
            count += JDOImplHelper.getInstance().getFieldNames(c).length;
        int[] fields = new int[count];
        for (int i = 0; i < count; i++)
            fields[i] = i;
        copy.jdoCopyFields(o, fields);
        sm.release(copy);
        return copy;
    }

    /**
     * Unlike Kodo's attach, which copies a detached object's state onto the stored object it came
     * from, this persists the argument as a new object with a fresh identity, because detach
     * leaves no identity in the copy.
     */
    public Object attach(Object o) {
        makePersistent(o);
        return o;
    }

    public void makeTransient(Object o) {
        StateManagerImpl sm = o instanceof PersistenceCapable ? stateManagers.get(o) : null;
        if (sm == null)
            return;
        // the store keeps a managed copy; the caller's instance becomes an ordinary object
        PersistenceCapable copy = (PersistenceCapable) detach(o);
        synchronized (store) {
            if (store.get(sm.id.id) == o) {
                copy.jdoReplaceStateManager(sm);
                copy.jdoReplaceFlags();
                stateManagers.put(copy, sm);
                store.put(sm.id.id, copy);
            }
        }
        enlisted.remove(o);
        sm.release((PersistenceCapable) o);
    }

    public void makeTransientAll(Object[] pcs) { makeTransientAll(Arrays.asList(pcs)); }
    public void makeTransientAll(Collection pcs) { for (Object o : new ArrayList<Object>(pcs)) makeTransient(o); }

    /**
     * The validate flag is ignored here: the store is searched either way, and an unknown id
     * always throws. In JDO, validate false may instead hand back a hollow instance without
     * checking the datastore.
     */
    public Object getObjectById(Object oid, boolean validate) {
        if (oid instanceof Id) {
            Id id = (Id) oid;
            PersistenceCapable pc;
            synchronized (store) {
                pc = store.get(id.id);
            }
            if (pc == null)
                for (PersistenceCapable p : enlisted.keySet())
                    if (oid.equals(p.jdoGetObjectId()))
                        pc = p;
            if (pc != null && id.type.isInstance(pc))
                return adopt(pc);
        }
        throw new ObjectNotFoundException(String.valueOf(oid), oid);
    }

    public Object getObjectId(Object pc) { return JDOHelper.getObjectId(pc); }
    public Object getTransactionalObjectId(Object pc) { return JDOHelper.getTransactionalObjectId(pc); }

    // the store holds the objects themselves: there is nothing to load again or to drop from a cache
    public void refresh(Object pc) { }
    /**
     * JDO's refresh reloads an object from the datastore and so drops its uncommitted field
     * changes. These methods instead leave every value as it is, and evict clears nothing.
     */
    public void refreshAll(Object[] pcs) { }
    public void refreshAll(Collection pcs) { }
    public void retrieve(Object pc) { }
    public void retrieveAll(Object[] pcs) { }
    public void retrieveAll(Collection pcs) { }
    public void evict(Object pc) { }
    public void evictAll(Object[] pcs) { }
    public void evictAll(Collection pcs) { }
    public void evictAll() { }
    public void flush() { }

    public Query newQuery(Class cls) { return new KodoQuery(this, cls); }
    /**
     * The filter is dropped, so the query returns every stored object of the class, where in JDO
     * the filter restricts the results.
     */
    public Query newQuery(Class cls, String filter) { return new KodoQuery(this, cls); }

    public Transaction currentTransaction() { return transaction; }
    public void setRollbackOnly() { rollbackOnly = true; }
    public Collection getTransactionalObjects() { return new ArrayList<Object>(enlisted.keySet()); }
    public StateManagerImpl getStateManager(Object o) { return o instanceof PersistenceCapable ? stateManagers.get(o) : null; }
    public JDBCConfiguration getConfiguration() { return factory.getConfiguration(); }
    public void setUserObject(Object o) { userObject = o; }
    public Object getUserObject() { return userObject; }
    /**
     * The flag is ignored, where in Kodo a true value makes the manager synchronize its operations
     * for use by several threads.
     */
    public void setMultithreaded(boolean flag) { }
    public boolean isClosed() { return closed; }

    /** The connection of this manager to the configured database. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            connection = factory.newConnection();
        return connection;
    }

    /**
     * JDO throws JDOUserException when close is called during an active transaction. This stub
     * closes anyway, rolling back only the JDBC connection and leaving enlisted objects and their
     * changes as they are.
     */
    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        endConnectionTransaction(false);
        try {
            if (connection != null && !connection.isClosed())
                connection.close();
        } catch (SQLException e) {
            throw new JDOException(e.getMessage(), new Throwable[] { e }, null);
        }
    }
}
