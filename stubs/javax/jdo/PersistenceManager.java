// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

import java.util.Collection;

/**
 * Declares fewer methods than the JDO 1.0 interface, which also has getExtent and
 * getPersistenceManagerFactory, so implementations here need not supply those.
 */
public interface PersistenceManager {
    boolean isClosed();
    void close();
    Transaction currentTransaction();
    void evict(Object pc);
    void evictAll(Object[] pcs);
    void evictAll(Collection pcs);
    void evictAll();
    void refresh(Object pc);
    void refreshAll(Object[] pcs);
    void refreshAll(Collection pcs);
    Query newQuery(Class cls);
    Query newQuery(Class cls, String filter);
    Object getObjectById(Object oid, boolean validate);
    Object getObjectId(Object pc);
    Object getTransactionalObjectId(Object pc);
    void makePersistent(Object pc);
    void makePersistentAll(Object[] pcs);
    void makePersistentAll(Collection pcs);
    void deletePersistent(Object pc);
    void deletePersistentAll(Object[] pcs);
    void deletePersistentAll(Collection pcs);
    void makeTransient(Object pc);
    void makeTransientAll(Object[] pcs);
    void makeTransientAll(Collection pcs);
    void retrieve(Object pc);
    void retrieveAll(Object[] pcs);
    void retrieveAll(Collection pcs);
    void setUserObject(Object o);
    Object getUserObject();
    void setMultithreaded(boolean flag);
}
