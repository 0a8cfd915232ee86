/*
 * Models a task with a title, creation time, state, priority, notes, type, creator fields and a
 * collection of user IDs, and makes it storable through the JDO PersistenceCapable contract.
 * Public getters and setters reach the fields only through private static accessors. Each accessor
 * either reads or writes the field in place, or routes the access through the attached
 * StateManager, depending on jdoFlags and on whether a manager is attached. The manager pushes and
 * pulls values by field number through jdoReplaceField and jdoProvideField. That numbering, 0 to
 * 8, is registered with JDOImplHelper in fieldTypes order by the static block. A new instance has
 * no manager; jdoReplaceStateManager attaches one, and Java serialization drops it because both
 * JDO fields are transient.
 */
package com.elronor.alerts.tasks;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Task contains the basic information needed to create a task and associate one
 * or more user IDs with that task.
 */
public class Task extends AbstractPersistableObject implements PersistenceCapable
{
	/**
	 * Managed field number 6; the index must agree with the switch cases and with the offset used
	 * in getTitle and setTitle.
	 */
	private String title;

	/**
	 * Managed field number 0, holding milliseconds since the epoch; it is the only primitive
	 * managed field, so it uses the long variants of the state manager calls.
	 */
	private long created;

	private String type;

	private String notes;

	/**
	 * Managed field number 5; both public constructors start it at TaskState.New.
	 */
	private TaskState state;

	/**
	 * Managed field number 4; both public constructors start it at Priority.Low.
	 */
	private Priority priority;

	/**
	 * Managed field number 8, a raw collection of user ID strings; callers only ever see it
	 * through an unmodifiable view.
	 */
	private Collection userIds;

	private String creatorType;

	private String creatorValue;

	/**
	 * Builds a task that also records who created it; notes and type are left null.
	 */
	public Task(String title, String creatorType, String creatorValue)
	{
		super();

		// No state manager is attached yet, so each static setter below ends in a plain field
		// assignment.
		setCreated(this, new Date().getTime());
		setState(this, TaskState.New);
		setPriority(this, Priority.Low);
		// A fresh list is installed so that addUserId works on a newly built task without a null
		// check.
		setUserIds(this, new ArrayList());
		setTitle(this, title);
		setCreatorType(this, creatorType);
		setCreatorValue(this, creatorValue);
	}

	/**
	 * Construct a new task with a title.
	 * 
	 * @param title
	 *            the task title
	 */
	public Task(String title)
	{
		super();

		// Same defaults as the three-argument constructor, but creatorType and creatorValue stay
		// null.
		setCreated(this, new Date().getTime());
		setState(this, TaskState.New);
		setPriority(this, Priority.Low);
		setUserIds(this, new ArrayList());
		setTitle(this, title);
	}

	/**
	 * Add a user ID to this task
	 * 
	 * @param userId
	 *            to add
	 */
	public void addUserId(String userId)
	{
		// Mutates the collection in place through the mediated getter, so a managed instance has
		// the collection fetched before the add; the ArrayList set by the constructors accepts
		// duplicates.
		getUserIds(this).add(userId);
	}

	public Date getCreatedTimestamp()
	{
		// A new Date is built on each call, so a caller who changes the returned object does not
		// change the stored millisecond value.
		return new Date(getCreated(this));
	}

	/**
	 * @return Returns the creatorType.
	 */
	public String getCreatorType()
	{
		return getCreatorType(this);
	}

	/**
	 * @return Returns the creatorValue.
	 */
	public String getCreatorValue()
	{
		return getCreatorValue(this);
	}

	/**
	 * @return the unique ID
	 */
	public String getId()
	{
		return this.getIdentity().getObjectId().toString();
	}

	/**
	 * @return Returns the notes.
	 */
	public String getNotes()
	{
		return getNotes(this);
	}

	/**
	 * @return Returns the priority.
	 */
	public Priority getPriority()
	{
		return getPriority(this);
	}

	/**
	 * @return Returns the state.
	 */
	public TaskState getState()
	{
		return getState(this);
	}

	/**
	 * @return the title of this task
	 */
	public String getTitle()
	{
		return getTitle(this);
	}

	/**
	 * @return Returns the type.
	 */
	public String getType()
	{
		return getType(this);
	}

	/**
	 * @return the userIds
	 */
	public Collection getUserIds()
	{
		// Returns a read-only view of the live collection; later add or remove calls show through
		// it, but callers cannot change the task through it.
		return Collections.unmodifiableCollection(getUserIds(this));
	}

	/**
	 * Remove all user IDs.
	 */
	public void removeAllUserIds()
	{
		getUserIds(this).clear();
	}

	/**
	 * Remove a user ID from this task
	 * 
	 * @param userId
	 *            the user ID to remove
	 */
	public void removeUserId(String userId)
	{
		// Collection.remove drops a single matching element, so a user ID added twice needs two
		// calls to disappear completely.
		getUserIds(this).remove(userId);
	}

	/**
	 * @param creatorType
	 *            The creatorType to set.
	 */
	public void setCreatorType(String creatorType)
	{
		// All public setters delegate to the static setters, so a managed instance reports every
		// change to its state manager rather than writing the field behind its back.
		setCreatorType(this, creatorType);
	}

	/**
	 * @param creatorValue
	 *            The creatorValue to set.
	 */
	public void setCreatorValue(String creatorValue)
	{
		setCreatorValue(this, creatorValue);
	}

	/**
	 * @param notes
	 *            The notes to set.
	 */
	public void setNotes(String notes)
	{
		setNotes(this, notes);
	}

	/**
	 * @param priority
	 *            The priority to set.
	 */
	public void setPriority(Priority priority)
	{
		setPriority(this, priority);
	}

	/**
	 * @param title
	 *            change the task title
	 */
	public void setTitle(String title)
	{
		setTitle(this, title);
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type)
	{
		setType(this, type);
	}

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(TaskState state)
	{
		setState(this, state);
	}

	/*
	 * Default constructor required for JDO
	 */
	protected Task()
	{
		// Leaves every field at its default, including a null userIds, until a state manager
		// replaces the fields; jdoNewInstance and the static registration use this constructor.
		super();
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, because the static field
	 * initializers and the static block that call this method cannot throw checked exceptions.
	 */
	static Class findClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Alters only a one-character string, by XOR with a fixed value; a longer or empty string
	 * comes back as its plain character array.
	 */
	private static char[] toXorChars(String s)
	{
		char[] result = s.toCharArray();

		if (result.length == 1)
		{
			result[0] ^= 53;
		}

		return result;
	}

	/**
	 * Changes the given array in place, XOR-ing each character with a value picked by its position
	 * modulo 5, then interns the result so equal strings share one instance.
	 */
	private static String fromXorChars(char[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] ^= ((i % 5) == 0) ? 15 : (((i % 5) == 1) ? 63
					: (((i % 5) == 2) ? 6 : (((i % 5) == 3) ? 12 : 53)));
		}

		return new String(array).intern();
	}

	//
	// JDO Inner Class Utilities
	//

	static Class stringClass;

	/**
	 * Class caches shared by the static initializers; each one is filled by findClass the first
	 * time it is needed and then reused.
	 */
	static Class priorityClass;

	static Class taskStateClass;

	static Class collectionClass;

	static Class taskClass;

	// array of field names
	private static String[] fieldNames = {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")) };

	/**
	 * Entry order must match the field numbers used everywhere else: created (long), creatorType,
	 * creatorValue, notes, priority, state, title, type, userIds. The first String entry loads and
	 * caches stringClass, and the later String entries take the cached value.
	 */
	private static Class[] fieldTypes = { Long.TYPE,
			stringClass != null ? stringClass
					: (stringClass = findClass(fromXorChars(toXorChars("")))),
			stringClass != null ? stringClass
					: (stringClass = findClass(fromXorChars(toXorChars("")))),
			stringClass != null ? stringClass
					: (stringClass = findClass(fromXorChars(toXorChars("")))),
			priorityClass != null ? priorityClass
					: (priorityClass = findClass(fromXorChars(toXorChars("")))),
			taskStateClass != null ? taskStateClass
					: (taskStateClass = findClass(fromXorChars(toXorChars("")))),
			stringClass != null ? stringClass
					: (stringClass = findClass(fromXorChars(toXorChars("")))),
			stringClass != null ? stringClass
					: (stringClass = findClass(fromXorChars(toXorChars("")))),
			collectionClass != null ? collectionClass
					: (collectionClass = findClass(fromXorChars(toXorChars("")))) };

	// array of field flags
	private static byte[] fieldFlags = { 21, 21, 21, 21, 5, 5, 21, 21, 5 };

	// persistence-capable superclass passed at registration; never assigned
	private static Class persistenceCapableSuperclass;

	// offset of this class's fields in the managed field numbering
	private static int fieldOffset;

	/**
	 * Runs after fieldNames, fieldTypes and fieldFlags, because static initializers execute in
	 * textual order; it registers the metadata together with a prototype instance built by the
	 * protected constructor.
	 */
	static
	{
		JDOImplHelper.registerClass((taskClass != null ? taskClass
				: (taskClass = findClass(fromXorChars(toXorChars(""))))),
				fieldNames, fieldTypes, fieldFlags,
				persistenceCapableSuperclass, new Task());
	}

	//
	// JDO Managed Fields Methods
	//

	/**
	 * 
	 * @return the number of fields in this class
	 */
	protected static int jdoGetManagedFieldCount()
	{
		// Must equal the number of switch cases and the length of each metadata array, which is
		// nine in every case.
		return 9;
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceField(int)
	 */
	public void jdoReplaceField(int fieldNumber)
	{
		// The offset is subtracted to choose the local case and added back in each call, so the
		// manager always receives the absolute field number; with an offset of 0, number 4 selects
		// priority. Any number outside 0 to 8 falls through to the exception.
		switch (fieldNumber -= Task.fieldOffset)
		{
		case 0:
			this.created = this.jdoStateManager.replacingLongField(this, fieldNumber
					+ Task.fieldOffset);
			return;
		case 1:
			this.creatorType = this.jdoStateManager
					.replacingStringField(this, fieldNumber + Task.fieldOffset);
			return;
		case 2:
			this.creatorValue = this.jdoStateManager
					.replacingStringField(this, fieldNumber + Task.fieldOffset);
			return;
		case 3:
			this.notes = this.jdoStateManager.replacingStringField(
					this, fieldNumber + Task.fieldOffset);
			return;
		case 4:
			this.priority = (Priority) this.jdoStateManager.replacingObjectField(
					this, fieldNumber + Task.fieldOffset);
			return;
		case 5:
			this.state = (TaskState) this.jdoStateManager.replacingObjectField(
					this, fieldNumber + Task.fieldOffset);
			return;
		case 6:
			this.title = this.jdoStateManager.replacingStringField(
					this, fieldNumber + Task.fieldOffset);
			return;
		case 7:
			this.type = this.jdoStateManager.replacingStringField(
					this, fieldNumber + Task.fieldOffset);
			return;
		case 8:
			this.userIds = (Collection) this.jdoStateManager
					.replacingObjectField(this, fieldNumber + Task.fieldOffset);
			return;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceFields(int[])
	 */
	public void jdoReplaceFields(int[] fieldNumbers)
	{
		// Fields are replaced in array order; an invalid number throws after the earlier entries
		// have already been replaced.
		for (int i = 0; i < fieldNumbers.length; i++)
		{
			this.jdoReplaceField(fieldNumbers[i]);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideField(int)
	 */
	public void jdoProvideField(int fieldNumber)
	{
		// Mirror of jdoReplaceField: the current value of the numbered field is handed to the
		// state manager instead of being overwritten.
		switch (fieldNumber -= Task.fieldOffset)
		{
		case 0:
			this.jdoStateManager.providedLongField(this, fieldNumber + Task.fieldOffset,
					this.created);
			return;
		case 1:
			this.jdoStateManager.providedStringField(this, fieldNumber
					+ Task.fieldOffset, this.creatorType);
			return;
		case 2:
			this.jdoStateManager.providedStringField(this, fieldNumber
					+ Task.fieldOffset, this.creatorValue);
			return;
		case 3:
			this.jdoStateManager.providedStringField(this, fieldNumber
					+ Task.fieldOffset, this.notes);
			return;
		case 4:
			this.jdoStateManager.providedObjectField(this, fieldNumber + Task.fieldOffset,
					this.priority);
			return;
		case 5:
			this.jdoStateManager.providedObjectField(this, fieldNumber + Task.fieldOffset,
					this.state);
			return;
		case 6:
			this.jdoStateManager.providedStringField(this, fieldNumber
					+ Task.fieldOffset, this.title);
			return;
		case 7:
			this.jdoStateManager.providedStringField(this, fieldNumber
					+ Task.fieldOffset, this.type);
			return;
		case 8:
			this.jdoStateManager.providedObjectField(this, fieldNumber + Task.fieldOffset,
					this.userIds);
			return;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideFields(int[])
	 */
	public void jdoProvideFields(int[] fieldNumbers)
	{
		for (int i = 0; i < fieldNumbers.length; i++)
		{
			this.jdoProvideField(fieldNumbers[i]);
		}
	}

	/**
	 * Copies one managed field from another task.
	 */
	protected void jdoCopyField(Task other, int fieldNumber)
	{
		// Copies references only, so after copying field 8 both tasks share the same userIds
		// collection; this method does no state manager checks of its own.
		switch (fieldNumber -= Task.fieldOffset)
		{
		case 0:
			this.created = other.created;
			return;
		case 1:
			this.creatorType = other.creatorType;
			return;
		case 2:
			this.creatorValue = other.creatorValue;
			return;
		case 3:
			this.notes = other.notes;
			return;
		case 4:
			this.priority = other.priority;
			return;
		case 5:
			this.state = other.state;
			return;
		case 6:
			this.title = other.title;
			return;
		case 7:
			this.type = other.type;
			return;
		case 8:
			this.userIds = other.userIds;
			return;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyFields(java.lang.Object,
	 *      int[])
	 */
	public void jdoCopyFields(Object pc, int[] fieldNumbers)
	{
		// A non-Task argument fails here with ClassCastException before any check runs.
		Task other = (Task) pc;

		// Both instances must be managed by the same manager; when they differ the result is
		// IllegalArgumentException, even if this instance has no manager at all.
		if (other.jdoStateManager != this.jdoStateManager)
		{
			throw new IllegalArgumentException();
		}

		// Reached only when the managers are equal, so a null here means both instances are
		// unmanaged.
		if (this.jdoStateManager == null)
		{
			throw new IllegalStateException();
		}

		for (int i = 0; i < fieldNumbers.length; i++)
		{
			this.jdoCopyField(other, fieldNumbers[i]);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetPersistenceManager()
	 */
	public PersistenceManager jdoGetPersistenceManager()
	{
		// The query methods below all answer null or false for an instance with no state manager,
		// without throwing.
		return this.jdoStateManager == null ? null : this.jdoStateManager
				.getPersistenceManager(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetObjectId()
	 */
	public Object jdoGetObjectId()
	{
		return this.jdoStateManager == null ? null : this.jdoStateManager
				.getObjectId(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetTransactionalObjectId()
	 */
	public Object jdoGetTransactionalObjectId()
	{
		return this.jdoStateManager == null ? null : this.jdoStateManager
				.getTransactionalObjectId(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsDeleted()
	 */
	public boolean jdoIsDeleted()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager
				.isDeleted(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsDirty()
	 */
	public boolean jdoIsDirty()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager
				.isDirty(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsNew()
	 */
	public boolean jdoIsNew()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager
				.isNew(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsPersistent()
	 */
	public boolean jdoIsPersistent()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager
				.isPersistent(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsTransactional()
	 */
	public boolean jdoIsTransactional()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager
				.isTransactional(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoPreSerialize()
	 */
	public void jdoPreSerialize()
	{
		// Gives the manager a chance to fetch fields before serialization; it does nothing for an
		// unmanaged instance.
		if (this.jdoStateManager != null)
		{
			this.jdoStateManager.preSerialize(this);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoMakeDirty(java.lang.String)
	 */
	public void jdoMakeDirty(String fieldName)
	{
		if (this.jdoStateManager != null)
		{
			this.jdoStateManager.makeDirty(this, fieldName);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(javax.jdo.spi.StateManager)
	 */
	public PersistenceCapable jdoNewInstance(StateManager stateManager)
	{
		// LOAD_REQUIRED is above READ_WRITE_OK, so until the manager changes the flags, every
		// mediated getter and setter of the new instance consults the state manager.
		Task instance = new Task();
		instance.jdoFlags = LOAD_REQUIRED;
		instance.jdoStateManager = stateManager;
		return instance;
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(javax.jdo.spi.StateManager,
	 *      java.lang.Object)
	 */
	public PersistenceCapable jdoNewInstance(StateManager stateManager, Object oid)
	{
		Task instance = new Task();
		instance.jdoFlags = LOAD_REQUIRED;
		instance.jdoStateManager = stateManager;
		instance.jdoCopyKeyFieldsFromObjectId(oid);
		return instance;
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceFlags()
	 */
	public void jdoReplaceFlags()
	{
		// Flags are left unchanged when no manager is attached.
		if (this.jdoStateManager != null)
		{
			this.jdoFlags = this.jdoStateManager.replacingFlags(this);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceStateManager(javax.jdo.spi.StateManager)
	 */
	public synchronized void jdoReplaceStateManager(StateManager stateManager)
			throws SecurityException
	{
		// The first attachment of a manager is guarded by JDOPermission.SET_STATE_MANAGER when a
		// security manager is installed. Later changes are delegated to the current manager, which
		// returns the manager to keep. The method is synchronized so that two threads cannot both
		// see a null manager and attach different ones.
		if (this.jdoStateManager == null)
		{
			SecurityManager sm = System.getSecurityManager();

			if (sm != null)
			{
				sm.checkPermission(JDOPermission.SET_STATE_MANAGER);
			}

			this.jdoStateManager = stateManager;
		}
		else
		{
			this.jdoStateManager = this.jdoStateManager.replacingStateManager(
					this, stateManager);
		}
	}

	public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(Object oid)
	{
	}

	public Object jdoNewObjectIdInstance()
	{
		return null;
	}

	public Object jdoNewObjectIdInstance(String str)
	{
		return null;
	}

	// state flags set by the state manager
	protected transient byte jdoFlags;

	// state manager of this instance, null while transient
	protected transient StateManager jdoStateManager;

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final long getCreated(Task task)
	{
		// Reads the field directly when the flags are at or below READ_WRITE_OK, when no manager
		// is attached, or when the manager reports the field as loaded. Otherwise it asks the
		// manager, passing the current value as the fallback. Field number 0 must match case 0 of
		// the switches.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.created;
		}

		if (task.jdoStateManager == null)
		{
			return task.created;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 0))
		{
			return task.created;
		}

		return task.jdoStateManager.getLongField(task, Task.fieldOffset + 0,
				task.created);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setCreated(Task task, long value)
	{
		// A direct write happens only when the flags equal READ_WRITE_OK or no manager is
		// attached. Otherwise the manager receives the old and new values and this method writes
		// nothing itself.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.created = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.created = value;

				return;
			}

			task.jdoStateManager.setLongField(task, Task.fieldOffset
					+ 0, task.created, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final String getCreatorType(Task task)
	{
		// Same mediated read as getCreated, for field number 1.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.creatorType;
		}

		if (task.jdoStateManager == null)
		{
			return task.creatorType;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 1))
		{
			return task.creatorType;
		}

		return task.jdoStateManager.getStringField(task,
				Task.fieldOffset + 1, task.creatorType);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setCreatorType(Task task, String value)
	{
		// Same mediated write as setCreated, for field number 1.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.creatorType = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.creatorType = value;

				return;
			}

			task.jdoStateManager.setStringField(task,
					Task.fieldOffset + 1, task.creatorType, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final String getCreatorValue(Task task)
	{
		// Mediated read for field number 2.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.creatorValue;
		}

		if (task.jdoStateManager == null)
		{
			return task.creatorValue;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 2))
		{
			return task.creatorValue;
		}

		return task.jdoStateManager.getStringField(task,
				Task.fieldOffset + 2, task.creatorValue);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setCreatorValue(Task task, String value)
	{
		// Mediated write for field number 2.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.creatorValue = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.creatorValue = value;

				return;
			}

			task.jdoStateManager.setStringField(task,
					Task.fieldOffset + 2, task.creatorValue, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final String getNotes(Task task)
	{
		// Mediated read for field number 3.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.notes;
		}

		if (task.jdoStateManager == null)
		{
			return task.notes;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 3))
		{
			return task.notes;
		}

		return task.jdoStateManager.getStringField(task,
				Task.fieldOffset + 3, task.notes);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setNotes(Task task, String value)
	{
		// Mediated write for field number 3.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.notes = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.notes = value;

				return;
			}

			task.jdoStateManager.setStringField(task,
					Task.fieldOffset + 3, task.notes, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final Priority getPriority(Task task)
	{
		// Mediated read for field number 4; the manager returns Object, hence the cast to
		// Priority.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.priority;
		}

		if (task.jdoStateManager == null)
		{
			return task.priority;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 4))
		{
			return task.priority;
		}

		return (Priority)task.jdoStateManager.getObjectField(task,
				Task.fieldOffset + 4, task.priority);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setPriority(Task task, Priority value)
	{
		// Mediated write for field number 4, through the Object-typed manager call.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.priority = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.priority = value;

				return;
			}

			task.jdoStateManager.setObjectField(task,
					Task.fieldOffset + 4, task.priority, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final TaskState getState(Task task)
	{
		// Mediated read for field number 5, cast back to TaskState.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.state;
		}

		if (task.jdoStateManager == null)
		{
			return task.state;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 5))
		{
			return task.state;
		}

		return (TaskState)task.jdoStateManager.getObjectField(task,
				Task.fieldOffset + 5, task.state);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setState(Task task, TaskState value)
	{
		// Mediated write for field number 5.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.state = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.state = value;

				return;
			}

			task.jdoStateManager.setObjectField(task,
					Task.fieldOffset + 5, task.state, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final String getTitle(Task task)
	{
		// Mediated read for field number 6.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.title;
		}

		if (task.jdoStateManager == null)
		{
			return task.title;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 6))
		{
			return task.title;
		}

		return task.jdoStateManager.getStringField(task,
				Task.fieldOffset + 6, task.title);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setTitle(Task task, String value)
	{
		// Mediated write for field number 6.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.title = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.title = value;

				return;
			}

			task.jdoStateManager.setStringField(task,
					Task.fieldOffset + 6, task.title, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final String getType(Task task)
	{
		// Mediated read for field number 7.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.type;
		}

		if (task.jdoStateManager == null)
		{
			return task.type;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 7))
		{
			return task.type;
		}

		return task.jdoStateManager.getStringField(task,
				Task.fieldOffset + 7, task.type);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setType(Task task, String value)
	{
		// Mediated write for field number 7.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.type = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.type = value;

				return;
			}

			task.jdoStateManager.setStringField(task,
					Task.fieldOffset + 7, task.type, value);
		}
	}

	/**
	 * Field getter mediated by the state manager.
	 */
	private static final Collection getUserIds(Task task)
	{
		// Mediated read for field number 8; the collection returned here is the live one, and the
		// public methods mutate it in place.
		if (task.jdoFlags <= READ_WRITE_OK)
		{
			return task.userIds;
		}

		if (task.jdoStateManager == null)
		{
			return task.userIds;
		}

		if (task.jdoStateManager
				.isLoaded(task, Task.fieldOffset + 8))
		{
			return task.userIds;
		}

		return (Collection)task.jdoStateManager.getObjectField(task,
				Task.fieldOffset + 8, task.userIds);
	}

	/**
	 * Field setter mediated by the state manager.
	 */
	private static final void setUserIds(Task task, Collection value)
	{
		// Mediated write for field number 8; only the constructors call it, to install the initial
		// list.
		if (task.jdoFlags == READ_WRITE_OK)
		{
			task.userIds = value;
		}
		else
		{
			if (task.jdoStateManager == null)
			{
				task.userIds = value;

				return;
			}

			task.jdoStateManager.setObjectField(task,
					Task.fieldOffset + 8, task.userIds, value);
		}
	}

	/**
	 * @see java.io.Serializable
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Lets the manager prepare the fields before default serialization writes them; jdoFlags
		// and jdoStateManager are transient and are not written.
		this.jdoPreSerialize();
		out.defaultWriteObject();
	}

	/**
	 * @see java.io.Serializable
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		// After reading, the transient fields hold their defaults, so the copy has no state
		// manager and its accessors read and write fields directly.
		in.defaultReadObject();
	}

	/**
	 * Keeping this value fixed keeps previously serialized tasks readable after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = -4893226884256815251L;
}
