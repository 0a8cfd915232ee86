/*
 * Persists one accepted SSH cipher by name through JDO and offers static lookups over the stored
 * rows: all of them, all of them sorted by their position in the SSH library's supported-cipher
 * list, or one by name. The name lives in a single managed field. Reads and writes of it go
 * through readCiphersName and writeCiphersName, which use the field directly when the object is
 * detached or fully loaded and otherwise defer to the attached StateManager. The static
 * initializer registers the field metadata and a prototype instance with JDOImplHelper, so NAME
 * must already be set when that block runs.
 */
package com.elronor.clustercontroller.sshciphers;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/*
 * Class representing an accepted SSH ciphersuite.
 */
public class RestrictedAvailableCiphers extends AbstractPersistableObject implements PersistenceCapable {

    /**
     * The only managed field. Code outside the jdo methods reaches it through readCiphersName and
     * writeCiphersName so that a state manager sees loads and changes.
     */
    private String ciphersName;
    /**
     * Serves both as the field name registered with JDO in the static block and as the field
     * matched in getByName.
     */
    public static final String NAME = fromXorChars(toXorChars(""));

    /**
     * Get the ciphersuite name.
     *
     * @return String representing the ciphersuite name.
     */
    public String getCipherSuitesName() {
        return readCiphersName(this);
    }

    /**
     * Set the ciphersuite name.
     *
     * @param m String representing the ciphersuite name.
     */
    public void setCipherSuitesName(String m) {
        // Goes through writeCiphersName, so an attached object reports the change to its state
        // manager instead of assigning the field silently.
        writeCiphersName(this, m);
    }

    /**
     * Retrieve a list of all RestrictedAvailableCiphers objects.
     *
     * @return List<RestrictedAvailableCiphers> representing the list of RestrictedAvailableCiphers.
     */
    public static ArrayList<RestrictedAvailableCiphers> getAll() throws Exception {
        // The query result is cast straight to ArrayList and keeps whatever order the data store
        // yields.
        return (ArrayList<RestrictedAvailableCiphers>)DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(RestrictedAvailableCiphers.class).execute();
    }

    /**
     * Retrieve all RestrictedAvailableCiphers objects, ordered as the supported SSH ciphers are.
     *
     * @return Collection<RestrictedAvailableCiphers> representing the ordered RestrictedAvailableCiphers.
     */
    public static Collection<RestrictedAvailableCiphers> getAllOrdered() throws Exception {
        // Fetched once per call and captured by the comparator. A stored name missing from this
        // list gets index -1 and so sorts before every listed name.
        final List<String> allSuitesAsArray = Arrays.asList(SshCipherSetConfigurator.getSupportedCiphers());
        SortedSet<RestrictedAvailableCiphers> results = new TreeSet<>(new Comparator<RestrictedAvailableCiphers>() {
            public int compare(RestrictedAvailableCiphers ciphersuite0, RestrictedAvailableCiphers ciphersuite1) {
                if (ciphersuite0 == ciphersuite1)   return 0;
                if (ciphersuite0 == null) return -1;
                if (ciphersuite1 == null) return 1;

                // Worked example: names at supported positions 2 and 5 compare as -1, so the
                // cipher at position 2 comes first.
                return allSuitesAsArray.indexOf(ciphersuite0.getCipherSuitesName()) > allSuitesAsArray.indexOf(ciphersuite1.getCipherSuitesName()) ? 1 : -1;
            }
        });
        // Each insertion calls compare, which runs two linear indexOf scans over the supported
        // list.
        results.addAll(DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(RestrictedAvailableCiphers.class).execute());

        return results;
    }

    /**
     * Retrieve a single RestrictedAvailableCiphers object.
     *
     * @return RestrictedAvailableCiphers object associated with the given name.
     */
    public static RestrictedAvailableCiphers getByName(String name) {
        Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(RestrictedAvailableCiphers.class);
        // Matches rows whose NAME field equals the given name. cipherForName treats a null result
        // as an unknown name.
        q.appendEQ(NAME, name);
        return (RestrictedAvailableCiphers)q.findOnly();
    }

    public Object copy() {
        // The new object has no state manager and jdoFlags 0, so writeCiphersName assigns the
        // field directly.
        RestrictedAvailableCiphers copy = new RestrictedAvailableCiphers();
        copyInto(copy);
        return copy;
    }

    private void copyInto(Object objInto) {
        // A null target is ignored rather than failing.
        if(objInto == null)
            return;

        RestrictedAvailableCiphers into = (RestrictedAvailableCiphers) objInto;
        writeCiphersName(into, readCiphersName(this));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RestrictedAvailableCiphers that = (RestrictedAvailableCiphers) o;

        // Equality rests only on the name, read through readCiphersName so that an unloaded field
        // is fetched first. Two objects whose names are both null are equal.
        if (readCiphersName(this) != null ? !readCiphersName(this).equals(readCiphersName(that)) : readCiphersName(that) != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null name hashes to 0, otherwise the name's own hash is used.
        return readCiphersName(this) != null ? readCiphersName(this).hashCode() : 0;
    }

private static final long serialVersionUID = -6367558515096653276L;

/**
 * Subtracted from every incoming field index so that local index 0 means ciphersName.
 */
private static int managedFieldOffset;
private static java.lang.String[] fieldNames;
private static java.lang.Class[] fieldTypes;
private static byte[] fieldFlags;
private static Class persistentSuperclass;
/**
 * Transient, as are the flags, so neither is written by Java serialization. A null value means the
 * object is detached and field access is direct.
 */
protected transient StateManager jdoStateManager;
protected transient byte jdoFlags;
static Class stringClass = null;
static Class ownClass = null;
static {
    // Static initialisers run in textual order, so NAME is already set when this line executes.
    fieldNames = new String[] { NAME, };
    fieldTypes = new Class[] { (stringClass != null) ? stringClass : (stringClass=loadClass(fromXorChars(toXorChars("")))), };
    // JDO field flags of ciphersName
    fieldFlags = new byte[] { 21 };
    // Registers the metadata together with a prototype instance, whose jdoNewInstance methods can
    // then create managed objects of this class.
    JDOImplHelper.registerClass(((ownClass != null) ? ownClass : (ownClass=loadClass(fromXorChars(toXorChars("")))))
, fieldNames, fieldTypes, fieldFlags, persistentSuperclass, new RestrictedAvailableCiphers());
}
static Class loadClass(String s) {
    try {
        return Class.forName(s);
    } catch(ClassNotFoundException e) {
        // Turns a missing class into an Error; raised from the static block, it surfaces as a
        // failed class initialisation.
        throw new NoClassDefFoundError(e.getMessage());
    }

}
public PersistenceCapable jdoNewInstance(StateManager sm) {
    RestrictedAvailableCiphers result = new RestrictedAvailableCiphers();
    result.jdoStateManager = sm;
    // LOAD_REQUIRED makes readCiphersName consult the state manager until the manager replaces the
    // flags.
    result.jdoFlags = LOAD_REQUIRED;
    return result;
}
public PersistenceCapable jdoNewInstance(StateManager sm, Object oId) {
    RestrictedAvailableCiphers result = new RestrictedAvailableCiphers();
    result.jdoStateManager = sm;
    result.jdoFlags = LOAD_REQUIRED;
    result.jdoCopyKeyFieldsFromObjectId(oId);
    return result;
}
protected static int jdoGetManagedFieldCount() {
    return 1;
}
public void jdoReplaceField(int index) {
    // The index is made local by subtracting managedFieldOffset and restored when calling the
    // state manager. Any index other than the single field throws.
    switch(index -= managedFieldOffset) {
    case 0:
        this.ciphersName = jdoStateManager.replacingStringField(this, index+managedFieldOffset);
        break;
    default:
        throw new IllegalArgumentException();
    }

}
public void jdoReplaceFields(int[] indexes) {
    for(int i = 0; i < indexes.length; i++)
        jdoReplaceField(indexes[i]);

}
public void jdoProvideField(int index) {
    switch(index -= managedFieldOffset) {
    case 0:
        jdoStateManager.providedStringField(this, index+managedFieldOffset, this.ciphersName);
        break;
    default:
        throw new IllegalArgumentException();
    }

}
public void jdoProvideFields(int[] indexes) {
    for(int i = 0; i < indexes.length; i++)
        jdoProvideField(indexes[i]);

}
protected void jdoCopyField(RestrictedAvailableCiphers sourceImpl, int index) {
    switch(index -= managedFieldOffset) {
    case 0:
        this.ciphersName = sourceImpl.ciphersName;
        break;
    default:
        throw new IllegalArgumentException();
    }

}
public void jdoCopyFields(Object source, int[] indexes) {
    RestrictedAvailableCiphers sourceImpl = (RestrictedAvailableCiphers) source;
    // Both objects must share the same state manager, and it must be non-null, before any field is
    // copied.
    if(sourceImpl.jdoStateManager != jdoStateManager)
        throw new IllegalArgumentException();
    if(jdoStateManager == null)
        throw new IllegalStateException();
    for(int i = 0; i < indexes.length; i++)
        jdoCopyField(sourceImpl, indexes[i]);

}
public PersistenceManager jdoGetPersistenceManager() {
    return (jdoStateManager == null) ? null : jdoStateManager.getPersistenceManager(this);
}
public Object jdoGetObjectId() {
    return (jdoStateManager == null) ? null : jdoStateManager.getObjectId(this);
}
public Object jdoGetTransactionalObjectId() {
    return (jdoStateManager == null) ? null : jdoStateManager.getTransactionalObjectId(this);
}
public boolean jdoIsDeleted() {
    return (jdoStateManager == null) ? false : jdoStateManager.isDeleted(this);
}
public boolean jdoIsDirty() {
    return (jdoStateManager == null) ? false : jdoStateManager.isDirty(this);
}
public boolean jdoIsNew() {
    return (jdoStateManager == null) ? false : jdoStateManager.isNew(this);
}
public boolean jdoIsPersistent() {
    return (jdoStateManager == null) ? false : jdoStateManager.isPersistent(this);
}
public boolean jdoIsTransactional() {
    return (jdoStateManager == null) ? false : jdoStateManager.isTransactional(this);
}
public void jdoMakeDirty(String fieldName) {
    if(jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
}
public void jdoReplaceFlags() {
    if(jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
}
public void jdoPreSerialize() {
    if(jdoStateManager != null) jdoStateManager.preSerialize(this);
}
/**
 * Synchronized so that two replacements cannot interleave. An attached object lets its current
 * manager approve or refuse the change, while a detached one needs SET_STATE_MANAGER permission
 * when a security manager is installed.
 */
public synchronized void jdoReplaceStateManager(StateManager sm)
throws SecurityException {
    if(jdoStateManager != null)
        jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
    else {
        SecurityManager security = System.getSecurityManager();
        if(security != null)
            security.checkPermission(JDOPermission.SET_STATE_MANAGER);
        jdoStateManager = sm;
    }
}
/**
 * Object-id copying does nothing here and no id instance is made; ids come from the state manager
 * through jdoGetObjectId.
 */
public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oId) {

}
public void jdoCopyKeyFieldsToObjectId(Object oId) {

}
public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object oId) {

}
public void jdoCopyKeyFieldsFromObjectId(Object oId) {

}
public Object jdoNewObjectIdInstance() {
    return null;
}
public Object jdoNewObjectIdInstance(String s) {
    return null;
}
private final static String readCiphersName(RestrictedAvailableCiphers instance) {
    // Flags at or below READ_WRITE_OK, or a detached object, read the field directly. Otherwise a
    // loaded field is read directly and an unloaded one is fetched from the state manager, passing
    // the current value along.
    return(instance.jdoFlags <= READ_WRITE_OK) ? instance.ciphersName
        : (instance.jdoStateManager == null) ? instance.ciphersName
            : (instance.jdoStateManager.isLoaded(instance, managedFieldOffset+0) ? instance.ciphersName
                : instance.jdoStateManager.getStringField(instance, managedFieldOffset+0, instance.ciphersName));
}
private final static void writeCiphersName(RestrictedAvailableCiphers instance, String val) {
    // Only READ_WRITE_OK or a detached object assigns directly. In every other case the state
    // manager receives both the old and the new value so it can track the change.
    if(instance.jdoFlags == READ_WRITE_OK)
        instance.ciphersName = val;
    else if(instance.jdoStateManager == null)
        instance.ciphersName = val;
    else
        instance.jdoStateManager.setStringField(instance, managedFieldOffset+0, instance.ciphersName, val);
}
private void writeObject(ObjectOutputStream out)
throws IOException {
    // Lets the state manager prepare the fields before default serialization writes them.
    jdoPreSerialize();
    out.defaultWriteObject();
}
private void readObject(ObjectInputStream in)
throws IOException, ClassNotFoundException {
    in.defaultReadObject();
}
private static char[] toXorChars(String clearText) {
    // Only a one-character input is altered, XORed with 121; input of any other length passes
    // through unchanged.
    char chars[] = clearText.toCharArray();
    if (chars.length == 1)
       chars[0] ^= 121;
    return chars;
}


private static String fromXorChars(char chars[]) {
   char[] chars2 = chars;
   int l = chars2.length;
   for (int i = 0; i < l; i++) {
       // The key for each character depends on its position modulo 5. For example, position 7
       // gives 7 % 5 = 2 and an XOR with 99. The input array is changed in place and the result is
       // interned.
       switch (i % 5) {

/* 0 */ case 0 : chars2[i] ^= 48;  break;
/* 1 */ case 1 : chars2[i] ^= 98;  break;
/* 2 */ case 2 : chars2[i] ^= 99;  break;
/* 3 */ case 3 : chars2[i] ^= 102;  break;
/* def */ default : chars2[i] ^= 121; break;
}}

   return new String(chars2).intern();
}
}
