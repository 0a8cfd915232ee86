/*
 * A named, typed value that can belong to a SourceData parent and is persisted through JDO. The
 * live value sits in a transient field: preStore turns it into the persisted string jdoValue, and
 * postLoad turns it back with DataType.convert. Persistent fields are read and written only
 * through static accessors. These touch the field directly when no StateManager is attached (or
 * the flags allow it); otherwise they route through the StateManager so it can fetch unloaded
 * fields and record changes. The static initialiser registers the five managed fields with
 * JDOImplHelper, and the jdo* methods serve the PersistenceCapable contract by field index.
 */
package com.elronor.alerts;

import com.elronor.lang.Copyable;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class DataElement extends AbstractPersistableObject
  implements PersistenceCapable, Copyable
{
  private String name;
  private DataType dataType;
  /**
   * Not persisted itself; only its string form in jdoValue is stored, so it must be rebuilt by
   * postLoad after loading.
   */
  private transient Object value;
  private String jdoValue;
  private SourceData parent;
  /**
   * Managed field index 1; it starts false in every constructor and only setNameIsInternalId or
   * copyInto can set it true.
   */
  private boolean isNameInternalId;

  // Offset added to the managed field indexes; never assigned, so zero.
  private static int jdoFieldOffset;
  /**
   * jdoFieldNames, jdoFieldTypes and jdoFieldFlags are parallel arrays. Position i describes the
   * field the switch cases handle at index i: dataType, isNameInternalId, jdoValue, name, parent.
   */
  private static String[] jdoFieldNames;
  private static Class[] jdoFieldTypes;
  private static byte[] jdoFieldFlags;
  // Never assigned: registered as null.
  private static Class jdoPersistenceCapableSuperclass;
  /**
   * Null while the element is transient; accessors and jdo* queries fall back to direct field
   * access or default answers in that case.
   */
  protected transient StateManager jdoStateManager;
  /**
   * Set to LOAD_REQUIRED by jdoNewInstance and refreshed by jdoReplaceFlags. Getters read directly
   * when it is at most READ_WRITE_OK; setters write directly only when it equals READ_WRITE_OK.
   */
  protected transient byte jdoFlags;
  /**
   * These Class caches are filled on first use in the static block so each class name is resolved
   * once.
   */
  static Class dataTypeClass;
  static Class stringClass;
  static Class sourceDataClass;
  static Class cachedClass4;
  private static final long serialVersionUID = 1779515572087346908L;

  /**
   * Registers the metadata together with a prototype instance that JDO can call jdoNewInstance on
   * to create further elements.
   */
  static
  {
    jdoFieldNames = new String[] {
      DataElement.fromXorChars(DataElement.toXorChars("")),
      DataElement.fromXorChars(DataElement.toXorChars("")),
      DataElement.fromXorChars(DataElement.toXorChars("")),
      DataElement.fromXorChars(DataElement.toXorChars("")),
      DataElement.fromXorChars(DataElement.toXorChars(""))
    };
    jdoFieldTypes = new Class[] {
      (dataTypeClass != null ? dataTypeClass : (dataTypeClass = classForName(DataElement.fromXorChars(DataElement.toXorChars(""))))),
      boolean.class,
      (stringClass != null ? stringClass : (stringClass = classForName(DataElement.fromXorChars(DataElement.toXorChars(""))))),
      (stringClass != null ? stringClass : (stringClass = classForName(DataElement.fromXorChars(DataElement.toXorChars(""))))),
      (sourceDataClass != null ? sourceDataClass : (sourceDataClass = classForName(DataElement.fromXorChars(DataElement.toXorChars("")))))
    };
    // By the JDO flag bits, 5 is CHECK_READ|CHECK_WRITE, 21 adds SERIALIZABLE, and 26 is
    // SERIALIZABLE|MEDIATE_READ|MEDIATE_WRITE. This matches the parent accessors, which consult
    // the StateManager whenever one is attached, whatever jdoFlags holds.
    jdoFieldFlags = new byte[] { 5, 21, 21, 21, 26 };
    JDOImplHelper.registerClass(
      (cachedClass4 != null ? cachedClass4 : (cachedClass4 = classForName(DataElement.fromXorChars(DataElement.toXorChars("")))))
      , jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new DataElement());
  }

  /**
   * Used by copy, jdoNewInstance and the static registration. With no StateManager attached yet,
   * the setter writes the field directly.
   */
  DataElement()
  {
    DataElement.setNameInternalIdField(this, false);
  }

  DataElement(String name, DataType dataType, Object value)
  {
    this(null, name, dataType, value);
  }

  /**
   * value is assigned directly because it is transient and unmanaged. The other fields go through
   * the mediated setters, which write straight to the fields because no StateManager exists during
   * construction.
   */
  DataElement(SourceData parent, String name, DataType dataType, Object value)
  {
    DataElement.setName(this, name);
    DataElement.setDataType(this, dataType);

    this.value = value;
    DataElement.setParent(this, parent);
    DataElement.setNameInternalIdField(this, false);
  }

  public boolean isNameInternalId()
  {
    return DataElement.isNameInternalIdField(this);
  }

  /**
   * One-way within this class's public methods; no method here resets the flag to false apart from
   * copyInto from an element whose flag is false.
   */
  public void setNameIsInternalId()
  {
    DataElement.setNameInternalIdField(this, true);
  }

  public String getName()
  {
    return DataElement.getName(this);
  }

  public DataType getDataType()
  {
    return DataElement.getDataType(this);
  }

  public Object getValue()
  {
    return this.value;
  }

  public void setParent(SourceData parent)
  {
    DataElement.setParent(this, parent);
  }

  /**
   * Rebuilds the transient value from the stored string. getDataType asks the StateManager if
   * dataType is not loaded yet, so the conversion has its type.
   */
  @Override
  protected void postLoad()
  {
    super.postLoad();

    this.value = DataType.convert(DataElement.getJdoValue(this), DataElement.getDataType(this));
  }

  /**
   * Serialises value into jdoValue by type. For example, a Date of 1000 ms stores "1000", and a
   * TimeSpan stores its toSeconds() result. Other types use toString(). The casts assume the value
   * matches dataType; a mismatch throws ClassCastException. A null value leaves jdoValue
   * unchanged.
   */
  @Override
  protected void preStore()
  {
    super.preStore();

    if (this.value != null)
      if (DataElement.getDataType(this).equals(DataType.Date))
      {
        DataElement.setJdoValue(this, String.valueOf(((Date)this.value).getTime()));
      }
      else if (DataElement.getDataType(this).equals(DataType.TimeSpan))
      {
        DataElement.setJdoValue(this, String.valueOf(((UnitOfTime)this.value).toSeconds()));
      }
      else
        DataElement.setJdoValue(this, this.value.toString());
  }

  /**
   * The clone gets no StateManager and no jdoValue; value and parent are shared references, not
   * duplicated.
   */
  public Object copy()
  {
    DataElement clone = new DataElement();
    copyInto(clone);
    return clone;
  }

  /**
   * Does nothing for null, and throws ClassCastException for anything not a DataElement. jdoValue
   * is not copied, so the target's stored string is set only at its own preStore.
   */
  public void copyInto(Object other)
  {
    if (other == null) {
      return;
    }

    DataElement otherDO = (DataElement)other;
    DataElement.setName(otherDO, DataElement.getName(this));
    DataElement.setDataType(otherDO, DataElement.getDataType(this));
    otherDO.value = this.value;
    DataElement.setParent(otherDO, DataElement.getParent(this));
    DataElement.setNameInternalIdField(otherDO, DataElement.isNameInternalIdField(this));
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so the static initialiser can call it
   * without a try block.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The object id is passed to jdoCopyKeyFieldsFromObjectId, which copies no fields in this class.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
    DataElement result = new DataElement();
    result.jdoStateManager = sm;
    result.jdoFlags = LOAD_REQUIRED;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm) {
    DataElement result = new DataElement();
    result.jdoStateManager = sm;
    result.jdoFlags = LOAD_REQUIRED;
    return result;
  }

  /**
   * Matches the five entries in the registered field arrays.
   */
  protected static int jdoGetManagedFieldCount() {
    return 5;
  }

  /**
   * Pulls a fresh value from the StateManager into one field. Indexes outside 0 to 4 after
   * subtracting the offset throw IllegalArgumentException.
   */
  public void jdoReplaceField(int fieldNumber) {
    int i = fieldNumber - jdoFieldOffset;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i) {
    case 0:
      this.dataType = ((DataType)this.jdoStateManager.replacingObjectField(this, fieldNumber));
      return;
    case 1:
      this.isNameInternalId = this.jdoStateManager.replacingBooleanField(this, fieldNumber);
      return;
    case 2:
      this.jdoValue = this.jdoStateManager.replacingStringField(this, fieldNumber);
      return;
    case 3:
      this.name = this.jdoStateManager.replacingStringField(this, fieldNumber);
      return;
    case 4:
      this.parent = ((SourceData)this.jdoStateManager.replacingObjectField(this, fieldNumber));
      return;
    }

    throw new IllegalArgumentException();
  }

  /**
   * Fields are replaced in array order; a bad number throws after the earlier ones have already
   * been replaced.
   */
  public void jdoReplaceFields(int[] fieldNumbers)
  {
    for (int i = 0; i < fieldNumbers.length; i++)
      jdoReplaceField(fieldNumbers[i]);
  }

  /**
   * Hands the raw field value to the StateManager, for example so it can store it, without going
   * through the mediated getters.
   */
  public void jdoProvideField(int fieldNumber)
  {
    int i = fieldNumber - jdoFieldOffset;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i) {
    case 0:
      this.jdoStateManager.providedObjectField(this, fieldNumber, this.dataType);
      return;
    case 1:
      this.jdoStateManager.providedBooleanField(this, fieldNumber, this.isNameInternalId);
      return;
    case 2:
      this.jdoStateManager.providedStringField(this, fieldNumber, this.jdoValue);
      return;
    case 3:
      this.jdoStateManager.providedStringField(this, fieldNumber, this.name);
      return;
    case 4:
      this.jdoStateManager.providedObjectField(this, fieldNumber, this.parent);
      return;
    }

    throw new IllegalArgumentException();
  }

  public void jdoProvideFields(int[] fieldNumbers)
  {
    for (int i = 0; i < fieldNumbers.length; i++)
      jdoProvideField(fieldNumbers[i]);
  }

  /**
   * Copies the raw field from obj with no StateManager mediation; callers must validate the state
   * managers first.
   */
  protected void jdoCopyField(DataElement obj, int fieldNumber)
  {
    int i = fieldNumber - jdoFieldOffset;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i) {
    case 0:
      this.dataType = obj.dataType;
      return;
    case 1:
      this.isNameInternalId = obj.isNameInternalId;
      return;
    case 2:
      this.jdoValue = obj.jdoValue;
      return;
    case 3:
      this.name = obj.name;
      return;
    case 4:
      this.parent = obj.parent;
      return;
    }

    throw new IllegalArgumentException();
  }

  /**
   * Both objects must share the same StateManager, and it must be non-null. A mismatch is checked
   * first, so two transient elements fail with IllegalStateException, not
   * IllegalArgumentException.
   */
  public void jdoCopyFields(Object other, int[] fieldNumbers)
  {
    DataElement obj = (DataElement)other;
    if (obj.jdoStateManager != this.jdoStateManager)
      throw new IllegalArgumentException();

    if (this.jdoStateManager == null)
      throw new IllegalStateException();

    for (int i = 0; i < fieldNumbers.length; i++)
      jdoCopyField(obj, fieldNumbers[i]);
  }

  /**
   * The four key-field copy methods have empty bodies, and both jdoNewObjectIdInstance variants
   * return null.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid)
  {
  }

  public Object jdoNewObjectIdInstance()
  {
    return null;
  }

  public Object jdoNewObjectIdInstance(String oidString) {
    return null;
  }
      
    /**
     * This and the status queries below delegate to the StateManager, answering null or false
     * while the element is transient.
     */
    public PersistenceManager jdoGetPersistenceManager() {
      if (this.jdoStateManager == null) {
        return null;
      }
      return this.jdoStateManager.getPersistenceManager(this);
    }
  
    public Object jdoGetObjectId() {
      if (this.jdoStateManager == null) {
        return null;
      }
      return this.jdoStateManager.getObjectId(this);
    }
  
    public Object jdoGetTransactionalObjectId() {
      if (this.jdoStateManager == null) {
        return null;
      }
      return this.jdoStateManager.getTransactionalObjectId(this);
    }
  
    public boolean jdoIsDeleted() {
      if (this.jdoStateManager == null) {
        return false;
      }
      return this.jdoStateManager.isDeleted(this);
    }
  
    public boolean jdoIsDirty() {
      if (this.jdoStateManager == null) {
        return false;
      }
      return this.jdoStateManager.isDirty(this);
    }
  
    public boolean jdoIsNew() {
      if (this.jdoStateManager == null) {
        return false;
      }
      return this.jdoStateManager.isNew(this);
    }
  
    public boolean jdoIsPersistent() {
      if (this.jdoStateManager == null) {
        return false;
      }
      return this.jdoStateManager.isPersistent(this);
    }
  
    public boolean jdoIsTransactional() {
      if (this.jdoStateManager == null) {
        return false;
      }
      return this.jdoStateManager.isTransactional(this);
    }
  
    /**
     * Lets the StateManager load all fields before default serialization writes them.
     */
    public void jdoPreSerialize() {
      if (this.jdoStateManager == null) {
        return;
      }
      this.jdoStateManager.preSerialize(this);
    }
  
    public void jdoMakeDirty(String fieldName) {
      if (this.jdoStateManager == null) {
        return;
      }
      this.jdoStateManager.makeDirty(this, fieldName);
    }
  
    public void jdoReplaceFlags() {
      if (this.jdoStateManager == null) {
        return;
      }
      // Pulls the current flag value from the StateManager; the mediated accessors then use it to
      // decide between direct and mediated access.
      this.jdoFlags = this.jdoStateManager.replacingFlags(this);
    }
  
    /**
     * An attached StateManager decides what replaces it and returns that manager. Only a first
     * assignment is checked against JDOPermission.SET_STATE_MANAGER when a SecurityManager is
     * installed. Synchronized so two threads cannot both install a manager.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
      throws SecurityException
    {
      if (this.jdoStateManager != null) {
        this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
        return;
      }

      SecurityManager secmgr = System.getSecurityManager();
      if (null != secmgr)
        secmgr.checkPermission(JDOPermission.SET_STATE_MANAGER);
      this.jdoStateManager = sm;
    }

  /**
   * The getters share one pattern. The field is read directly if flags are at most READ_WRITE_OK,
   * if no StateManager is attached, or if the field is already loaded; otherwise the StateManager
   * supplies the value and may fetch it from storage.
   */
  private static final DataType getDataType(DataElement element) {
    if (element.jdoFlags <= READ_WRITE_OK)
      return element.dataType;
    if (element.jdoStateManager == null) {
      return element.dataType;
    }
    int i = DataElement.jdoFieldOffset + 0;
    if (element.jdoStateManager.isLoaded(element, i))
      return element.dataType;
    return (DataType)element.jdoStateManager.getObjectField(element, i, element.dataType);
  }

  /**
   * The setters share one pattern. The field is written directly only if flags equal READ_WRITE_OK
   * or no StateManager is attached; otherwise the StateManager receives both old and new value so
   * it can mark the field dirty.
   */
  private static final void setDataType(DataElement element, DataType value) {
    if (element.jdoFlags == READ_WRITE_OK) {
      element.dataType = value;
      return;
    }if (element.jdoStateManager == null) {
      element.dataType = value;
      return;
    }
    element.jdoStateManager.setObjectField(element, DataElement.jdoFieldOffset + 0, element.dataType, value);
  }

  private static final boolean isNameInternalIdField(DataElement element) {
    if (element.jdoFlags <= READ_WRITE_OK)
      return element.isNameInternalId;
    if (element.jdoStateManager == null) {
      return element.isNameInternalId;
    }
    int i = DataElement.jdoFieldOffset + 1;
    if (element.jdoStateManager.isLoaded(element, i))
      return element.isNameInternalId;
    return element.jdoStateManager.getBooleanField(element, i, element.isNameInternalId);
  }

  private static final void setNameInternalIdField(DataElement element, boolean value) {
    if (element.jdoFlags == READ_WRITE_OK) {
      element.isNameInternalId = value;
      return;
    }if (element.jdoStateManager == null) {
      element.isNameInternalId = value;
      return;
    }
    element.jdoStateManager.setBooleanField(element, DataElement.jdoFieldOffset + 1, element.isNameInternalId, value);
  }

  private static final String getJdoValue(DataElement element) {
    if (element.jdoFlags <= READ_WRITE_OK)
      return element.jdoValue;
    if (element.jdoStateManager == null) {
      return element.jdoValue;
    }
    int i = DataElement.jdoFieldOffset + 2;
    if (element.jdoStateManager.isLoaded(element, i))
      return element.jdoValue;
    return element.jdoStateManager.getStringField(element, i, element.jdoValue);
  }

  private static final void setJdoValue(DataElement element, String value) {
    if (element.jdoFlags == READ_WRITE_OK) {
      element.jdoValue = value;
      return;
    }if (element.jdoStateManager == null) {
      element.jdoValue = value;
      return;
    }
    element.jdoStateManager.setStringField(element, DataElement.jdoFieldOffset + 2, element.jdoValue, value);
  }

  private static final String getName(DataElement element) {
    if (element.jdoFlags <= READ_WRITE_OK)
      return element.name;
    if (element.jdoStateManager == null) {
      return element.name;
    }
    int i = DataElement.jdoFieldOffset + 3;
    if (element.jdoStateManager.isLoaded(element, i))
      return element.name;
    return element.jdoStateManager.getStringField(element, i, element.name);
  }

  private static final void setName(DataElement element, String value) {
    if (element.jdoFlags == READ_WRITE_OK) {
      element.name = value;
      return;
    }if (element.jdoStateManager == null) {
      element.name = value;
      return;
    }
    element.jdoStateManager.setStringField(element, DataElement.jdoFieldOffset + 3, element.name, value);
  }

  /**
   * Unlike the other getters, this one ignores jdoFlags, so any attached StateManager is consulted
   * on every read unless the field is already loaded.
   */
  private static final SourceData getParent(DataElement element) {
    if (element.jdoStateManager == null)
      return element.parent;
    int i = DataElement.jdoFieldOffset + 4;
    if (element.jdoStateManager.isLoaded(element, i))
      return element.parent;
    return (SourceData)element.jdoStateManager.getObjectField(element, i, element.parent);
  }

  /**
   * Likewise skips the jdoFlags check, so with a StateManager every write is mediated.
   */
  private static final void setParent(DataElement element, SourceData value) {
    if (element.jdoStateManager == null) {
      element.parent = value;
      return;
    }
    element.jdoStateManager.setObjectField(element, DataElement.jdoFieldOffset + 4, element.parent, value);
  }

  /**
   * jdoPreSerialize runs first so that managed fields are loaded before they are written.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    jdoPreSerialize();
    out.defaultWriteObject();
  }

  /**
   * Transient state comes back at Java defaults: value and jdoStateManager are null, and jdoFlags
   * is 0. value is not rebuilt here, because postLoad is not called.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }

  /**
   * Only a one-character input is altered, by XORing it with '('; other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String data) {
    char[] raw = data.toCharArray();
    if (raw.length == 1) {
      raw[0] = (char)(raw[0] ^ '(');
    }
    return raw;
  }

  /**
   * Rewrites the array in place, XORing each character with a key chosen by its index modulo 5
   * (cycling 'x', ',', 'T', 'J', then 40), and returns the interned string.
   */
  private static String fromXorChars(char[] data) {
    int i = 0; for (int length = data.length; i < length; i++) {
      char c = data[i];
      switch (i % 5) { case 0:
        data[i] = ((char)(c ^ 'x')); break;
      case 1:
        data[i] = ((char)(c ^ ',')); break;
      case 2:
        data[i] = ((char)(c ^ 'T')); break;
      case 3:
        data[i] = ((char)(c ^ 'J')); break;
      default:
        data[i] = ((char)(c ^ 40));
      }
    }
    return new String(data).intern();
  }
}
