/*
 * Enables or disables a list of other alert actions, identified by id, whenever this action is
 * invoked. Both invoke overloads ignore their alert argument: each looks up every stored id with
 * AbstractAlertAction.getAlertAction, skips ids that resolve to null, and passes the stored flag
 * to enable. The two fields, the id collection and the flag, are JDO-managed. Each read and write
 * goes through static accessors that check jdoFlags and the StateManager. Field indices are
 * offsets past the parent's managed field count.
 */
package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.jdo.spi.JDOImplHelper;

public class ActionEnablerAction extends AbstractAlertAction implements javax.jdo.spi.PersistenceCapable {

	/**
	 * Holds action id strings (invoke casts each element to String); managed field at relative
	 * index 0.
	 */
	private Collection alertActions;

	/**
	 * Managed field at relative index 1; the same value is passed to every resolved target's
	 * enable.
	 */
	private boolean enableActions;

	/**
	 * Count of fields managed by AbstractAlertAction; subtracting it maps absolute indices to this
	 * class's fields, e.g. with 3 inherited fields, absolute index 4 becomes relative 1,
	 * enableActions.
	 */
	private static   int          jdoInheritedFieldCount;
	private static   String []    jdoFieldNames2;
	private static   Class  []    jdoFieldTypes2;
	private static   byte   []    jdoFieldFlags2;
	private static   Class        jdoPersistentClass;
	static   Class ownClassCache;
	static   Class collectionClassCache;
	static   Class registrationClassCache;
	private static final long serialVersionUID = -5939578381810322618L;

	static {
		// Must be set before any index arithmetic below, since every accessor adds it to a
		// relative index.
		jdoInheritedFieldCount = AbstractAlertAction.jdoGetManagedFieldCount();
		jdoPersistentClass = ownClassCache != null ? ownClassCache : (ownClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ));






		// Names, types and flags are parallel arrays ordered to match relative indices 0 and 1
		// used in the switch statements.
		jdoFieldNames2 = new String []{fromXorChars( toXorChars( "" ) ),fromXorChars( toXorChars( "" ) )};
		jdoFieldTypes2 = new Class []{
collectionClassCache != null ? collectionClassCache : (collectionClassCache = loadClass( fromXorChars( toXorChars( "" ) ) )),
Boolean.TYPE
		};
		jdoFieldFlags2 = new byte []{5, 21};
		// Registers the field metadata together with a prototype built by the protected
		// no-argument constructor, which jdoNewInstance later clones from.
		JDOImplHelper.registerClass(registrationClassCache != null ? registrationClassCache : (registrationClassCache = loadClass( fromXorChars( toXorChars( "" ) ) )),
		jdoFieldNames2, jdoFieldTypes2, jdoFieldFlags2,
		jdoPersistentClass, new ActionEnablerAction());
	}

	/**
	 * Creates the action with an empty list of action ids and the given enable flag.
	 */
	public ActionEnablerAction (boolean enableActions) {
		super();
		// Starts with an empty list so add, remove and clear never hit null; the setter lets an
		// attached state manager see the change.
		setAlertActions(this, new ArrayList());
		setEnableActions(this , enableActions);
}
	/**
	 * Copies an AlertAction object.
	 * 
	 * @return a copy of the AlertAction object
	 */
	public Object copy() {
	    // The constructor gives the copy its own empty list, so copyInto fills a separate
	    // collection instead of sharing this one.
	    ActionEnablerAction theCopy = new ActionEnablerAction(getEnableActions(this));
	    copyInto(theCopy);
	    return theCopy;
	}

	/**
	 * Copy this action into another action.
	 * 
	 * @param copyObj
	 */
	public void copyInto(Object copyObj) {

	    // A null target is ignored silently rather than failing.
	    if (copyObj == null)
	    	return;
	
	    super.copyInto(copyObj);
	    ActionEnablerAction copy = (ActionEnablerAction)copyObj;
	    setEnableActions(copy, getEnableActions(this));
        Collection alertActionsCopy = getAlertActions(copy);
        Collection alertActions = getAlertActions(this);
	   
	    // Appends without clearing, so ids already present in the target stay and duplicates are
	    // possible.
	    alertActionsCopy.addAll(alertActions);
	}

	public void addAlertAction(String id) {
		getAlertActions(this).add(id);
	}

	public void enableActions(boolean enable) {
		setEnableActions(this, enable);
	}

	/**
	 * @return Returns the alertActions.
	 */
	public Collection getAlertActionIds() {
		// Callers get a read-only view; changes go only through addAlertAction, removeAlertAction
		// and removeAllAlertActions.
		return Collections.unmodifiableCollection(getAlertActions(this));
	}

	public void invoke(ActiveAlert alert) {

		Collection ids = getAlertActionIds();

		Iterator it = ids.iterator();
		while (it.hasNext()) {
			String actionId = (String) it.next();
			AbstractAlertAction action = AbstractAlertAction.getAlertAction(actionId);
			if (action == null) 
				continue;
			action.enable(getEnableActions(this));
		}
	}

	/**
	 * Same lookup-and-enable loop as the ActiveAlert overload.
	 */
	public void invoke(InprocessAlert alert) {

		Collection ids = getAlertActionIds();

		Iterator it = ids.iterator();
		while (it.hasNext()) {
			String actionId = (String) it.next();
			AbstractAlertAction action = AbstractAlertAction.getAlertAction(actionId);
			if (action == null) 
				continue;
			action.enable(getEnableActions(this));
		}

	}

	public boolean isEnableActions() {
		return getEnableActions(this);
	}

	public void removeAlertAction(String id) {
		// Removes one matching occurrence, if any; a missing id is a no-op.
		getAlertActions(this).remove(id);
	}

	public void removeAllAlertActions() {
		getAlertActions(this).clear();
	}



	/**
	 * Leaves fields unset; used by registration and jdoNewInstance, where the state manager
	 * supplies field values.
	 */
	protected ActionEnablerAction() {
		super();
	}
	/**
	 * Turns the checked ClassNotFoundException into an error so the static initializer can call it
	 * without a try block.
	 */
	static Class loadClass (String pClsName) {
		try {
			return Class.forName( pClsName );
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * LOAD_REQUIRED makes the accessors consult the state manager; key fields are then copied from
	 * the object id.
	 */
	public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid) {
		ActionEnablerAction result = new ActionEnablerAction();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm) {
		ActionEnablerAction result = new ActionEnablerAction();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}
	/**
	 * Parent count plus this class's two fields, so any subclass offsets past both.
	 */
	protected static int jdoGetManagedFieldCount() {
		return AbstractAlertAction.jdoGetManagedFieldCount() + 2;
	}

	/**
	 * Negative relative indices belong to the parent; indices beyond 1 throw
	 * IllegalArgumentException.
	 */
	public void jdoReplaceField(int index) {
		int relativeIndex = index - jdoInheritedFieldCount;
		if (relativeIndex < 0) {
			super.jdoReplaceField(index);
			return;
		}
	switch (relativeIndex) {
		case 0: this.alertActions = (java.util.Collection) jdoStateManager.replacingObjectField(this,index);
			return;
		case 1: this.enableActions = jdoStateManager.replacingBooleanField(this,index);
			return;
	}
	throw new IllegalArgumentException();
	}

	public void jdoReplaceFields(final int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			jdoReplaceField(indices[i]);
		}
	}

	public void jdoProvideField(int index) {
		int relativeIndex = index - jdoInheritedFieldCount;
		if (relativeIndex < 0) {
			super.jdoProvideField(index);
			return;
		}
	switch (relativeIndex) {
		case 0: jdoStateManager.providedObjectField(this,index, this.alertActions);
			return;
		case 1: jdoStateManager.providedBooleanField(this,index, this.enableActions);
			return;
	}
	throw new IllegalArgumentException();
	}

	public void jdoProvideFields(final int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			jdoProvideField(indices[i]);
		}
	}

	protected void jdoCopyField(ActionEnablerAction obj, int index) {
		int relativeIndex = index - jdoInheritedFieldCount;
		if (relativeIndex < 0) {
			super.jdoCopyField(obj, index);
			return;
		}
	switch (relativeIndex) {
		case 0: this.alertActions = obj.alertActions;
			return;
		case 1: this.enableActions = obj.enableActions;
			return;
	}
	throw new IllegalArgumentException();
	}

	/**
	 * The mismatch check runs first, so differing managers give IllegalArgumentException and
	 * shared null gives IllegalStateException.
	 */
	public void jdoCopyFields(Object obj, int[] indices) {
		ActionEnablerAction other = (ActionEnablerAction) obj;
		if (other.jdoStateManager != this.jdoStateManager) throw new IllegalArgumentException();
		if (this.jdoStateManager == null) throw new IllegalStateException();
		for (int i = 0; i < indices.length; i++) {
			jdoCopyField(other, indices[i]);
		}
	}
	private final static Collection getAlertActions(ActionEnablerAction x) {
		// Direct field access when flags are at or below READ_WRITE_OK or no manager is attached;
		// otherwise a loaded field is returned as is and an unloaded one is fetched through the
		// manager.
		if(x.jdoFlags <= READ_WRITE_OK) return x.alertActions;
		if(x.jdoStateManager == null) return x.alertActions;
		int index = jdoInheritedFieldCount + 0;
		if (x.jdoStateManager.isLoaded(x, index)) return x.alertActions;
		return (java.util.Collection) x.jdoStateManager.getObjectField(x, index, x.alertActions);
	}
	private final static void setAlertActions(ActionEnablerAction x, Collection y) {
		// Only exactly READ_WRITE_OK writes directly; other flag values with an attached manager
		// pass the old and new values to setObjectField.
		if(x.jdoFlags == READ_WRITE_OK) {
			x.alertActions = y;
			return;
		}
		if(x.jdoStateManager == null) {
			x.alertActions = y;
			return;
		}
		x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + 0, x.alertActions, y);
	}
	private final static boolean getEnableActions(ActionEnablerAction x) {
		if(x.jdoFlags <= READ_WRITE_OK) return x.enableActions;
		if(x.jdoStateManager == null) return x.enableActions;
		int index = jdoInheritedFieldCount + 1;
		if (x.jdoStateManager.isLoaded(x, index)) return x.enableActions;
		return x.jdoStateManager.getBooleanField(x, index, x.enableActions);
	}
	private final static void setEnableActions(ActionEnablerAction x, boolean y) {
		if(x.jdoFlags == READ_WRITE_OK) {
			x.enableActions = y;
			return;
		}
		if(x.jdoStateManager == null) {
			x.enableActions = y;
			return;
		}
		x.jdoStateManager.setBooleanField(x, jdoInheritedFieldCount + 1, x.enableActions, y);
	}
	/**
	 * Calls jdoPreSerialize before the default field write so the state manager can act before
	 * fields are written.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		jdoPreSerialize();
		out.defaultWriteObject();
	}
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	/**
	 * Only a one-character input is changed, by XOR with a fixed value; other lengths pass through
	 * as is.
	 */
	private static char[] toXorChars( final java.lang.String str ) {

		char result[] = str.toCharArray();

		if( result.length == 1 ) {
			result[0] = (char) (result[0] ^ (char)61);
		}
		return result;
	}
	/**
	 * XORs each character in place with a five-element mask chosen by position modulo 5, then
	 * interns the resulting string.
	 */
	private static java.lang.String fromXorChars( final char chars[] ) {

		for( int i = 0, len = chars.length ; i < len; ++i ) {
			final int pattern = i % 5;
			final char mask[] = new char[]{26,90,67,73,61};
			chars[i] ^= mask[pattern];
		}
		return new java.lang.String(chars).intern();
	}






}
