/*
 * Records one failed login attempt (a user, the user id entered, a password slot, a reason text
 * and the attempt time) as a JDO persistence-capable object. Public accessors go through static
 * read and write helpers, which either use the field directly or route through the attached
 * StateManager, so the persistence layer can load fields lazily and track changes. The
 * StateManager calls back through jdoReplaceField and jdoProvideField with field numbers 0 to 4.
 * Those numbers must line up with the type and flag arrays registered with JDOImplHelper when the
 * class loads. The password is returned through Encryptor decryption.
 */
package com.elronor.cachet.administration;

import com.elronor.persistence.configuration.Encryptor;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Instances made with the public constructor have no StateManager, so every accessor uses the
 * plain fields until the persistence layer attaches one through jdoReplaceStateManager.
 */
public class FailedSessionHistory
  implements PersistenceCapable
{
  /**
   * Used only by decrypt to report failures.
   */
  private static Logger log = Logger.getLogger(FailedSessionHistory.class);

  private User user;

  private String failedUserId;

  private String failedPassword;

  private String reason;

  private long attemptTimestamp;

  /**
   * The user id is cut to 50 characters and the reason to 255; for example, a 300-character reason
   * keeps its first 255. No StateManager is attached yet, so each write helper assigns its field
   * directly.
   */
  public FailedSessionHistory(User user, String failedUserId,
                              String failedPassword, String reason,
                              long attemptTimestamp)
  {
    writeUser(this, user);
    writeFailedUserId(this, truncate(failedUserId, 50));
    writeFailedPassword(this, null);
    writeReason(this, truncate(reason, 255));
    writeAttemptTimestamp(this, attemptTimestamp);
  } // end constructor(User, String, String, String, long)

  /**
   * Returns null both when nothing is stored and when decryption fails.
   */
  public String getFailedPassword()
  {
    return decrypt(readFailedPassword(this));
  } // end getFailedPassword()

  /**
   * Any exception is logged at warn level with its stack trace and turned into null, so callers
   * cannot tell a failed decryption from an absent value.
   */
  private String decrypt(String str)
  {
    if (str == null) {
      return null;
    }
    try {
      return Encryptor.decryptString(str);
    } catch (Exception ex) {
      log.warn(ex.toString(), ex);
    }
    return null;
  } // end decrypt()

  public String getFailedUserId()
  {
    return readFailedUserId(this);
  }

  /**
   * Stores the value as given; only the constructor applies truncate to the user id.
   */
  public void setFailedUserId(String failedUserId)
  {
    writeFailedUserId(this, failedUserId);
  }

  public long getAttemptTimestamp()
  {
    return readAttemptTimestamp(this);
  }

  public void setAttemptTimestamp(long attemptTimestamp)
  {
    writeAttemptTimestamp(this, attemptTimestamp);
  }

  public User getUser()
  {
    return readUser(this);
  }

  public void setUser(User user)
  {
    writeUser(this, user);
  }

  public String getReason()
  {
    return readReason(this);
  }

  /**
   * Truncated to 255 here as in the constructor, so both public paths keep the reason at most 255
   * characters.
   */
  public void setReason(String reason)
  {
    writeReason(this, truncate(reason, 255));
  }

  /**
   * Reads the same attemptTimestamp field as getAttemptTimestamp; setTimestamp likewise writes it.
   */
  public long getTimestamp()
  {
    return readAttemptTimestamp(this);
  }

  public void setTimestamp(long timestamp)
  {
    writeAttemptTimestamp(this, timestamp);
  }

  /**
   * Null passes through, and strings at or under the limit come back unchanged; for example,
   * ("abcdef", 4) gives "abcd".
   */
  private String truncate(String str, int length)
  {
    if (str == null) return null;
    if (str.length() > length) {
      return str.substring(0, length);
    }
    return str;
  } // end truncate()

  /**
   * Leaves every field at its default. It is used by jdoNewInstance and for the prototype passed
   * to JDOImplHelper.
   */
  protected FailedSessionHistory()
  {
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError. Because it runs from static
   * initializers, a missing class aborts initialization of this class.
   */
  static Class loadClass(String className) { try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage()); }
  }

  /**
   * Binds the new instance to the manager with jdoFlags 1 (JDO LOAD_REQUIRED), so reads consult
   * the manager until it replaces the flags. The key-field copy does nothing here.
   */
  public PersistenceCapable jdoNewInstance(StateManager stateManager, Object objectId)
  {
    FailedSessionHistory history = new FailedSessionHistory();
    history.jdoStateManager = stateManager;
    history.jdoFlags = 1;
    history.jdoCopyKeyFieldsFromObjectId(objectId);
    return history; }

  public PersistenceCapable jdoNewInstance(StateManager stateManager) { FailedSessionHistory history = new FailedSessionHistory();
    history.jdoStateManager = stateManager;
    history.jdoFlags = 1;

    return history; }

  /**
   * Five persistent fields; with inheritedFieldCount at 0 their absolute numbers are 0 to 4.
   */
  protected static int jdoGetManagedFieldCount() {
    return 5;
  }

  /**
   * The manager pushes a value into one field. Numbers map 0 attemptTimestamp, 1 failedPassword, 2
   * failedUserId, 3 reason, 4 user; for example, field 3 gives index 3 and sets reason from
   * replacingStringField. A negative index or one of 5 or more throws IllegalArgumentException.
   */
  public void jdoReplaceField(int fieldNumber) {
    int fieldIndex = fieldNumber - inheritedFieldCount;
    if (fieldIndex < 0) throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.attemptTimestamp = this.jdoStateManager.replacingLongField(this, fieldNumber); return;
    case 1:
      this.failedPassword = this.jdoStateManager.replacingStringField(this, fieldNumber); return;
    case 2:
      this.failedUserId = this.jdoStateManager.replacingStringField(this, fieldNumber); return;
    case 3:
      this.reason = this.jdoStateManager.replacingStringField(this, fieldNumber); return;
    case 4:
      this.user = ((User)this.jdoStateManager.replacingObjectField(this, fieldNumber)); return; }
    throw new IllegalArgumentException();
  }

  public void jdoReplaceFields(int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
      jdoReplaceField(fieldNumbers[i]);
  }

  /**
   * The reverse of jdoReplaceField: hands the raw field value to the manager, bypassing the read
   * helpers.
   */
  public void jdoProvideField(int fieldNumber)
  {
    int fieldIndex = fieldNumber - inheritedFieldCount;
    if (fieldIndex < 0) throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.jdoStateManager.providedLongField(this, fieldNumber, this.attemptTimestamp); return;
    case 1:
      this.jdoStateManager.providedStringField(this, fieldNumber, this.failedPassword); return;
    case 2:
      this.jdoStateManager.providedStringField(this, fieldNumber, this.failedUserId); return;
    case 3:
      this.jdoStateManager.providedStringField(this, fieldNumber, this.reason); return;
    case 4:
      this.jdoStateManager.providedObjectField(this, fieldNumber, this.user); return; }
    throw new IllegalArgumentException();
  }

  public void jdoProvideFields(int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
      jdoProvideField(fieldNumbers[i]);
  }

  /**
   * Copies the raw field from another instance without consulting any manager.
   */
  protected void jdoCopyField(FailedSessionHistory other, int fieldNumber)
  {
    int fieldIndex = fieldNumber - inheritedFieldCount;
    if (fieldIndex < 0) throw new IllegalArgumentException();
    switch (fieldIndex) {
    case 0:
      this.attemptTimestamp = other.attemptTimestamp; break;
    case 1:
      this.failedPassword = other.failedPassword; break;
    case 2:
      this.failedUserId = other.failedUserId; break;
    case 3:
      this.reason = other.reason; break;
    case 4:
      this.user = other.user; break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Both instances must share one non-null manager. Because the mismatch check comes first, two
   * detached instances reach the IllegalStateException.
   */
  public void jdoCopyFields(Object source, int[] fieldNumbers) {
    FailedSessionHistory other = (FailedSessionHistory)source;
    if (other.jdoStateManager != this.jdoStateManager)
      throw new IllegalArgumentException();
    if (this.jdoStateManager == null) throw new IllegalStateException();
    for (int i = 0; i < fieldNumbers.length; i++)
      jdoCopyField(other, fieldNumbers[i]);
  }

  /**
   * The lifecycle queries here and below return null or false while detached.
   */
  public PersistenceManager jdoGetPersistenceManager() {
    return this.jdoStateManager == null ? null : this.jdoStateManager.getPersistenceManager(this); } 
  public Object jdoGetObjectId() { return this.jdoStateManager == null ? null : this.jdoStateManager.getObjectId(this);
  }

  public Object jdoGetTransactionalObjectId() {
    return this.jdoStateManager == null ? null : this.jdoStateManager.getTransactionalObjectId(this);
  }

  public boolean jdoIsDeleted() {
    return this.jdoStateManager == null ? false : this.jdoStateManager.isDeleted(this);
  }

  public boolean jdoIsDirty() {
    return this.jdoStateManager == null ? false : this.jdoStateManager.isDirty(this);
  }

  public boolean jdoIsNew() {
    return this.jdoStateManager == null ? false : this.jdoStateManager.isNew(this);
  }

  public boolean jdoIsPersistent() {
    return this.jdoStateManager == null ? false : this.jdoStateManager.isPersistent(this);
  }

  public boolean jdoIsTransactional() {
    return this.jdoStateManager == null ? false : this.jdoStateManager.isTransactional(this);
  }

  /**
   * This method and the next two do nothing while detached.
   */
  public void jdoPreSerialize() {
    if (this.jdoStateManager == null) return; this.jdoStateManager.preSerialize(this);
  }

  public void jdoMakeDirty(String fieldName) {
    if (this.jdoStateManager == null) return; this.jdoStateManager.makeDirty(this, fieldName);
  }

  /**
   * The new flags decide whether the read and write helpers may skip the manager.
   */
  public void jdoReplaceFlags() {
    if (this.jdoStateManager == null) return; this.jdoFlags = this.jdoStateManager.replacingFlags(this);
  }

  /**
   * When already attached, the current manager decides the replacement and returns it. Only a
   * first attachment checks JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is
   * installed. Synchronized so concurrent attachments do not interleave.
   */
  public synchronized void jdoReplaceStateManager(StateManager stateManager) throws SecurityException {
    if (this.jdoStateManager != null) {
      this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, stateManager);
      return; } 
    SecurityManager securityManager = System.getSecurityManager();
    if (securityManager != null) {
      securityManager.checkPermission(JDOPermission.SET_STATE_MANAGER);
    }
    this.jdoStateManager = stateManager;
  }

  /**
   * The class declares no key fields, so the object-id methods copy nothing and
   * jdoNewObjectIdInstance returns null.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object objectId)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(Object objectId) {
  }

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object objectId)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object objectId) { }

  public Object jdoNewObjectIdInstance() { return null; } 
  public Object jdoNewObjectIdInstance(String key) { return null; }

  /**
   * Read pattern: a flag of 0 or below, or no manager, reads the field directly; otherwise a field
   * the manager reports as loaded is read directly; otherwise getLongField supplies the value.
   */
  private static final long readAttemptTimestamp(FailedSessionHistory history) {
    if (history.jdoFlags <= 0) return history.attemptTimestamp;
    if (history.jdoStateManager == null) return history.attemptTimestamp;
    int fieldNumber = inheritedFieldCount + 0;
    if (history.jdoStateManager.isLoaded(history, fieldNumber)) return history.attemptTimestamp;
    return history.jdoStateManager.getLongField(history, fieldNumber, history.attemptTimestamp); }

  /**
   * Write pattern: only a flag of exactly 0, or no manager, assigns directly. Otherwise the
   * manager receives the old and new values so it can record the change, and the field is not
   * assigned here.
   */
  private static final void writeAttemptTimestamp(FailedSessionHistory history, long value) {
    if (history.jdoFlags == 0) { history.attemptTimestamp = value; return; }
    if (history.jdoStateManager == null) { history.attemptTimestamp = value; return; }
    history.jdoStateManager.setLongField(history, inheritedFieldCount + 0, history.attemptTimestamp, value);
  }

  private static final String readFailedPassword(FailedSessionHistory history) {
    if (history.jdoFlags <= 0) return history.failedPassword;
    if (history.jdoStateManager == null) return history.failedPassword;
    int fieldNumber = inheritedFieldCount + 1;
    if (history.jdoStateManager.isLoaded(history, fieldNumber)) return history.failedPassword;
    return history.jdoStateManager.getStringField(history, fieldNumber, history.failedPassword); }

  private static final void writeFailedPassword(FailedSessionHistory history, String value) {
    if (history.jdoFlags == 0) { history.failedPassword = value; return; }
    if (history.jdoStateManager == null) { history.failedPassword = value; return; }
    history.jdoStateManager.setStringField(history, inheritedFieldCount + 1, history.failedPassword, value);
  }

  private static final String readFailedUserId(FailedSessionHistory history) {
    if (history.jdoFlags <= 0) return history.failedUserId;
    if (history.jdoStateManager == null) return history.failedUserId;
    int fieldNumber = inheritedFieldCount + 2;
    if (history.jdoStateManager.isLoaded(history, fieldNumber)) return history.failedUserId;
    return history.jdoStateManager.getStringField(history, fieldNumber, history.failedUserId); }

  private static final void writeFailedUserId(FailedSessionHistory history, String value) {
    if (history.jdoFlags == 0) { history.failedUserId = value; return; }
    if (history.jdoStateManager == null) { history.failedUserId = value; return; }
    history.jdoStateManager.setStringField(history, inheritedFieldCount + 2, history.failedUserId, value);
  }

  private static final String readReason(FailedSessionHistory history) {
    if (history.jdoFlags <= 0) return history.reason;
    if (history.jdoStateManager == null) return history.reason;
    int fieldNumber = inheritedFieldCount + 3;
    if (history.jdoStateManager.isLoaded(history, fieldNumber)) return history.reason;
    return history.jdoStateManager.getStringField(history, fieldNumber, history.reason); }

  private static final void writeReason(FailedSessionHistory history, String value) {
    if (history.jdoFlags == 0) { history.reason = value; return; }
    if (history.jdoStateManager == null) { history.reason = value; return; }
    history.jdoStateManager.setStringField(history, inheritedFieldCount + 3, history.reason, value);
  }

  /**
   * No jdoFlags check, because the user field's flags mark it as mediated: any attached manager is
   * asked unless the field is loaded.
   */
  private static final User readUser(FailedSessionHistory history) {
    if (history.jdoStateManager == null) return history.user;
    int fieldNumber = inheritedFieldCount + 4;
    if (history.jdoStateManager.isLoaded(history, fieldNumber)) return history.user;
    return (User)history.jdoStateManager.getObjectField(history, fieldNumber, history.user); }

  /**
   * Always routes through an attached manager, whatever jdoFlags holds.
   */
  private static final void writeUser(FailedSessionHistory history, User value) {
    if (history.jdoStateManager == null) { history.user = value; return; }
    history.jdoStateManager.setObjectField(history, inheritedFieldCount + 4, history.user, value);
  }

  // First step of decoding an obfuscated string constant
  private static char[] toXorChars(String str) {
    // Strings longer or shorter than one character are returned unchanged.
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x57;
    return chars; }

  // Second step: XORs each character with a key cycling over five values
  private static String fromXorChars(char[] chars) {
    // The key cycles with i % 5; for example, index 7 uses 7 % 5 = 2, so key 111. XOR is
    // self-inverse, so a second pass restores the input. The result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 100;
        break;
      case 1:
        key = 92;
        break;
      case 2:
        key = 111;
        break;
      case 3:
        key = 15;
        break;
      default:
        key = 87;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }

  /**
   * Zero because no persistent superclass is registered, so this class's field numbers start at 0.
   */
  private static int inheritedFieldCount = 0;
  /**
   * Field names handed to registerClass, listed in field-number order.
   */
  private static String[] encodedStrings = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
  /**
   * Filled on first use in the jdoFieldTypes initializer, so each class is resolved once.
   */
  static Class stringClass;
  static Class userClass;

  /**
   * Types by field number: long, three Strings, then User. They must follow the switch-case order
   * in jdoReplaceField.
   */
  private static Class[] jdoFieldTypes = { Long.TYPE, stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))), stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))), stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))), userClass != null ? userClass : (userClass = loadClass(fromXorChars(toXorChars("")))) };

  /**
   * JDO flag bits: 21 = CHECK_READ 1 + CHECK_WRITE 4 + SERIALIZABLE 16, and 26 = MEDIATE_READ 2 +
   * MEDIATE_WRITE 8 + SERIALIZABLE 16. This matches the flag checks in the helpers for fields 0 to
   * 3 and their absence for user.
   */
  private static byte[] jdoFieldFlags = { 21, 21, 21, 21, 26 };
  /**
   * Never assigned, so it stays null.
   */
  private static Class jdoPersistenceCapableSuperclass;
  /**
   * Null means detached; transient keeps it out of Java serialization.
   */
  protected transient StateManager jdoStateManager;
  /**
   * Starts at 0 for constructor-made instances, which lets the write helpers assign directly.
   */
  protected transient byte jdoFlags;
  static Class selfClass;

  /**
   * Placed last because Java runs static initializers in textual order, so every array is built
   * before registerClass receives them along with a prototype instance.
   */
  static
  {
    JDOImplHelper.registerClass(selfClass != null ? selfClass : (selfClass = loadClass(fromXorChars(toXorChars("")))), encodedStrings, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new FailedSessionHistory());
  }
}
