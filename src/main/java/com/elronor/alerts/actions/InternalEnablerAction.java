package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;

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
 * The InternalEnablerAction class is used to enable or disable other alert actions.
 */

public class InternalEnablerAction extends AbstractAlertAction implements PersistenceCapable {

	private Collection alertActions;
	private boolean enableActions;

	/**
	 * Creates a new InternalEnablerAction object.
	 * @param enable boolean
	 */
	public InternalEnablerAction(boolean enable) {

		setAlertActions(this, new ArrayList());
		setEnableActions(this, enable);
	}

	/**
	 * Return a copy of this InternalEnablerAction object
	 *
	 * @return Object
	 */
	public Object copy() {

		InternalEnablerAction intEnaAct = new InternalEnablerAction(getEnableActions(this));
		this.copyInto(intEnaAct);
		return intEnaAct;
	}

	/**
	 * Copies the settings and alert action ids of this action into the given object.
	 *
	 * @param o java.lang.Object
	 */
	@Override
	public void copyInto(Object o) {

		if (o == null) {
			return;
		}

		super.copyInto(o);

		InternalEnablerAction g = (InternalEnablerAction) o;
		setEnableActions(g, getEnableActions(this));
		getAlertActions(g).addAll(getAlertActions(this));
	}

	/**
	 * Add an alert action represented by the passed-in id to this object's internal Collection of Alert Actions.
	 * @param alertActionId String
	 */
	public void addAlertAction(String alertActionId) {

		getAlertActions(this).add(alertActionId);
	}

	/**
	 * Sets whether invoking this action enables (true) or disables (false) its alert actions.
	 * @param enable boolean
	 */
	public void enableActions(boolean enable) {

		setEnableActions(this, enable);
	}

	/**
	 * Get an unmodifiable collection containing the id's of the alert actions that this object
	 * will enable or disable when invoked upon.
	 * @return java.util.Collection
	 */
	public Collection getAlertActionIds() {

		return Collections.unmodifiableCollection(getAlertActions(this));
	}

	/**
	 * InternalEnablerAction is invoked on active alerts.
	 *
	 * @param alert ActiveAlert
	 */
	@Override
	public void invoke(ActiveAlert alert) {

		Iterator alertActIt = getAlertActionIds().iterator();
		while (alertActIt.hasNext()) {
			String alertActionId = (String) alertActIt.next();
			AbstractAlertAction alertAct = AbstractAlertAction.getAlertAction(alertActionId);
			if (alertAct != null) {
				alertAct.getDataStoreManager().beginTransaction();
				alertAct.internallyDisable(!getEnableActions(this)); // enable or disable the action according to enableActions
				alertAct.getDataStoreManager().commit();
			}
		}
	}

	/**
	 * InternalEnablerAction is invoked on inprocess alerts.
	 *
	 * @param alert InprocessAlert
	 */
	@Override
	public void invoke(InprocessAlert alert) {

		Iterator alertActIt = getAlertActionIds().iterator();
		while (alertActIt.hasNext()) {
			String alertActionId = (String) alertActIt.next();
			AbstractAlertAction alertAct = AbstractAlertAction.getAlertAction(alertActionId);
			if (alertAct != null) {
				alertAct.getDataStoreManager().beginTransaction();
				alertAct.internallyDisable(!getEnableActions(this)); // enable or disable the action according to enableActions
				alertAct.getDataStoreManager().commit();
			}
		}
	}

	/**
	 * Get the enableActions value for this object. If true, this object will enable actions upon invocation.
	 * Otherwise, it will disable actions.
	 *
	 * @return boolean
	 */
	public boolean isEnableActions() {

		return getEnableActions(this);
	}

	/**
	 * Remove the specified alert action from this action's enable/disable list.
	 * @param id java.lang.String
	 */

	public void removeAlertAction(String id) {
		getAlertActions(this).remove(id);
	}

	/**
	 * Remove all the alert actions from this action's enable/disable list.
	 */
	public void removeAllAlertActions() {
		getAlertActions(this).clear();
	}

	/**
	 * No-argument constructor used by the persistence layer.
	 */
	protected InternalEnablerAction() {
		super();
	}

	private static final long serialVersionUID = 2624100090303870509L;

	// Field accessors that go through the JDO state manager when the instance is managed.
	private static final Collection getAlertActions(final InternalEnablerAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.alertActions;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.alertActions;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 0))
			return tmpJdoThis.alertActions;
		return (Collection) tmpJdoThis.jdoStateManager.getObjectField(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 0, tmpJdoThis.alertActions);
	}

	private static final void setAlertActions(final InternalEnablerAction tmpJdoThis, final Collection newActions) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.alertActions = newActions;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.alertActions = newActions;
			return;
		}
		tmpJdoThis.jdoStateManager.setObjectField(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 0, tmpJdoThis.alertActions, newActions);
	}

	private static final boolean getEnableActions(final InternalEnablerAction tmpJdoThis) {
		if (tmpJdoThis.jdoFlags <= READ_WRITE_OK)
			return tmpJdoThis.enableActions;
		if (tmpJdoThis.jdoStateManager == null)
			return tmpJdoThis.enableActions;
		if (tmpJdoThis.jdoStateManager.isLoaded(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 1))
			return tmpJdoThis.enableActions;
		return tmpJdoThis.jdoStateManager.getBooleanField(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 1, tmpJdoThis.enableActions);
	}

	private static final void setEnableActions(final InternalEnablerAction tmpJdoThis, final boolean newActions) {
		if (tmpJdoThis.jdoFlags == READ_WRITE_OK) {
			tmpJdoThis.enableActions = newActions;
			return;
		}
		if (tmpJdoThis.jdoStateManager == null) {
			tmpJdoThis.enableActions = newActions;
			return;
		}
		tmpJdoThis.jdoStateManager.setBooleanField(tmpJdoThis, InternalEnablerAction.jdoInheritedFieldCount + 1, tmpJdoThis.enableActions, newActions);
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
	static Class alertActionsTypeLiteral;
	static Class registeredClassLiteral;

	static {
		jdoInheritedFieldCount = AbstractAlertAction.jdoGetManagedFieldCount();
		__jdoPersistenceCapableSuperclass = superclassLiteral != null ? superclassLiteral
				: (superclassLiteral = jdoClass(fromXorChars(toXorChars(""))));
		__jdoFieldNames = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
		__jdoFieldTypes = new Class[] { alertActionsTypeLiteral != null ? alertActionsTypeLiteral
				: (alertActionsTypeLiteral = jdoClass(fromXorChars(toXorChars("")))), boolean.class };
		__jdoFieldFlags = new byte[] { 5, 21 };
		JDOImplHelper.registerClass(registeredClassLiteral != null ? registeredClassLiteral
				: (registeredClassLiteral = jdoClass(fromXorChars(toXorChars("")))),
				__jdoFieldNames, __jdoFieldTypes, __jdoFieldFlags, __jdoPersistenceCapableSuperclass, new InternalEnablerAction());
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(StateManager)
	 */
	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm) {
		InternalEnablerAction copy = new InternalEnablerAction();
		copy.jdoFlags = LOAD_REQUIRED;
		copy.jdoStateManager = sm;
		return copy;
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(StateManager,Object)
	 */
	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		InternalEnablerAction copy = new InternalEnablerAction();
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
		return 2 + AbstractAlertAction.jdoGetManagedFieldCount();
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
				this.alertActions = (Collection) this.jdoStateManager.replacingObjectField(this, field);
				return;
			case 1:
				this.enableActions = this.jdoStateManager.replacingBooleanField(this, field);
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
				this.jdoStateManager.providedObjectField(this, field, this.alertActions);
				return;
			case 1:
				this.jdoStateManager.providedBooleanField(this, field, this.enableActions);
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
	protected void jdoCopyField(InternalEnablerAction other, int field) {
		int relativeField = field - jdoInheritedFieldCount;
		if (relativeField < 0) {
			super.jdoCopyField(other, field);
			return;
		}
		switch (relativeField) {
			case 0:
				this.alertActions = other.alertActions;
				return;
			case 1:
				this.enableActions = other.enableActions;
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
		if (this.jdoStateManager != ((InternalEnablerAction) other).jdoStateManager)
			throw new IllegalArgumentException();
		if (this.jdoStateManager == null)
			throw new IllegalStateException();
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			this.jdoCopyField((InternalEnablerAction) other, fields[i]);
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
			chars[0] ^= 0x69;
		}
		return chars;
	}

	static private String fromXorChars(char[] c) {
		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					c[i] ^= 106;
					break;
				case 1:
					c[i] ^= 6;
					break;
				case 2:
					c[i] ^= 1;
					break;
				case 3:
					c[i] ^= 73;
					break;
				default:
					c[i] ^= 105;
					break;
			}
		}
		return new String(c).intern();
	}

}
