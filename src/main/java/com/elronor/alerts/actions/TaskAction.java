package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.actions.formatters.AlertFormatter;
import com.elronor.alerts.tasks.Priority;
import com.elronor.alerts.tasks.Task;
import com.elronor.alerts.tasks.TaskManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * The task action creates a task in the system task manager when its invoke() method is called. The task gets this
 * action's title, priority and type. Its notes are formatted into text by the AlertFormatter passed in, and it is
 * assigned to the users whose ids this action holds.
 */

public class TaskAction extends AbstractAlertAction implements PersistenceCapable {
	private String title;
	private Collection userIds;
	private Priority priority;
	private AlertFormatter formatter;
	private String type;
	private static String taskCategory = fromXorChars(toXorChars(""));

	/**
	 * Creates a new TaskAction object.
	 * @param title java.lang.String
	 * @param type java.lang.String
	 * @param format AlertFormatter
	 */
	public TaskAction(String title, String type, AlertFormatter format) {

		setUserIds(this, new ArrayList());
		setTitle(this, title);
		setType(this, type);
		setFormatter(this, format);
		setPriority(this, Priority.Low);
	}

	/**
	 * Return a copy of this TaskAction object
	 *
	 * @return Object
	 */
	public Object copy() {

		TaskAction t = new TaskAction(getTitle(this), getType(this), getFormatter(this));
		this.copyInto(t);
		return t;
	}

	/**
	 * Copies the settings, user ids and a copy of the formatter of this action into the given object.
	 *
	 * @param o java.lang.Object
	 */
	@Override
	public void copyInto(Object o) {

		if (o == null) {
			return;
		}

		super.copyInto(o);

		TaskAction t = (TaskAction) o;
		setTitle(t, getTitle(this));
		getUserIds(t).addAll(getUserIds(this));
		setPriority(t, getPriority(this));
		setFormatter(t, (AlertFormatter) getFormatter(this).copy());
		setType(t, getType(this));
	}

	/**
	 * Add a user id to bring the tasks made by this action into view.
	 * @param userId java.lang.String
	 */
	public void addUserId(String userId) {

		getUserIds(this).add(userId);
	}

	/**
	 * Get the AlertFormatter to use to format contents of this task action's created task.
	 * @return AlertFormatter
	 */
	public AlertFormatter getFormatter() {

		return getFormatter(this);
	}

	/**
	 * Gets the priority for this task action.
	 * @return Priority
	 */
	public Priority getPriority() {

		return getPriority(this);
	}

	/**
	 * Gets the title for this task action.
	 * @return java.lang.String
	 */
	public String getTitle() {

		return getTitle(this);
	}

	/**
	 * Get the type of this task action.
	 * @return java.lang.String
	 */
	public String getType() {

		return getType(this);
	}

	/**
	 * Returns an unmodifiable collection of all the ids of users that belong within the scope of this task action.
	 * @return Collection
	 */
	public Collection getUserIds() {

		return Collections.unmodifiableCollection(getUserIds(this));
	}

	/**
	 * If called, creates a task with the specified configuration of this task action and the aid of the AlertFormatter
	 * to create the task.notes. Also assigns the created task to the appropriate users within this actions userids.
	 *
	 * @param alert ActiveAlert
	 */

	@Override
	public void invoke(ActiveAlert alert) {

		Task t = new Task(getTitle(this), taskCategory, alert.getAlertDefinition().getId());
		t.setPriority(getPriority(this));
		t.setType(getType(this));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getFormatter(this).format(alert, out);
		t.setNotes(out.toString());

		for (Iterator itUsers = getUserIds(this).iterator(); itUsers.hasNext();) {
			t.addUserId((String) itUsers.next());
		}

		TaskManager.getInstance().addTask(t);
	}

	/**
	 * Same as invoke(ActiveAlert), but the notes are formatted from the alert's definition and
	 * its complex source data.
	 * @param alert com.elronor.alerts.InprocessAlert
	 */
	@Override
	public void invoke(InprocessAlert alert) {

		Task t = new Task(getTitle(this), taskCategory, alert.getAlertDefinition().getId());
		t.setPriority(getPriority(this));
		t.setType(getType(this));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getFormatter(this).format(alert.getAlertDefinition(), alert.getAllComplexSourceData(), out);
		t.setNotes(out.toString());

		for (Iterator itUsers = getUserIds(this).iterator(); itUsers.hasNext();) {
			t.addUserId((String) itUsers.next());
		}

		TaskManager.getInstance().addTask(t);
	}

	/**
	 * Removes all user ids from this action.
	 */
	public void removeAllUserIds() {

		getUserIds(this).clear();
	}

	/**
	 * Remove the specified user id's visibility within the tasks created this task action.
	 * @param userId java.lang.String
	 */
	public void removeUserId(String userId) {

		getUserIds(this).remove(userId);
	}

	/**
	 * Set the AlertFormatter that will be used to format the task.notes for this created tasks.
	 * The previous formatter is deleted unless it equals the new one.
	 * @param format AlertFormatter
	 */
	public void setFormatter(AlertFormatter format) {

		if (getFormatter(this) != null) {
			if (getFormatter(this).equals(format)) {
				return;
			}
			getFormatter(this).delete();
		}
		setFormatter(this, format);
	}

	/**
	 * Set the priority of this task action. This attribute corresponds directly to the priority
	 * for created task.
	 * @param p Priority
	 * @see com.elronor.alerts.tasks.Priority
	 */
	public void setPriority(Priority p) {

		setPriority(this, p);
	}

	/**
	 * Set the title of this task action. The title corresponds to the title of this action's created task.
	 * @param t java.lang.String
	 */
	public void setTitle(String t) {

		setTitle(this, t);
	}

	/**
	 * Set the type of this task action. The type corresponds directly to the type of created task.
	 * @param t java.lang.String
	 */
	public void setType(String t) {

		setType(this, t);
	}

	/**
	 * No-argument constructor used by the persistence layer.
	 */
	protected TaskAction() {
		super();
	}

	// Field accessors that go through the JDO state manager when the instance is managed.
	private static final AlertFormatter getFormatter(final TaskAction tmpJdoThis) {
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.formatter;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 0))
			return tmpJdoThis.formatter;
		return (AlertFormatter) tmpJdoThis.jdoStateManager.getObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 0, tmpJdoThis.formatter);
	}

	private static final void setFormatter(final TaskAction tmpJdoThis, final AlertFormatter newFormatter) {
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.formatter = newFormatter;
			return;
		}
		tmpJdoThis.jdoStateManager.setObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 0, tmpJdoThis.formatter, newFormatter);
	}

	private static final Priority getPriority(final TaskAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.priority;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.priority;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 1))
			return tmpJdoThis.priority;
		return (Priority) tmpJdoThis.jdoStateManager.getObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 1, tmpJdoThis.priority);
	}

	private static final void setPriority(final TaskAction tmpJdoThis, final Priority newPriority) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.priority = newPriority;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.priority = newPriority;
			return;
		}
		tmpJdoThis.jdoStateManager.setObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 1, tmpJdoThis.priority, newPriority);
	}

	private static final String getTitle(final TaskAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.title;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.title;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 2))
			return tmpJdoThis.title;
		return tmpJdoThis.jdoStateManager.getStringField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 2, tmpJdoThis.title);
	}

	private static final void setTitle(final TaskAction tmpJdoThis, final String newTitle) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.title = newTitle;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.title = newTitle;
			return;
		}
		tmpJdoThis.jdoStateManager.setStringField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 2, tmpJdoThis.title, newTitle);
	}

	private static final String getType(final TaskAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.type;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.type;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 3))
			return tmpJdoThis.type;
		return tmpJdoThis.jdoStateManager.getStringField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 3, tmpJdoThis.type);
	}

	private static final void setType(final TaskAction tmpJdoThis, final String newType) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.type = newType;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.type = newType;
			return;
		}
		tmpJdoThis.jdoStateManager.setStringField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 3, tmpJdoThis.type, newType);
	}

	private static final Collection getUserIds(final TaskAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.userIds;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.userIds;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 4))
			return tmpJdoThis.userIds;
		return (Collection) tmpJdoThis.jdoStateManager.getObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 4, tmpJdoThis.userIds);
	}

	private static final void setUserIds(final TaskAction tmpJdoThis, final Collection newIds) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.userIds = newIds;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.userIds = newIds;
			return;
		}
		tmpJdoThis.jdoStateManager.setObjectField(tmpJdoThis, TaskAction.jdoInheritedFieldCount + 4, tmpJdoThis.userIds, newIds);
	}

	static Class jdoClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private static int jdoInheritedFieldCount;
	private static String[] __jdoFieldNames;
	private static Class[] __jdoFieldTypes;
	private static byte[] __jdoFieldFlags;
	private static Class __jdoPersistenceCapableSuperclass;
	static Class superclassLiteral;
	static Class formatterTypeLiteral;
	static Class priorityTypeLiteral;
	static Class stringTypeLiteral;
	static Class userIdsTypeLiteral;
	static Class registeredClassLiteral;
	private static final long serialVersionUID = -7156239643803620071L;

	static {
		jdoInheritedFieldCount = AbstractAlertAction.jdoGetManagedFieldCount();
		__jdoPersistenceCapableSuperclass = superclassLiteral != null ? superclassLiteral
				: (superclassLiteral = jdoClass(fromXorChars(toXorChars(""))));
		__jdoFieldNames = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
		__jdoFieldTypes = new Class[] { formatterTypeLiteral != null ? formatterTypeLiteral
				: (formatterTypeLiteral = jdoClass(fromXorChars(toXorChars("")))),
				priorityTypeLiteral != null ? priorityTypeLiteral : (priorityTypeLiteral = jdoClass(fromXorChars(toXorChars("")))),
				stringTypeLiteral != null ? stringTypeLiteral : (stringTypeLiteral = jdoClass(fromXorChars(toXorChars("")))),
				stringTypeLiteral != null ? stringTypeLiteral : (stringTypeLiteral = jdoClass(fromXorChars(toXorChars("")))),
				userIdsTypeLiteral != null ? userIdsTypeLiteral : (userIdsTypeLiteral = jdoClass(fromXorChars(toXorChars("")))) };
		__jdoFieldFlags = new byte[] { 26, 5, 21, 21, 5 };
		JDOImplHelper.registerClass(registeredClassLiteral != null ? registeredClassLiteral
				: (registeredClassLiteral = jdoClass(fromXorChars(toXorChars("")))),
				__jdoFieldNames, __jdoFieldTypes, __jdoFieldFlags, __jdoPersistenceCapableSuperclass, new TaskAction());
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(StateManager)
	 */
	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm) {
		TaskAction copy = new TaskAction();
		copy.jdoFlags = LOAD_REQUIRED;
		copy.jdoStateManager = sm;
		return copy;
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(StateManager,Object)
	 */
	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		TaskAction copy = new TaskAction();
		copy.jdoFlags = LOAD_REQUIRED;
		copy.jdoStateManager = sm;
		copy.jdoCopyKeyFieldsFromObjectId(oid);
		return copy;
	}

	/**
	 * Get number of persistent fields of this class including inherited fields.
	 * @return number of persistent fields
	 */
	protected static int jdoGetManagedFieldCount() {
		return 5 + AbstractAlertAction.jdoGetManagedFieldCount();
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceField(int)
	 */
	@Override
	public void jdoReplaceField(int field) {
		int relativeField = field - jdoInheritedFieldCount;
		if (relativeField < 0) {
			super.jdoReplaceField(field);
			return;
		}
		switch (relativeField) {
			case 0:
				this.formatter = (AlertFormatter) this.jdoStateManager.replacingObjectField(this, field);
				return;
			case 1:
				this.priority = (Priority) this.jdoStateManager.replacingObjectField(this, field);
				return;
			case 2:
				this.title = this.jdoStateManager.replacingStringField(this, field);
				return;
			case 3:
				this.type = this.jdoStateManager.replacingStringField(this, field);
				return;
			case 4:
				this.userIds = (Collection) this.jdoStateManager.replacingObjectField(this, field);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceFields(int[])
	 */
	@Override
	public void jdoReplaceFields(int[] fields) {
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			this.jdoReplaceField(fields[i]);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideField(int)
	 */
	@Override
	public void jdoProvideField(int field) {
		int relativeField = field - jdoInheritedFieldCount;
		if (relativeField < 0) {
			super.jdoProvideField(field);
			return;
		}
		switch (relativeField) {
			case 0:
				this.jdoStateManager.providedObjectField(this, field, this.formatter);
				return;
			case 1:
				this.jdoStateManager.providedObjectField(this, field, this.priority);
				return;
			case 2:
				this.jdoStateManager.providedStringField(this, field, this.title);
				return;
			case 3:
				this.jdoStateManager.providedStringField(this, field, this.type);
				return;
			case 4:
				this.jdoStateManager.providedObjectField(this, field, this.userIds);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideFields(int[])
	 */
	@Override
	public void jdoProvideFields(int[] fields) {
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			this.jdoProvideField(fields[i]);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyFields(Object,int[])
	 */
	protected void jdoCopyField(TaskAction other, int field) {
		int relativeField = field - jdoInheritedFieldCount;
		if (relativeField < 0) {
			super.jdoCopyField(other, field);
			return;
		}
		switch (relativeField) {
			case 0:
				this.formatter = other.formatter;
				return;
			case 1:
				this.priority = other.priority;
				return;
			case 2:
				this.title = other.title;
				return;
			case 3:
				this.type = other.type;
				return;
			case 4:
				this.userIds = other.userIds;
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyFields(Object,int[])
	 */
	@Override
	public void jdoCopyFields(Object other, int[] fields) {
		if (this.jdoStateManager != ((TaskAction) other).jdoStateManager)
			throw new IllegalArgumentException();
		if (this.jdoStateManager == null)
			throw new IllegalStateException();
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			this.jdoCopyField((TaskAction) other, fields[i]);
		}
	}

	/**
	 * Prepares the instance for serialization and writes it.
	 * @param s ObjectOutputStream
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		this.jdoPreSerialize();
		s.defaultWriteObject();
	}

	/**
	 * @param s ObjectInputStream
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
	}

	/**
	 * Decoding helpers for the obfuscated string constants of this class.
	 */
	static private char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'G';
		}
		return chars;
	}

	static private String fromXorChars(char[] c) {
		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					c[i] ^= '+';
					break;
				case 1:
					c[i] ^= '\t';
					break;
				case 2:
					c[i] ^= '3';
					break;
				case 3:
					c[i] ^= 'X';
					break;
				default:
					c[i] ^= 'G';
					break;
			}
		}
		return new String(c).intern();
	}
}
