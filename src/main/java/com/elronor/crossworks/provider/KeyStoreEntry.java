/*
 * Holds a key store entry whose only JDO-managed field is its creation time in milliseconds, while
 * the friendly name is transient and set only by the public constructor. A static block registers
 * the class and its field metadata with JDOImplHelper. A state manager, attached through
 * jdoReplaceStateManager or jdoNewInstance, then mediates reads and writes of creationDate through
 * readCreationDate and writeCreationDate. When no state manager is attached, those helpers read
 * and write the field directly. The jdoReplace, jdoProvide and jdoCopy methods turn an absolute
 * field number into a local one by subtracting jdoFieldOffset.
 */
package com.elronor.crossworks.provider;

import com.elronor.persistence.PersistableObject;

import java.security.Key;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A JDO-persistent key store entry with a friendly name and a creation date.
 */
public class KeyStoreEntry implements PersistableObject, PersistenceCapable
{
	private long creationDate;

	transient String friendlyName;

    /**
     * Never assigned in this class, so it keeps its default of zero and absolute field number 0
     * maps to creationDate.
     */
    private static int jdoFieldOffset;
    /**
     * These three arrays run in parallel, one entry per managed field: the name, the type long and
     * the flag byte for creationDate, in the same order the switch cases use.
     */
    private static String[] jdoFieldNames = new String[] { xorDecode(toXorChars("")) };
    private static Class[] jdoFieldTypes = new Class[] { long.class };
    private static byte[] jdoFieldFlags = new byte[] { 21 };
    private static Class jdoSuperclass;
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;

    /**
     * Cached class object, filled on first use by loading the class by name in the static block
     * below.
     */
    static Class persistenceCapableClass;

    static {
        // Registration runs once at class initialization and hands over a prototype instance, so
        // the class must be loaded before any managed instance is created.
        JDOImplHelper.registerClass(persistenceCapableClass != null ?
				persistenceCapableClass :
				(persistenceCapableClass = loadClass(xorDecode(toXorChars("")))),
                jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperclass, new KeyStoreEntry()
        );
    }

    /**
     * Used for the prototype and by jdoNewInstance; it leaves creationDate at 0, friendlyName null
     * and jdoFlags at 0.
     */
    protected KeyStoreEntry()
    {
    }

	/**
	 * Creates a new <code>KeyStoreEntry</code> object.
	 * @param friendlyName the "friendly name" of this entry.
	 */
	public KeyStoreEntry(String friendlyName)
	{
		this.friendlyName = friendlyName;
		// A new object has no state manager and jdoFlags 0, so writeCreationDate stores the
		// current time directly into the field.
		KeyStoreEntry.writeCreationDate(this, new Date().getTime());
	}

	/**
	 * Gets the "friendly name" of this entry.
	 * @return the "friendly name".
	 */
	public String getFriendlyName()
	{
		return friendlyName;
	}

	/**
	 * Gets the key's Certificate.
	 * @return the Certificate; this implementation returns null.
	 */
	public Certificate getCertificate()
	{
		return null;
	}

	/**
	 * Gets the key using the provided password char array.
	 * @param password the password in a char array to use to recover the key.
	 * @return the key; this implementation returns null.
	 * @exception UnrecoverableKeyException
	 *            problem recovering the key.
	 */
	public Key getKey(char[] password)
		throws UnrecoverableKeyException
	{
		return null;
	}

	/**
	 * Gets the time this entry was created, in milliseconds.
	 * @return the time this entry was created.
	 */
	public long getCreationDate()
	{
		// Goes through the helper so that an attached state manager can supply the value if it is
		// not yet loaded.
		return KeyStoreEntry.readCreationDate(this);
	}

	/**
	 * @unsupported
	 */
	public Certificate[] getCertificateChain()
	{
		return null;
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so a failed lookup in the static block
            // makes class initialization fail.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        KeyStoreEntry result = new KeyStoreEntry();
        result.jdoStateManager = sm;
        // A flag of 1 is above zero, so later reads of creationDate are routed to the state
        // manager instead of the raw field.
        result.jdoFlags = 1;
        // The object-id copy below has an empty body, so the oid argument has no effect on the new
        // instance.
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
        KeyStoreEntry result = new KeyStoreEntry();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        return 1;
    }

    public void jdoReplaceField(int index) {
        // With an offset of zero, index 0 selects creationDate, while index 1 or -1 throws
        // IllegalArgumentException.
        int i = index - jdoFieldOffset;
        if (i < 0) throw new IllegalArgumentException();
        switch (i) {
            case 0: creationDate = jdoStateManager.replacingLongField(this,
                    index);
                break;
						default:
								throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int[] fieldNumbers) {
        // Applies each field number in array order; an invalid number throws and stops the loop
        // partway.
        for (int i = 0; i < fieldNumbers.length; i++) {
            jdoReplaceField(fieldNumbers[i]);
        }
    }

    public void jdoProvideField(int index) {
        int i = index - jdoFieldOffset;
        if (i < 0) throw new IllegalArgumentException();
        switch (i) {
            case 0:
                // Pushes the current field value to the state manager under the same absolute
                // index it was asked for.
                jdoStateManager.providedLongField(this, index,
                    creationDate);
                break;
						default:
								throw new IllegalArgumentException();                    
        }
    }

    public void jdoProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) {
            jdoProvideField(fieldNumbers[i]);
        }
    }

    protected void jdoCopyField(KeyStoreEntry original, int index) {
        int i = index - jdoFieldOffset;
        if (i < 0) throw new IllegalArgumentException();
        switch (i) {
            // Copies the raw field from the other instance without going through the state
            // manager.
            case 0: creationDate = original.creationDate;
                break;
						default:
								throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object obj, int[] fieldNumbers) {
        KeyStoreEntry other = (KeyStoreEntry) obj;
        // Both instances must share the same state manager, and that manager must not be null,
        // before any field is copied.
        if (other.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
        if (jdoStateManager == null) throw new IllegalStateException();
        for (int i = 0; i < fieldNumbers.length; i++) {
            jdoCopyField(other, fieldNumbers[i]);
        }
    }

    /**
     * The four key-field copy hooks have empty bodies, so nothing moves between this entry and an
     * object id.
     */
    public void jdoCopyKeyFieldsToObjectId(
            PersistenceCapable.ObjectIdFieldSupplier fm, Object o) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object o) {
    }

    public void jdoCopyKeyFieldsFromObjectId(
            PersistenceCapable.ObjectIdFieldConsumer fm, Object o) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object o) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String p0) {
        return null;
    }

    public PersistenceManager jdoGetPersistenceManager() {
        // An unmanaged instance has no persistence manager or object ids, so these accessors
        // return null and the status checks below return false.
        if (jdoStateManager == null) return null;
        else return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if (jdoStateManager == null) return null;
        else return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (jdoStateManager == null) return null;
        else return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (jdoStateManager == null) return;
        jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName) {
        if (jdoStateManager == null) return;
        jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags() {
        if (jdoStateManager == null) return;
        jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * An attached state manager decides its own replacement; the first attachment instead requires
     * the JDOPermission SET_STATE_MANAGER when a SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            SecurityManager s = System.getSecurityManager();
            if (s != null) s.checkPermission(JDOPermission.SET_STATE_MANAGER);
            jdoStateManager = sm;
        }
    }

    private static final long readCreationDate(KeyStoreEntry that) {
        // Without management the raw field is returned; if the manager reports the field loaded it
        // is also returned directly; otherwise the manager supplies the value and receives the
        // current one for reference.
        if ((that.jdoFlags <= 0) || (that.jdoStateManager == null)) return that.creationDate;
        int idx = jdoFieldOffset + 0;
        if (that.jdoStateManager.isLoaded(that, idx)) return that.creationDate;
        return that.jdoStateManager.getLongField(that, idx, that.creationDate);
    }

    private static final void writeCreationDate(KeyStoreEntry that,
            long val) {
        // Unmanaged objects store the value directly; a managed object passes both the old and new
        // values to the state manager, which performs the update.
        if (that.jdoFlags == 0) {
            that.creationDate = val;
            return;
        }
        if (that.jdoStateManager == null) {
            that.creationDate = val;
            return;
        }
        that.jdoStateManager.setLongField(that,
            jdoFieldOffset + 0, that.creationDate, val);
    }
    /**
     * Only a one-character string is changed, by XOR with a fixed character; any other length
     * passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ '\u0021');
        }
        return cs;
    }

    /**
     * Each character is XORed in place with a key chosen by its position modulo 5, so positions 0
     * and 5 share a key, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        char c;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c = 96;
                    break;
                case 1:
                    c = 43;
                    break;
                case 2:
                    c = 61;
                    break;
                case 3:
                    c = 49;
                    break;
                default:
                    c = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }
}
