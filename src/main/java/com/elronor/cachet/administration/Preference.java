/*
 * Holds one user's preference value, identified by a component id and key, as a JDO
 * persistence-capable object. The constructor and public methods read and write fields through
 * private static accessors. These use the field directly while no state manager is attached, and
 * otherwise pass the access to the attached StateManager, which may load or record it. The state
 * manager reaches back through jdoReplaceField and jdoProvideField, which map field numbers 0 to 3
 * onto the fields. The static block registers the class with JDOImplHelper when the class is
 * initialised.
 */
package com.elronor.cachet.administration;

/**
 * A stored preference value for a user, addressed by component id and key.
 */

public class Preference implements javax.jdo.spi.PersistenceCapable,
		com.elronor.persistence.PersistableObject {
	/**
	 * The switches number these fields 0 componentId, 1 key, 2 user and 3 value, which is not the
	 * declaration order. A new field must be added to every switch, to jdoGetManagedFieldCount and
	 * to the static tables at the same position.
	 */
	private String componentId;
	private String key;
	private String value;
	private User user;

	/**
	 * At construction jdoFlags is 0 and no state manager is attached, so each setter below just
	 * assigns its field.
	 */
	public Preference(User u, String componentId, String key, String value) {
		setUser(this, u);
		setComponentId(this, componentId);
		setKey(this, key);
		setValue(this, value);
	}

	public String getComponentId() {
		return getComponentId(this);
	}

	public String getKey() {
		return getKey(this);
	}

	public String getValue() {
		return getValue(this);
	}

	public void setValue(String value) {
		setValue(this, value);
	}

	/**
	 * Sums only the componentId and key hashes, matching equals. A null componentId or key makes
	 * this throw NullPointerException.
	 */
	public int hashCode() {
		return getComponentId(this).hashCode() + getKey(this).hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof Preference)) {
			return false;
		}
		Preference other = (Preference) o;
		// User and value are ignored, so two preferences for different users with the same
		// component id and key compare equal.
		return getComponentId(this).equals(other.getComponentId()) &&
			getKey(this).equals(other.getKey());
	}

	/**
	 * Used by jdoNewInstance and by the static registration to create blank instances.
	 */
	protected Preference(){}


	// static linkage routines for JDO
	static Class stringClass;
	static Class userClass;
	static Class preferenceClass;

	/**
	 * A routine for dynamically finding class references
	 * @param className Fully qualified class name
	 * @return The corresponding Class, as returned by Class.forName
	 */
	static Class classForName(String className) {
		// Turns the checked ClassNotFoundException into an Error, so the lookup can run inside
		// static field initialisers, which cannot throw checked exceptions.
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe) {
			// package as an Error
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	} // end method classForName
	
	public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid)
	{
		Preference result = new Preference ();
		result.jdoStateManager = sm;
		// A nonzero flag makes the componentId, key and value getters consult the state manager
		// instead of returning the raw field.
		result.jdoFlags = 1;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm)
	{
		Preference result = new Preference ();
		result.jdoStateManager = sm;
		result.jdoFlags = 1;
		return result;
	}

	protected static int jdoGetManagedFieldCount() {
          // Must equal the number of cases in the field switches and the length of each static
          // field table.
          return 4;
        }

	/**
	 * Nothing in this code assigns it, so it stays 0 and absolute field numbers equal the case
	 * labels. Any number outside 0 to 3 throws IllegalArgumentException.
	 */
	private static int jdoFieldOffset = 0;

	public void jdoReplaceField(int field)
	{
		switch (field - jdoFieldOffset)
		{
			case 0:
				// Assigns the state manager's value straight to the field, bypassing the setters,
				// so the load is not recorded as a change.
				componentId = jdoStateManager.replacingStringField(this, field); return;
			case 1:
				key = jdoStateManager.replacingStringField(this, field); return;
			case 2:
				user = (User) jdoStateManager.replacingObjectField(this, field); return;
			case 3:
				value = jdoStateManager.replacingStringField(this, field); return;
			default:
				throw new IllegalArgumentException ();
		}
	}

	public void jdoReplaceFields(int[] fields)
	{
		for (int i = 0; i < fields.length; i++)
		{
			jdoReplaceField(fields [i]);
		}
        }

	public void jdoProvideField(int field)
	{
		switch (field - jdoFieldOffset)
		{
			case 0:
				// Hands the raw field value to the state manager without going through the
				// getters, so no lazy load is triggered.
				jdoStateManager.providedStringField(this, field, componentId); return;
			case 1:
				jdoStateManager.providedStringField(this, field, key); return;
			case 2:
				jdoStateManager.providedObjectField(this, field, user); return;
			case 3:
				jdoStateManager.providedStringField(this, field, value); return;
			default:
				throw new IllegalArgumentException ();
		}
	}

	public void jdoProvideFields(int[] fields)
	{
		for (int i = 0; i < fields.length; i++)
		{
			jdoProvideField(fields [i]);
		}
	}

	protected void jdoCopyField(Preference equipe, int field)
	{
		switch (field - jdoFieldOffset)
		{
			case 0:
				// Copies raw field values from the other instance without notifying either state
				// manager.
				componentId = equipe.componentId; return;
			case 1:
				key = equipe.key; return;
			case 2:
				user = equipe.user; return;
			case 3:
				value = equipe.value; return;
			default:
				throw new IllegalArgumentException ();
		}
	}	

	public void jdoCopyFields(Object o, int[] fields)
	{
		Preference equipe = (Preference) o;
		// Both instances must share one non-null state manager. The checks run before any copying,
		// so a failure leaves this instance unchanged.
		if (equipe.jdoStateManager != jdoStateManager) throw new IllegalArgumentException ();
		if (jdoStateManager == null) throw new IllegalStateException ();
		for (int i = 0; i < fields.length; i++)
		{
			jdoCopyField (equipe, fields [i]);
		}
	}

	public javax.jdo.PersistenceManager jdoGetPersistenceManager()
	{
		// With no state manager attached, these queries report null or false.
		if (jdoStateManager == null) return null;
		return jdoStateManager.getPersistenceManager(this);
	}

	public Object jdoGetObjectId()
	{
		if (jdoStateManager == null) return null;
		return jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId()
	{
		if (jdoStateManager == null) return null;
		return jdoStateManager.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted()
	{
		if (jdoStateManager == null) return false;
		return jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty()
	{
		if (jdoStateManager == null) return false;
		return jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew()
	{
		if (jdoStateManager == null) return false;
		return jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent()
	{
		if (jdoStateManager == null) return false;
		return jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional()
	{
		if (jdoStateManager == null) return false;
		return jdoStateManager.isTransactional(this);
	}

	public void jdoPreSerialize()
	{
		if (jdoStateManager == null) return;
		jdoStateManager.preSerialize(this);
	}

	public void jdoMakeDirty(String fieldName)
	{
		if (jdoStateManager == null) return;
		jdoStateManager.makeDirty(this, fieldName);
	}

	public void jdoReplaceFlags()
	{
		if (jdoStateManager == null) return;
		jdoFlags = jdoStateManager.replacingFlags(this);
	}

	public synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm)
	throws java.lang.SecurityException
	{
		// The first attachment needs JDOPermission.SET_STATE_MANAGER when a security manager is
		// installed. Replacing an existing manager is left to that manager, which returns
		// whichever manager should remain.
		if (jdoStateManager == null)
		{
			SecurityManager sec = System.getSecurityManager();
			if (sec != null)
			{
				sec.checkPermission(javax.jdo.spi.JDOPermission.SET_STATE_MANAGER);
			}
			jdoStateManager = sm;
		}
		else
		{
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
		}
	}

	public Object jdoNewObjectIdInstance()
	{
		return null;
	}

	public Object jdoNewObjectIdInstance(String jdoIdentity)
	{
		return null;
	}

	public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fm, Object oid)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fm, Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid)
	{
	}

	private static final String getComponentId(Preference instance)
	{
		// An instance built by the public constructor has flags 0 and returns the field. One made
		// by jdoNewInstance has flags 1. If its field is not loaded, the state manager's
		// getStringField result is returned without being stored here.
		if (instance.jdoFlags <= 0) return instance.componentId;
		if (instance.jdoStateManager == null) return instance.componentId;
		if (instance.jdoStateManager.isLoaded(instance, jdoFieldOffset + 0)) return instance.componentId;
		return instance.jdoStateManager.getStringField(instance, jdoFieldOffset + 0, instance.componentId);
	}

	private static final void setComponentId(Preference instance, String value)
	{
		// Only flags of exactly 0, or no state manager, write the field directly. Otherwise the
		// state manager gets the old and new values and decides whether and when the field is
		// assigned.
		if (instance.jdoFlags == 0)
		{
			instance.componentId = value;
			return;
		}
		if (instance.jdoStateManager == null)
		{
			instance.componentId = value;
			return;
		}
		instance.jdoStateManager.setStringField(instance, jdoFieldOffset + 0, instance.componentId, value);
	}

	private static final String getKey(Preference instance)
	{
		if (instance.jdoFlags <= 0) return instance.key;
		if (instance.jdoStateManager == null) return instance.key;
		if (instance.jdoStateManager.isLoaded(instance, jdoFieldOffset + 1)) return instance.key;
		return instance.jdoStateManager.getStringField(instance, jdoFieldOffset + 1, instance.key);
	}

	private static final void setKey(Preference instance, String value)
	{
		if (instance.jdoFlags == 0)
		{
			instance.key = value;
			return;
		}
		if (instance.jdoStateManager == null)
		{
			instance.key = value;
			return;
		}
		instance.jdoStateManager.setStringField(instance, jdoFieldOffset + 1, instance.key, value);
	}

	private static final User getUser(Preference instance)
	{
		// Unlike the string accessors, this checks only whether a state manager is attached, not
		// jdoFlags.
		if (instance.jdoStateManager == null) return instance.user;
		if (instance.jdoStateManager.isLoaded(instance, jdoFieldOffset + 2)) return instance.user;
		return (User) instance.jdoStateManager.getObjectField(instance, jdoFieldOffset + 2, instance.user);
	}

	private static final void setUser(Preference instance, User value)
	{
		if (instance.jdoStateManager == null)
		{
			instance.user = value;
			return;
		}
		instance.jdoStateManager.setObjectField(instance, jdoFieldOffset + 2, instance.user, value);
	}

	private static final String getValue(Preference instance)
	{
		if (instance.jdoFlags <= 0) return instance.value;
		if (instance.jdoStateManager == null) return instance.value;
		if (instance.jdoStateManager.isLoaded(instance, jdoFieldOffset + 3)) return instance.value;
		return instance.jdoStateManager.getStringField(instance, jdoFieldOffset + 3, instance.value);
	}

	private static final void setValue(Preference instance, String value)
	{
		if (instance.jdoFlags == 0)
		{
			instance.value = value;
			return;
		}
		if (instance.jdoStateManager == null)
		{
			instance.value = value;
			return;
		}
		instance.jdoStateManager.setStringField(instance, jdoFieldOffset + 3, instance.value, value);
	}

	/**
	 * Both are transient, so Java serialization does not carry the state manager or flags with the
	 * object.
	 */
	protected transient javax.jdo.spi.StateManager jdoStateManager;
	protected transient byte jdoFlags;

	private static String [] jdoFieldNames = { UNSCRAMBLE(SCRAMBLE("")), UNSCRAMBLE(SCRAMBLE("")), UNSCRAMBLE(SCRAMBLE("")), UNSCRAMBLE(SCRAMBLE(""))};
	/**
	 * Positions line up with field numbers 0 to 3. Each entry reuses a cached static Class when
	 * already set, otherwise resolves it with classForName and caches it.
	 */
	private static Class [] jdoFieldTypes = { stringClass!=null ? stringClass : (stringClass = classForName(UNSCRAMBLE(SCRAMBLE("")))), stringClass!=null ? stringClass : (stringClass = classForName(UNSCRAMBLE(SCRAMBLE("")))), userClass!=null ? userClass : (userClass = classForName(UNSCRAMBLE(SCRAMBLE("")))), stringClass!=null ? stringClass : (stringClass = classForName(UNSCRAMBLE(SCRAMBLE(""))))};
	private static byte [] jdoFieldFlags = { 21, 21, 26, 21 };
	private static Class jdoPersistenceCapableSuperclass;
	static
	{
		// Static initialisers run in textual order, so the name, type and flag tables above are
		// filled before this registration reads them. A prototype instance made by the protected
		// constructor is also registered.
		javax.jdo.spi.JDOImplHelper.registerClass(preferenceClass!=null ? preferenceClass : (preferenceClass = classForName(UNSCRAMBLE(SCRAMBLE("")))), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new Preference ());
	}

		private static char[] SCRAMBLE(String string)
	{
		// Only a one-character input is changed, by XOR with 0x19. Longer or empty strings come
		// back as their unchanged characters.
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] = (char)(chars[0] ^ 0x19); return chars;
		}
		return chars;
	}

	private static String UNSCRAMBLE(char[] chars)
	{
		// Each character is XORed with a key picked by its index mod 5. For example, index 7 gives
		// 7 % 5 = 2 and key 0x35. The array is changed in place, and the result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			switch(i % 5) {
				case 4:
					chars[i] = (char) (chars[i] ^ 0x19); break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x35); break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x2b); break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0x35); break;
				case 0:
					chars[i] = (char) (chars[i] ^ 0x44); break;
			}
		}
		return new String(chars).intern();
	}

}
