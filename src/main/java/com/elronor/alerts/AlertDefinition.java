/*
 * Persists an alert's definition (name, type, description, enabled flag and initial trigger)
 * through JDO and arms the alert by creating ActiveAlert objects. activate builds an ActiveAlert,
 * adds it to the collection that AlertDefinitionsManager keeps under this definition's id, then
 * initializes it. When that alert reports back through activeAlertCompleted, it is dropped and a
 * new one is armed, carrying the fired flag forward. Every persistent field goes through static
 * read/write helpers that hand off to the JDO StateManager when one is attached. preStore
 * registers the object for transaction callbacks, and doPostCommit sends an
 * AlertSingletonOperation over the cluster bus.
 */
package com.elronor.alerts;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.PostTransactionAction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * <p>AlertDefinition holds information applicable across repeated occurrences
 * of an alert, or across the scheduled checking of conditions for an alert.
 * It maintains the list of ActiveAlert objects corresponding to an alert.</p>
 * 
 */

public class AlertDefinition 
	extends AbstractPersistableObject 
	implements PostTransactionAction, PersistenceCapable 
{
	

  private static final Logger log;
  
  /**
   * Compared against the stored type by isAlertTypePartnerStatus; assigned once in the static
   * initializer.
   */
  public static final java.lang.String ALERT_TYPE_PARTNER_STATUS;
  public static final java.lang.String ALERT_TYPE_SLA;
  
  private String name;
  private String type;
  private String description;
  private boolean isEnabled;
  private Trigger initialTrigger;
  /**
   * Held only in memory: it is not one of the five managed fields and is transient, so it is
   * neither stored nor serialized.
   */
  private transient int maxFireAlert;
  /**
   * Set through setFired and passed to the next ActiveAlert when activeAlertCompleted re-arms the
   * alert; in memory only.
   */
  private transient boolean fired;

  /**
   * Offset added to each local field index (0 to 4) to form the absolute JDO field number used
   * with the StateManager.
   */
  private static int jdoInheritedFieldCount;
  /**
   * fieldNames, fieldTypes and fieldFlags are parallel arrays in managed-field order: description,
   * initialTrigger, isEnabled, name, type.
   */
  private static String[] fieldNames;
  private static Class[] fieldTypes;
  private static byte[] fieldFlags;
  private static Class objectIdClass;
  /**
   * Null while the object is unmanaged; every read/write helper then falls back to plain field
   * access.
   */
  protected transient StateManager jdoStateManager;
  protected transient byte jdoFlags;
  static Class jdoFieldClass;
  static Class jdoIdClass;
  static Class persistenceClass;
  private static final long serialVersionUID = 6729018180411815604L;
  /**
   * Log messages and the singleton name, indexed by position; filled in the static initializer
   * before any instance can use them.
   */
  private static String[] stringTable;
  
  public AlertDefinition(String name) {
    // The enabled flag is written before the name, so a newly built definition starts enabled.
    writeEnabled(this, true);
    // Stays at this value until setMaxFireAlert is called. Instances made through the no-argument
    // constructor, such as those from jdoNewInstance, start at 0 instead.
    this.maxFireAlert = -1;
    log.debug(stringTable[3]);
    this.setName(name);
  }
  
  public AlertDefinition( String name, String type ) {
    writeEnabled(this, true);
    this.maxFireAlert = -1;
    log.debug( stringTable[6] + name );
    this.setName( name );
    this.setType( type );
  }
  
  /**
   * <p>Sets the max alert firing count passed on to each activated alert.</p>
   * @param maxFireAlert the max alert firing count.
   */
  public void setMaxFireAlert(final int maxFireAlert) {
    // Affects only ActiveAlerts created afterwards by activate; alerts that already exist keep the
    // count they were given.
    this.maxFireAlert = maxFireAlert;
  }
  
  public void enable(boolean enabled) {
    writeEnabled(this, enabled);
  }
  
  public String getDescription() {
    return readDescription(this);
  }
  
  public String getId() {
    // Without a persistence identity there is no id, so the result is null. getActiveAlerts and
    // clearActiveAlerts then use that null as their key.
    if(this.getIdentity() != null)
      return this.getIdentity().getObjectId().toString();
    else
      return null;
  }
  
  public String getName() {
    return readName(this);
  }
  
  public Trigger getInitialTrigger() {
    return readInitialTrigger(this);
  }
  
  /**
   * <p>This method returns a trigger that has the given id.</p>
   * @param id the id to match the trigger to.
   * @return the trigger with the given id.
   */
  public Trigger getTrigger(String id) {
    // The id is parsed with Long.valueOf, so a non-numeric id throws NumberFormatException before
    // the data store is queried.
    return (Trigger)DataStoreManagerManager.getInstance()
        .currentDataStoreManager().getObject(Long.valueOf(id),Trigger.class);
  }
  
  public String getType(){
	  return readType(this);
  }
  
  public boolean isAlertTypePartnerStatus(){
	  // Calling equals on the constant keeps this false rather than throwing when the stored type
	  // is null.
	  return ALERT_TYPE_PARTNER_STATUS.equals(readType(this)); 
  }
  
  public boolean isAlertTypeSLA(){
	  return ALERT_TYPE_SLA.equals(readType(this));
  }
  
  public boolean isEnabled() {
    return readEnabled(this);
  }
  
  void removeActiveAlert(ActiveAlert alert) {
    // Works on the manager-held collection returned by getActiveAlerts, not on a field of this
    // object.
    log.debug(stringTable[0]);
    
    Collection active= this.getActiveAlerts();
    active.remove(alert);
  }
  
  public AlertDefinition setDescription(String description) {
    writeDescription(this, description);
    return this;
  }
  
  public void setInitialTrigger(Trigger trigger){
	// A different trigger replaces the current one, which is deleted.
	if (readInitialTrigger(this) != null) {
    // Setting the same trigger again returns early, so the current trigger is not deleted.
    if (((Object) readInitialTrigger(this)).equals(trigger)) {
      return;
    }
    // The old trigger is deleted before the new one is written. Passing null therefore deletes the
    // current trigger and leaves the field null.
    readInitialTrigger(this).delete();
  }
  	writeInitialTrigger(this, trigger);
  }
  
  public void setName(String name) {
    writeName(this, name);
  }

  public void setType(String type){
	  writeType(this, type);
   }
  
  /*************************************************************************/
  
  void activate(boolean maxAlertFiresAllowedCheck) {
   // A disabled definition creates no ActiveAlert. This also stops activeAlertCompleted from
   // re-arming it.
   if (readEnabled(this) == false) {
      return;
    }
    ActiveAlert actAlert= new ActiveAlert(this);
    // The caller's flag is stored as the new alert's satisfied state. activeAlertCompleted passes
    // the fired flag here.
    actAlert.setWasSatisfied(maxAlertFiresAllowedCheck);
    actAlert.setMaxFireAlert(this.maxFireAlert);
    
    log.debug(stringTable[1]);
    
    Collection actAlerts= this.getActiveAlerts();
    // The alert joins the shared collection before initialize runs, so it is already listed while
    // it initializes.
    actAlerts.add(actAlert);
    
    actAlert.initialize();
  }
  
  /**
   * <p>Called by an ActiveAlert that has run its course: it is dropped and the
   * alert is armed again for its next occurrence.</p>
   */
  void activeAlertCompleted(ActiveAlert activeAlert) {
    this.getActiveAlerts().remove(activeAlert);
    // The completed alert is removed first, then activate may add a replacement. The collection
    // holds at most the new alert in its place.
    activate(this.fired);
  }

  void setFired(boolean fired) {
    this.fired = fired;
  }

  void clearActiveAlerts() {
    Collection actAlerts= this.getActiveAlerts();
    Iterator iter= actAlerts.iterator();
    // Removal goes through the iterator, which lets the collection shrink during the loop without
    // a ConcurrentModificationException.
    while (iter.hasNext()) {
      ActiveAlert esp= (ActiveAlert) iter.next();
      // Each alert is deactivated before it is removed from the collection.
      esp.deactivate();
      iter.remove();
    }
    AlertDefinitionsManager add= AlertDefinitionsManager.getInstance();
    // Once the collection is empty, the manager is asked to discard this definition by its id.
    add.discardAlertDefinition(this.getId());
  }

  /**
   * <p>The method postCommit() is required to implement the PostTransactionAction
   * interface. This method is called after the transaction is committed to the 
   * database.</p>
   */
  public void postCommit() {
    // Only logs; the cluster notification is sent by doPostCommit.
    log.debug( stringTable[2] );
  }
  
  /**
   * <p>Calls the clusterbus to postCommit the AlertSingleton operation.</p>
   */
  public void doPostCommit() {
    try {
      // Finds the cluster node that runs the singleton named by stringTable[5], then sends it
      // operation code 1 with this definition's id.
      NodeId nodeId = ClusterBus.getBusManager().findNodeRunningSingleton( stringTable[5] );
      AlertSingletonOperation asOp = new AlertSingletonOperation( 1, this.getId() );
      // Blocks until that node responds.
      ClusterBus.getBusManager().sendWithResponse( asOp, nodeId );
    } catch (NotAMemberException e) {
      // Failures are logged and not rethrown, so the caller cannot tell whether the node was
      // reached.
      log.error( stringTable[4], e );
    } catch (InterruptedException e) {
      log.error( stringTable[4], e );
    }
  }
  
  /**
   * <p>See Javadoc for postCommit()</p>
   */
  public void postRollback() {
    // nothing.
  }
  
  /**
   * <p>Stores this to the data store, and registers this object as
   * a PostTransactionAction, meaning we get post commit notifications of when
   * a transaction has been committed.</p>
   */
  @Override
  protected void preStore() {
    super.preStore();
    // Registration happens on every store, after the superclass has done its own pre-store work.
    this.getDataStoreManager().registerTransactionAction(this);
  }
  
  public void refreshDeep() {
    this.refresh();
    if (readInitialTrigger(this) != null) {
      // Refreshes the trigger as well as this object, so both reflect the data store.
      readInitialTrigger(this).refreshDeep();
    }
  }
  
  /**
   * @return all active alerts for this alert definition.
   */
  Collection getActiveAlerts() {
    // Active alerts are kept by AlertDefinitionsManager, keyed by the id string, not inside this
    // persistent object.
    return AlertDefinitionsManager.getInstance().getActiveAlerts(this.getId());
  }

  //JDO Method
  protected AlertDefinition() {}

  
/* JDO persistence-capable methods */

  static Class loadClass(String className) {
  	try {
  	return Class.forName(className);
  	}
  	catch (ClassNotFoundException x) {
  	// Turns the checked ClassNotFoundException into an Error so the static initializer can call
  	// this method without a try block.
  	throw new NoClassDefFoundError(x.getMessage());
  	}
  	}

  public PersistenceCapable jdoNewInstance(StateManager stateManager, Object objectId) {
  AlertDefinition definition = new AlertDefinition();
  definition.jdoStateManager = stateManager;
  // LOAD_REQUIRED makes the read helpers ask the StateManager before returning field values, so
  // fields load on first access.
  definition.jdoFlags = LOAD_REQUIRED;
  definition.jdoCopyKeyFieldsFromObjectId(objectId);
  return definition;
  }

  public PersistenceCapable jdoNewInstance(StateManager stateManager)
  {
  AlertDefinition definition = new AlertDefinition();
  definition.jdoStateManager = stateManager;
  definition.jdoFlags = LOAD_REQUIRED;
  return definition;
  }

  protected static int jdoGetManagedFieldCount() {
  // Five managed fields, matching the five cases in jdoReplaceField, jdoProvideField and
  // jdoCopyField.
  return 5;
  }

  public void jdoReplaceField(int fieldNumber)
  {
  // Absolute field numbers are made local by subtracting the inherited count. For example, with an
  // inherited count of 2, field number 4 becomes case 2 and maps to isEnabled. A number outside
  // the five local slots throws IllegalArgumentException.
  switch (fieldNumber - AlertDefinition.jdoInheritedFieldCount)
  {
  case 0:
  // The StateManager supplies the value to store in this field.
  this.description = jdoStateManager.replacingStringField(this, fieldNumber);
  return;
  case 1:
  this.initialTrigger = (com.elronor.alerts.Trigger)jdoStateManager.replacingObjectField(this, fieldNumber);
  return;
  case 2:
  this.isEnabled = jdoStateManager.replacingBooleanField(this, fieldNumber);
  return;
  case 3:
  this.name = jdoStateManager.replacingStringField(this, fieldNumber);
  return;
  case 4:
  this.type = jdoStateManager.replacingStringField(this, fieldNumber);
  return;
  default:
  throw new IllegalArgumentException();
  }
  }

  public void jdoReplaceFields(int[] fieldNumbers)
  {
  for (int i = 0; i < fieldNumbers.length; ++i) { {
  jdoReplaceField(fieldNumbers[i]);
  }
  }
  }

  public void jdoProvideField(int fieldNumber)
  {
  switch (fieldNumber - AlertDefinition.jdoInheritedFieldCount)
  {
  case 0:
  // The opposite direction: the current value is handed to the StateManager.
  jdoStateManager.providedStringField(this, fieldNumber, this.description);
  return;
  case 1:
  jdoStateManager.providedObjectField(this, fieldNumber, this.initialTrigger);
  return;
  case 2:
  jdoStateManager.providedBooleanField(this, fieldNumber, this.isEnabled);
  return;
  case 3:
  jdoStateManager.providedStringField(this, fieldNumber, this.name);
  return;
  case 4:
  jdoStateManager.providedStringField(this, fieldNumber, this.type);
  return;
  default:
  throw new IllegalArgumentException();
  }
  }

  public void jdoProvideFields(int[] fieldNumbers)
  {
  for (int i = 0; i < fieldNumbers.length; ++i) { {
  jdoProvideField(fieldNumbers[i]);
  }
  }
  }

  protected void jdoCopyField(AlertDefinition o, int fieldNumber)
  {
  // Copies field values directly from another instance; jdoCopyFields checks that both share a
  // StateManager before calling this.
  switch (fieldNumber - AlertDefinition.jdoInheritedFieldCount)
  {
  case 0:
  this.description = o.description;
  return;
  case 1:
  this.initialTrigger = o.initialTrigger;
  return;
  case 2:
  this.isEnabled = o.isEnabled;
  return;
  case 3:
  this.name = o.name;
  return;
  case 4:
  this.type = o.type;
  return;
  default:
  throw new IllegalArgumentException();
  }
  }

  public void jdoCopyFields(Object o, int[] fieldNumbers)
  {
  AlertDefinition other = (AlertDefinition)o;
  // Copying is allowed only between instances managed by the same StateManager, and that
  // StateManager must be non-null.
  if (other.jdoStateManager != this.jdoStateManager)
  throw new IllegalArgumentException();
  if (this.jdoStateManager == null)
  throw new IllegalStateException();
  for (int i = 0; i < fieldNumbers.length; ++i) { {
  jdoCopyField(other, fieldNumbers[i]);
  }
  }
  }

  public PersistenceManager jdoGetPersistenceManager() { if (this.jdoStateManager == null) return null;
  return this.jdoStateManager.getPersistenceManager(this);
  }

  public Object jdoGetObjectId() { if (this.jdoStateManager == null) return null;
  return this.jdoStateManager.getObjectId(this);
  }

  public Object jdoGetTransactionalObjectId() { if (this.jdoStateManager == null) return null;
  return this.jdoStateManager.getTransactionalObjectId(this);
  }

  public boolean jdoIsDeleted() { if (this.jdoStateManager == null) return false;
  return this.jdoStateManager.isDeleted(this);
  }

  public boolean jdoIsDirty() { if (this.jdoStateManager == null) return false;
  return this.jdoStateManager.isDirty(this);
  }

  public boolean jdoIsNew() { if (this.jdoStateManager == null) return false;
  return this.jdoStateManager.isNew(this);
  }

  public boolean jdoIsPersistent() { if (this.jdoStateManager == null) return false;
  return this.jdoStateManager.isPersistent(this);
  }

  public boolean jdoIsTransactional() { if (this.jdoStateManager == null) return false;
  return this.jdoStateManager.isTransactional(this);
  }

  public void jdoPreSerialize() { if (this.jdoStateManager == null) return;
  this.jdoStateManager.preSerialize(this);
  }

  public void jdoMakeDirty(String fieldName) { if (this.jdoStateManager == null) return;
  this.jdoStateManager.makeDirty(this, fieldName);
  }

  public void jdoReplaceFlags() { if (this.jdoStateManager == null) return;
  this.jdoFlags = this.jdoStateManager.replacingFlags(this);
  }

  /**
   * Synchronized so that two threads cannot both swap the manager at once.
   */
  public synchronized void jdoReplaceStateManager(StateManager sm)
  throws SecurityException
  {
  if (this.jdoStateManager != null) {
  // When a StateManager is already attached, it decides what the replacement becomes.
  this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
  } else {
  SecurityManager sec = System.getSecurityManager();
  // A first-time attach needs JDOPermission.SET_STATE_MANAGER whenever a security manager is
  // installed.
  if (sec != null) sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
  this.jdoStateManager = sm;
  }
  }

  public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object objectId) {}

  public void jdoCopyKeyFieldsToObjectId(Object objectId) {}

  public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object objectId) {}

  public void jdoCopyKeyFieldsFromObjectId(Object objectId) {}

  public Object jdoNewObjectIdInstance() {
  return null;
  }

  public Object jdoNewObjectIdInstance(String key) {
  return null;
  }

	private static final String readDescription(AlertDefinition definition)
	{
	// READ_OK and READ_WRITE_OK are both at or below READ_WRITE_OK, and either allows a direct
	// read. Otherwise the value comes straight from the field when there is no StateManager or the
	// field is loaded; only then is the StateManager asked, with the current value passed along.
	if (definition.jdoFlags <= READ_WRITE_OK) return definition.description;
	StateManager stateManager = definition.jdoStateManager;
	if (stateManager == null) return definition.description;
	if (stateManager.isLoaded(definition, AlertDefinition.jdoInheritedFieldCount + 0)) return definition.description;
	return stateManager.getStringField(definition, AlertDefinition.jdoInheritedFieldCount + 0, definition.description);
	}

	private static final void writeDescription(AlertDefinition definition, String description)
{
// Only READ_WRITE_OK allows a direct write. Under any other flag an attached StateManager receives
// both the old and the new value so it can track the change.
if (definition.jdoFlags == READ_WRITE_OK)
{
definition.description = description;
return;
}
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null)
{
definition.description = description;
return;
}
stateManager.setStringField(definition, AlertDefinition.jdoInheritedFieldCount + 0, definition.description, description);
}

/**
 * This helper does not check jdoFlags. Whenever a StateManager is attached it is consulted unless
 * the field is already loaded.
 */
private static final Trigger readInitialTrigger(AlertDefinition definition) { StateManager stateManager = definition.jdoStateManager;
if (stateManager == null) return definition.initialTrigger;
if (stateManager.isLoaded(definition, AlertDefinition.jdoInheritedFieldCount + 1)) return definition.initialTrigger;
return (Trigger)stateManager.getObjectField(definition, AlertDefinition.jdoInheritedFieldCount + 1, definition.initialTrigger);
}

private static final void writeInitialTrigger(AlertDefinition definition, Trigger initialTrigger)
{
// Also ignores jdoFlags: with a StateManager attached, every write goes through it.
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null)
{
definition.initialTrigger = initialTrigger;
return;
}
stateManager.setObjectField(definition, AlertDefinition.jdoInheritedFieldCount + 1, definition.initialTrigger, initialTrigger);
}

private static final boolean readEnabled(AlertDefinition definition) {
if (definition.jdoFlags <= READ_WRITE_OK) return definition.isEnabled;
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null) return definition.isEnabled;
if (stateManager.isLoaded(definition, AlertDefinition.jdoInheritedFieldCount + 2)) return definition.isEnabled;
return stateManager.getBooleanField(definition, AlertDefinition.jdoInheritedFieldCount + 2, definition.isEnabled);
}

private static final void writeEnabled(AlertDefinition definition, boolean isEnabled)
{
if (definition.jdoFlags == READ_WRITE_OK)
{
definition.isEnabled = isEnabled;
return;
}
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null)
{
definition.isEnabled = isEnabled;
return;
}
stateManager.setBooleanField(definition, AlertDefinition.jdoInheritedFieldCount + 2, definition.isEnabled, isEnabled);
}

private static final String readName(AlertDefinition definition)
{
if (definition.jdoFlags <= READ_WRITE_OK) return definition.name;
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null) return definition.name;
if (stateManager.isLoaded(definition, AlertDefinition.jdoInheritedFieldCount + 3)) return definition.name;
return stateManager.getStringField(definition, AlertDefinition.jdoInheritedFieldCount + 3, definition.name);
}

private static final void writeName(AlertDefinition definition, String name)
{
if (definition.jdoFlags == READ_WRITE_OK)
{
definition.name = name;
return;
}
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null)
{
definition.name = name;
return;
}
stateManager.setStringField(definition, AlertDefinition.jdoInheritedFieldCount + 3, definition.name, name);
}

private static final String readType(AlertDefinition definition)
{
if (definition.jdoFlags <= READ_WRITE_OK) return definition.type;
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null) return definition.type;
if (stateManager.isLoaded(definition, AlertDefinition.jdoInheritedFieldCount + 4)) return definition.type;
return stateManager.getStringField(definition, AlertDefinition.jdoInheritedFieldCount + 4, definition.type);
}

private static final void writeType(AlertDefinition definition, String type)
{
if (definition.jdoFlags == READ_WRITE_OK)
{
definition.type = type;
return;
}
StateManager stateManager = definition.jdoStateManager;
if (stateManager == null)
{
definition.type = type;
return;
}
stateManager.setStringField(definition, AlertDefinition.jdoInheritedFieldCount + 4, definition.type, type);
}

	/**
	 * Serialization methods; the state manager is notified before writing.
	 */
	private void writeObject(ObjectOutputStream stream)
			throws IOException
	{
		// Gives the StateManager a chance to prepare, for example by loading fields, before
		// default serialization writes them.
		this.jdoPreSerialize();
		stream.defaultWriteObject();
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException
	{
		stream.defaultReadObject();
	}
	  private static char[] toXorChars(String val) {
	    // Returns the characters unchanged, except that a one-character string has its only char
	    // XORed with 52.
	    char[] chars = val.toCharArray();
	    if (chars.length == 1) {
	      chars[0] ^= 52;
	    }
	    return chars;
	  }

	  private static String fromXorChars(char[] val) {
	    int offset = 0;
	    for (int len = val.length; offset < len; offset++) {
	      int c = val[offset];
	      // Each char is XORed with one of five keys, chosen by its position modulo 5. For
	      // example, positions 0 and 5 use 103, and position 4 uses 52.
	      switch (offset % 5) {
	      case 1:
	        c ^= 79;
	        break;
	      case 2:
	        c ^= 93;
	        break;
	      case 3:
	        c ^= 63;
	        break;
	      case 0:
	        c ^= 103;
	        break;
	      default:
	        c ^= 52;
	      }
	      val[offset] = (char) c;
	    }
	    // The array is changed in place, and the result is interned so that equal strings share
	    // one instance.
	    return new String(val).intern();
	  }
	  
	  static {
	    // Builds the constants, string table and logger before registration, because constructors
	    // and methods index stringTable and use log.
	    String[] strings = new String[7];
	    ALERT_TYPE_PARTNER_STATUS = fromXorChars(toXorChars(""));

	    ALERT_TYPE_SLA = fromXorChars(toXorChars(""));

	    strings[0] = fromXorChars(toXorChars(""));
	    strings[1] = fromXorChars(toXorChars(""));
	    strings[2] = fromXorChars(toXorChars(""));
	    strings[3] = fromXorChars(toXorChars(""));
	    strings[4] = fromXorChars(toXorChars(""));
	    strings[5] = fromXorChars(toXorChars(""));
	    strings[6] = fromXorChars(toXorChars(""));
	    stringTable = strings;

	    log = Logger.getLogger(fromXorChars(toXorChars("")));

	    fieldNames = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
	        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
	    // Each Class is loaded once and cached in a static field. Entries 0, 3 and 4 reuse
	    // jdoFieldClass for the three String fields.
	    fieldTypes = new Class[] { jdoFieldClass != null ? jdoFieldClass : (jdoFieldClass = loadClass(fromXorChars(toXorChars("")))),
	        jdoIdClass != null ? jdoIdClass : (jdoIdClass = loadClass(fromXorChars(toXorChars("")))), 
	        boolean.class,
	        jdoFieldClass != null ? jdoFieldClass : (jdoFieldClass = loadClass(fromXorChars(toXorChars("")))),
	        jdoFieldClass != null ? jdoFieldClass : (jdoFieldClass = loadClass(fromXorChars(toXorChars("")))) };

	    // One flag byte per managed field, in fieldNames order. The entry for initialTrigger
	    // differs from the others, matching its accessors, which skip the jdoFlags check.
	    fieldFlags = new byte[] { 21, 26, 21, 21, 21 };
	    // Registers the field metadata together with a prototype instance made by the no-argument
	    // constructor. JDO uses it to create instances through jdoNewInstance.
	    JDOImplHelper.registerClass(persistenceClass != null ? persistenceClass : (persistenceClass = loadClass(fromXorChars(toXorChars("")))), fieldNames, fieldTypes, fieldFlags, objectIdClass, new AlertDefinition());
	  }
}
