/*
 * Creates and persists a username/password credential whose content, when built by create, is a
 * Base64 digest of the password. The static create and encode methods turn a string or bytes into
 * that digest using the algorithm and charset held in digestSettings, and the create methods
 * publish a security event and return null when no digest can be made. getInstance builds the
 * object, fills content and creation time, and hands it out unmanaged. The remaining members
 * follow the JDO state-manager protocol with field 0 as content and field 1 as the creation
 * timestamp. The static blocks run in textual order, so digestSettings and the field metadata
 * exist before the class is registered with JDOImplHelper.
 */
package com.elronor.cachet.administration;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.util.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * The class representing the Username/Password credentials. The password
 * field is a digest of the actual password string.
 */
public class Password implements PersistenceCapable {
  /**
   * The new object has flags 0 and no state manager, so both setters store directly; the creation
   * time is the moment of this call.
   */
  public static final Password getInstance(String content) {
    Password instance = new Password();
    instance.setContent(content);
    instance.setCreationTime(new Date());
    return instance;
  }

  /**
   * A null string throws NullPointerException before any event is published. Unlike
   * encode(String), failure here is reported by publishing
   * Security_Configuration_PasswordCreationFailure as well as returning null.
   */
  public static final Password create(String passwordString) {
    String digest = null;
    try {
      digest = encode(passwordString.getBytes(digestSettings[1]));
      if (digest == null) {
        Event.publish(EventType.Security_Configuration_PasswordCreationFailure);
        return null;
      } else {
        return getInstance(digest);
      }
    } catch (UnsupportedEncodingException e) {
      Event.publish(EventType.Security_Configuration_PasswordCreationFailure);
      return null;
    }
  }

  /**
   * Digests the bytes as given, with no charset conversion; encode returns null for any failure,
   * which becomes the event and a null result.
   */
  public static final Password create(byte[] passwordAsBytes) {
    String digest = encode(passwordAsBytes);
    if (digest == null) {
      Event.publish(EventType.Security_Configuration_PasswordCreationFailure);
      return null;
    } else {
      return getInstance(digest);
    }
  }

  /**
   * Private constructor to prevent direct instantiation.
   */
  private Password() {
  }

  public void setContent(String content) {
    writeContent(this, content);
  }

  public String getContent() {
    return readContent(this);
  }

  /**
   * Returns the digest content, which may be null.
   */
  public String toString() {
    return readContent(this);
  }

  /**
   * Null or empty content on either side makes the result false, even for the same object, so a
   * Password without content never equals anything. Otherwise the content strings are compared.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Password))
      return false;
    if (readContent(this) == null || readContent(this).length() == 0)
      return false;
    String otherContent = ((Password) obj).getContent();
    if (otherContent == null || otherContent.length() == 0)
      return false;
    return getContent().equals(otherContent);
  }

  /**
   * Requires non-null content. Passwords equal by equals share content and so share this hash.
   */
  public int hashCode() {
    return readContent(this).hashCode();
  }

  /** The digest algorithm and the charset used to turn a password string into bytes. */
  private static String[] digestSettings;

  static {
    // Runs before the later static blocks because static initializers execute in textual order;
    // entry 0 goes to MessageDigest.getInstance and entry 1 to String.getBytes.
    digestSettings = new String[] {
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars(""))};
  }

  /**
   * Encode a String with the predefined digest method
   * 
   * @param passwordAsString String to format
   * @return encoded String
   */
  public static final String encode(String passwordAsString) {
    // Returns null when the charset in digestSettings[1] is unsupported, without publishing an
    // event.
    String result = null;
    try {
      result = encode(passwordAsString.getBytes(digestSettings[1]));
    } catch (UnsupportedEncodingException e) {
      return null;
    }
    return result;
  } // encode(String)

  /**
   * Encode a byte[] with the predefined digest method
   * 
   * @param passwordAsBytes byte[] to encode
   * @return encoded String
   */
  public static final String encode(byte[] passwordAsBytes) {
    // Hashes the whole array in one update and Base64-encodes the digest without a line suffix.
    // Any exception, not only NoSuchAlgorithmException, yields null, which the create methods
    // treat as failure.
    try {
      MessageDigest evaluator = MessageDigest.getInstance(digestSettings[0]);
      evaluator.update(passwordAsBytes);
      byte [] digests = evaluator.digest();
      return Base64.encodeWithoutLineSuffix(digests);
    } catch (java.security.NoSuchAlgorithmException e) {
      return null;
    } catch (Exception ignore) {
      return null;
    }
  } //encode(byte[])

  /**
   * Builds a new Date from the stored milliseconds on every call, so changing the returned object
   * does not change the stored time.
   */
  public Date getCreationTime() {
    return new Date(readCreationTimestamp(this));
  }
  
  /**
   * Stores only the millisecond value; a null Date throws NullPointerException.
   */
  public void setCreationTime(Date d) {
    writeCreationTimestamp(this, d.getTime());
  }

  /**
   * Field 0; holds the digest text when the object comes from create.
   */
  private String content;

  /**
   * Field 1; milliseconds since the epoch, as given by Date.getTime.
   */
  private long creationTimestamp;

  static java.lang.Class loadClass(String className) {
    try {
      return java.lang.Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Flags 1 makes reads and writes of both fields go through sm; the key-field copy has an empty
   * body, so oid does not change the instance.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
    Password result = new Password();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm) {
    Password result = new Password();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  /**
   * Matches the two cases in each switch and the two entries in each metadata array.
   */
  protected static int jdoGetManagedFieldCount() {
    return 2;
  }

  /**
   * Reuses the parameter as the relative index and rebuilds the absolute number as fieldIndexBase
   * plus the case when calling the state manager. Negative or out-of-range indices throw
   * IllegalArgumentException.
   */
  public void jdoReplaceField(int fieldIndex) {
    fieldIndex -= fieldIndexBase;
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (fieldIndex) {
        case 0:
          this.content = jdoStateManager.replacingStringField(this,
              fieldIndexBase + 0);
          break;
        case 1:
          this.creationTimestamp = jdoStateManager.replacingLongField(this,
              fieldIndexBase + 1);
          break;
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Stops at the first invalid index, leaving earlier fields replaced.
   */
  public void jdoReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      jdoReplaceField(fields[i]);
    }
  }

  /**
   * Passes raw values without loading; same index rules as jdoReplaceField.
   */
  public void jdoProvideField(int fieldIndex) {
    fieldIndex -= fieldIndexBase;
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    } else {
      switch (fieldIndex) {
        case 0:
          jdoStateManager.providedStringField(this, fieldIndexBase + 0,
              this.content);
          break;
        case 1:
          jdoStateManager.providedLongField(this, fieldIndexBase + 1,
              this.creationTimestamp);
          break;
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  public void jdoProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      jdoProvideField(fields[i]);
    }
  }

  protected void jdoCopyField(Password other, int fieldNumber) {
    int fieldIndex = fieldNumber - fieldIndexBase;
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    switch (fieldIndex) {
      case 0:
        this.content = other.content;
        break;
      case 1:
        this.creationTimestamp = other.creationTimestamp;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * The cast happens inside the check, so a non-Password throws ClassCastException. A shared
   * manager is required; two unmanaged objects pass the first test and then fail with
   * IllegalStateException.
   */
  public void jdoCopyFields(Object other, int[] fields) {
    if (((Password) other).jdoStateManager != jdoStateManager) {
      throw new IllegalArgumentException();
    }
    if (jdoStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
      jdoCopyField((Password) other, fields[i]);
    }
  }

  /**
   * Unmanaged objects answer null or false from this and the status methods below.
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

  public void jdoReplaceFlags() {
    if (jdoStateManager == null) {
      return;
    } else {
      jdoFlags = jdoStateManager.replacingFlags(this);
    }
  }

  /**
   * Only the first installation is permission-checked; afterwards the current manager chooses its
   * replacement.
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

  public Object jdoNewObjectIdInstance() {
    return null;
  }

  public Object jdoNewObjectIdInstance(String str) {
    return null;
  }

  /**
   * Null while unmanaged; transient, so neither this nor the flags are serialized.
   */
  protected transient StateManager jdoStateManager;
  /**
   * 0 lets both helpers use the fields directly, a negative value only reads, and a positive value
   * mediates both while a manager is attached.
   */
  protected transient byte jdoFlags;

  /**
   * Three fast paths return the raw field; only a managed object with positive flags and an
   * unloaded content field asks the manager. readCreationTimestamp follows the same steps for
   * index 1.
   */
  private static final String readContent(Password instance) {
    if (instance.jdoFlags <= 0)
      return instance.content;
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.content;
    if (sm.isLoaded(instance, fieldIndexBase + 0))
      return instance.content;
    return sm.getStringField(instance, fieldIndexBase + 0, instance.content);
  }

  /**
   * Stores directly only when flags are 0 or no manager exists; otherwise the manager gets old and
   * new values and performs the store. writeCreationTimestamp does likewise with longs.
   */
  private static final void writeContent(Password instance, String val) {
    if (instance.jdoFlags == 0) {
      instance.content = val;
      return;
    }
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.content = val;
      return;
    }
    sm.setStringField(instance, fieldIndexBase + 0, instance.content, val);
  }

  private static final long readCreationTimestamp(Password instance) {
    if (instance.jdoFlags <= 0)
      return instance.creationTimestamp;
    StateManager sm = instance.jdoStateManager;
    if (sm == null)
      return instance.creationTimestamp;
    if (sm.isLoaded(instance, fieldIndexBase + 1))
      return instance.creationTimestamp;
    return sm.getLongField(instance, fieldIndexBase + 1,
        instance.creationTimestamp);
  }

  private static final void writeCreationTimestamp(Password instance, long val) {
    if (instance.jdoFlags == 0) {
      instance.creationTimestamp = val;
      return;
    }
    StateManager sm = instance.jdoStateManager;
    if (sm == null) {
      instance.creationTimestamp = val;
      return;
    }
    sm.setLongField(instance, fieldIndexBase + 1, instance.creationTimestamp,
        val);
  }

  /**
   * Modifies only a one-character input, XOR-ing it with a constant; other lengths pass through.
   */
  private static char[] scrambleToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1c;
    }
    return chars;
  }

  /**
   * Overwrites each character by XOR with a mask that repeats every five positions and returns the
   * interned result.
   */
  private static String unscrambleToString(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 95;
          break;
        case 1:
          mask = 18;
          break;
        case 2:
          mask = 59;
          break;
        case 3:
          mask = 14;
          break;
        default:
          mask = 28;
          break;
      }
      chars[i] = (char) (c ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Static int with no initializer, so it starts at 0; subtracting it maps an absolute field
   * number to 0 or 1.
   */
  private static int fieldIndexBase;

  private static java.lang.String[] jdoFieldNames;

  private static java.lang.Class[] jdoFieldTypes;

  private static byte[] jdoFieldFlags;

  private static java.lang.Class jdoPersistenceCapableSuperclass;

  static {
    // Positional metadata: entry i of names, types and flags describes the field in case i of the
    // switches.
    jdoFieldNames = new String[2];

    jdoFieldNames[0] = unscrambleToString(scrambleToChars(""));
    jdoFieldNames[1] = unscrambleToString(scrambleToChars(""));

    jdoFieldTypes = new Class[2];
    // Qualified access lets this block read cachedStringClass, declared below; it is still null
    // here, so loadClass runs, and the later declaration has no initializer to reset it.
    jdoFieldTypes[0] = (Password.cachedStringClass != null ? Password.cachedStringClass
        : (Password.cachedStringClass = loadClass(unscrambleToString(scrambleToChars("")))));

    // The primitive long type, matching creationTimestamp.
    jdoFieldTypes[1] = Long.TYPE;

    jdoFieldFlags = new byte[2];
    jdoFieldFlags[0] = 21;

    jdoFieldFlags[1] = 21;

  }

  static Class cachedStringClass;

  static Class cachedPasswordClass;

  static {
    // Runs last among the static blocks, after digestSettings and the metadata arrays are filled;
    // the prototype comes from the private constructor with no manager, and
    // jdoPersistenceCapableSuperclass is passed as null.
    JDOImplHelper.registerClass(

    (cachedPasswordClass != null ? cachedPasswordClass
        : (cachedPasswordClass = loadClass(unscrambleToString(scrambleToChars(""))))),
        jdoFieldNames, jdoFieldTypes,
        jdoFieldFlags, jdoPersistenceCapableSuperclass, new Password());
  }

}
