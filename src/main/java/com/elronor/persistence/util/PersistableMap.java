/*
 * Implements a string-keyed Map whose values must be persistence-capable objects or strings,
 * stored through JDO. Each entry is persisted as a ProxiedKeyValue held in the managed proxyValues
 * set, while a transient HashMap mirrors those entries for the Map read methods. put, remove and
 * clear update both the proxy set and the mirror; postLoad rebuilds the mirror from the proxies
 * after a load. preStore gives an unnamed map a name derived from its datastore identity, and
 * preDelete deletes every proxy with the map. The remaining members are the JDO PersistenceCapable
 * contract, which routes reads and writes of the three managed fields through the StateManager
 * once one is attached.
 */
package com.elronor.persistence.util;

import com.elronor.lang.Copyable;
import com.elronor.lang.Refreshable;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class PersistableMap extends AbstractPersistableObject implements Refreshable, Map, PersistenceCapable, Copyable
{
    private static final Logger log;
    private String name;
    /**
     * Persisted entries of the map, one ProxiedKeyValue per key; this set is what the datastore
     * keeps, not the HashMap.
     */
    private Set proxyValues;
    /**
     * Backs isDeleteOnRemove; only copyInto and the constructors read or write it in this class.
     */
    private boolean deleteValues;
    /**
     * Transient lookup cache rebuilt by postLoad; it is not written by default serialization and
     * is not a managed field.
     */
    private transient HashMap map;
    /**
     * Subtracted from absolute field numbers so the switch cases 0 to 2 address this class's own
     * managed fields.
     */
    private static int managedFieldOffset;
    /**
     * Parallel arrays passed to JDOImplHelper; position i of names, types and flags describes the
     * field at relative index i in jdoReplaceField and jdoProvideField.
     */
    private static String fieldNames[];
    private static Class fieldTypes[];
    private static byte fieldFlags[];
    private static Class baseClass;
    protected transient StateManager jdoStateManager;
    /**
     * JDO access flags: zero lets the accessors touch fields directly, one (set by jdoNewInstance)
     * forces writes and unloaded reads through the state manager.
     */
    protected transient byte jdoFlags;
    static Class stringClass;
    static Class setClass;
    static Class persistableMapClass;
    private static final long serialVersionUID = -7275530874818799049L;
    private static String strings[] = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    static
    {
        // Registration must run once when the class loads so the JDO implementation can obtain
        // field metadata and a prototype instance for jdoNewInstance.
        log = Logger.getLogger(fromXorChars(toXorChars("")));
        fieldNames = new String[] {
            fromXorChars(toXorChars("")), strings[5], fromXorChars(toXorChars(""))
        };
        // Types follow the relative order boolean, String, Set, matching deleteValues, name and
        // proxyValues; the cached Class fields are filled lazily on first use.
        fieldTypes = (new Class[] {
            boolean.class, stringClass != null ? stringClass : (stringClass = classForName(fromXorChars(toXorChars("")))), setClass != null ? setClass : (setClass = classForName(fromXorChars(toXorChars(""))))
        });
        // Each of the three fields gets the same flag value, so they are all handled alike by the
        // persistence layer.
        fieldFlags = new byte[] { 21, 21, 21 };
        JDOImplHelper.registerClass(persistableMapClass != null ? persistableMapClass : (persistableMapClass = classForName(fromXorChars(toXorChars("")))), fieldNames, fieldTypes, fieldFlags, baseClass, new PersistableMap());
    }

    /**
     * Looks up by the managed field at relative index 1, which is name, in the current datastore
     * manager; what happens with zero or several matches is decided by findOnly.
     */
    public static PersistableMap getPersistableMap(String name)
    {
        DataStoreManager dataStoreManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
        Query query = dataStoreManager.createQuery(PersistableMap.class);
        query.appendEQ(strings[5], name);
        return (PersistableMap)query.findOnly();
    }

    public PersistableMap()
    {
        this(null);
    }

    /**
     * proxyValues and the mirror are created before the name is set, so a fresh map is empty and
     * not delete-on-remove.
     */
    public PersistableMap(String name)
    {
        writeProxyValues(this, new HashSet());
        writeDeleteValues(this, false);
        map = new HashMap();
        writeName(this,name);
    }
  

    /**
     * The delete flag is first reset to false, then overwritten with the argument; the name stays
     * null until preStore assigns one.
     */
    public PersistableMap(boolean deleteOnRemove)
    {
        writeProxyValues(this, new HashSet());
        writeDeleteValues(this, false);
        map = new HashMap();
        writeDeleteValues(this, deleteOnRemove);
    }

    public PersistableMap(String name, boolean deleteOnRemove)
    {
        writeProxyValues(this, new HashSet());
        writeDeleteValues(this, false);
        map = new HashMap();
        writeName(this,name);
        writeDeleteValues(this, deleteOnRemove);
    }

    public Object copy()
    {
        // The copy gets a fresh proxy set and no name, so preStore will name it separately once it
        // is stored.
        PersistableMap copy = new PersistableMap();
        copyInto(copy);
        return copy;
    }

    /**
     * A null target is ignored, and a target that is not a PersistableMap fails with a
     * ClassCastException; entries are added through put, so each one gets its own new proxy in the
     * target.
     */
    public void copyInto(Object target)
    {
        if(target == null)
            return;
        PersistableMap copy = (PersistableMap)target;
        writeDeleteValues(copy, readDeleteValues(this));
        for(Iterator iterator = keySet().iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            Object oldValue = get(key);
            // Copyable values are duplicated so the copy does not share them; strings and other
            // values are shared by reference.
            if(oldValue instanceof Copyable)
                copy.put(key, ((Copyable)oldValue).copy());
            else
                copy.put(key, oldValue);
        }

    }

    @Override
    public void refresh()
    {
        // An object with no datastore manager is skipped, so refreshing a transient map does
        // nothing.
        DataStoreManager datastore = DataStoreManagerManager.getInstance().getDataStoreManager(this);
        if(datastore != null)
            datastore.refresh(this);
    }

    /**
     * Refreshes this map first and then recurses into every Refreshable value, so nested maps
     * refresh their own values too.
     */
    public void refreshDeep()
    {
        refresh();
        for(Iterator iterator = values().iterator(); iterator.hasNext();)
        {
            Object value = iterator.next();
            if(value instanceof Refreshable)
                ((Refreshable)value).refreshDeep();
        }

    }

    public boolean isDeleteOnRemove()
    {
        return readDeleteValues(this);
    }

    public void setDeleteOnRemove(boolean deleteOnRemove)
    {
        writeDeleteValues(this,deleteOnRemove);
    }

    public int size()
    {
        return map.size();
    }

    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    public boolean containsKey(Object key)
    {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return map.containsValue(value);
    }

    /**
     * Reads only the mirror; an absent key returns null and is logged with a null class name.
     */
    public Object get(Object key)
    {
        Object value = map.get(key);
        if(log.isDebugEnabled())
        {
            String valueClass = null;
            if(value != null)
                valueClass = value.getClass().getName();
            log.debug((new StringBuilder()).append(strings[14]).append(key).append(strings[7]).append(valueClass).append(strings[4]).append(value).toString());
        }
        return value;
    }

    /**
     * Rejects a key that is not a String and a value that is neither PersistenceCapable nor
     * String, null included; for example put("a", 5) throws, naming Integer's class.
     */
    public Object put(Object key, Object value)
    {
        String valueClass;
        if(log.isDebugEnabled())
            log.debug((new StringBuilder()).append(strings[2]).append(key).append(strings[4]).append(value).toString());
        if(!(key instanceof String))
            throw new IllegalArgumentException((new StringBuilder()).append(strings[3]).append(key.getClass().getName()).toString());
        valueClass = null;
        if(value != null)
            valueClass = value.getClass().getName();
        if(!(value instanceof PersistenceCapable) && !(value instanceof String))
            throw new IllegalArgumentException((new StringBuilder()).append(strings[0]).append(valueClass).toString());
        // An existing proxy for the key is reused and updated, so each key keeps one persisted
        // entry.
        ProxiedKeyValue proxy = findProxiedValue(key);
        if(proxy != null)
        {
            proxy.setValue(value);
        }
        else
        {
            proxy = new ProxiedKeyValue(this,(String)key);
            proxy.setValue(value);
            getProxiedValues().add(proxy);
        }
        log.debug(strings[1]);
        // The mirror is updated last, and its previous value for the key is returned as Map.put
        // requires.
        return map.put(key, value);
    }

 
    public void putAll(Map map)
    {
        log.debug(strings[6]);
        if(map == null)
        {
            log.debug(strings[1]);
            return;
        }
        Object key;
        // Each entry goes through put, so one rejected key or value stops the copy part way,
        // leaving earlier entries added.
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); put(key, map.get(key)))
            key = iterator.next();

        log.debug(strings[1]);
    }

 
    /**
     * The proxy is taken out of the persisted set and deleted before the mirror entry is removed;
     * a key with no proxy only affects the mirror.
     */
    public Object remove(Object key)
    {
        log.debug(strings[6]);
        ProxiedKeyValue proxy = findProxiedValue(key);
        if(proxy != null)
        {
            getProxiedValues().remove(proxy);
            proxy.delete();
        }
        log.debug(strings[1]);
        return map.remove(key);
    }
 
    public void clear()
    {
        log.debug(strings[6]);
        // Every proxy is deleted before the set and the mirror are emptied, so no proxy outlives
        // the entries.
        for(Iterator iterator = getProxiedValues().iterator(); iterator.hasNext(); ((ProxiedKeyValue)iterator.next()).delete());
        getProxiedValues().clear();
        map.clear();
        log.debug(strings[1]);
    }

    /**
     * keySet, values and entrySet are live views of the mirror only; changes made through them
     * don't reach the proxy set and are lost on the next postLoad.
     */
    public Set keySet()
    {
        return map.keySet();
    }
  
    public Collection values()
    {
        return map.values();
    }

    public Set entrySet()
    {
        return map.entrySet();
    }

    /**
     * Linear scan over the proxies using the key's equals, so lookups cost time proportional to
     * the map's size; returns null when no proxy matches.
     */
    private ProxiedKeyValue findProxiedValue(Object key)
    {
        log.debug(strings[6]);
        for(Iterator iterator = getProxiedValues().iterator(); iterator.hasNext();)
        {
            ProxiedKeyValue kvp = (ProxiedKeyValue)iterator.next();
            if(kvp.getKey().equals(key))
                return kvp;
        }

        log.debug(strings[1]);
        return null;
    }

    /**
     * Goes through readProxyValues so an unloaded set is fetched from the state manager first.
     */
    private Collection getProxiedValues()
    {
        return readProxyValues(this);
    }

    /**
     * Clearing first makes the mirror match the stored proxies exactly, dropping any entry that is
     * not backed by a proxy.
     */
    @Override
    public void postLoad()
    {
        map.clear();
        ProxiedKeyValue proxy;
        for(Iterator iterator = getProxiedValues().iterator(); iterator.hasNext(); map.put(proxy.getKey(), proxy.getValue()))
            proxy = (ProxiedKeyValue)iterator.next();

    }

    /**
     * Only a null name is replaced, so an explicit name passed to a constructor survives storage.
     */
    @Override
    public void preStore()
    {
        log.debug(strings[6]);
        if(readName(this) == null)
        {
            log.debug(strings[12]);
            DataStoreIdentity jdoId = getDataStoreManager().getObjectIdentity(this);
            // The object id's long value is formatted with a fixed DecimalFormat pattern to form
            // the generated name.
            DecimalFormat format = new DecimalFormat(strings[13]);
            writeName(this,format.format(jdoId.getObjectId().longValue()));
            log.debug((new StringBuilder()).append(strings[11]).append(readName(this)).toString());
        }
        log.debug(strings[1]);
    }

    /**
     * Removes all entry proxies together with the map so none are left orphaned in the datastore.
     */
    @Override
    public void preDelete()
    {
        getDataStoreManager().delete(getProxiedValues());
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[9]).append(readName(this)).append(strings[10]);
        // Keys are sorted so the output order is stable; this relies on all keys being Strings,
        // which put enforces.
        List keys = new ArrayList(keySet());
        Collections.sort(keys);
        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            Object value = map.get(key);
            String valueClass = null;
            if(key != null)
                valueClass = value.getClass().getName();
            sb.append("").append(strings[8]).append(key).append(strings[7]).append(valueClass).append(strings[4]).append(value).append("");
        }

        sb.append("");
        return sb.toString();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure during static registration
     * stops the class from loading.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Instances made by the JDO runtime start with flags 1, so field access goes through the given
     * state manager from the start.
     */
    public PersistenceCapable jdoNewInstance(StateManager jdoStateManager, Object id)
    {
        PersistableMap instance = new PersistableMap();
        instance.jdoStateManager = jdoStateManager;
        instance.jdoFlags = 1;
        instance.jdoCopyKeyFieldsFromObjectId(id);
        return instance;
    }

    public PersistenceCapable jdoNewInstance(StateManager jdoStateManager)
    {
        PersistableMap instance = new PersistableMap();
        instance.jdoStateManager = jdoStateManager;
        instance.jdoFlags = 1;
        return instance;
    }

    /**
     * Matches the length of fieldNames; the JDO runtime uses it to size this class's block of
     * field numbers.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 3;
    }

    public void jdoReplaceField(int index)
    {
        // A negative relative index means a superclass field, which this class cannot handle, so
        // it is rejected like any index past 2.
        int relativeIndex = index - managedFieldOffset;
        if(relativeIndex < 0)
            throw new IllegalArgumentException();
        switch(relativeIndex)
        {
        case 0:
            // The state manager supplies the new value, and it is stored directly into the field.
            deleteValues = jdoStateManager.replacingBooleanField(this, index);
            return;

        case 1:
            name = jdoStateManager.replacingStringField(this, index);
            return;

        case 2:
            proxyValues = (Set)jdoStateManager.replacingObjectField(this, index);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int indices[])
    {
        for(int i = 0; i < indices.length; i++)
            jdoReplaceField(indices[i]);
    }

    /**
     * The reverse of jdoReplaceField: hands the current raw field value to the state manager for
     * the same relative index.
     */
    public void jdoProvideField(int index)
    {
        int relativeIndex = index - managedFieldOffset;
        if(relativeIndex < 0)
            throw new IllegalArgumentException();
        switch(relativeIndex)
        {
        case 0:
            jdoStateManager.providedBooleanField(this, index, deleteValues);
            return;

        case 1:
            jdoStateManager.providedStringField(this, index, name);
            return;

        case 2:
            jdoStateManager.providedObjectField(this, index, proxyValues);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int indices[])
    {
        for(int i = 0; i < indices.length; i++)
            jdoProvideField(indices[i]);
    }

    /**
     * Copies raw field values, so the Set in proxyValues is shared between the two objects rather
     * than duplicated.
     */
    protected void jdoCopyField(PersistableMap other, int index)
    {
        int relativeIndex = index - managedFieldOffset;
        if(relativeIndex < 0)
            throw new IllegalArgumentException();
        switch(relativeIndex)
        {
        case 0:
            deleteValues = other.deleteValues;
            return;

        case 1:
            name = other.name;
            return;

        case 2:
            proxyValues = other.proxyValues;
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both objects must share one non-null state manager; otherwise IllegalArgumentException or
     * IllegalStateException is thrown before any field is copied.
     */
    public void jdoCopyFields(Object source, int indices[])
    {
        PersistableMap other = (PersistableMap)source;
        if(other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < indices.length; i++)
            jdoCopyField(other, indices[i]);
    }

    /**
     * Each jdo query method below returns null or false for an object without a state manager,
     * which means it is transient.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
        if(jdoStateManager == null)
            return null;
        return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId()
    {
        if(jdoStateManager == null)
            return null;
        return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId()
    {
        if(jdoStateManager == null)
            return null;
        return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted()
    {
        if(jdoStateManager == null)
            return false;
        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty()
    {
        if(jdoStateManager == null)
            return false;
        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew()
    {
        if(jdoStateManager == null)
            return false;
        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent()
    {
        if(jdoStateManager == null)
            return false;
        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional()
    {
        if(jdoStateManager == null)
            return false;
        return jdoStateManager.isTransactional(this);
    }

    /**
     * Gives the state manager a chance to load fields before they are serialized; writeObject
     * calls this first.
     */
    public void jdoPreSerialize()
    {
        if(jdoStateManager == null)
            return;
        jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName)
    {
        if(jdoStateManager == null)
            return;
        jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags()
    {
        if(jdoStateManager == null)
            return;
        jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * With a state manager present, the current one decides the replacement; only the first
     * assignment is checked against JDOPermission.SET_STATE_MANAGER when a SecurityManager is
     * installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager jdoStateManager)
        throws SecurityException
    {
        if(this.jdoStateManager != null)
        {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, jdoStateManager);
            return;
        }
        SecurityManager securityManager = System.getSecurityManager();
        if(securityManager != null)
            securityManager.checkPermission(JDOPermission.SET_STATE_MANAGER);
        this.jdoStateManager = jdoStateManager;
    }

    /**
     * The class declares no key fields, so copying between instance and object id does nothing and
     * no id instance is created.
     */
    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object id)
    {
    }

    public void jdoCopyKeyFieldsToObjectId(Object id)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object id)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object id)
    {
    }

    public Object jdoNewObjectIdInstance()
    {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key)
    {
        return null;
    }

    // Field accessors that go through the state manager once the object is managed.
    private static final boolean readDeleteValues(PersistableMap map)
    {
        // Non-positive flags allow direct reads; otherwise an unloaded field is fetched from the
        // state manager, which receives the current value as well.
        if(map.jdoFlags <= 0)
            return map.deleteValues;
        StateManager sm = map.jdoStateManager;
        if(sm == null)
            return map.deleteValues;
        if(sm.isLoaded(map, PersistableMap.managedFieldOffset + 0))
            return map.deleteValues;
        else
            return sm.getBooleanField(map, managedFieldOffset+0, map.deleteValues);
    }

 
    /**
     * Only flags of exactly zero permit a direct write; with other flags, an attached state
     * manager receives both old and new values so it can track the change.
     */
    private static final void writeDeleteValues(PersistableMap map, boolean value)
    {
        if(map.jdoFlags == 0)
        {
            map.deleteValues = value;
        } else
        {
            StateManager sm = map.jdoStateManager;
            if(sm == null)
                map.deleteValues = value;
            else
                sm.setBooleanField(map, managedFieldOffset+0, map.deleteValues, value);
        }
    }
    
    private static final String readName(PersistableMap map)
    {
        if(map.jdoFlags <= 0)
            return map.name;
        StateManager sm = map.jdoStateManager;
        if(sm == null)
            return map.name;
        if(sm.isLoaded(map, managedFieldOffset+1))
            return map.name;
        else
            return sm.getStringField(map, managedFieldOffset+1, map.name);
    }

 
    private static final void writeName(PersistableMap map, String value)
    {
        if(map.jdoFlags == 0)
        {
            map.name = value;
        } else
        {
            StateManager sm = map.jdoStateManager;
            if(sm == null)
                map.name = value;
            else
                sm.setStringField(map, managedFieldOffset+1, map.name, value);
        }
    }
  
    /**
     * Same read path as readDeleteValues, applied to the proxy set at relative index 2.
     */
    private static final Set readProxyValues(PersistableMap map)
    {
        if(map.jdoFlags <= 0)
            return map.proxyValues;
        StateManager sm = map.jdoStateManager;
        if(sm == null)
            return map.proxyValues;
        if(sm.isLoaded(map, managedFieldOffset+2))
            return map.proxyValues;
        else
            return (Set)sm.getObjectField(map, managedFieldOffset+2, map.proxyValues);
    }

    private static final void writeProxyValues(PersistableMap map, Set value)
    {
        if(map.jdoFlags == 0)
        {
            map.proxyValues = value;
        } else
        {
            StateManager sm = map.jdoStateManager;
            if(sm == null)
                map.proxyValues = value;
            else
                sm.setObjectField(map, managedFieldOffset+2, map.proxyValues, value);
        }
    }
    /**
     * jdoPreSerialize runs first so managed fields are loaded before defaultWriteObject writes
     * them.
     */
    private void writeObject(ObjectOutputStream oos)
      throws IOException
    {
        jdoPreSerialize();
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois)
      throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();
    }

    /**
     * Only a one-character array has its first character changed; longer or empty input is
     * returned unchanged as a new char array.
     */
    private static char[] toXorChars(String value)
    {
        char bytes[] = value.toCharArray();
        if(bytes.length == 1)
            bytes[0] ^= 78;
        return bytes;
    }

    // Reverses the repeating five-key XOR applied to the string constants.
    private static String fromXorChars(char orig[])
    {
        // Works in place on the given array, and the result is interned, so equal constants share
        // one String instance.
        char bytes[] = orig;
        for(int i = 0; i < bytes.length; i++)
        {
            int xor_byte;
            // The key depends on position modulo 5, so the five values repeat every five
            // characters.
            switch(i % 5)
            {
            case 0:
                xor_byte = 21;
                break;

            case 1:
                xor_byte = 50;
                break;

            case 2:
                xor_byte = 25;
                break;

            case 3:
                xor_byte = 46;
                break;

            default:
                xor_byte = 78;
                break;
            }
            bytes[i] = (char)(bytes[i] ^ xor_byte);
        }

        return (new String(bytes)).intern();
    }
}
