/*
 * Holds one named keystore's alias-to-entry HashMap as a JDO persistence-capable object, so that
 * KeyStoreImpl can look it up by query and save it through a data store manager. All reads and
 * writes of the two managed fields go through loadEntries/loadName and storeEntries/storeName.
 * These touch the raw fields when no StateManager is attached, and otherwise route through the
 * StateManager so it can load fields lazily and track changes. The static initializer registers
 * the field names, types and flags with JDOImplHelper when the class is initialized. The jdo*
 * methods are the callbacks a JDO implementation uses to create instances and to copy, replace and
 * inspect field state.
 */
package com.elronor.crossworks.provider;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;

import java.io.IOException;
import java.util.HashMap;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class KeyStoreMap implements PersistableObject,
                                        PersistenceCapable {

    private String  name;
    /**
     * Managed field number 0 relative to managedFieldOffset; name is number 1. This order matches
     * the case labels in jdoReplaceField, jdoProvideField and jdoCopyField and the order of
     * fieldTypes below.
     */
    private HashMap entries;

    /**
     * Transient, so it is never persisted; it is set true by the public constructor and false in
     * store just before the object is saved.
     */
    private transient boolean         dirty;

    /**
     * Added to the relative indexes 0 and 1 to form the absolute field numbers passed to the
     * StateManager.
     */
    private static int    managedFieldOffset;
    private static String[] fieldNames;
    private static Class[] fieldTypes;
    private static byte[]  fieldFlags;
    private static Class   objectIdClass;

    /**
     * Class objects cached here so that loadClass runs at most once for each during static
     * initialization.
     */
    static Class hashMapClass;
    static Class stringClass;
    static Class ownerClass;
    
    private static String nullStoreMessage = decodeString(toXorChars(""));

    static {
        fieldNames  = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
        // The entry order must stay HashMap first, then String, to agree with entries being field
        // 0 and name field 1.
        fieldTypes = new Class[] {
            hashMapClass != null ? hashMapClass : (hashMapClass = loadClass(decodeString(toXorChars("")))),
            stringClass != null ? stringClass : (stringClass = loadClass(decodeString(toXorChars(""))))
        };
        fieldFlags  = new byte[]   { 26, 21 };

        // A prototype built with the protected no-arg constructor is registered with the metadata;
        // it has no StateManager and jdoFlags 0.
        JDOImplHelper.registerClass(ownerClass != null ? ownerClass : (ownerClass = loadClass(decodeString(toXorChars("")))), 
                                    fieldNames,
                                    fieldTypes,
                                    fieldFlags,
                                    objectIdClass,
                                    new KeyStoreMap());
    }
    
    
    /**
     * With no StateManager and jdoFlags 0, storeName and storeEntries assign the fields directly.
     * A null name is accepted here, but store must then be given a name.
     */
    public KeyStoreMap(String i_name) {
        storeName(this, i_name);
        storeEntries(this, new HashMap());
        dirty = true;
    }

    /**
     * Returns the map itself rather than a copy when no StateManager is attached or the field is
     * loaded, so callers that put or remove aliases change this object's entries.
     */
    public HashMap getEntries() {
        return loadEntries(this);
    }

    public void store(String i_name) throws IOException {

        /* If the name wasn't set when it was created from a load make sure it gets set here */
        if (loadName(this) == null) {
            // For example, new KeyStoreMap(null).store(null) throws here, before any transaction
            // is begun.
            if (i_name == null) {
                throw new IOException(nullStoreMessage);
            }
        }
        DataStoreManager dsm = DataStoreUtil.getDataStoreManager(this);

        dsm.beginTransaction();

        // Have to check in case our name wasn't set
        if (loadName(this) == null) {
            storeName(this, i_name);
        }
        
        dirty = false;
        dsm.store(this);
        dsm.commit();
    }

    /**
     * Used by JDO instance creation and by the static registration, leaving both fields unset.
     */
    protected KeyStoreMap() {}

    static Class loadClass(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
        // A missing class is turned into an Error, so static initialization of KeyStoreMap fails
        // outright.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    public PersistenceCapable jdoNewInstance(StateManager stateManager)
    {
        KeyStoreMap map = new KeyStoreMap();
        map.jdoStateManager = stateManager;
        // A non-zero flag makes loadName and storeName go through the StateManager instead of
        // reading or writing the raw name field.
        map.jdoFlags = 1;
        return map;
    }

    public PersistenceCapable jdoNewInstance(StateManager stateManager, Object oid)
    {
        KeyStoreMap map = new KeyStoreMap();
        map.jdoStateManager = stateManager;
        map.jdoFlags = 1;
        map.jdoCopyKeyFieldsFromObjectId(oid);
        return map;
    }

    protected static int jdoGetManagedFieldCount()
    {
        return 2;
    }

    public void jdoReplaceField(int fieldNumber)
    {
        // With an offset of 0, field number 1 selects name, and any negative or larger number
        // throws IllegalArgumentException.
        int relativeField = fieldNumber - managedFieldOffset;
        if(relativeField < 0)
            throw new IllegalArgumentException();
        switch(relativeField)
        {
        case 0:
            entries = (HashMap)jdoStateManager.replacingObjectField(this, fieldNumber);
            return;

        case 1:
            name = jdoStateManager.replacingStringField(this, fieldNumber);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoReplaceFields(int fieldNumbers[])
    {
        // Fields are replaced in array order, so an invalid number part way through leaves the
        // earlier fields already replaced.
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoReplaceField(fieldNumbers[i]);
    }

    public void jdoProvideField(int fieldNumber)
    {
        int relativeField = fieldNumber - managedFieldOffset;
        if(relativeField < 0)
            throw new IllegalArgumentException();
        switch(relativeField)
        {
        case 0:
            jdoStateManager.providedObjectField(this, fieldNumber, entries);
            return;

        case 1:
            jdoStateManager.providedStringField(this, fieldNumber, name);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int fieldNumbers[])
    {
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoProvideField(fieldNumbers[i]);
    }

    /**
     * Copies references only, so after copying field 0 both objects share the same HashMap.
     */
    protected void jdoCopyField(KeyStoreMap other, int fieldNumber)
    {
        int relativeField = fieldNumber - managedFieldOffset;
        if(relativeField < 0)
            throw new IllegalArgumentException();
        switch(relativeField)
        {
        case 0:
            entries = other.entries;
            return;

        case 1:
            name = other.name;
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoCopyFields(Object pc, int fieldNumbers[])
    {
        KeyStoreMap other = (KeyStoreMap) pc;
        // Copying is allowed only between instances managed by the same, non-null StateManager.
        if(other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoCopyField(other, fieldNumbers[i]);
    }

    public PersistenceManager jdoGetPersistenceManager()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize()
    {
        if(jdoStateManager == null)
        {
            return;
        } else
        {
            jdoStateManager.preSerialize(this);
            return;
        }
    }

    public void jdoMakeDirty(String fieldName)
    {
        if(jdoStateManager == null)
        {
            return;
        } else
        {
            jdoStateManager.makeDirty(this, fieldName);
            return;
        }
    }

    public void jdoReplaceFlags()
    {
        if(jdoStateManager == null)
        {
            return;
        } else
        {
            jdoFlags = jdoStateManager.replacingFlags(this);
            return;
        }
    }

    /**
     * Synchronized so two threads cannot attach managers at once. An attached manager decides its
     * own replacement; the security permission check applies only when no manager is attached yet.
     */
    public synchronized void jdoReplaceStateManager(StateManager stateManager)
        throws SecurityException
    {
        if(jdoStateManager != null)
        {
            jdoStateManager = jdoStateManager.replacingStateManager(this, stateManager);
            return;
        }
        SecurityManager securitymanager = System.getSecurityManager();
        if(securitymanager != null)
            securitymanager.checkPermission(JDOPermission.SET_STATE_MANAGER);
        jdoStateManager = stateManager;
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fieldSupplier, Object oid)
    {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fieldConsumer, Object oid)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid)
    {
    }

    public Object jdoNewObjectIdInstance()
    {
        return null;
    }

    public Object jdoNewObjectIdInstance(String s)
    {
        return null;
    }

    protected transient StateManager jdoStateManager;
    protected transient byte         jdoFlags;

    /**
     * Reads the raw field when unmanaged or already loaded; otherwise asks the StateManager to
     * fetch it, passing the current value.
     */
    private static final HashMap loadEntries(KeyStoreMap map) {
        if(map.jdoStateManager == null) {
            return map.entries;
        }
        int fieldNumber = managedFieldOffset + 0;

        if(map.jdoStateManager.isLoaded(map, fieldNumber)) {
            return map.entries;
        }
        else {
            return (HashMap)map.jdoStateManager.getObjectField(map, fieldNumber, map.entries);
        }
    }
    
    /**
     * When managed, both the old and the new map are handed to the StateManager so it can record
     * the change, instead of assigning the field here.
     */
    private static final void storeEntries(KeyStoreMap map, HashMap value)
    {
        if(map.jdoStateManager == null) {
            map.entries = value;
        }
        else {
            map.jdoStateManager.setObjectField(map, managedFieldOffset + 0, map.entries, value);
        }
    }

    /**
     * Unlike loadEntries, this first checks jdoFlags: a flag of 0 or less reads the raw field even
     * when a StateManager is attached.
     */
    private static final String loadName(KeyStoreMap map) {
        if(map.jdoFlags <= 0) {
            return map.name;
        }
        if(map.jdoStateManager == null) {
            return map.name;
        }
        int fieldNumber = managedFieldOffset + 1;
        if(map.jdoStateManager.isLoaded(map, fieldNumber)) {
            return map.name;
        }
        else
        {
            return map.jdoStateManager.getStringField(map, fieldNumber, map.name);
        }
    }

    /**
     * Only a flag of exactly 0 bypasses the StateManager here, while loadName also bypasses it for
     * negative flags.
     */
    private static final void storeName(KeyStoreMap map, String value) {
        if(map.jdoFlags == 0) {
            map.name = value;
            return;
        }
        if(map.jdoStateManager == null) {
            map.name = value;
            return;
        }
        else
        {
            map.jdoStateManager.setStringField(map, managedFieldOffset + 1, map.name, value);
            return;
        }
    }
    
    /**
     * A one-character input has that character XORed with 111; longer inputs pass through
     * unchanged to decodeString.
     */
    private static char[] toXorChars(final String s) {
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 111;
        return chars;
    }
    
    /**
     * Each character is XORed in place with one of five values chosen by its index modulo 5, and
     * the result is interned.
     */
    private static String decodeString(final char [] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
        {
            final int xor;
            switch (i % 5)
            {
                case 0: xor = 35; break;
                case 1: xor = 74; break;
                case 2: xor = 85; break;
                case 3: xor = 38; break;
                default: xor = 111;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }
}
