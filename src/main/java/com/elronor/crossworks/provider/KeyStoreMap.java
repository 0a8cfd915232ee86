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
    private HashMap entries;

    private transient boolean         dirty;

    private static int    managedFieldOffset;
    private static String[] fieldNames;
    private static Class[] fieldTypes;
    private static byte[]  fieldFlags;
    private static Class   objectIdClass;

    static Class hashMapClass;
    static Class stringClass;
    static Class ownerClass;
    
    private static String nullStoreMessage = decodeString(toXorChars(""));

    static {
        fieldNames  = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
        fieldTypes = new Class[] {
            hashMapClass != null ? hashMapClass : (hashMapClass = loadClass(decodeString(toXorChars("")))),
            stringClass != null ? stringClass : (stringClass = loadClass(decodeString(toXorChars(""))))
        };
        fieldFlags  = new byte[]   { 26, 21 };

        JDOImplHelper.registerClass(ownerClass != null ? ownerClass : (ownerClass = loadClass(decodeString(toXorChars("")))), 
                                    fieldNames,
                                    fieldTypes,
                                    fieldFlags,
                                    objectIdClass,
                                    new KeyStoreMap());
    }
    
    
    public KeyStoreMap(String i_name) {
        storeName(this, i_name);
        storeEntries(this, new HashMap());
        dirty = true;
    }

    public HashMap getEntries() {
        return loadEntries(this);
    }

    public void store(String i_name) throws IOException {

        /* If the name wasn't set when it was created from a load make sure it gets set here */
        if (loadName(this) == null) {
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

    protected KeyStoreMap() {}

    static Class loadClass(String s)
    {
      try
      {
        return Class.forName(s);
      }
      catch(ClassNotFoundException _ex)
      {
        throw new NoClassDefFoundError(_ex.getMessage());
      }
    }

    public PersistenceCapable jdoNewInstance(StateManager jdostatemanager)
    {
        KeyStoreMap channel = new KeyStoreMap();
        channel.jdoStateManager = jdostatemanager;
        channel.jdoFlags = 1;
        return channel;
    }

    public PersistenceCapable jdoNewInstance(StateManager jdostatemanager, Object obj)
    {
        KeyStoreMap channel = new KeyStoreMap();
        channel.jdoStateManager = jdostatemanager;
        channel.jdoFlags = 1;
        channel.jdoCopyKeyFieldsFromObjectId(obj);
        return channel;
    }

    protected static int jdoGetManagedFieldCount()
    {
        return 2;
    }

    public void jdoReplaceField(int i)
    {
        int j = i - managedFieldOffset;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            entries = (HashMap)jdoStateManager.replacingObjectField(this, i);
            return;

        case 1:
            name = jdoStateManager.replacingStringField(this, i);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoReplaceFields(int ai[])
    {
        for(int i = 0; i < ai.length; i++)
            jdoReplaceField(ai[i]);
    }

    public void jdoProvideField(int i)
    {
        int j = i - managedFieldOffset;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            jdoStateManager.providedObjectField(this, i, entries);
            return;

        case 1:
            jdoStateManager.providedStringField(this, i, name);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int ai[])
    {
        for(int i = 0; i < ai.length; i++)
            jdoProvideField(ai[i]);
    }

    protected void jdoCopyField(KeyStoreMap channel, int i)
    {
        int j = i - managedFieldOffset;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            entries = channel.entries;
            return;

        case 1:
            name = channel.name;
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoCopyFields(Object obj, int ai[])
    {
        KeyStoreMap channel = (KeyStoreMap) obj;
        if(channel.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < ai.length; i++)
            jdoCopyField(channel, ai[i]);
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

    public void jdoMakeDirty(String s)
    {
        if(jdoStateManager == null)
        {
            return;
        } else
        {
            jdoStateManager.makeDirty(this, s);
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

    public synchronized void jdoReplaceStateManager(StateManager jdostatemanager)
        throws SecurityException
    {
        if(jdoStateManager != null)
        {
            jdoStateManager = jdoStateManager.replacingStateManager(this, jdostatemanager);
            return;
        }
        SecurityManager securitymanager = System.getSecurityManager();
        if(securitymanager != null)
            securitymanager.checkPermission(JDOPermission.SET_STATE_MANAGER);
        jdoStateManager = jdostatemanager;
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier objectidfieldsupplier, Object obj)
    {
    }

    public void jdoCopyKeyFieldsToObjectId(Object obj)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer objectidfieldconsumer, Object obj)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object obj)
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

    private static final HashMap loadEntries(KeyStoreMap h) {
        if(h.jdoStateManager == null) {
            return h.entries;
        }
        int k = managedFieldOffset + 0;

        if(h.jdoStateManager.isLoaded(h, k)) {
            return h.entries;
        }
        else {
            return (HashMap)h.jdoStateManager.getObjectField(h, k, h.entries);
        }
    }
    
    private static final void storeEntries(KeyStoreMap h, HashMap value)
    {
        if(h.jdoStateManager == null) {
            h.entries = value;
        }
        else {
            h.jdoStateManager.setObjectField(h, managedFieldOffset + 0, h.entries, value);
        }
    }

    private static final String loadName(KeyStoreMap h) {
        if(h.jdoFlags <= 0) {
            return h.name;
        }
        if(h.jdoStateManager == null) {
            return h.name;
        }
        int k = managedFieldOffset + 1;
        if(h.jdoStateManager.isLoaded(h, k)) {
            return h.name;
        }
        else
        {
            return h.jdoStateManager.getStringField(h, k, h.name);
        }
    }

    private static final void storeName(KeyStoreMap h, String value) {
        if(h.jdoFlags == 0) {
            h.name = value;
            return;
        }
        if(h.jdoStateManager == null) {
            h.name = value;
            return;
        }
        else
        {
            h.jdoStateManager.setStringField(h, managedFieldOffset + 1, h.name, value);
            return;
        }
    }
    
    private static char[] toXorChars(final String s) {
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 111;
        return chars;
    }
    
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
