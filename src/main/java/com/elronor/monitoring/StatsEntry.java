/*
 * Holds one statistic sample (component, attribute, node, category, timestamp and value) and makes
 * it storable through JDO with hand-written PersistenceCapable methods. The static block registers
 * field names, types and flags with JDOImplHelper along with a prototype instance, which the JDO
 * runtime copies through jdoNewInstance. Every access to a managed field goes through a static
 * read or write helper: it uses the field directly when no state manager is attached or jdoFlags
 * allow it, and otherwise delegates to the attached StateManager for lazy loading and change
 * tracking. A field's number is its position in the registered arrays plus fieldOffset, and every
 * switch in the class must keep that order.
 */
package com.elronor.monitoring;

import com.elronor.monitoring.server.StatData;
import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class StatsEntry extends AbstractPersistableObject implements
		PersistenceCapable {
	/**
	 * JDO numbers these six fields attribute 0, category 1, component 2, node 3, timestamp 4,
	 * value 5 (relative to fieldOffset), which is not their declaration order.
	 */
	private String component;
	private String attribute;
	private String node;
	private String category;
	private long timestamp;
	private String value;
	/**
	 * Registration metadata for JDOImplHelper; the three arrays run in parallel by relative field
	 * number, so fieldTypes[4] is long to match timestamp.
	 */
	private static String[] fieldNames;
	private static Class[] fieldTypes;
	private static byte[] fieldFlags;
	private static Class persistentClass;
	/**
	 * Class objects cached so that loadClass runs only while the cache is still null.
	 */
	static Class ownerClass;
	static Class entryClass;
	private static final long serialVersionUID = -5535107575048109067L;
	private static final String[] stringTable;

	static {
		// Labels that toString puts before node, component, attribute and value, taken at indexes
		// 3, 2, 1 and 0 in that order.
		stringTable = new String[] {
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")) };

		// The order of these names must match the case numbers in jdoReplaceField, jdoProvideField
		// and jdoCopyField.
		fieldNames = new String[] {
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")),
				stringOf(charsOf("")) };

		// Java evaluates the elements left to right, so the first element loads ownerClass and
		// stores it. The later reference-typed elements find it non-null and reuse that same
		// Class.
		StatsEntry.fieldTypes = new Class[] {
				ownerClass != null ? ownerClass
						: (StatsEntry.ownerClass = StatsEntry
								.loadClass(stringOf(charsOf("")))),
				ownerClass != null ? ownerClass
						: (StatsEntry.ownerClass = StatsEntry
								.loadClass(stringOf(charsOf("")))),
				ownerClass != null ? ownerClass
						: (StatsEntry.ownerClass = StatsEntry
								.loadClass(stringOf(charsOf("")))),
				ownerClass != null ? ownerClass
						: (StatsEntry.ownerClass = StatsEntry
								.loadClass(stringOf(charsOf("")))),
				Long.TYPE,
				ownerClass != null ? ownerClass
						: (StatsEntry.ownerClass = StatsEntry
								.loadClass(stringOf(charsOf("")))) };

		// One flag per managed field; the array must be as long as fieldNames.
		StatsEntry.fieldFlags = new byte[] { 21, 21, 21, 21, 21, 21 };

		// This call needs the three arrays already built. The prototype comes from the protected
		// constructor and has no state manager.
		JDOImplHelper
				.registerClass(
						entryClass != null ? entryClass
								: (entryClass = StatsEntry
										.loadClass(stringOf(charsOf("")))),
						StatsEntry.fieldNames, StatsEntry.fieldTypes,
						StatsEntry.fieldFlags, StatsEntry.persistentClass,
						new StatsEntry());
	}

	/**
	 * Even here values go through the write helpers. On a fresh instance jdoFlags is 0
	 * (READ_WRITE_OK) and jdoStateManager is null, so each helper simply stores the value.
	 */
	public StatsEntry(String component, String attribute, String node,
			String category, long timestamp, String value) {
		writeComponent(this, component);
		writeAttribute(this, attribute);
		writeNode(this, node);
		writeCategory(this, category);
		writeTimestamp(this, timestamp);
		writeValue(this, value);
	}

	public String getComponent() {
		return readComponent(this);
	}

	public String getAttribute() {
		return readAttribute(this);
	}

	public String getNode() {
		return readNode(this);
	}

	public long getTimestamp() {
		return readTimestamp(this);
	}

	public String getCategory() {
		return readCategory(this);
	}

	public String getValue() {
		return readValue(this);
	}

	/**
	 * Copies through the read helpers, so any field not yet loaded is fetched from the state
	 * manager before StatData is built.
	 */
	public StatData getStatsData() {
		return new StatData(readComponent(this), readAttribute(this),
				readNode(this), readCategory(this), readTimestamp(this),
				readValue(this));
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(StatsEntry.stringTable[3]).append(readNode(this));
		result.append(StatsEntry.stringTable[2]).append(readComponent(this));
		result.append(StatsEntry.stringTable[1]).append(readAttribute(this));
		result.append(StatsEntry.stringTable[0]).append(readValue(this))
				.append("");
		return result.toString();
	}

	/**
	 * Leaves every field at its default. It serves as the registered prototype and as the base for
	 * jdoNewInstance.
	 */
	protected StatsEntry() {
		super();
	}

	// JDO related methods and attributes follow

	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException _ex) {
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}

	/**
	 * Sets LOAD_REQUIRED so the first read of each field asks the state manager. The key copy has
	 * no effect because jdoCopyKeyFieldsFromObjectId has an empty body.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		StatsEntry result = new StatsEntry();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
		StatsEntry result = new StatsEntry();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}

	/**
	 * Must equal the length of the registered arrays, six.
	 */
	protected static int jdoGetManagedFieldCount() {
		return 6;
	}

	/**
	 * Takes an absolute field number. Subtracting fieldOffset gives the array position, and any
	 * position below 0 or above 5 throws IllegalArgumentException. Example: with fieldOffset 0, i
	 * = 4 pulls a long from the state manager into timestamp.
	 */
	public void jdoReplaceField(int i) {
		int index = i - StatsEntry.fieldOffset;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
		case 0:
			this.attribute = jdoStateManager.replacingStringField(
					this, i);
			return;
		case 1:
			this.category = jdoStateManager.replacingStringField(this,
					i);
			return;
		case 2:
			this.component = jdoStateManager.replacingStringField(this,
					i);
			return;
		case 3:
			this.node = jdoStateManager.replacingStringField(this, i);
			return;
		case 4:
			this.timestamp = jdoStateManager.replacingLongField(this, i);
			return;
		case 5:
			this.value = jdoStateManager.replacingStringField(this, i);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Applies the numbers in the given order. An invalid number throws after the earlier ones have
	 * already been replaced.
	 */
	public void jdoReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; ++i) {
			jdoReplaceField(fieldNumbers[i]);
		}
	}

	/**
	 * Hands the raw field value to the state manager without going through a read helper, so it
	 * never triggers a load.
	 */
	public void jdoProvideField(int i) {
		int index = i - StatsEntry.fieldOffset;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
		case 0:
			jdoStateManager.providedStringField(this, i, attribute);
			return;
		case 1:
			jdoStateManager.providedStringField(this, i, category);
			return;
		case 2:
			jdoStateManager.providedStringField(this, i, component);
			return;
		case 3:
			jdoStateManager.providedStringField(this, i, node);
			return;
		case 4:
			jdoStateManager.providedLongField(this, i, timestamp);
			return;
		case 5:
			jdoStateManager.providedStringField(this, i, value);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void jdoProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; ++i) {
			jdoProvideField(fieldNumbers[i]);
		}
	}

	/**
	 * Raw copy from another instance with the same numbering and bounds checks as jdoReplaceField.
	 */
	protected void jdoCopyField(StatsEntry obj, int i) {
		int index = i - StatsEntry.fieldOffset;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
		case 0:
			this.attribute = obj.attribute;
			return;
		case 1:
			this.category = obj.category;
			return;
		case 2:
			this.component = obj.component;
			return;
		case 3:
			this.node = obj.node;
			return;
		case 4:
			this.timestamp = obj.timestamp;
			return;
		case 5:
			this.value = obj.value;
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The cast fails for any other type. A differing state manager gives IllegalArgumentException.
	 * Two unmanaged instances pass that first check and then fail with IllegalStateException.
	 */
	public void jdoCopyFields(Object obj, int[] fieldNumbers) {
		StatsEntry other = (StatsEntry) obj;
		if (other.jdoStateManager != jdoStateManager) {
			throw new IllegalArgumentException();
		}
		if (jdoStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldNumbers.length; ++i) {
			jdoCopyField(other, fieldNumbers[i]);
		}
	}

	/**
	 * These status queries answer null or false when no state manager is attached, which is how an
	 * unmanaged instance reports itself.
	 */
	public PersistenceManager jdoGetPersistenceManager() {
		return jdoStateManager == null ? null : jdoStateManager
				.getPersistenceManager(this);
	}

	public Object jdoGetObjectId() {
		return jdoStateManager == null ? null : jdoStateManager
				.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId() {
		return jdoStateManager == null ? null : jdoStateManager
				.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted() {
		return jdoStateManager == null ? false : jdoStateManager
				.isDeleted(this);
	}

	public boolean jdoIsDirty() {
		return jdoStateManager == null ? false : jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew() {
		return jdoStateManager == null ? false : jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent() {
		return jdoStateManager == null ? false : jdoStateManager
				.isPersistent(this);
	}

	public boolean jdoIsTransactional() {
		return jdoStateManager == null ? false : jdoStateManager
				.isTransactional(this);
	}

	/**
	 * Lets the state manager load whatever it needs before default serialization writes the
	 * fields.
	 */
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
	 * These key methods have empty bodies and both jdoNewObjectIdInstance overloads return null,
	 * so the instance supplies no identity of its own; jdoGetObjectId asks the state manager
	 * instead.
	 */
	public void jdoCopyKeyFieldsToObjectId(
			PersistenceCapable.ObjectIdFieldSupplier fs, Object oid) {
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid) {
	}

	public void jdoCopyKeyFieldsFromObjectId(
			PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) {
	}

	public void jdoCopyKeyFieldsFromObjectId(Object oid) {
	}

	public Object jdoNewObjectIdInstance() {
		return null;
	}

	public Object jdoNewObjectIdInstance(String name) {
		return null;
	}

	/**
	 * The refreshed flags decide whether the read and write helpers bypass the state manager.
	 */
	public void jdoReplaceFlags() {
		if (jdoStateManager == null) {
			return;
		}
		jdoFlags = jdoStateManager.replacingFlags(this);
	}

	/**
	 * Synchronized so that two replacements cannot interleave. When a manager is already attached,
	 * it decides the replacement. Otherwise, when a SecurityManager is installed, the first
	 * attachment needs JDOPermission.SET_STATE_MANAGER.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm)
			throws SecurityException {
		if (this.jdoStateManager != null) {
			this.jdoStateManager = this.jdoStateManager.replacingStateManager(
					this, sm);
			return;
		}
		SecurityManager s = System.getSecurityManager();
		if (s != null) {
			s.checkPermission(JDOPermission.SET_STATE_MANAGER);
		}
		this.jdoStateManager = sm;
	}

	/**
	 * Transient, so a serialized copy arrives with a null manager and flags 0, and then reads and
	 * writes its fields directly.
	 */
	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;
	/**
	 * Base added to relative positions 0 to 5 to form the numbers exchanged with the state
	 * manager.
	 */
	private static int fieldOffset;

	/**
	 * Reads directly when jdoFlags is READ_OK (-1) or READ_WRITE_OK (0), when unmanaged, or when
	 * the field is loaded. Only a LOAD_REQUIRED instance with an unloaded field calls
	 * getStringField, which receives the current value.
	 */
	private static final java.lang.String readAttribute(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.attribute;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.attribute;
		}
		int fieldId = fieldOffset + 0;
		if (sm.isLoaded(that, fieldId)) {
			return that.attribute;
		}
		return sm.getStringField(that, fieldId,
				that.attribute);
	}

	/**
	 * Stores directly only for READ_WRITE_OK or when unmanaged. Otherwise, READ_OK included, it
	 * passes the old and new values to setStringField and leaves the store to the manager.
	 */
	private static final void writeAttribute(StatsEntry that,
			java.lang.String value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.attribute = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.attribute = value;
			return;
		}
		sm.setStringField(that, fieldOffset + 0, that.attribute, value);
	}

	/**
	 * Same lazy-read rule as readAttribute, for relative field 1.
	 */
	private static final java.lang.String readCategory(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.category;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.category;
		}
		int fieldId = fieldOffset + 1;
		if (sm.isLoaded(that, fieldId)) {
			return that.category;
		}
		return sm.getStringField(that, fieldId,
				that.category);
	}

	/**
	 * Same write rule as writeAttribute, for relative field 1.
	 */
	private static final void writeCategory(StatsEntry that,
			java.lang.String value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.category = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.category = value;
			return;
		}
		sm.setStringField(that, fieldOffset + 1, that.category, value);
	}

	/**
	 * Same lazy-read rule, for relative field 2.
	 */
	private static final java.lang.String readComponent(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.component;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.component;
		}
		int fieldId = fieldOffset + 2;
		if (sm.isLoaded(that, fieldId)) {
			return that.component;
		}
		return sm.getStringField(that, fieldId,
				that.component);
	}

	/**
	 * Same write rule, for relative field 2.
	 */
	private static final void writeComponent(StatsEntry that,
			java.lang.String value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.component = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.component = value;
			return;
		}
		sm.setStringField(that, fieldOffset + 2, that.component, value);
	}

	/**
	 * Same lazy-read rule, for relative field 3.
	 */
	private static final java.lang.String readNode(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.node;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.node;
		}
		int fieldId = fieldOffset + 3;
		if (sm.isLoaded(that, fieldId)) {
			return that.node;
		}
		return sm.getStringField(that, fieldId, that.node);
	}

	/**
	 * Same write rule, for relative field 3.
	 */
	private static final void writeNode(StatsEntry that, java.lang.String value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.node = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.node = value;
			return;
		}
		sm.setStringField(that, fieldOffset + 3, that.node, value);
	}

	/**
	 * Uses the long variants of the state manager calls, since timestamp is the only primitive
	 * field.
	 */
	private static final long readTimestamp(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.timestamp;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.timestamp;
		}
		int fieldId = fieldOffset + 4;
		if (sm.isLoaded(that, fieldId)) {
			return that.timestamp;
		}
		return sm.getLongField(that, fieldId, that.timestamp);
	}

	/**
	 * Same write rule, for relative field 4, through setLongField.
	 */
	private static final void writeTimestamp(StatsEntry that, long value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.timestamp = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.timestamp = value;
			return;
		}
		sm.setLongField(that, fieldOffset + 4, that.timestamp, value);
	}

	/**
	 * Same lazy-read rule, for relative field 5.
	 */
	private static final java.lang.String readValue(StatsEntry that) {
		if (that.jdoFlags <= READ_WRITE_OK) {
			return that.value;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			return that.value;
		}
		int fieldId = fieldOffset + 5;
		if (sm.isLoaded(that, fieldId)) {
			return that.value;
		}
		return sm.getStringField(that, fieldId, that.value);
	}

	/**
	 * Same write rule, for relative field 5.
	 */
	private static final void writeValue(StatsEntry that, java.lang.String value) {
		if (that.jdoFlags == READ_WRITE_OK) {
			that.value = value;
			return;
		}
		StateManager sm = that.jdoStateManager;
		if (sm == null) {
			that.value = value;
			return;
		}
		sm.setStringField(that, fieldOffset + 5, that.value, value);
	}

	/**
	 * jdoPreSerialize runs first so that fields still marked unloaded are filled before
	 * defaultWriteObject copies them.
	 */
	private void writeObject(java.io.ObjectOutputStream stream)
			throws IOException {
		jdoPreSerialize();
		stream.defaultWriteObject();
	}

	/**
	 * Only default reading happens, so the copy stays detached from any state manager.
	 */
	private void readObject(java.io.ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
	}

	// First decoding step for an obfuscated string table entry.
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) ((int) chars[0] ^ 0x5b);
		return chars;
	}

	// Second decoding step: xors each char with a repeating five-value key.
	private static String stringOf(char[] chars) {
		for (int i = 0, len = chars.length; i < len; ++i) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c = (char) ((int) c ^ 0x51);
				break;
			case 1:
				c = (char) ((int) c ^ 0x38);
				break;
			case 2:
				c = (char) ((int) c ^ 0x60);
				break;
			case 3:
				c = (char) ((int) c ^ 0x6c);
				break;
			default:
				c = (char) ((int) c ^ 0x5b);
				break;
			}
			chars[i] = c;
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
