/*
 * Holds one persistent certificate-management policy: a preferred signing certificate, a preferred
 * encryption certificate and a revocation checking setting. Each public setter publishes an
 * administration event after the change. Each certificate preference can be stored two ways, as a
 * certificate reference and as a string id. The setters clear the reference and keep only the
 * string, and the getters prefer the string over the reference. Every read and write of a
 * persistent field goes through a private static get…Field or set…Field accessor, which either
 * touches the raw field or routes through the JDO StateManager. That state manager loads and saves
 * the object through the jdo* callbacks, using field numbers 0 to 5 that the static initializer
 * registers with JDOImplHelper.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreUtil;
import com.elronor.persistence.PersistableObject;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class Policy
  implements PersistableObject, PersistenceCapable
{
  private String id;
  /**
   * Reference form of the signing preference. The setters always null it and record the choice in
   * preferredSigningCertificateId, so it becomes non-null only when the state manager supplies a
   * value through jdoReplaceField or jdoCopyFields.
   */
  private ManagedX509Certificate preferredSigningCertificate;
  private ManagedX509Certificate preferredEncryptionCertificate;
  private String preferredSigningCertificateId;
  private String preferredEncryptionCertificateId;
  /**
   * Holds the toString form of a RevocationCheckingPolicy, which is rewrapped on every read;
   * initialize sets it to MAYBE.
   */
  private String revocationCheckingPolicy;
  /**
   * One entry per managed field, six in all like fieldTypes and fieldFlags. JDOImplHelper pairs
   * the entries by position with the field numbers used in the switch statements below.
   */
  private static String[] fieldNames = { decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars("")) };
  private static Class[] fieldTypes;
  /**
   * One flag byte per managed field, by field number. The two certificate reference fields
   * (numbers 1 and 3, typed with certificateFieldType) carry one value, and the four string fields
   * carry the other.
   */
  private static byte[] fieldFlags = { 21, 26, 21, 26, 21, 21 };
  private static Class persistenceSuperclass;
  /**
   * Null until a state manager attaches through jdoNewInstance or jdoReplaceStateManager. While it
   * is null, every accessor reads and writes the raw fields.
   */
  protected transient StateManager jdoStateManager;
  /**
   * Zero in an object built by the constructor alone; jdoNewInstance sets it to 1 and
   * jdoReplaceFlags can change it. The string accessors read directly when it is zero or below,
   * and write directly only when it is exactly zero.
   */
  protected transient byte jdoFlags;
  /**
   * Class objects cached by the static initializer, so classForName runs at most once per type.
   */
  static Class stringFieldType;
  static Class certificateFieldType;
  static Class policyClass;
  /**
   * Message and event text that the methods below pick by index. Indices 0 and 1 are the prefixes
   * that the signing and encryption setters pass to publishCertificateUpdateEvent.
   */
  private static String[] encodedStrings = { decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars(""))
, decodeStrings(xorChars("")) };

  /**
   * Runs with no state manager and jdoFlags zero, so the setters write the fields directly. Every
   * instance therefore starts with a new PolicyId string and the defaults from initialize,
   * including those from jdoNewInstance and the one the static initializer registers.
   */
  protected Policy()
  {
    setIdField(this, new PolicyId().toString());
    initialize();
  }

  public CertificateId getPreferredSigningCertificateId()
  {
    // A string id set through the setters wins over any loaded certificate reference; with neither
    // present, the result is null.
    if (getPreferredSigningCertificateIdField(this) != null) {
      return CertificateId.getInstance(getPreferredSigningCertificateIdField(this));
    }
    return getPreferredSigningCertificateField(this) == null ? null : getPreferredSigningCertificateField(this).getId();
  }

  public void setPreferredSigningCertificate(CertificateId newCertId)
  {
    // Read before the fields change, so the event can report the certificate that was replaced.
    CertificateId oldCertId = getPreferredSigningCertificateId();
    // Clearing the reference stops getPreferredSigningCertificateId from falling back to a stale
    // certificate when newCertId is null.
    setPreferredSigningCertificateField(this, (ManagedX509Certificate)null);
    setPreferredSigningCertificateIdField(this, newCertId == null ? null : newCertId.toString());

    // Publishes even when the old and new ids are equal; publishCertificateUpdateEvent skips only
    // the case where both are null.
    publishCertificateUpdateEvent(encodedStrings[0], oldCertId, newCertId);
  }

  public void setPreferredSigningCertificate(ManagedX509Certificate newCertificate)
  {
    // Reduces the certificate to its id, so the reference field stays null and only the string id
    // is kept.
    setPreferredSigningCertificate(newCertificate == null ? null : newCertificate.getId());
  }

  public CertificateId getPreferredEncryptionCertificateId()
  {
    if (getPreferredEncryptionCertificateIdField(this) != null) {
      return CertificateId.getInstance(getPreferredEncryptionCertificateIdField(this));
    }
    return getPreferredEncryptionCertificateField(this) == null ? null : getPreferredEncryptionCertificateField(this).getId();
  }

  public void setPreferredEncryptionCertificate(CertificateId newCertId)
  {
    // Same sequence as the signing setter: capture the old id, clear the reference, store the
    // string, then publish with prefix index 1 rather than 0.
    CertificateId oldCertId = getPreferredEncryptionCertificateId();
    setPreferredEncryptionCertificateField(this, (ManagedX509Certificate)null);
    setPreferredEncryptionCertificateIdField(this, newCertId == null ? null : newCertId.toString());

    publishCertificateUpdateEvent(encodedStrings[1], oldCertId, newCertId);
  }

  public void setPreferredEncryptionCertificate(ManagedX509Certificate newCertificate)
  {
    setPreferredEncryptionCertificate(newCertificate == null ? null : newCertificate.getId());
  }

  public RevocationCheckingPolicy getRevocationCheckingPolicy()
  {
    // Builds a new wrapper from the stored string on each call; the field itself holds only the
    // string.
    return new RevocationCheckingPolicy(getRevocationCheckingPolicyField(this));
  }

  public void setRevocationCheckingPolicy(RevocationCheckingPolicy policy)
  {
    // Null is rejected before anything is stored, so this setter never makes the field null.
    if (policy == null) {
      throw new IllegalArgumentException(encodedStrings[4]);
    }
    setRevocationCheckingPolicyField(this, policy.toString());
    // The event carries the string just stored, read back through the accessor.
    publishUpdateEvent(new ExtendedEventContent(encodedStrings[5], getRevocationCheckingPolicyField(this)));
  }

  protected PolicyId getId()
  {
    // Rebuilds the typed id from the stored string on each call.
    return new PolicyId(getIdField(this));
  }

  /**
   * Resets every preference to its default: revocation checking MAYBE and no signing or encryption
   * certificate in either form. The constructor calls it before any state manager is attached.
   */
  protected void initialize()
  {
    setRevocationCheckingPolicyField(this, RevocationCheckingPolicy.MAYBE.toString());
    setPreferredEncryptionCertificateField(this, (ManagedX509Certificate)null);
    setPreferredSigningCertificateField(this, (ManagedX509Certificate)null);
    setPreferredEncryptionCertificateIdField(this, (String)null);
    setPreferredSigningCertificateIdField(this, (String)null);
  }

  @Override
  public String toString()
  {
    // Stays empty, so the final append adds nothing; each preference line already ends with a
    // newline.
    String newline = "";
    StringBuffer strBuf = new StringBuffer();

    strBuf.append(encodedStrings[7]);

    CertificateId certId = getPreferredEncryptionCertificateId();
    strBuf.append(encodedStrings[6]);
    // A missing certificate id prints the placeholder at index 10 in place of null; the signing
    // line below does the same.
    strBuf.append(certId == null ? encodedStrings[10] : certId.toString()).append("\n");

    certId = getPreferredSigningCertificateId();
    strBuf.append(encodedStrings[9]);
    strBuf.append(certId == null ? encodedStrings[10] : certId.toString()).append("\n");

    strBuf.append(encodedStrings[8]);
    strBuf.append(getRevocationCheckingPolicy().toString()).append("\n");

    strBuf.append(newline);

    return strBuf.toString();
  }

  /**
   * Stores this policy in its own transaction on the manager that DataStoreUtil returns for it,
   * committing straight away.
   */
  public void store()
  {
    DataStoreManager manager = DataStoreUtil.getDataStoreManager(this);
    manager.beginTransaction();
    manager.store(this);
    manager.commit();
  }

  protected void publishUpdateEvent(ExtendedEventContent extendedEventContent)
  {
    // Every update event has the same shape: a head entry, then this policy's id under the key at
    // index 2, then the caller's content appended.
    Event.publish(EventType.Administration_Configuration_CertificateManagement_PsePolicyUpdated, new ExtendedEventContent(encodedStrings[3]).add(encodedStrings[2], getIdField(this)).add(extendedEventContent));
  }

  protected void publishCertificateUpdateEvent(String prefix, CertificateId oldCertificateId, CertificateId newCertificateId)
  {
    // Both ids null means there was no preference before or after, so no event is sent.
    if ((oldCertificateId == null) && (newCertificateId == null)) {
      return;
    }
    // A cleared preference names the old certificate with label index 13; otherwise the event
    // names the new one with label index 11. For example, a change from certificate A to
    // certificate B reports only B.
    if (newCertificateId == null)
      publishUpdateEvent(PSE.getCertificateExtendedEventContent(encodedStrings[13] + prefix + encodedStrings[12], oldCertificateId));
    else
      publishUpdateEvent(PSE.getCertificateExtendedEventContent(encodedStrings[11] + prefix + encodedStrings[12], newCertificateId));
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static initializer
   * can call it.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Creates a managed instance for sm with jdoFlags 1. The constructor still runs first, so the
   * instance holds a fresh id and defaults until the state manager replaces fields.
   * jdoCopyKeyFieldsFromObjectId has an empty body, so oid sets no field.
   */
  public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
    Policy result = new Policy();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable jdoNewInstance(StateManager sm) {
    Policy result = new Policy();
    result.jdoStateManager = sm;
    result.jdoFlags = 1;
    return result;
  }

  /**
   * Six managed fields, numbered 0 to 5, matching the switch cases below and the three metadata
   * arrays.
   */
  protected static int jdoGetManagedFieldCount()
  {
    return 6;
  }

  /**
   * Pulls the value for one field number from the state manager into the raw field, bypassing the
   * accessors. A number below 0 or above 5 throws IllegalArgumentException.
   */
  public void jdoReplaceField(int index) {
    int i = index - 0;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    // Numbering: 0 id, 1 encryption certificate, 2 encryption id, 3 signing certificate, 4 signing
    // id, 5 revocation policy. jdoProvideField, jdoCopyField and the field accessors use the same
    // numbers.
    switch (i) {
    case 0:
      this.id = 
        
        (this.jdoStateManager.replacingStringField(
        this, index));

      return;
    case 1:
      this.preferredEncryptionCertificate = 
        
        ((ManagedX509Certificate)
        this.jdoStateManager.replacingObjectField(
        this, index));

      return;
    case 2:
      this.preferredEncryptionCertificateId = 
        
        (this.jdoStateManager.replacingStringField(
        this, index));

      return;
    case 3:
      this.preferredSigningCertificate = 
        
        ((ManagedX509Certificate)
        this.jdoStateManager.replacingObjectField(
        this, index));

      return;
    case 4:
      this.preferredSigningCertificateId = 
        
        (this.jdoStateManager.replacingStringField(
        this, index));

      return;
    case 5:
      this.revocationCheckingPolicy = 
        
        (this.jdoStateManager.replacingStringField(
        this, index));

      return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Replaces the fields in array order. An invalid number throws after the earlier fields have
   * already been replaced.
   */
  public void jdoReplaceFields(int[] fieldNumbers) {
    int i = 0; for (int length = fieldNumbers.length; i < length; i++)
      jdoReplaceField(fieldNumbers[i]);
  }

  /**
   * The reverse of jdoReplaceField: it hands the current raw value of one field to the state
   * manager, with the same numbering and range checks.
   */
  public void jdoProvideField(int index) {
    int i = index - 0;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
    case 0:
      this.jdoStateManager.providedStringField(
        this, index,
        
        this.id);

      return;
    case 1:
      this.jdoStateManager.providedObjectField(
        this, index,
        
        this.preferredEncryptionCertificate);

      return;
    case 2:
      this.jdoStateManager.providedStringField(
        this, index,
        
        this.preferredEncryptionCertificateId);

      return;
    case 3:
      this.jdoStateManager.providedObjectField(
        this, index,
        
        this.preferredSigningCertificate);

      return;
    case 4:
      this.jdoStateManager.providedStringField(
        this, index,
        
        this.preferredSigningCertificateId);

      return;
    case 5:
      this.jdoStateManager.providedStringField(
        this, index,
        
        this.revocationCheckingPolicy);

      return;
    }
    throw new IllegalArgumentException();
  }

  public void jdoProvideFields(int[] fieldNumbers) {
    int i = 0; for (int length = fieldNumbers.length; i < length; i++)
      jdoProvideField(fieldNumbers[i]);
  }

  /**
   * Copies one raw field from obj by reference, bypassing the state manager and the accessors.
   */
  protected void jdoCopyField(Policy obj, int index)
  {
    int i = index - 0;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i) {
    case 0:
      this.id = obj.id;
      return;
    case 1:
      this.preferredEncryptionCertificate = obj.preferredEncryptionCertificate;
      return;
    case 2:
      this.preferredEncryptionCertificateId = obj.preferredEncryptionCertificateId;
      return;
    case 3:
      this.preferredSigningCertificate = obj.preferredSigningCertificate;
      return;
    case 4:
      this.preferredSigningCertificateId = obj.preferredSigningCertificateId;
      return;
    case 5:
      this.revocationCheckingPolicy = obj.revocationCheckingPolicy;
      return;
    }
    throw new IllegalArgumentException();
  }

  public void jdoCopyFields(Object other, int[] fieldNumbers)
  {
    // other must be a Policy, or the cast throws ClassCastException, and it must share this
    // object's state manager. A different manager throws IllegalArgumentException; no manager on
    // both throws IllegalStateException.
    Policy o = (Policy)other;
    if (o.jdoStateManager != this.jdoStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.jdoStateManager == null) {
      throw new IllegalStateException();
    }
    int i = 0; for (int length = fieldNumbers.length; i < length; i++)
      jdoCopyField(o, fieldNumbers[i]);
  }

  /**
   * This status query and the others below answer null or false when no state manager is attached,
   * and otherwise ask the state manager.
   */
  public PersistenceManager jdoGetPersistenceManager() {
    if (this.jdoStateManager == null)
      return null;
    return this.jdoStateManager.getPersistenceManager(this);
  }

  public Object jdoGetObjectId() {
    if (this.jdoStateManager == null)
      return null;
    return this.jdoStateManager.getObjectId(this);
  }

  public Object jdoGetTransactionalObjectId() {
    if (this.jdoStateManager == null)
      return null;
    return this.jdoStateManager.getTransactionalObjectId(this);
  }

  public boolean jdoIsDeleted() {
    if (this.jdoStateManager == null)
      return false;
    return this.jdoStateManager.isDeleted(this);
  }

  public boolean jdoIsDirty() {
    if (this.jdoStateManager == null)
      return false;
    return this.jdoStateManager.isDirty(this);
  }

  public boolean jdoIsNew() {
    if (this.jdoStateManager == null)
      return false;
    return this.jdoStateManager.isNew(this);
  }

  public boolean jdoIsPersistent() {
    if (this.jdoStateManager == null)
      return false;
    return this.jdoStateManager.isPersistent(this);
  }

  public boolean jdoIsTransactional() {
    if (this.jdoStateManager == null)
      return false;
    return this.jdoStateManager.isTransactional(this);
  }

  /**
   * With no state manager, jdoPreSerialize, jdoMakeDirty and jdoReplaceFlags do nothing.
   */
  public void jdoPreSerialize() {
    if (this.jdoStateManager == null)
      return;
    this.jdoStateManager.preSerialize(this);
  }

  public void jdoMakeDirty(String fieldName) {
    if (this.jdoStateManager == null)
      return;
    this.jdoStateManager.makeDirty(this, fieldName);
  }

  public void jdoReplaceFlags() {
    if (this.jdoStateManager == null)
      return;
    this.jdoFlags = this.jdoStateManager.replacingFlags(this);
  }

  /**
   * When a state manager is already attached, that manager decides the replacement. Only a first
   * attachment checks JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is
   * installed. The method is synchronized, so a second caller sees the manager set by the first
   * and goes through replacingStateManager.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
    if (this.jdoStateManager != null) {
      this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
      return;
    }
    SecurityManager smgr = System.getSecurityManager();
    if (smgr != null) {
      smgr.checkPermission(
        JDOPermission.SET_STATE_MANAGER);
    }
    this.jdoStateManager = sm;
  }

  /**
   * The four key-copy methods have empty bodies and both jdoNewObjectIdInstance methods return
   * null; the id travels only as managed field 0.
   */
  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid)
  {
  }

  public void jdoCopyKeyFieldsToObjectId(Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object oid)
  {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object oid)
  {
  }

  public Object jdoNewObjectIdInstance() {
    return null;
  }

  public Object jdoNewObjectIdInstance(String oid) {
    return null;
  }
  /**
   * Reads id directly when jdoFlags is zero or below, when no state manager is attached, or when
   * field 0 is reported loaded. Otherwise the state manager supplies the value, given the current
   * one. The other string getters follow this pattern with their own field numbers.
   */
  private static final String getIdField(Policy x) { if (x.jdoFlags <= 0) {
      return x.id;
    }
    if (x.jdoStateManager == null)
      return x.id;
    if (x.jdoStateManager.isLoaded(x, 0 + 0)) {
      return x.id;
    }
    return 
      
      (x.jdoStateManager.getStringField(x, 0 + 0, x.id));
  }

  /**
   * Writes directly only when jdoFlags is exactly 0 or no state manager is attached. Otherwise the
   * state manager receives field 0 with the old and new values, so it can record the change. The
   * other string setters follow the same pattern.
   */
  private static final void setIdField(Policy x, String newValue) {
    if (x.jdoFlags == 0) {
      x.id = newValue;
      return;
    }
    if (x.jdoStateManager == null) {
      x.id = newValue;
      return;
    }
    x.jdoStateManager.setStringField(x, 0 + 0, x.id, newValue);
  }
  /**
   * Unlike the string accessors, the certificate reference accessors ignore jdoFlags and decide
   * only on the state manager and the loaded check.
   */
  private static final ManagedX509Certificate getPreferredEncryptionCertificateField(Policy x) {
    if (x.jdoStateManager == null)
      return x.preferredEncryptionCertificate;
    if (x.jdoStateManager.isLoaded(x, 0 + 1)) {
      return x.preferredEncryptionCertificate;
    }
    return 
      
      ((ManagedX509Certificate)x.jdoStateManager.getObjectField(x, 0 + 1, x.preferredEncryptionCertificate));
  }

  /**
   * Any attached state manager handles the write, whatever jdoFlags holds.
   */
  private static final void setPreferredEncryptionCertificateField(Policy x, ManagedX509Certificate newValue) {
    if (x.jdoStateManager == null) {
      x.preferredEncryptionCertificate = newValue;
      return;
    }
    x.jdoStateManager.setObjectField(x, 0 + 1, x.preferredEncryptionCertificate, newValue);
  }
  private static final String getPreferredEncryptionCertificateIdField(Policy x) {
    if (x.jdoFlags <= 0) {
      return x.preferredEncryptionCertificateId;
    }
    if (x.jdoStateManager == null)
      return x.preferredEncryptionCertificateId;
    if (x.jdoStateManager.isLoaded(x, 0 + 2)) {
      return x.preferredEncryptionCertificateId;
    }
    return 
      
      (x.jdoStateManager.getStringField(x, 0 + 2, x.preferredEncryptionCertificateId));
  }

  private static final void setPreferredEncryptionCertificateIdField(Policy x, String newValue) {
    if (x.jdoFlags == 0) {
      x.preferredEncryptionCertificateId = newValue;
      return;
    }
    if (x.jdoStateManager == null) {
      x.preferredEncryptionCertificateId = newValue;
      return;
    }
    x.jdoStateManager.setStringField(x, 0 + 2, x.preferredEncryptionCertificateId, newValue);
  }
  private static final ManagedX509Certificate getPreferredSigningCertificateField(Policy x) {
    if (x.jdoStateManager == null)
      return x.preferredSigningCertificate;
    if (x.jdoStateManager.isLoaded(x, 0 + 3)) {
      return x.preferredSigningCertificate;
    }
    return 
      
      ((ManagedX509Certificate)x.jdoStateManager.getObjectField(x, 0 + 3, x.preferredSigningCertificate));
  }

  private static final void setPreferredSigningCertificateField(Policy x, ManagedX509Certificate newValue) {
    if (x.jdoStateManager == null) {
      x.preferredSigningCertificate = newValue;
      return;
    }
    x.jdoStateManager.setObjectField(x, 0 + 3, x.preferredSigningCertificate, newValue);
  }
  private static final String getPreferredSigningCertificateIdField(Policy x) {
    if (x.jdoFlags <= 0) {
      return x.preferredSigningCertificateId;
    }
    if (x.jdoStateManager == null)
      return x.preferredSigningCertificateId;
    if (x.jdoStateManager.isLoaded(x, 0 + 4)) {
      return x.preferredSigningCertificateId;
    }
    return 
      
      (x.jdoStateManager.getStringField(x, 0 + 4, x.preferredSigningCertificateId));
  }

  private static final void setPreferredSigningCertificateIdField(Policy x, String newValue) {
    if (x.jdoFlags == 0) {
      x.preferredSigningCertificateId = newValue;
      return;
    }
    if (x.jdoStateManager == null) {
      x.preferredSigningCertificateId = newValue;
      return;
    }
    x.jdoStateManager.setStringField(x, 0 + 4, x.preferredSigningCertificateId, newValue);
  }
  /**
   * Field 5, read like getIdField; getRevocationCheckingPolicy wraps the result.
   */
  private static final String getRevocationCheckingPolicyField(Policy x) {
    if (x.jdoFlags <= 0) {
      return x.revocationCheckingPolicy;
    }
    if (x.jdoStateManager == null)
      return x.revocationCheckingPolicy;
    if (x.jdoStateManager.isLoaded(x, 0 + 5)) {
      return x.revocationCheckingPolicy;
    }
    return 
      
      (x.jdoStateManager.getStringField(x, 0 + 5, x.revocationCheckingPolicy));
  }

  private static final void setRevocationCheckingPolicyField(Policy x, String newValue) {
    if (x.jdoFlags == 0) {
      x.revocationCheckingPolicy = newValue;
      return;
    }
    if (x.jdoStateManager == null) {
      x.revocationCheckingPolicy = newValue;
      return;
    }
    x.jdoStateManager.setStringField(x, 0 + 5, x.revocationCheckingPolicy, newValue);
  }

  /**
   * A string of exactly one character gets an extra XOR with 0x1D before decodeStrings runs. Since
   * 0x1D equals the position-0 key 29 there, the two cancel, and a one-character string comes out
   * unchanged. Longer strings pass through as a fresh char array, which decodeStrings then
   * overwrites in place.
   */
  private static char[] xorChars(String encodedString)
  {
    char[] retChars = encodedString.toCharArray();

    if (retChars.length == 1) {
      retChars[0] = (char)(retChars[0] ^ 0x1D);
    }
    return retChars;
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, so position 6 uses
   * the same key as position 1. The result is interned, so equal strings share one instance.
   */
  private static String decodeStrings(char[] encodedChars) {
    int j = 0; for (int len = encodedChars.length; j < len; j++) {
      int k;
      switch (j % 5) {
      case 0:
        k = 29;
        break;
      case 1:
        k = 62;
        break;
      case 2:
        k = 17;
        break;
      case 3:
        k = 3;
        break;
      case 4:
      default:
        k = 29;
      }

      encodedChars[j] = (char)(encodedChars[j] ^ k);
    }
    return new String(encodedChars).intern();
  }

  // Registers the persistent field metadata of this class with the JDO runtime.
  static
  {
    // Runs after all the static field initializers above, so fieldNames, fieldFlags and
    // encodedStrings are already set. Each ternary looks a Class up only when its cache field is
    // still null. Positions 1 and 3 get the certificate type and the rest get the string type,
    // matching the field numbers.
    fieldTypes = new Class[] {
      stringFieldType != null ? stringFieldType : (stringFieldType = classForName(decodeStrings(xorChars("")))),
      certificateFieldType != null ? certificateFieldType : (certificateFieldType = classForName(decodeStrings(xorChars("")))),
      stringFieldType != null ? stringFieldType : (stringFieldType = classForName(decodeStrings(xorChars("")))),
      certificateFieldType != null ? certificateFieldType : (certificateFieldType = classForName(decodeStrings(xorChars("")))),
      stringFieldType != null ? stringFieldType : (stringFieldType = classForName(decodeStrings(xorChars("")))),
      stringFieldType != null ? stringFieldType : (stringFieldType = classForName(decodeStrings(xorChars("")))) };
    // persistenceSuperclass is never assigned, so null is passed. The new Policy() given here runs
    // the full constructor, so loading the class creates one PolicyId.
    JDOImplHelper.registerClass(
      policyClass != null ? policyClass : (policyClass = classForName(decodeStrings(xorChars("")))), 
      fieldNames, fieldTypes, fieldFlags, 
      persistenceSuperclass, new Policy());
  }
}
