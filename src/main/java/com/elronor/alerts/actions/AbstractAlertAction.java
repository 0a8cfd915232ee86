package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;
import com.elronor.lang.Copyable;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Base class of the end-user supplied alert actions.
 * This class defines the base methods for persisting, enabling and updating.
 */
public abstract class AbstractAlertAction 
extends AbstractPersistableObject
implements PersistenceCapable, Copyable {

//*************************************************************************************************
//INSTANCE VARIABLES
//*************************************************************************************************

	/**
	 * Attribute indicating if the AlertAction is enabled.
	 */
	private boolean isEnabled;

	/**
	 * Attribute indicating if the AlertAction is internally disabled.
	 */
	private boolean isInternallyDisabled;

	/**
	 * SerialVersionUID for serialization compatibility.
	 */
	private static final long serialVersionUID = 1260919197266109549L;
	private static int jdoFieldOffset;
	private static String[] jdoFieldNames;
	private static Class[] jdoFieldTypes;
	private static byte[] jdoFieldFlags;
	private static Class jdoPersistenceCapableSuperclass;
	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;
	static Class persistenceCapableClass;

	static {
		
		jdoFieldNames = new String[] {
			decodeChars(prepareChars("")),
			decodeChars(prepareChars(""))};
		jdoFieldTypes = new Class[] {
			Boolean.TYPE, 
			Boolean.TYPE};
		jdoFieldFlags = new byte[] {
			21, 
			21};
		JDOImplHelper.registerClass(
			persistenceCapableClass == null 
			?(persistenceCapableClass = loadClass(decodeChars(prepareChars(""))))
			:persistenceCapableClass, 
			jdoFieldNames, 
			jdoFieldTypes, 
			jdoFieldFlags, 
			jdoPersistenceCapableSuperclass, 
			null);
	}
	
//*************************************************************************************************
//BUSINESS METHODS
//*************************************************************************************************

	/**
	 * Constructor, sets status to enabled.
	 */
	public AbstractAlertAction() {

		super();

		//Enable the AlertAction
		setEnabledFlag(this, true);

		//Note that the alert action is not internally disabled
		setInternallyDisabledFlag(this, false);
	}
	
	/**
	 * Implementation of the copyInto method.  Copies the enabled and internally disabled
	 * states into the given AlertAction.
	 * 
	 * @param to The object being copied into
	 */
	public void copyInto(final Object to) {
		
		if(to == null) {
			return;
		} else {
			
			//Cast the object being copied into to the correct type
			AbstractAlertAction action = (AbstractAlertAction)to;
			
			//Copy the enabled status
			setEnabledFlag(action, getEnabledFlag(this));
			
			//Copy the internally disabled status
			setInternallyDisabledFlag(action, getInternallyDisabledFlag(this));
		}
	}

	/**
	 * Enables or disables the AlertAction.
	 * 
	 * @param state The enabled state for the AlertAction, true to enable, false to disable
	 */
	public void enable (final boolean state) {
		setEnabledFlag(this, state);
	}

	/**
	 * Retrieves an AlertAction by object id.
	 * 
	 * @param oid The object id of the AlertAction to get
	 * @return The AlertAction identified by the provided object id or null if the object id is null
	 */
	public static AbstractAlertAction getAlertAction(final String oid) {
		
		if(oid != null) {		
			return (AbstractAlertAction) DataStoreManagerManager.getInstance().
				currentDataStoreManager().
				getObject(
					Long.valueOf(oid),
					AbstractAlertAction.class);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the object id of this AlertAction.
	 * 
	 * @return the object id of this AlertAction, or null if it has no identity
	 */
	public String getId() {		
		if(getIdentity() != null) {
			return getIdentity().getObjectId().toString();
		} else {
			return null;
		}
	}

	/**
	 * Sets the internal disablement state.
	 * 
	 * @param state The internal disablement state, true to disable internally, false to internally enable
	 */
	public void internallyDisable (final boolean state) {
		setInternallyDisabledFlag(this, state);
	}

	/**
	 * Returns true if the AlertAction is enabled, false otherwise.
	 * 
	 * @return True if the AlertAction is enabled, false otherwise
	 */
	public boolean isEnabled() {
		return getEnabledFlag(this);
	}
	
	/**
	 * Returns true if the AlertAction is internally disabled, false otherwise.
	 * 
	 * @return True if the AlertAction is internally disabled, false otherwise
	 */
	public boolean isInternallyDisabled() {
		return getInternallyDisabledFlag(this);
	}
	
	/**
	 * Method definition for invoking an alert action using an ActiveAlert.
	 */
	public abstract void invoke(final ActiveAlert alert);
	
	/**
	 * Method definition for invoking an alert action using an InprocessAlert.
	 */
	public abstract void invoke(final InprocessAlert alert);
	
	static Class loadClass(String s) {
		
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
    public PersistenceCapable jdoNewInstance(StateManager sm, Object obj) {
        throw new JDOUserException();
    }
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        throw new JDOUserException();
    }

	protected static int jdoGetManagedFieldCount() {
		return 2;
	}
	
	public void jdoReplaceField(int i) {
		
		int j = i - jdoFieldOffset;
		if(j < 0)
			throw new IllegalArgumentException();
		
		switch(j) {
			case 0:
				isEnabled = jdoStateManager.replacingBooleanField(this, i);
				return;
			case 1:
				isInternallyDisabled = jdoStateManager.replacingBooleanField(this, i);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void jdoReplaceFields(int ai[]) {
		
		for(int i = 0; i < ai.length; i++)
			jdoReplaceField(ai[i]);
	}
	
	public void jdoProvideField(int i) {
		
		int j = i - jdoFieldOffset;
		if(j < 0)
			throw new IllegalArgumentException();
		
		switch(j) {
			case 0:
				jdoStateManager.providedBooleanField(this, i, isEnabled);
				return;
				
			case 1:
				jdoStateManager.providedBooleanField(this, i, isInternallyDisabled);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void jdoProvideFields(int ai[]) {
		
		for(int i = 0; i < ai.length; i++)
			jdoProvideField(ai[i]);
	}
	
	protected void jdoCopyField(AbstractAlertAction action, int i) {
		
		int j = i - jdoFieldOffset;
		if(j < 0)
			throw new IllegalArgumentException();
		
		switch(j) {
			case 0:  
				isEnabled = action.isEnabled;
				return;

			case 1:
				isInternallyDisabled = action.isInternallyDisabled;
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void jdoCopyFields(Object obj, int ai[]) {
		
		AbstractAlertAction action = (AbstractAlertAction)obj;
		if(action.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
		
		if(jdoStateManager == null)
			throw new IllegalStateException();
		
		for(int i = 0; i < ai.length; i++)
			jdoCopyField(action, ai[i]);

	}

	public PersistenceManager jdoGetPersistenceManager() {
		
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getPersistenceManager(this);
	}

	public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid) {
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid) {
	}

	public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) {
	}

	public void jdoCopyKeyFieldsFromObjectId(Object oid) {
	}
	
	public Object jdoNewObjectIdInstance() {
		return null;
	}
	
	public Object jdoNewObjectIdInstance(String s) {
		return null;
	}
	
	public Object jdoGetObjectId() {
		
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId() {
		
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted() {
	
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty() {
		
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isDirty(this);
	}
	
	public boolean jdoIsNew() {
		
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent() {
		
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional() {
		
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isTransactional(this);
	}

	public void jdoPreSerialize() {
		
		if(jdoStateManager == null)
			return;
		else {
			jdoStateManager.preSerialize(this);
			return;
		}
	}

	public void jdoMakeDirty(String s) {
		
		if(jdoStateManager == null)
			return;
		else {
			jdoStateManager.makeDirty(this, s);
			return;
		}
	}

	public void jdoReplaceFlags() {
		
		if(jdoStateManager == null)
			return;
		else {
			jdoFlags = jdoStateManager.replacingFlags(this);
			return;
		}
	}
	
	public synchronized void jdoReplaceStateManager(StateManager sm) 
		throws SecurityException {
		
		if(jdoStateManager != null) {
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
			return;
		} else {
			SecurityManager securitymanager = System.getSecurityManager();
			if(securitymanager != null)
				securitymanager.checkPermission(JDOPermission.SET_STATE_MANAGER);
			jdoStateManager = sm;
			return;
		}
	}

	private static final boolean getEnabledFlag(AbstractAlertAction action) {

		if(action.jdoFlags <= READ_WRITE_OK)
			return action.isEnabled;
		
		if(action.jdoStateManager == null)
			return action.isEnabled;
		
		int i = jdoFieldOffset + 0;
		if(action.jdoStateManager.isLoaded(action, i))
			return action.isEnabled;
		else
			return action.jdoStateManager.getBooleanField(action, i, action.isEnabled);
	}
	
	private static final void setEnabledFlag(AbstractAlertAction action, boolean value) {

		if(action.jdoFlags == READ_WRITE_OK) {
			action.isEnabled = value;
			return;
		}
		
		if(action.jdoStateManager == null) {
			action.isEnabled = value;
			return;
		} else {
			action.jdoStateManager.setBooleanField(action, jdoFieldOffset + 0, action.isEnabled, value);
			return;
		}
	}

	private static final boolean getInternallyDisabledFlag(AbstractAlertAction action) {

		if(action.jdoFlags <= READ_WRITE_OK)
			return action.isInternallyDisabled;
		
		if(action.jdoStateManager == null)
			return action.isInternallyDisabled;
		
		int i = jdoFieldOffset + 1;
		if(action.jdoStateManager.isLoaded(action, i))
			return action.isInternallyDisabled;
		else
			return action.jdoStateManager.getBooleanField(action, i, action.isInternallyDisabled);
	}
	
	private static final void setInternallyDisabledFlag(AbstractAlertAction action, boolean value) {

		if(action.jdoFlags == READ_WRITE_OK) {
			action.isInternallyDisabled = value;
			return;
		}
		
		if(action.jdoStateManager == null) {
			action.isInternallyDisabled = value;
			return;
		} else {
			action.jdoStateManager.setBooleanField(action, jdoFieldOffset + 1, action.isInternallyDisabled, value);
			return;
		}
	}

	/**
	 * Prior to serialization ensure that all un-fetched fields are loaded.
	 * 
	 * @param out the ObjectOutputStream to which the data is written
	 * @throws java.io.IOException
	 */
	private void writeObject(final ObjectOutputStream out) 
				throws IOException {

		//Pre serialize the JDO managed fields
		jdoPreSerialize();

		//Now write the object to the output stream
		out.defaultWriteObject();
	}
	
	/**
	 * Initializes the object from an InputStream
	 * 
	 * @param in the ObjectInputStream from which the data is read
	 * @throws java.io.IOException
	 * @throws java.lang.ClassNotFoundException
	 */
	private void readObject(final ObjectInputStream in) 
				throws IOException, ClassNotFoundException {

		//Now read in the object
		in.defaultReadObject();
	}

	// First step of decoding a string constant: single-character input is masked with a fixed key
	private static char[] prepareChars(String s) {
		
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 'F';
		return ac;
	}
	
	// Second step of decoding a string constant: XOR with a repeating five-character key
	private static String decodeChars(char ac[]) {

		char ac1[] = ac;
        
		for(int i = 0; i < ac1.length; i++) {
	        char[] target = ac1; char current = ac1[i]; int key = 0; switch (i % 5) {
			case 0:
				key = 'E';
				break;
			case 1: 
				key = 'V';
				break;
			case 2: 
				key = 'g';
				break;
			case 3:
				key = 'I';
				break;
			default:
				key = 'F';
	        }
           target[i] = (char)(current ^ key);
		}
		return (new String(ac1)).intern();
	}
}
