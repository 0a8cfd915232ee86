/*
 * Holds one entry of a PersistableMap: a key plus a value that is either a String kept in
 * stringValue or a persistent object referenced through its DataStoreIdentity in valueId. setValue
 * puts a persistent value in the transient cachedValue and clears valueId. preStore later turns
 * that object into an identity, storing the object first through the DataStoreManager if it has
 * none. getValue reloads the object lazily from valueId. Every read and write of the four managed
 * fields goes through the static readX/writeX helpers, which hand off to the JDO StateManager once
 * one is attached, so that field loading and dirty tracking happen there.
 */
package com.elronor.persistence.util;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class ProxiedKeyValue extends AbstractPersistableObject implements PersistenceCapable {
    /**
     * Used only for the debug message written when deleteReplacedValue deletes an old value.
     */
    private static final Logger logger = Logger.getLogger(fromXorChars(toXorChars("")));

    /**
     * Its isDeleteOnRemove flag decides whether replaced or removed values are deleted from the
     * store.
     */
    private PersistableMap owner;
    private String key;
    /**
     * Identity of a persistent value; it is written only by setValue (cleared) and preStore
     * (filled), so it stays null between a setValue and the next store.
     */
    private DataStoreIdentity valueId;

    /**
     * Holds any value that is not PersistenceCapable; setValue casts such values to String, so
     * other types fail with ClassCastException.
     */
    private String stringValue;
    /**
     * Not one of the four registered fields, so it is neither stored nor serialized; getValue
     * refills it from valueId when needed.
     */
    private transient PersistenceCapable cachedValue;
    /**
     * Prepended to the old value in the debug message of deleteReplacedValue.
     */
    private static String debugPrefix = fromXorChars(toXorChars(""));

    /**
     * Needed by the static registration block and by jdoNewInstance; owner stays null here, so
     * setValue and preDelete require an instance built with the two-argument constructor or loaded
     * from the store.
     */
    public ProxiedKeyValue() {
        super();
    }

    /**
     * On a fresh instance jdoFlags is 0, so writeOwner and writeKey assign the fields directly,
     * without a state manager.
     */
    public ProxiedKeyValue(PersistableMap owner, String key) {
        super();
        writeOwner(this, owner);
        writeKey(this, key);
    }

    public String getKey() {
        return readKey(this);
    }

    /**
     * The early return compares against readValueId, which is null until preStore has run, so
     * before the first store the same object passed twice still goes through the replacement path.
     */
    public void setValue(Object value) {
        if (value instanceof PersistenceCapable &&
            readValueId(this) != null &&
            readValueId(this).equals(DataStoreUtil.getDataStoreIdentity(value)))
        {
            // The value has not actually changed.
            return;
        }
        // Must run before the fields are overwritten, because deleteReplacedValue finds the old
        // value through getValue and the current cachedValue/valueId.
        this.deleteReplacedValue();

        if (value instanceof PersistenceCapable) {
            this.cachedValue = (PersistenceCapable)value;
            // The identity is cleared rather than computed here; preStore fills it in when the
            // entry is stored.
            writeValueId(this, (DataStoreIdentity)null);
            writeStringValue(this, null);
        } else {
            this.cachedValue = null;
            writeValueId(this, (DataStoreIdentity)null);
            writeStringValue(this, (String)value);
        }
    }

    /**
     * Example: an entry loaded from the store has cachedValue null and valueId set, so the first
     * call fetches the object through getObject and caches it, and later calls return the cached
     * object. A persistent value wins over stringValue, and setValue leaves at most one of the two
     * non-null.
     */
    public Object getValue() {
        if (this.cachedValue == null &&
            readValueId(this) != null)
        {
            this.cachedValue = (PersistenceCapable)this.getDataStoreManager()
                .getObject(readValueId(this));
        }

        Object result;
        if (this.cachedValue != null) {
            result = this.cachedValue;
        } else {
            result = readStringValue(this);
        }
        return result;
    }

    /**
     * Prefers the identity the cached object already has; only when it has none is the object
     * stored and the returned identity used. Going through writeValueId lets the state manager
     * record the change. With no cached value, valueId is left as it is.
     */
    @Override
    public void preStore() {
        PersistenceCapable cachedValue = this.getCachedValue();
        if (cachedValue != null) {
            writeValueId(this, DataStoreUtil.getDataStoreIdentity(cachedValue));

            if (readValueId(this) == null) {
                writeValueId(this, this.getDataStoreManager().store(cachedValue));
            }
        }
    }

    /**
     * Deletes the old value only when the owner deletes on remove, the value is
     * PersistenceCapable, it is not already deleted and the manager is transactional; String
     * values are simply overwritten. Calling getValue may load the old object from the store just
     * to delete it.
     */
    private void deleteReplacedValue() {
        if (readOwner(this).isDeleteOnRemove()) {
            final Object oldValue = this.getValue();
            if (oldValue != null &&
                oldValue instanceof PersistenceCapable)
            {
                if (!((PersistenceCapable)oldValue).jdoIsDeleted()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(debugPrefix + oldValue + "");
                    }
                    DataStoreManager dataManager = this.getDataStoreManager();
                    // Outside a transaction the old object is kept and only the reference to it is
                    // replaced.
                    if (dataManager.isTransactional()) {
                        dataManager.delete(oldValue);
                    }
                }
            }
        }
    }

    /**
     * Deleting the entry removes its persistent value under the same rules as replacing it.
     */
    @Override
    public void preDelete() {
        this.deleteReplacedValue();
    }

    private PersistenceCapable getCachedValue() {
        return this.cachedValue;
    }

    /**
     * The manager is looked up from this instance on each call, not kept in a field.
     */
    @Override
    public DataStoreManager getDataStoreManager() {
        return DataStoreUtil.getDataStoreManager(this);
    }
   

   // Generated code follows

   
   private static int jdoFieldBase;
   /**
    * fieldNames, fieldTypes and fieldFlags are parallel arrays in field-number order (key, owner,
    * stringValue, valueId), which must match the switch cases and the indices used by the
    * read/write helpers.
    */
   private static String[] fieldNames;
   private static Class[] fieldTypes;
   private static byte[] fieldFlags;
   /**
    * Never assigned, so null is registered; together with the empty key-copy methods and the
    * null-returning jdoNewObjectIdInstance, the class exposes no key fields of its own.
    */
   private static Class objectIdClass;
   /**
    * These Class caches start null and are filled on first use inside the static block;
    * stringClass is loaded once and then reused for the third field type.
    */
   static Class stringClass;
   static Class persistableMapClass;
   static Class dataStoreIdentityClass;
   static Class persistenceCapableClass;
 static {
      fieldNames = new String[] { fromXorChars(toXorChars("")),fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),fromXorChars(toXorChars("")) };
      fieldTypes = new Class[] { (stringClass == null) ? (stringClass = loadClass(fromXorChars(toXorChars("")))) : stringClass,(persistableMapClass == null) ? (persistableMapClass = loadClass(fromXorChars(toXorChars("")))) : persistableMapClass,(stringClass == null) ? (stringClass = loadClass(fromXorChars(toXorChars("")))) : stringClass,(dataStoreIdentityClass == null) ? (dataStoreIdentityClass = loadClass(fromXorChars(toXorChars("")))) : dataStoreIdentityClass};
      // Each 21 is CHECK_READ (1) + CHECK_WRITE (4) + SERIALIZABLE (16) from the JDO
      // PersistenceCapable flag constants, so access to every field is mediated and all four are
      // serialized.
      fieldFlags = new byte[] {21, 21, 21, 21 };
      // Registration gives JDOImplHelper the field metadata and a prototype instance on which it
      // can call jdoNewInstance.
      JDOImplHelper.registerClass((persistenceCapableClass == null) ? (persistenceCapableClass = loadClass(fromXorChars(toXorChars("")))) : persistenceCapableClass, fieldNames, fieldTypes, fieldFlags, objectIdClass, new ProxiedKeyValue());
      }
   
   /**
    * A missing class becomes NoClassDefFoundError, so it fails class initialization instead of
    * leaving a null type.
    */
   static Class loadClass(String clazz) {
      try {
         return Class.forName(clazz);
      } catch (ClassNotFoundException exc) {
         throw new NoClassDefFoundError(exc.getMessage());
      }
   }
   
   /**
    * jdoFlags = 1 (LOAD_REQUIRED) makes the read helpers ask the state manager about unloaded
    * fields; the object-id copy does nothing here.
    */
   public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
      ProxiedKeyValue i = new ProxiedKeyValue();
      i.jdoStateManager = sm;
      i.jdoFlags = 1;
      i.jdoCopyKeyFieldsFromObjectId(oid);
      return i;
   }
   
   public PersistenceCapable jdoNewInstance(StateManager sm) {
      ProxiedKeyValue i = new ProxiedKeyValue();
      i.jdoStateManager = sm;
      i.jdoFlags = 1;
      return i;
   }
   
   /**
    * Must stay equal to the length of the metadata arrays and the number of switch cases.
    */
   protected static int jdoGetManagedFieldCount() {
      return 4;
   }
   
   /**
    * Field numbers arrive absolute and are made relative by subtracting jdoFieldBase, which stays
    * at its default of 0 here; e.g. 2 replaces stringValue, while negative numbers or numbers
    * above 3 throw IllegalArgumentException.
    */
   public void jdoReplaceField(int fieldNumber) {
      if ((fieldNumber -= jdoFieldBase) < 0)
         throw new IllegalArgumentException();
      switch (fieldNumber) {
         case 0:
            this.key = jdoStateManager.replacingStringField(this, fieldNumber + jdoFieldBase);
            return;
         case 1:
            this.owner = (PersistableMap)jdoStateManager.replacingObjectField(this, fieldNumber + jdoFieldBase);
            return;
         case 2:
            this.stringValue = jdoStateManager.replacingStringField(this, fieldNumber + jdoFieldBase);
            return;
         case 3:
            this.valueId = (DataStoreIdentity)jdoStateManager.replacingObjectField(this, fieldNumber + jdoFieldBase);
            return;
      }
      throw new IllegalArgumentException();
   }
   
   /**
    * Stops with an exception at the first invalid number, leaving earlier fields already replaced.
    */
   public void jdoReplaceFields(int[] fieldNumbers) {
      for (int i = 0; i < fieldNumbers.length; i++)
         jdoReplaceField(fieldNumbers[i]);
   }
   
   public void jdoProvideField(int fieldNumber) {
      if ((fieldNumber -= jdoFieldBase) < 0)
         throw new IllegalArgumentException();
      switch (fieldNumber) {
         case 0:
            jdoStateManager.providedStringField(this, fieldNumber + jdoFieldBase, this.key);
            return;
         case 1:
            jdoStateManager.providedObjectField(this, fieldNumber + jdoFieldBase, this.owner);
            return;
         case 2:
            jdoStateManager.providedStringField(this, fieldNumber + jdoFieldBase, this.stringValue);
            return;
         case 3:
            jdoStateManager.providedObjectField(this, fieldNumber + jdoFieldBase, this.valueId);
            return;
      }
      throw new IllegalArgumentException();
   }
   
   public void jdoProvideFields(int[] fieldNumbers) {
      for (int i = 0; i < fieldNumbers.length; i++)
         jdoProvideField(fieldNumbers[i]);
   }
   
   /**
    * Copies raw field values without going through any state manager, with the same numbering and
    * range checks as jdoReplaceField.
    */
   protected void jdoCopyField(ProxiedKeyValue sf, int fieldNumber) {
      if ((fieldNumber -= jdoFieldBase) < 0)
         throw new IllegalArgumentException();
      switch (fieldNumber) {
         case 0:
            this.key = sf.key;
            return;
         case 1:
            this.owner = sf.owner;
            return;
         case 2:
            this.stringValue = sf.stringValue;
            return;
         case 3:
            this.valueId = sf.valueId;
            return;
      }
      throw new IllegalArgumentException();
   }
   
   /**
    * The source must be a ProxiedKeyValue (otherwise ClassCastException) sharing this instance's
    * non-null state manager.
    */
   public void jdoCopyFields(Object o, int[] fieldNumbers) {
      ProxiedKeyValue sf = (ProxiedKeyValue)o;
      if (sf.jdoStateManager != jdoStateManager)
         throw new IllegalArgumentException();
      if (jdoStateManager == null)
         throw new IllegalStateException();
      for (int i = 0; i < fieldNumbers.length; i++)
         jdoCopyField(sf, fieldNumbers[i]);
   }
   
   /**
    * Here and in the jdoIs* methods below, a null state manager means a transient instance, which
    * reports null or false.
    */
   public PersistenceManager jdoGetPersistenceManager() {
      if (jdoStateManager == null)
         return null;
      return jdoStateManager.getPersistenceManager(this);
   }
   
   public Object jdoGetObjectId() {
      if (jdoStateManager == null)
         return null;
      return jdoStateManager.getObjectId(this);
   }
   
   public Object jdoGetTransactionalObjectId() {
      if (jdoStateManager == null)
         return null;
      return jdoStateManager.getTransactionalObjectId(this);
   }
   
   public boolean jdoIsDeleted() {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isDeleted(this);
   }
   
   public boolean jdoIsDirty() {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isDirty(this);
   }
   
   public boolean jdoIsNew() {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isNew(this);
   }
   
   public boolean jdoIsPersistent() {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isPersistent(this);
   }
   
   public boolean jdoIsTransactional() {
      if (jdoStateManager == null)
         return false;
      return jdoStateManager.isTransactional(this);
   }
   
   /**
    * Lets the manager load all serializable fields before default serialization writes them.
    */
   public void jdoPreSerialize() {
      if (jdoStateManager == null)
         return;
      jdoStateManager.preSerialize(this);
   }
   
   public void jdoMakeDirty(String fieldName) {
      if (jdoStateManager == null)
         return;
      jdoStateManager.makeDirty(this, fieldName);
   }
   
   public void jdoReplaceFlags() {
      if (jdoStateManager == null)
         return;
      jdoFlags = jdoStateManager.replacingFlags(this);
   }
   
   /**
    * With no key fields, these object-id methods copy nothing and create no id instances.
    */
   public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object o) {}
   
   public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object o) {}
   
   public void jdoCopyKeyFieldsFromObjectId(Object o) {}
   
   public void jdoCopyKeyFieldsToObjectId(Object o) {}
   
   public Object jdoNewObjectIdInstance() {
      return null;
   }
   
   public Object jdoNewObjectIdInstance(String str) {
      return null;
   }
   
   /**
    * Once managed, the current manager decides on any replacement; the first attachment needs
    * JDOPermission.SET_STATE_MANAGER when a security manager is installed. Being synchronized
    * keeps concurrent attachments apart.
    */
   public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
      if (jdoStateManager != null) {
         jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
         return;
      }
      SecurityManager sc = System.getSecurityManager();
      if (sc != null)
         sc.checkPermission(JDOPermission.SET_STATE_MANAGER);
      jdoStateManager = sm;
   }
   
   
   /**
    * The field is read directly when jdoFlags is READ_OK (-1) or READ_WRITE_OK (0), when there is
    * no manager, or when the field is loaded; otherwise the manager supplies the value, possibly
    * from the store. The other read helpers follow the same steps.
    */
   private static final String readKey(ProxiedKeyValue thisClass) {
      if (thisClass.jdoFlags <= 0)
         return thisClass.key;
      if (thisClass.jdoStateManager == null)
         return thisClass.key;
      int retVal = jdoFieldBase + 0;
      if (thisClass.jdoStateManager.isLoaded(thisClass, retVal))
         return thisClass.key;
      return thisClass.jdoStateManager.getStringField(thisClass, retVal, thisClass.key);
   }
   
   /**
    * Only flag 0 allows a direct write; with READ_OK or LOAD_REQUIRED the manager receives the old
    * and new values so it can mark the field dirty. The other write helpers follow the same steps.
    */
   private static final void writeKey(ProxiedKeyValue thisClass, String value) {
      if (thisClass.jdoFlags == 0) {
         thisClass.key = value;
         return;
      }
      if (thisClass.jdoStateManager == null) {
         thisClass.key = value;
         return;
      }
      thisClass.jdoStateManager.setStringField(thisClass, jdoFieldBase + 0, thisClass.key, value);
   }
   
   private static final PersistableMap readOwner(ProxiedKeyValue thisClass) {
      if (thisClass.jdoFlags <= 0)
         return thisClass.owner;
      if (thisClass.jdoStateManager == null)
         return thisClass.owner;
      int retVal = jdoFieldBase + 1;
      if (thisClass.jdoStateManager.isLoaded(thisClass, retVal))
         return thisClass.owner;
      return (PersistableMap)thisClass.jdoStateManager.getObjectField(thisClass, retVal, thisClass.owner);
   }
   
   private static final void writeOwner(ProxiedKeyValue thisClass, PersistableMap value) {
      if (thisClass.jdoFlags == 0) {
         thisClass.owner = value;
         return;
      }
      if (thisClass.jdoStateManager == null) {
         thisClass.owner = value;
         return;
      }
      thisClass.jdoStateManager.setObjectField(thisClass, jdoFieldBase + 1, thisClass.owner, value);
   }
   
   private static final String readStringValue(ProxiedKeyValue thisClass) {
      if (thisClass.jdoFlags <= 0)
         return thisClass.stringValue;
      if (thisClass.jdoStateManager == null)
         return thisClass.stringValue;
      int retVal = jdoFieldBase + 2;
      if (thisClass.jdoStateManager.isLoaded(thisClass, retVal))
         return thisClass.stringValue;
      return thisClass.jdoStateManager.getStringField(thisClass, retVal, thisClass.stringValue);
   }
   
   private static final void writeStringValue(ProxiedKeyValue thisClass, String value) {
      if (thisClass.jdoFlags == 0) {
         thisClass.stringValue = value;
         return;
      }
      if (thisClass.jdoStateManager == null) {
         thisClass.stringValue = value;
         return;
      }
      thisClass.jdoStateManager.setStringField(thisClass, jdoFieldBase + 2, thisClass.stringValue, value);
   }
   
   private static final DataStoreIdentity readValueId(ProxiedKeyValue thisClass) {
      if (thisClass.jdoFlags <= 0)
         return thisClass.valueId;
      if (thisClass.jdoStateManager == null)
         return thisClass.valueId;
      int retVal = jdoFieldBase + 3;
      if (thisClass.jdoStateManager.isLoaded(thisClass, retVal))
         return thisClass.valueId;
      return (DataStoreIdentity)thisClass.jdoStateManager.getObjectField(thisClass, retVal, thisClass.valueId);
   }
   
   private static final void writeValueId(ProxiedKeyValue thisClass, DataStoreIdentity value) {
      if (thisClass.jdoFlags == 0) {
         thisClass.valueId = value;
         return;
      }
      if (thisClass.jdoStateManager == null) {
         thisClass.valueId = value;
         return;
      }
      thisClass.jdoStateManager.setObjectField(thisClass, jdoFieldBase + 3, thisClass.valueId, value);
   }
   
   /**
    * Transient, so a deserialized copy has no manager and behaves as a transient instance.
    */
   protected transient StateManager jdoStateManager;
   
   /**
    * Also transient, so after deserialization it is 0 and the helpers access the fields directly.
    */
   protected transient byte jdoFlags;
   private static final long serialVersionUID = 1029188252162907408L;
   /**
    * jdoPreSerialize runs first so that fields not yet loaded are fetched before
    * defaultWriteObject writes them.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      jdoPreSerialize();
      out.defaultWriteObject();
   }
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }

    /**
     * Returns the string's characters; only when there is exactly one character is it XORed with
     * 26, and longer or shorter input is returned unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] charBuffer = str.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] ^= 26;
        }
        return charBuffer;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (21, 91, 67, 79, then 26) and
     * returns the interned result, so equal results share one String instance.
     */
    private static String fromXorChars(char[] charBuffer) {
        final int bufferLength = charBuffer.length;
        for (int i = 0; i < bufferLength; i++) {
            int cipherKeyValue;
            switch (i % 5) {
                case 0:
                    cipherKeyValue = 21;
                    break;
                case 1:
                    cipherKeyValue = 91;
                    break;
                case 2:
                    cipherKeyValue = 67;
                    break;
                case 3:
                    cipherKeyValue = 79;
                    break;
                default:
                    cipherKeyValue = 26;
            }
            charBuffer[i] ^= cipherKeyValue;
        }
        return (new String(charBuffer)).intern();
    }
}
