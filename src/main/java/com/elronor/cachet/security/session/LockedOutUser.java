/*
 * Stores a lock-out record made of a user identifier, a canReap flag and a millisecond timestamp,
 * in a form a JDO implementation can persist. Public accessors go through static read and write
 * helpers, which use the field directly until a StateManager is attached and jdoFlags is nonzero,
 * and otherwise route through the manager. The static initializer registers the field metadata
 * with JDOImplHelper. The manager then moves values in and out with jdoProvideField and
 * jdoReplaceField, using field numbers 0 for canReap, 1 for timestamp and 2 for userId.
 */
package com.elronor.cachet.security.session;

import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Persistence-capable record of a user that is locked out of the system.
 */
public class LockedOutUser implements PersistenceCapable {
	/**
	 * Managed field number 2; access goes through readUserId and writeUserId so an attached
	 * StateManager can intercept it.
	 */
	String userId;
	/**
	 * Managed field number 0.
	 */
	boolean canReap;
    /**
     * Managed field number 1, in milliseconds since the epoch as produced by Date.getTime.
     */
    long timestamp;
	
	/**
	 * On a newly built object jdoFlags is 0, so each write helper stores straight into the field;
	 * canReap starts as true and the timestamp is the creation time.
	 */
	public LockedOutUser(String userId) {
		writeUserId(this, userId);
		writeTimestamp(this, new Date().getTime());
		writeCanReap(this, true);
	}
	
	public LockedOutUser(String userId, boolean canReap) {
		// this(userId) runs first and sets canReap to true, so the call below overwrites that
		// default with the caller's value.
		this(userId);
		writeCanReap(this,canReap);
	}
	
	public String getUserId() {
		return readUserId(this);
	}
	
	public long getTimestamp() {
		return readTimestamp(this);
	}
    public void setTimestamp(long timestamp) {
        writeTimestamp(this, timestamp);
    }
	
	public boolean canReap() {
		return readCanReap(this);
	}
	
	public void setCanReap(boolean canReap) {
		writeCanReap(this,canReap);
	}
	
	//======================================================
	// JDO Persistence Functions
	protected LockedOutUser() {
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static
	 * initializer can call this without a try block.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Setting jdoFlags to 1 makes the read helpers ask the state manager for fields that are not
	 * yet loaded. The key-copy call below is empty, so the object ID leaves the new instance's
	 * fields untouched.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		LockedOutUser lou =new LockedOutUser();
		lou.jdoStateManager			=sm;
		lou.jdoFlags					=1;
		lou.jdoCopyKeyFieldsFromObjectId(oid);
		return lou;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
		LockedOutUser lou =new LockedOutUser();
		lou.jdoStateManager			=sm;
		lou.jdoFlags					=1;
		return lou;
	}
	
	/**
	 * Must match the three entries in fieldNames, fieldTypes and fieldFlags.
	 */
	protected static int jdoGetManagedFieldCount() {
		return 3;
	}

	//======================================================
	// JDO Persistence methods
	protected transient StateManager jdoStateManager;
	
	protected transient byte      jdoFlags;
	/**
	 * Added to each local index to form a field number; at 0 the field number equals the index, so
	 * number 2 means userId.
	 */
	private static int          managedFieldOffset = 0;
	private static String[]     fieldNames;
	private static Class[]      fieldTypes;
	private static byte[]       fieldFlags;
	private static Class        superClass;
	static Class userIdFieldClass;
	static Class class$com$elronor$cachet$security$session$LockedOutUser;
	static        {
		fieldNames  = new String[] {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};
		fieldTypes  = new Class[]  {Boolean.TYPE, 
									Long.TYPE,
									(userIdFieldClass != null ? userIdFieldClass : 
										(userIdFieldClass = class$(decodeString(prepareChars("")))))};
		// One flag byte per managed field, in the same order as fieldNames and fieldTypes.
		fieldFlags  = new byte[]   {21,21,21};
		// Registers the metadata together with a prototype instance built by the protected
		// no-argument constructor, whose jdoNewInstance methods produce managed copies.
		JDOImplHelper.registerClass(
			(class$com$elronor$cachet$security$session$LockedOutUser != null ? class$com$elronor$cachet$security$session$LockedOutUser : (class$com$elronor$cachet$security$session$LockedOutUser = class$(decodeString(prepareChars("")))))
			, 
			
			fieldNames, 
			fieldTypes, 
			fieldFlags,    
			
			superClass, 
			new LockedOutUser());
	}

	/**
	 * All four key-copy methods do nothing, and both jdoNewObjectIdInstance methods return null.
	 */
	public void jdoCopyKeyFieldsFromObjectId(Object oid)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fieldConsumer, Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fieldSupplier, Object oid)
	{
	}

	/**
	 * Example: fieldNumber 1 minus offset 0 gives index 1, which copies timestamp. A negative
	 * index or one above 2 throws IllegalArgumentException.
	 */
	protected void jdoCopyField(LockedOutUser other, int fieldNumber)
	{
		int fieldIndex = fieldNumber - managedFieldOffset;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex)
		{
			case 0:
			{
				canReap = other.canReap;
				break;
			}
			case 1:
			{
				timestamp = other.timestamp;
				break;
			}
			case 2:
			{
				userId = other.userId;
				break;
			}
			default:
			{
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * The cast throws ClassCastException for any other type. Both objects must share the same
	 * non-null StateManager before any field is copied, and the fields are copied in array order.
	 */
	public void jdoCopyFields(Object other, int[] fieldNumbers)
	{
		LockedOutUser lockedOutUser = (LockedOutUser)other;
		if (lockedOutUser.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
		if (jdoStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldNumbers.length; i++)
			jdoCopyField(lockedOutUser, fieldNumbers[i]);
	}

	/**
	 * Without a StateManager the instance is unmanaged, so every status query here returns false.
	 */
	public boolean jdoIsDeleted() {
		return jdoStateManager == null ? false : jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty() {
		return jdoStateManager == null ? false : jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew() {
		return jdoStateManager == null ? false : jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent() {
		return jdoStateManager == null ? false : jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional() {
		return jdoStateManager == null ? false : jdoStateManager.isTransactional(this);
	}

	/**
	 * Marking a field dirty is a no-op on an unmanaged instance.
	 */
	public void jdoMakeDirty(String fieldName) {
	   if (jdoStateManager == null) return;
	   jdoStateManager.makeDirty(this, fieldName);
	}

	public Object jdoNewObjectIdInstance()
	{
		return null;
	}

	public Object jdoNewObjectIdInstance(String key)
	{
		return null;
	}

	public PersistenceManager jdoGetPersistenceManager() {
		return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
	}

	public Object jdoGetObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
	}

	public void jdoPreSerialize() {
		if (jdoStateManager == null) return;
		jdoStateManager.preSerialize(this);
	}

	/**
	 * Hands the current raw field value to the StateManager, which is how the manager reads the
	 * object for storage.
	 */
	public void jdoProvideField(int fieldNumber)
	{
		int fieldIndex = fieldNumber - managedFieldOffset;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex)
		{
			case 0:
			{
				jdoStateManager.providedBooleanField(this, fieldNumber, canReap);
				break;
			}
			case 1:
			{
				jdoStateManager.providedLongField(this, fieldNumber, timestamp);
				break;
			}
			case 2:
			{
				jdoStateManager.providedStringField(this, fieldNumber, userId);
				break;
			}
			default:
			{
				throw new IllegalArgumentException();
			}
		}
	}

	public void jdoProvideFields(int[] fieldNumbers)
	{
		int i=0;
		while (i < fieldNumbers.length) {
			jdoProvideField(fieldNumbers[i]);
			++i;
		}
	}

	/**
	 * The reverse of jdoProvideField: the StateManager supplies the value and it is written
	 * straight into the field, bypassing the write helpers.
	 */
	public void jdoReplaceField(int fieldNumber)
	{
		int fieldIndex = fieldNumber - managedFieldOffset;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex)
		{
			case 0:
			{
				canReap = jdoStateManager.replacingBooleanField(this, fieldNumber);
				break;
			}
			case 1:
			{
				timestamp = jdoStateManager.replacingLongField(this, fieldNumber);
				break;
			}
			case 2:
			{
				userId = jdoStateManager.replacingStringField(this, fieldNumber);
				break;
			}
			default:
			{
				throw new IllegalArgumentException();
			}
		}
	}

	public void jdoReplaceFields(int[] fieldNumbers)
	{
		int i=0;
		while (i < fieldNumbers.length) {
			jdoReplaceField(fieldNumbers[i]);
			++i;
		}
	}

	public void jdoReplaceFlags() {
		if (jdoStateManager == null) return;
		jdoFlags = jdoStateManager.replacingFlags(this);
	}

	/**
	 * An attached manager decides its own replacement. Only the first attachment is checked
	 * against JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is installed.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm)
		throws SecurityException
	{
		if (jdoStateManager != null)
		{
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
			return;
		}
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null)
			securityManager.checkPermission(JDOPermission.SET_STATE_MANAGER);
		jdoStateManager = sm;
	}

	//===================================================
	//-- Private helper functions
	//
	static final boolean readCanReap(LockedOutUser consumerObject)
	{
		// A flag value of 0 or below, a missing manager, or a field already loaded returns the raw
		// field. Otherwise the manager is asked, with the current value passed as a fallback.
		// Example: a managed instance with timestamp unloaded fetches it through getLongField.
		if (consumerObject.jdoFlags <= 0) return consumerObject.canReap;
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) return consumerObject.canReap;
		int fieldNumber = 0 + managedFieldOffset;
		if (stateManager.isLoaded(consumerObject, fieldNumber)) return consumerObject.canReap;
		return stateManager.getBooleanField(consumerObject, fieldNumber, consumerObject.canReap);
	}

	/**
	 * Only a flag value of exactly 0 writes directly, unlike the read side's test of 0 or below. A
	 * managed write passes both the old and the new value, and the field assignment is left to
	 * setBooleanField.
	 */
	static final void writeCanReap(LockedOutUser consumerObject, boolean newValue)
	{
		if (consumerObject.jdoFlags == 0) {
			consumerObject.canReap = newValue;
			return;
		}
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) {
			consumerObject.canReap = newValue;
			return;
		}
		stateManager.setBooleanField(consumerObject, 0 + managedFieldOffset, consumerObject.canReap, newValue);
	}

	static final long readTimestamp(LockedOutUser consumerObject)
	{
		if (consumerObject.jdoFlags <= 0) return consumerObject.timestamp;
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) return consumerObject.timestamp;
		int fieldNumber = 1 + managedFieldOffset;
		if (stateManager.isLoaded(consumerObject, fieldNumber)) return consumerObject.timestamp;
		return stateManager.getLongField(consumerObject, fieldNumber, consumerObject.timestamp);
	}

	/**
	 * Follows the same direct-or-managed rule as writeCanReap, for field number 1.
	 */
	static final void writeTimestamp(LockedOutUser consumerObject, long newValue)
	{
		if (consumerObject.jdoFlags == 0) {
			consumerObject.timestamp = newValue;
			return;
		}
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) {
			consumerObject.timestamp = newValue;
			return;
		}
		stateManager.setLongField(consumerObject, 1 + managedFieldOffset, consumerObject.timestamp, newValue);
		return;
	}

	/**
	 * Follows the same load check as readCanReap, for field number 2.
	 */
	static final String readUserId(LockedOutUser consumerObject)
	{
		if (consumerObject.jdoFlags <= 0) return consumerObject.userId;
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) return consumerObject.userId;
		int fieldNumber = 2 + managedFieldOffset;
		if (stateManager.isLoaded(consumerObject, fieldNumber)) return consumerObject.userId;
		return stateManager.getStringField(consumerObject, fieldNumber, consumerObject.userId);
	}

	static final void writeUserId(LockedOutUser consumerObject, String newValue)
	{
		if (consumerObject.jdoFlags == 0) {
			consumerObject.userId = newValue;
			return;
		}
		StateManager stateManager = consumerObject.jdoStateManager;
		if (stateManager == null) {
			consumerObject.userId = newValue;
			return;
		}
		stateManager.setStringField(consumerObject, 2 + managedFieldOffset, consumerObject.userId, newValue);
		return;
	}

	/** Decodes in place by XOR with a repeating five-value key. */
	private static String decodeString (char[] x) {
		// Mutates the array it receives, choosing the key by position modulo 5. For example, index
		// 7 gives 7 % 5 = 2 and uses the third key value. The result is interned.
		int sl = (x.length);
		char[] dl = x;
		for (int i = 0; i < sl; i++) {
			switch (i % 5) {
				case 0:
					dl[i] = (char) (dl[i] ^ 'v');
					break;
				case 1:
					dl[i] = (char) (dl[i] ^ 'R');
					break;
				case 2:
					dl[i] = (char) (dl[i] ^ 'o');
					break;
				case 3:
					dl[i] = (char) (dl[i] ^ 'K');
					break;
				default:
					dl[i] = (char) (dl[i] ^ 10);
			}
		}
		return new String(dl).intern();
	}

	/**
	 * Converts the string to chars; a single-char string gets its char
	 * XORed with an extra mask before decoding.
	 */
	private static char[] prepareChars (String arg) {
		// The extra mask on a single character stacks with the position-0 key that decodeString
		// applies afterwards.
		char[] no = arg.toCharArray();
		if (no.length == 1) no[0] = (char) (no[0] ^ 0x000a);
		return no;
	}
}
