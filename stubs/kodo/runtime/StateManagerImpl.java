// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.runtime;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import kodo.util.Id;

/**
 * The state of one persistent object. Fields stay in the object itself; writes are seen here so the
 * object is marked dirty and its old values can be put back on rollback.
 */
public class StateManagerImpl implements StateManager {
    PersistenceManagerImpl pm;
    final Id id;
    boolean isNew, deleted, dirty;
    private long version;
    /** Field values as they were before the first write of the current transaction. */
    final Map<Integer, Object> before = new HashMap<Integer, Object>();
    /** Object field values collected by the last jdoProvideFields call. */
    final Map<Integer, Object> provided = new HashMap<Integer, Object>();
    private Object replacing;
    private PersistenceCapable releasing;

    StateManagerImpl(PersistenceManagerImpl pm, Id id) {
        this.pm = pm;
        this.id = id;
    }

    public Object getVersion() {
        return Long.valueOf(version);
    }

    void committed() {
        isNew = dirty = false;
        before.clear();
        version++;
    }

    /** Puts the values back that the current transaction changed. */
    void restore(PersistenceCapable pc) {
        for (Map.Entry<Integer, Object> e : before.entrySet()) {
            replacing = e.getValue();
            pc.jdoReplaceField(e.getKey().intValue());
        }
        before.clear();
        dirty = deleted = false;
    }

    /** Makes the object an ordinary transient object again. */
    void release(PersistenceCapable pc) {
        releasing = pc;
        pc.jdoReplaceFlags();
        pc.jdoReplaceStateManager(null);
        releasing = null;
        PersistenceManagerImpl.stateManagers.remove(pc);
    }

    private void write(PersistenceCapable pc, int field, Object currentValue, Object newValue) {
        if (!before.containsKey(field) && pm.currentTransaction().isActive())
            before.put(field, currentValue);
        replacing = newValue;
        pc.jdoReplaceField(field);
        makeDirty(pc, null);
    }

    public byte replacingFlags(PersistenceCapable pc) {
        return pc == releasing ? PersistenceCapable.READ_WRITE_OK : PersistenceCapable.LOAD_REQUIRED;
    }

    public StateManager replacingStateManager(PersistenceCapable pc, StateManager sm) {
        return sm;
    }

    public boolean isDirty(PersistenceCapable pc) { return dirty || isNew || deleted; }
    public boolean isTransactional(PersistenceCapable pc) { return !pm.isClosed() && pm.currentTransaction().isActive(); }
    public boolean isPersistent(PersistenceCapable pc) { return true; }
    public boolean isNew(PersistenceCapable pc) { return isNew; }
    public boolean isDeleted(PersistenceCapable pc) { return deleted; }
    public PersistenceManager getPersistenceManager(PersistenceCapable pc) { return pm; }
    public Object getObjectId(PersistenceCapable pc) { return id; }
    public Object getTransactionalObjectId(PersistenceCapable pc) { return id; }
    /**
     * Every field counts as loaded, so enhanced getters read the object's own field, and the get
     * methods below only echo the current value. Kodo answers false for fields not yet loaded and
     * then fetches them.
     */
    public boolean isLoaded(PersistenceCapable pc, int field) { return true; }
    public void preSerialize(PersistenceCapable pc) { }

    public void makeDirty(PersistenceCapable pc, String fieldName) {
        dirty = true;
        pm.enlist(pc, this);
    }

    public boolean getBooleanField(PersistenceCapable pc, int field, boolean currentValue) { return currentValue; }
    public int getIntField(PersistenceCapable pc, int field, int currentValue) { return currentValue; }
    public long getLongField(PersistenceCapable pc, int field, long currentValue) { return currentValue; }
    public String getStringField(PersistenceCapable pc, int field, String currentValue) { return currentValue; }
    public Object getObjectField(PersistenceCapable pc, int field, Object currentValue) { return currentValue; }

    public void setBooleanField(PersistenceCapable pc, int field, boolean currentValue, boolean newValue) { write(pc, field, currentValue, newValue); }
    public void setIntField(PersistenceCapable pc, int field, int currentValue, int newValue) { write(pc, field, currentValue, newValue); }
    public void setLongField(PersistenceCapable pc, int field, long currentValue, long newValue) { write(pc, field, currentValue, newValue); }
    public void setStringField(PersistenceCapable pc, int field, String currentValue, String newValue) { write(pc, field, currentValue, newValue); }
    public void setObjectField(PersistenceCapable pc, int field, Object currentValue, Object newValue) { write(pc, field, currentValue, newValue); }

    /**
     * Only object values are kept from provided fields and the other types are dropped, where
     * Kodo's state manager records every provided value.
     */
    public void providedBooleanField(PersistenceCapable pc, int field, boolean currentValue) { }
    public void providedIntField(PersistenceCapable pc, int field, int currentValue) { }
    public void providedLongField(PersistenceCapable pc, int field, long currentValue) { }
    public void providedStringField(PersistenceCapable pc, int field, String currentValue) { }
    public void providedObjectField(PersistenceCapable pc, int field, Object currentValue) { provided.put(field, currentValue); }

    public boolean replacingBooleanField(PersistenceCapable pc, int field) { return ((Boolean) replacing).booleanValue(); }
    public int replacingIntField(PersistenceCapable pc, int field) { return ((Integer) replacing).intValue(); }
    public long replacingLongField(PersistenceCapable pc, int field) { return ((Long) replacing).longValue(); }
    public String replacingStringField(PersistenceCapable pc, int field) { return (String) replacing; }
    public Object replacingObjectField(PersistenceCapable pc, int field) { return replacing; }
}
