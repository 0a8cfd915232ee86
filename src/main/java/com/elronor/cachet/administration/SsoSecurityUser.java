/*
 * Holds a user name, user id and password string as a JDO persistence-capable object. Public
 * getters and setters go through private static read and write accessors. These accessors use the
 * fields directly while the object is unmanaged and otherwise defer to the attached StateManager.
 * The StateManager loads, stores and copies values through the jdoReplace, jdoProvide and jdoCopy
 * methods, addressing fields by absolute index: relative index 0 is encryptedPwd, 1 is userId and
 * 2 is userName. Class loading registers the field metadata with JDOImplHelper, so the static
 * arrays it uses must be set before that block runs.
 */
package com.elronor.cachet.administration;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class SsoSecurityUser extends AbstractPersistableObject
    implements PersistenceCapable
{
  private static final long serialVersionUID = 2763989383401467868L;
  static Logger log = Logger.getLogger(fromXorChars(toXorChars("")));
  private String userName;
  private String userId;
  private String encryptedPwd;
  /**
   * Offset added to relative field numbers to form the absolute indexes the StateManager uses; no
   * shown code assigns it, so it is zero and absolute equals relative.
   */
  private static int inheritedFieldCount;
  /**
   * Fragments placed around the user name and id in the constructor's debug message, used in the
   * order 2, 1, 0.
   */
  private static final String[] labels = {
    fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
  };
  
  public SsoSecurityUser(String username, String userid, String password)
  {
    // These writes run on a fresh instance whose jdoFlags is zero, so each accessor stores
    // straight into its field.
    writeUserName(this, username);
    writeUserId(this, userid);
    writeEncryptedPwd(this, password);
    
    // The message carries the name and id but not the password.
    log.debug(labels[2] + readUserName(this) + labels[1] + readUserId(this) + labels[0]);
  }
  
  public String getUserName()
  {
    return readUserName(this);
  }
  
  public void setUserName(String userName)
  {
    writeUserName(this, userName);
  }
  
  public String getUserId()
  {
    return readUserId(this);
  }
  
  public void setUserId(String userId)
  {
    writeUserId(this, userId);
  }
  
  public String getEncryptedPwd()
  {
    return readEncryptedPwd(this);
  }
  
  public void setEncryptedPwd(String encryptedPwd)
  {
    writeEncryptedPwd(this, encryptedPwd);
  }
  
  /**
   * Transient, so serialized copies arrive unmanaged; null means the object is attached to no
   * persistence manager.
   */
  protected transient StateManager jdoStateManager;
  
  /**
   * Read accessors use the field directly when this is zero or negative, write accessors only when
   * it is zero; any other value routes access through jdoStateManager.
   */
  protected transient byte jdoFlags;
  
  /**
   * Cache for the field type Class, filled on first use in the registration block.
   */
  static Class fieldTypeClass;
  
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      // Turns a missing class into an error rather than a checked exception, so it can be called
      // from static initialisers.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  /**
   * Flags of 1 make every accessor consult the manager until jdoReplaceFlags changes them; the oid
   * step copies nothing because jdoCopyKeyFieldsFromObjectId is empty.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
  {
    SsoSecurityUser result = new SsoSecurityUser();
    
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    
    return result;
  }
  
  public PersistenceCapable jdoNewInstance(StateManager sm)
  {
    SsoSecurityUser result = new SsoSecurityUser();
    
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }
  
  private static String[] fieldNames = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
  private static Class[] fieldTypes;
  

  /**
   * Must match the three entries in fieldNames, fieldTypes and fieldFlags.
   */
  protected static int jdoGetManagedFieldCount()
  {
    return 3;
  }
  
  public void jdoReplaceField(int index) {
    // Example: with inheritedFieldCount 0, index 1 gives fieldIndex 1 and userId is reloaded from
    // the manager; index 3 or -1 throws.
    int fieldIndex = index - inheritedFieldCount;
    
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    
    switch (fieldIndex)
    {
    case 0: 
      encryptedPwd = jdoStateManager.replacingStringField(this, index);
      break;
    case 1: 
      userId = jdoStateManager.replacingStringField(this, index);
      break;
    case 2: 
      userName = jdoStateManager.replacingStringField(this, index);
      break;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Stops at the first bad index, leaving the fields before it already replaced.
   */
  public void jdoReplaceFields(int[] indexes) {
    for (int i = 0; i < indexes.length; i++)
      jdoReplaceField(indexes[i]);
  }
  
  /**
   * Per the JDO standard constants, 21 is CHECK_READ (1) plus CHECK_WRITE (4) plus SERIALIZABLE
   * (16), applied to each of the three fields.
   */
  private static byte[] fieldFlags = { 21, 21, 21 };
  private static Class pcSuperclass;
  
  /**
   * Hands the raw field value to the manager, using the same index mapping as jdoReplaceField.
   */
  public void jdoProvideField(int index) {
    int fieldIndex = index - inheritedFieldCount;
    
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    
    switch (fieldIndex)
    {
    case 0: 
      jdoStateManager.providedStringField(this, index, encryptedPwd);
      break;
    case 1: 
      jdoStateManager.providedStringField(this, index, userId);
      break;
    case 2: 
      jdoStateManager.providedStringField(this, index, userName);
      break;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  public void jdoProvideFields(int[] indexes) {
    for (int i = 0; i < indexes.length; i++)
      jdoProvideField(indexes[i]);
  }
  
  /**
   * Copies raw fields from another instance without going through accessors; jdoCopyFields calls
   * it only after checking that both share one manager.
   */
  protected void jdoCopyField(SsoSecurityUser obj, int index)
  {
    int fieldIndex = index - inheritedFieldCount;
    
    if (fieldIndex < 0) {
      throw new IllegalArgumentException();
    }
    
    switch (fieldIndex)
    {
    case 0: 
      encryptedPwd = obj.encryptedPwd;
      break;
    case 1: 
      userId = obj.userId;
      break;
    case 2: 
      userName = obj.userName;
      break;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  public void jdoCopyFields(Object obj, int[] indexes) {
    SsoSecurityUser other = (SsoSecurityUser)obj;
    
    // With this order, two unmanaged objects pass the first check and then fail the second with
    // IllegalStateException.
    if (other.jdoStateManager != jdoStateManager) {
      throw new IllegalArgumentException();
    }
    
    if (jdoStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < indexes.length; i++)
      jdoCopyField(other, indexes[i]);
  }
  
  /**
   * This method and the status queries below report null or false for an unmanaged instance
   * instead of failing.
   */
  public PersistenceManager jdoGetPersistenceManager() {
    if (jdoStateManager == null) {
      return null;
    }
    return jdoStateManager.getPersistenceManager(this);
  }
  
  public Object jdoGetObjectId() {
    if (jdoStateManager == null) {
      return null;
    }
    return jdoStateManager.getObjectId(this);
  }
  
  public Object jdoGetTransactionalObjectId() {
    if (jdoStateManager == null) {
      return null;
    }
    return jdoStateManager.getTransactionalObjectId(this);
  }
  
  public boolean jdoIsDeleted() {
    if (jdoStateManager == null) {
      return false;
    }
    return jdoStateManager.isDeleted(this);
  }
  
  public boolean jdoIsDirty() {
    if (jdoStateManager == null) {
      return false;
    }
    return jdoStateManager.isDirty(this);
  }
  
  public boolean jdoIsNew() {
    if (jdoStateManager == null) {
      return false;
    }
    return jdoStateManager.isNew(this);
  }
  
  public boolean jdoIsPersistent() {
    if (jdoStateManager == null) {
      return false;
    }
    return jdoStateManager.isPersistent(this);
  }
  
  public boolean jdoIsTransactional() {
    if (jdoStateManager == null) {
      return false;
    }
    return jdoStateManager.isTransactional(this);
  }
  
  public void jdoPreSerialize() {
    if (jdoStateManager == null) {
      return;
    }
    jdoStateManager.preSerialize(this);
  }
  
  public void jdoMakeDirty(String fieldName) {
    if (jdoStateManager == null) {
      return;
    }
    jdoStateManager.makeDirty(this, fieldName);
  }
  
  /**
   * Lets the manager set the jdoFlags value that the accessors test; ignored when unmanaged.
   */
  public void jdoReplaceFlags()
  {
    if (jdoStateManager == null) {
      return;
    }
    jdoFlags = jdoStateManager.replacingFlags(this);
  }
  

  /**
   * Synchronised so two threads cannot both see a null manager and each attach their own.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm)
    throws SecurityException
  {
    // An attached manager decides the handover through replacingStateManager; a first attachment
    // instead needs JDOPermission.SET_STATE_MANAGER when a SecurityManager is installed.
    if (jdoStateManager != null) {
      jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
    }
    else {
      SecurityManager jdoSecMgr = System.getSecurityManager();
      if (jdoSecMgr != null) {
        jdoSecMgr.checkPermission(JDOPermission.SET_STATE_MANAGER);
      }
      jdoStateManager = sm;
    }
  }
  

  /**
   * No field is copied to or from an object id, and both id factories below return null.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fieldSupplier, Object oid) {}
  

  public void jdoCopyKeyFieldsToObjectId(Object oid) {}
  

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fieldConsumer, Object oid) {}
  

  public void jdoCopyKeyFieldsFromObjectId(Object oid) {}
  
  public Object jdoNewObjectIdInstance() {
    return null;
  }
  
  public Object jdoNewObjectIdInstance(String oid) {
    return null;
  }
  
  /**
   * Leaves fields null and jdoFlags zero; used by jdoNewInstance and the registration block.
   */
  protected SsoSecurityUser() {}
  
  static Class ownerClass;
  
  // Registers this persistence-capable class and its managed field metadata with JDO.
  static
  {
    // Only the first element resolves a class; the next two find fieldTypeClass already set and
    // reuse it, so all three entries are the same Class.
    fieldTypes = new Class[] { fieldTypeClass != null ? fieldTypeClass : (fieldTypeClass = classForName(fromXorChars(toXorChars("")))), fieldTypeClass != null ? fieldTypeClass : (fieldTypeClass = classForName(fromXorChars(toXorChars("")))), fieldTypeClass != null ? fieldTypeClass : (fieldTypeClass = classForName(fromXorChars(toXorChars("")))) };
    // The fresh instance lets JDOImplHelper create more through jdoNewInstance. pcSuperclass is
    // never assigned, so null goes as the superclass. fieldNames and fieldFlags are declared above
    // this block, so they are already set here.
    JDOImplHelper.registerClass(ownerClass != null ? ownerClass : (ownerClass = classForName(fromXorChars(toXorChars("")))), fieldNames, fieldTypes, fieldFlags, pcSuperclass, new SsoSecurityUser());
  }
  
  private static final String readEncryptedPwd(SsoSecurityUser instance)
  {
    // Example: with jdoFlags 1 and a manager whose isLoaded reports false for field 0, the value
    // comes from getStringField, which receives the current field as its fallback argument.
    if (instance.jdoFlags <= 0)
      return instance.encryptedPwd;
    if (instance.jdoStateManager == null)
      return instance.encryptedPwd;
    int fieldNumber = inheritedFieldCount + 0;
    if (instance.jdoStateManager.isLoaded(instance, fieldNumber))
      return instance.encryptedPwd; return 
      instance.jdoStateManager.getStringField(instance, fieldNumber, instance.encryptedPwd);
  }
  
  private static final void writeEncryptedPwd(SsoSecurityUser instance, String value)
  {
    if (instance.jdoFlags == 0) {
      instance.encryptedPwd = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.encryptedPwd = value;
      return;
    }
     // A managed write passes the old and new values to the manager; this method does not assign
     // the field itself.
     instance.jdoStateManager.setStringField(instance, 
      inheritedFieldCount + 0, instance.encryptedPwd, value);
  }
  
  /**
   * Same path as readEncryptedPwd, for field number 1.
   */
  private static final String readUserId(SsoSecurityUser instance) {
    if (instance.jdoFlags <= 0)
      return instance.userId;
    if (instance.jdoStateManager == null)
      return instance.userId;
    int fieldNumber = inheritedFieldCount + 1;
    if (instance.jdoStateManager.isLoaded(instance, fieldNumber))
      return instance.userId; return 
      instance.jdoStateManager.getStringField(instance, fieldNumber, instance.userId);
  }
  
  /**
   * Same path as writeEncryptedPwd, for field number 1.
   */
  private static final void writeUserId(SsoSecurityUser instance, String value)
  {
    if (instance.jdoFlags == 0) {
      instance.userId = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.userId = value;
      return;
    }
     instance.jdoStateManager.setStringField(instance, 
      inheritedFieldCount + 1, instance.userId, value);
  }
  
  /**
   * Same path as readEncryptedPwd, for field number 2.
   */
  private static final String readUserName(SsoSecurityUser instance) {
    if (instance.jdoFlags <= 0)
      return instance.userName;
    if (instance.jdoStateManager == null)
      return instance.userName;
    int fieldNumber = inheritedFieldCount + 2;
    if (instance.jdoStateManager.isLoaded(instance, fieldNumber))
      return instance.userName; return 
      instance.jdoStateManager.getStringField(instance, fieldNumber, instance.userName);
  }
  
  /**
   * Same path as writeEncryptedPwd, for field number 2.
   */
  private static final void writeUserName(SsoSecurityUser instance, String value)
  {
    if (instance.jdoFlags == 0) {
      instance.userName = value;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.userName = value;
      return;
    }
    instance.jdoStateManager.setStringField(instance, 
      inheritedFieldCount + 2, instance.userName, value);
  }
  


  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // jdoPreSerialize comes first so the manager can act on the object before its fields are
    // written. The transient manager and flags are not written, so a deserialised copy is
    // unmanaged.
    jdoPreSerialize();
    out.defaultWriteObject();
  }
  
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Restores the three fields only; jdoStateManager stays null and jdoFlags zero.
    in.defaultReadObject();
  }
  
  private static char[] toXorChars(String t) {
    char[] buf = t.toCharArray();
    // Only a one-character string is changed, by XOR with 0x27; longer and empty strings pass
    // through unchanged as a fresh array.
    if (buf.length == 1) {
      buf[0] ^= 0x27;
    }
    return buf;
  }
  
  // XORs each character with a repeating five-value key.
  private static String fromXorChars(char[] buf) {
    // Modifies the given array in place; callers pass the fresh array from toXorChars.
    for (int i = 0; i < buf.length; i++)
      buf[i] = ((char)(buf[i] ^ (i % 5 == 3 ? '\013' : 
        i % 5 == 1 ? 'F' : i % 5 == 2 ? '=' : 
        i % 5 == 0 ? '1' : i % 5 == 4 ? '\'' : -1)));
    // intern returns the pooled instance, so equal results share one String.
    return new String(buf).intern();
  }
}
