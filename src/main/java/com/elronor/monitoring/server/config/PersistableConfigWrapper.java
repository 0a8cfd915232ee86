/*
 * Stores a per-user StatsConfig in a JDO datastore as two persistent strings: the user and a
 * Base64 form of the Java-serialized config. setConfig serializes the object into
 * serializedConfig, and getConfig rebuilds it on first read and caches it in the transient config
 * field. Every read and write of the two strings goes through static accessors that either touch
 * the field directly or defer to the attached StateManager, depending on jdoFlags. The static
 * initializer registers field metadata and a prototype instance with JDOImplHelper, so the JDO
 * runtime can create and fill instances through jdoNewInstance, jdoReplaceField and
 * jdoProvideField.
 */
package com.elronor.monitoring.server.config;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class PersistableConfigWrapper extends AbstractPersistableObject	implements PersistenceCapable {

	private String user;
	/**
	 * Base64 text of the Java-serialized StatsConfig; this string, not config, is what gets
	 * persisted.
	 */
	private String serializedConfig;
	/**
	 * Cache of the decoded config, transient so it is neither persisted nor written by
	 * writeObject; getConfig rebuilds it lazily.
	 */
	private transient StatsConfig config;
	
	private static final long serialVersionUID = 8151677138254479859L;
	
	/**
	 * Also used as the second entry of jdoFieldNames, so it must name the field handled at local
	 * index 1.
	 */
	public static final String USER_ATTRIB = fromXorChars(toXorChars(""));
	
	/**
	 * A freshly built object has no state manager, so both writes go straight into the fields.
	 */
	public PersistableConfigWrapper(String user, StatsConfig config) throws IOException {
		setUser(this, user);
		this.config = config;
		setConfig(config);	
	}
	
	
	/**
	 * Decodes serializedConfig only while the cache is empty, so after the first call or after
	 * setConfig the cached instance is returned without touching the stored string.
	 */
	public StatsConfig getConfig() throws IOException, ClassNotFoundException  {
		if (config == null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(getSerializedConfig(this)));
			ObjectInputStream ois = new ObjectInputStream(bais);
			config = (StatsConfig) ois.readObject();
			ois.close();
		}
		return config;
	}
	
	/**
	 * The cache is replaced before serialization, so an IOException from writeObject leaves config
	 * updated but serializedConfig unchanged.
	 */
	public void setConfig(StatsConfig config) throws IOException {
		this.config = config;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(config);
		oos.flush();
		oos.close();
		oos.reset();
		// Routed through setSerializedConfig so that on a managed object the state manager is told
		// of the change.
		setSerializedConfig(this, Base64.encode(baos.toByteArray()));
	}
	
	/**
	 * Code below is JDO's generated code for the class
	 */
	
	protected PersistableConfigWrapper() {
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError, so a failed lookup in the static
	 * initializer aborts class loading without a checked handler.
	 */
	static Class classForName(String className) {
	  try {
	      return Class.forName(className);
	  }
	  catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	  }
	}

	/**
	 * LOAD_REQUIRED makes the getters consult the state manager until it replaces the flags, so
	 * fields are fetched on first access rather than read as loaded.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
	    PersistableConfigWrapper result = new PersistableConfigWrapper();
	    result.jdoStateManager = sm;
	    result.jdoFlags = LOAD_REQUIRED;
	    result.jdoCopyKeyFieldsFromObjectId(oid);
	    return result;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
	    PersistableConfigWrapper result = new PersistableConfigWrapper();
	    result.jdoStateManager = sm;
	    result.jdoFlags = LOAD_REQUIRED;
	    return result;
	}

	/**
	 * Must equal the number of cases in jdoReplaceField, jdoProvideField and jdoCopyField.
	 */
	protected static int jdoGetManagedFieldCount() {
	    return 2;
	}

	public void jdoReplaceField(int index) {
	    // Indexes are absolute across the class hierarchy; subtracting the inherited count maps
	    // them to local slots, so with an inherited count of 3 an index of 4 becomes 1 and
	    // replaces user, while 2 becomes -1 and is rejected.
	    index -= jdoInheritedFieldCount;
	    if (index < 0)
	        throw new IllegalArgumentException();
	    switch (index) {
	        case 0 :
	            this.serializedConfig = this.jdoStateManager.replacingStringField(this, index + jdoInheritedFieldCount);
	            return;
	        case 1 :
	            this.user = this.jdoStateManager.replacingStringField(this, index + jdoInheritedFieldCount);
	            return;
	    }
	    throw new IllegalArgumentException();
	}

	public void jdoReplaceFields(int[] index) {
	    for (int i = 0 ; i < index.length ; i++)
	        jdoReplaceField(index[i]);
	}

	public void jdoProvideField(int index) {
	    // Same absolute-to-local mapping as jdoReplaceField, and the state manager gets back the
	    // absolute index it asked for.
	    switch (index - jdoInheritedFieldCount) {
	        case 0: {
	            jdoStateManager.providedStringField(this, index, this.serializedConfig);
	            return;
	        }
	        case 1: {
	            jdoStateManager.providedStringField(this, index, this.user);
	            return;
	        }
	        default: {
	            throw new IllegalArgumentException();
	        }
	    }
	}

	public void jdoProvideFields(int[] index) {
	    for (int i = 0 ; i < index.length ; i++)
	        jdoProvideField(index[i]);
	}

	protected void jdoCopyField(PersistableConfigWrapper other, int index) {
	    index -= jdoInheritedFieldCount;
	    if (index < 0)
	        throw new IllegalArgumentException();
	    switch (index) {
	        case 0 :
	            this.serializedConfig = other.serializedConfig;
	            return;
	        case 1 :
	            this.user = other.user;
	            return;
	    }
	    throw new IllegalArgumentException();
	}

	/**
	 * The cast throws ClassCastException for another type; copying is allowed only between
	 * instances sharing one non-null state manager, so a different manager gives
	 * IllegalArgumentException and none gives IllegalStateException.
	 */
	public void jdoCopyFields(Object other, int[] index) {
	    if (((PersistableConfigWrapper) other).jdoStateManager != this.jdoStateManager)
	        throw new IllegalArgumentException();
	    if (jdoStateManager == null)
	        throw new IllegalStateException();
	    for (int i = 0 ; i < index.length ; i++)
	        jdoCopyField((PersistableConfigWrapper) other, index[i]);
	}

	public void jdoCopyKeyFieldsToObjectId(Object o) {
	}

	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object o) {
	}

	public void jdoCopyKeyFieldsFromObjectId(Object o) {
	}

	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object o) {
	}

	public Object jdoNewObjectIdInstance() {
	    return null;
	}

	public Object jdoNewObjectIdInstance(String s) {
	    return null;
	}

	/**
	 * These status queries return null or false for an object with no state manager attached.
	 */
	public PersistenceManager jdoGetPersistenceManager() {
	    return (jdoStateManager == null)
	        ? null
	        : jdoStateManager.getPersistenceManager(this);
	}

	public Object jdoGetObjectId() {
	    return (jdoStateManager == null)
	        ? null
	        : jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId() {
	    return (jdoStateManager == null)
	        ? null
	        : jdoStateManager.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted() {
	    return (jdoStateManager == null)
	        ? false
	        : jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty() {
	    return (jdoStateManager == null)
	        ? false
	        : jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew() {
	    return (jdoStateManager == null)
	        ? false
	        : jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent() {
	    return (jdoStateManager == null)
	        ? false
	        : jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional() {
	    return (jdoStateManager == null)
	        ? false
	        : jdoStateManager.isTransactional(this);
	}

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
	 * An attached manager decides its own replacement; only the first attachment is checked
	 * against JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is installed.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
	    if (this.jdoStateManager != null) {
	        this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
	        return;
	    }
	    SecurityManager security = System.getSecurityManager();
	    if (security != null)
	        security.checkPermission(JDOPermission.SET_STATE_MANAGER);
	    this.jdoStateManager = sm;
	}

	private static final String getSerializedConfig(PersistableConfigWrapper instance) {
	    // Flags at or below READ_WRITE_OK allow a direct read; otherwise the state manager
	    // supplies the value, unless none is attached or the field is already loaded.
	    if (instance.jdoFlags <= READ_WRITE_OK)
	        return instance.serializedConfig;
	    StateManager sm = instance.jdoStateManager;
	    if (sm == null)
	        return instance.serializedConfig;
	    if (sm.isLoaded(instance, jdoInheritedFieldCount + 0))
	        return instance.serializedConfig;
	    return sm.getStringField(instance, jdoInheritedFieldCount + 0, instance.serializedConfig);
	}

	private static final void setSerializedConfig(PersistableConfigWrapper instance, String value) {
	    // Unlike the getter, only READ_WRITE_OK allows a direct write; any other flag sends the
	    // change to the state manager with both the old and the new value.
	    if (instance.jdoFlags == READ_WRITE_OK) {
	        instance.serializedConfig = value;
	        return;
	    }
	    StateManager sm = instance.jdoStateManager;
	    if (sm == null) {
	        instance.serializedConfig = value;
	        return;
	    }
	    sm.setStringField(instance, jdoInheritedFieldCount + 0, instance.serializedConfig, value);
	}

	private static final String getUser(PersistableConfigWrapper instance) {
	    if (instance.jdoFlags <= READ_WRITE_OK)
	        return instance.user;
	    StateManager sm = instance.jdoStateManager;
	    if (sm == null)
	        return instance.user;
	    if (sm.isLoaded(instance, jdoInheritedFieldCount + 1))
	        return instance.user;
	    return sm.getStringField(instance, jdoInheritedFieldCount + 1, instance.user);
	}

	private static final void setUser(PersistableConfigWrapper instance, String value) {
	    if (instance.jdoFlags == READ_WRITE_OK) {
	        instance.user = value;
	        return;
	    }
	    StateManager sm = instance.jdoStateManager;
	    if (sm == null) {
	        instance.user = value;
	        return;
	    }
	    sm.setStringField(instance, jdoInheritedFieldCount + 1, instance.user, value);
	}

	private void writeObject(ObjectOutputStream oos)
	    throws IOException{
	    // Lets the state manager prepare the persistent fields before default serialization, which
	    // writes user and serializedConfig but skips the transient cache, state manager and flags.
	    jdoPreSerialize();
	    oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois)
	    throws IOException, ClassNotFoundException {
	    ois.defaultReadObject();
	}

	private static int jdoInheritedFieldCount;
	private static String[] jdoFieldNames;
	private static Class[] jdoFieldTypes;
	private static byte[] jdoFieldFlags;
	private static Class jdoSuperclass;
	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;

	static Class ownClass;
	static Class stringClass;
	static {	
	    // Array positions must match the local indexes used by the switches above, and the names,
	    // types and flags arrays must stay the same length.
	    jdoFieldNames = new String[] {
	    	fromXorChars(toXorChars("")), USER_ATTRIB};
	    // stringClass is looked up once and reused for both entries.
	    jdoFieldTypes = new Class[] {
	    	(stringClass != null) ? stringClass : (stringClass = classForName(fromXorChars(toXorChars("")))), 
	    	(stringClass != null) ? stringClass : (stringClass = classForName(fromXorChars(toXorChars(""))))};
	    jdoFieldFlags = new byte[] {21, 21};
	    // The prototype instance is what the JDO runtime calls jdoNewInstance on to create managed
	    // objects.
	    JDOImplHelper.registerClass(
	        ownClass != null ? ownClass : (ownClass = classForName(fromXorChars(toXorChars("")))),
	        jdoFieldNames,
	        jdoFieldTypes,
	        jdoFieldFlags,
	        jdoSuperclass,
	        new PersistableConfigWrapper());
	}

	/**
	 * Flips the character of a one-character string by a fixed mask; longer or empty input is
	 * returned unchanged as a character array.
	 */
	private static char[] toXorChars( final String data ) {
		final char[] chars = data.toCharArray();
		if (chars.length == 1) {
		    chars[ 0 ] ^= 0xe;
		}
		return chars;
	}

	/**
	 * Masks each character in place with a key chosen by position modulo 5, then interns the
	 * result so equal strings share one instance.
	 */
	private static String fromXorChars(final char[]chars) {      
		for (int i = 0; i < chars.length ; i++) {
		    int key;
		    switch (i % 5) {
		        case 0: key = 54; break;
		        case 1: key = 12; break;
		        case 2: key = 30; break;
		        case 3: key = 10; break;
		        default: key = 14; break;
		    }
		    chars[i] ^= key;
		}
		return new String( chars ).intern();
	}

}
