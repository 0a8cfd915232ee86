/*
 * Persists one preference entry, a value stored under a component id and key for a user, through
 * the JDO state-manager protocol. The public constructor and accessors never touch the fields
 * directly; they go through the static read and write helpers, which either use the field or defer
 * to jdoStateManager depending on jdoFlags and whether a manager is attached. The state manager in
 * turn pushes and pulls raw field values with jdoReplaceField and jdoProvideField, using indices 0
 * to 3 in the order componentId, key, user, value. The static block registers the class metadata
 * and a prototype instance with JDOImplHelper when the class is first initialized.
 */
package com.elronor.cachet.administration;

import com.elronor.persistence.PersistableObject;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * The holder of user preference data.
 */
public class OldPreference2 implements PersistableObject, PersistenceCapable {
  /**
   * Index 0 in the state-manager numbering; together with key it forms the identity used by equals
   * and hashCode.
   */
  private String componentId;
  private String key;
  private String value;
  /**
   * Index 2; unlike the three string fields, its read and write helpers ignore jdoFlags.
   */
  private User user;

  /**
   * Offset subtracted from an absolute field number to get this class's own index; as a static int
   * with no initializer it starts at 0.
   */
  private static int fieldIndexBase;

  /**
   * Positional metadata: entry i describes the field handled by case i in jdoReplaceField, so this
   * array, jdoFieldTypes and jdoFieldFlags must stay parallel.
   */
  private static String[] jdoFieldNames = {
      unscrambleToString(scrambleToChars("")),
      unscrambleToString(scrambleToChars("")),
      unscrambleToString(scrambleToChars("")),
      unscrambleToString(scrambleToChars(""))};

  /**
   * Each entry reuses cachedStringClass or cachedUserClass once the first lookup has filled it, so
   * loadClass runs once per type here. The qualified OldPreference2.cachedStringClass form is what
   * lets this initializer read a static field declared further down, which still holds null at
   * that point.
   */
  private static Class[] jdoFieldTypes = {
      OldPreference2.cachedStringClass != null ? OldPreference2.cachedStringClass
          : (OldPreference2.cachedStringClass = loadClass(unscrambleToString(scrambleToChars("")))),
      OldPreference2.cachedStringClass != null ? OldPreference2.cachedStringClass
          : (OldPreference2.cachedStringClass = loadClass(unscrambleToString(scrambleToChars("")))),
      OldPreference2.cachedUserClass != null ? OldPreference2.cachedUserClass
          : (OldPreference2.cachedUserClass = loadClass(unscrambleToString(scrambleToChars("")))),
      OldPreference2.cachedStringClass != null ? OldPreference2.cachedStringClass
          : (OldPreference2.cachedStringClass = loadClass(unscrambleToString(scrambleToChars(""))))};

  /**
   * One flag byte per field, parallel to jdoFieldTypes; the third entry, for the User field,
   * differs from the three string entries.
   */
  private static byte[] jdoFieldFlags = {21, 21, 26, 21};

  private static Class jdoPersistenceCapableSuperclass;

  /**
   * Set by jdoNewInstance or jdoReplaceStateManager; null means the object is unmanaged and every
   * accessor works on the raw fields. Transient, so it is not serialized.
   */
  protected transient StateManager jdoStateManager;
  /**
   * Zero lets reads and writes use the fields directly, a negative value lets only reads do so,
   * and a positive value, such as the 1 set in jdoNewInstance, sends both through the state
   * manager when one is attached.
   */
  protected transient byte jdoFlags;

  /**
   * Lazily filled Class cache shared by jdoFieldTypes; it has no initializer, so the value stored
   * during jdoFieldTypes initialization is not reset when this declaration is reached.
   */
  static Class cachedStringClass;

  static Class cachedUserClass;

  static Class cachedOldPreference2Class;

  static {
    // Runs after the static field initializers above, so the arrays passed here are already
    // filled. The new OldPreference2() is the prototype JDOImplHelper keeps for creating
    // instances, built with no manager and flags 0; jdoPersistenceCapableSuperclass is passed as
    // null.
    JDOImplHelper.registerClass(
        cachedOldPreference2Class != null ? cachedOldPreference2Class
            : (cachedOldPreference2Class = loadClass(unscrambleToString(scrambleToChars("")))),
        jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
        jdoPersistenceCapableSuperclass, new OldPreference2());
  }

  /**
   * A fresh object has flags 0 and no state manager, so all four writes store straight into the
   * fields.
   */
  public OldPreference2(User user, String componentId, String key,
      String value) {
    writeUser(this, user);
    writeComponentId(this, componentId);
    writeKey(this, key);
    writeValue(this, value);
  }

  public User getUser() {
    return readUser(this);
  }

  public String getComponentId() {
    return readComponentId(this);
  }

  public String getKey() {
    return readKey(this);
  }

  public String getValue() {
    return readValue(this);
  }

  public void setValue(String value) {
    writeValue(this, value);
  }

  /**
   * Combines only componentId and key, matching equals; for example ids "a","b" and "b","a" give
   * the same sum yet are not equal. Both fields must be non-null here.
   */
  public int hashCode() {
    return (readComponentId(this).hashCode() + readKey(this).hashCode());
  }

  /**
   * Compares componentId and key only; user and value are ignored, so entries for different users
   * with the same component and key are equal. The other side is read through its getters, which
   * may fetch values from its state manager.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof OldPreference2))
      return false;

    OldPreference2 param = (OldPreference2) obj;
    return (readComponentId(this).equals(param.getComponentId()) && readKey(this)
        .equals(param.getKey()));
  }

  /**
   * No-argument constructor used for the registered prototype and by jdoNewInstance; it leaves
   * every field null.
   */
  protected OldPreference2() {
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so a lookup failure during static
   * initialization surfaces as an error rather than a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Called on the prototype by the JDO runtime; flags 1 makes access to each field go through sm.
   * The key-field copy below has an empty body here, so oid leaves the new object unchanged.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
    OldPreference2 result = new OldPreference2();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm) {
    OldPreference2 result = new OldPreference2();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  /**
   * Must equal the number of switch cases and the length of each metadata array.
   */
  protected static int jdoGetManagedFieldCount() {
    return 4;
  }

  /**
   * Asks the state manager for a new value of one field and stores it raw, bypassing the write
   * helpers. A relative index below 0 or above 3 throws IllegalArgumentException, and a non-null
   * jdoStateManager is required.
   */
  public void jdoReplaceField(int fieldIndex) {
    int relativeIndex = fieldIndex - fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.componentId = jdoStateManager.replacingStringField(this,
            fieldIndex);
        return;
      case 1:
        this.key = jdoStateManager.replacingStringField(this,
            fieldIndex);
        return;
      case 2:
        this.user = (User) jdoStateManager.replacingObjectField(this,
            fieldIndex);
        return;
      case 3:
        this.value = jdoStateManager.replacingStringField(this,
            fieldIndex);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Processes indices in array order; if one is invalid, the fields before it have already been
   * replaced.
   */
  public void jdoReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      jdoReplaceField(fields[i]);
    }
  }

  /**
   * Hands the current raw value of one field to the state manager without triggering a load; same
   * index rules as jdoReplaceField.
   */
  public void jdoProvideField(int fieldIndex) {
    int relativeIndex = fieldIndex - fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        jdoStateManager.providedStringField(this, fieldIndex, this.componentId);
        return;
      case 1:
        jdoStateManager.providedStringField(this, fieldIndex, this.key);
        return;
      case 2:
        jdoStateManager.providedObjectField(this, fieldIndex, this.user);
        return;
      case 3:
        jdoStateManager.providedStringField(this, fieldIndex, this.value);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      jdoProvideField(fields[i]);
    }
  }

  /**
   * Copies one raw field from other, with the same index rules.
   */
  protected void jdoCopyField(OldPreference2 other, int fieldNumber) {
    int relativeIndex = fieldNumber - fieldIndexBase;
    if (relativeIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (relativeIndex) {
      case 0:
        this.componentId = other.componentId;
        return;
      case 1:
        this.key = other.key;
        return;
      case 2:
        this.user = other.user;
        return;
      case 3:
        this.value = other.value;
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Both objects must share the same non-null state manager; the mismatch check runs first, so two
   * unmanaged objects fail with IllegalStateException instead. A non-OldPreference2 argument fails
   * with ClassCastException at the cast.
   */
  public void jdoCopyFields(Object other, int[] fields) {
    OldPreference2 source = (OldPreference2) other;
    if (source.jdoStateManager != jdoStateManager) {
      throw new IllegalArgumentException();
    }
    if (jdoStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
      jdoCopyField(source, fields[i]);
    }
  }

  /**
   * This and the status queries below answer null or false for an unmanaged object and otherwise
   * delegate to the state manager.
   */
  public PersistenceManager jdoGetPersistenceManager() {
    if (jdoStateManager == null) {
      return null;
    } else {
      return jdoStateManager.getPersistenceManager(this);
    }
  }

  public Object jdoGetObjectId() {
    if (jdoStateManager == null) {
      return null;
    } else {
      return jdoStateManager.getObjectId(this);
    }
  }

  public Object jdoGetTransactionalObjectId() {
    if (jdoStateManager == null) {
      return null;
    } else {
      return jdoStateManager.getTransactionalObjectId(this);
    }
  }

  public boolean jdoIsDeleted() {
    if (jdoStateManager == null) {
      return false;
    } else {
      return jdoStateManager.isDeleted(this);
    }
  }

  public boolean jdoIsDirty() {
    if (jdoStateManager == null) {
      return false;
    } else {
      return jdoStateManager.isDirty(this);
    }
  }

  public boolean jdoIsNew() {
    if (jdoStateManager == null) {
      return false;
    } else {
      return jdoStateManager.isNew(this);
    }
  }

  public boolean jdoIsPersistent() {
    if (jdoStateManager == null) {
      return false;
    } else {
      return jdoStateManager.isPersistent(this);
    }
  }

  public boolean jdoIsTransactional() {
    if (jdoStateManager == null) {
      return false;
    } else {
      return jdoStateManager.isTransactional(this);
    }
  }

  public void jdoPreSerialize() {
    if (jdoStateManager == null) {
      return;
    } else {
      jdoStateManager.preSerialize(this);
    }
  }

  public void jdoMakeDirty(String fieldName) {
    if (jdoStateManager == null) {
      return;
    } else {
      jdoStateManager.makeDirty(this, fieldName);
    }
  }

  /**
   * Lets the state manager set jdoFlags, which decides whether the read and write helpers bypass
   * it.
   */
  public void jdoReplaceFlags() {
    if (jdoStateManager == null) {
      return;
    } else {
      jdoFlags = jdoStateManager.replacingFlags(this);
    }
  }

  /**
   * Synchronized so two threads cannot install managers at once. An existing manager decides on
   * its own replacement; only the first installation is checked against
   * JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is present.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm)
      throws SecurityException {
    if (jdoStateManager != null) {
      jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
    } else {
      SecurityManager sec = System.getSecurityManager();
      if (sec != null) {
        sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
      }
      jdoStateManager = sm;
    }
  }

  public void jdoCopyKeyFieldsToObjectId(
      PersistenceCapable.ObjectIdFieldSupplier fm, Object oid) {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid) {
  }

  public void jdoCopyKeyFieldsFromObjectId(
      PersistenceCapable.ObjectIdFieldConsumer fm, Object oid) {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid) {
  }

  /**
   * Returns null, so this class supplies no object-id instance of its own.
   */
  public Object jdoNewObjectIdInstance() {
    return null;
  }

  public Object jdoNewObjectIdInstance(String str) {
    return null;
  }

  /**
   * Returns the raw field when flags are zero or negative, when no manager is attached, or when
   * the manager reports index 0 loaded; otherwise the manager supplies the value, given the
   * current raw value. readKey and readValue follow the same steps with indices 1 and 3.
   */
  private static final String readComponentId(OldPreference2 instance) {
    if (instance.jdoFlags <= 0)
      return instance.componentId;
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.componentId;
    if (sm.isLoaded(instance, fieldIndexBase + 0))
      return instance.componentId;
    return sm.getStringField(instance, fieldIndexBase + 0, instance.componentId);
  }

  /**
   * Stores directly only when flags are exactly 0 or no manager is attached; otherwise the manager
   * receives old and new values and performs the store, so the field is not assigned here.
   * writeKey and writeValue mirror this.
   */
  private static final void writeComponentId(OldPreference2 instance, String val) {
    if (instance.jdoFlags == 0) {
      instance.componentId = val;
      return;
    }
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.componentId = val;
      return;
    }
    sm.setStringField(instance, fieldIndexBase + 0, instance.componentId, val);
  }

  private static final String readKey(OldPreference2 instance) {
    if (instance.jdoFlags <= 0)
      return instance.key;
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.key;
    if (sm.isLoaded(instance, fieldIndexBase + 1))
      return instance.key;
    return sm.getStringField(instance, fieldIndexBase + 1, instance.key);
  }

  private static final void writeKey(OldPreference2 instance, String val) {
    if (instance.jdoFlags == 0) {
      instance.key = val;
      return;
    }
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.key = val;
      return;
    }
    sm.setStringField(instance, fieldIndexBase + 1, instance.key, val);
  }

  // The user reference is always mediated by the state manager, regardless of the flags.
  private static final User readUser(OldPreference2 instance) {
    // Without a flags check, even an object with flags 0 asks an attached manager unless it
    // reports index 2 loaded.
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.user;
    if (sm.isLoaded(instance, fieldIndexBase + 2))
      return instance.user;
    return (User) sm.getObjectField(instance, fieldIndexBase + 2, instance.user);
  }

  /**
   * Assigns the field itself only when no manager is attached; with one, the manager gets the old
   * and new reference whatever jdoFlags holds.
   */
  private static final void writeUser(OldPreference2 instance, User val) {
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.user = val;
      return;
    }
    sm.setObjectField(instance, fieldIndexBase + 2, instance.user, val);
  }

  private static final String readValue(OldPreference2 instance) {
    if (instance.jdoFlags <= 0)
      return instance.value;
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.value;
    if (sm.isLoaded(instance, fieldIndexBase + 3))
      return instance.value;
    return sm.getStringField(instance, fieldIndexBase + 3, instance.value);
  }

  private static final void writeValue(OldPreference2 instance, String val) {
    if (instance.jdoFlags == 0) {
      instance.value = val;
      return;
    }
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.value = val;
      return;
    }
    sm.setStringField(instance, fieldIndexBase + 3, instance.value, val);
  }

  /**
   * Changes the array only when it holds exactly one character, which it XORs with a constant; any
   * other length comes back as its plain characters.
   */
  private static char[] scrambleToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x64;
    }
    return chars;
  }

  /**
   * Replaces each character in place by XOR with a mask picked by its position modulo 5, so the
   * masks repeat every five characters, then returns the interned string. The input array is
   * overwritten.
   */
  private static String unscrambleToString(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 121;
          break;
        case 1:
          mask = 126;
          break;
        case 2:
          mask = 40;
          break;
        case 3:
          mask = 105;
          break;
        default:
          mask = 100;
          break;
      }
      chars[i] = (char) (c ^ mask);
    }
    return new String(chars).intern();
  }

}
