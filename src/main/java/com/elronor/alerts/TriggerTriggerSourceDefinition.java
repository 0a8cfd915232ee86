package com.elronor.alerts;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * An association class for defining the order (sequence) that triggers shall be fired.   This
 * class is a link between a trigger and a trigger source definition instance.
 * <p>
 * <b>Business Rules:</b>
 * <ul>
 * <li>The triggerOID and triggerSrcDefOID fields are immutable and may not be updated.   If
 * either of these fields requires updating this object must be deleted.
 * <li>Each class instance must contain valid values for each of the following Fields: trigger,
 * trigger sourcedefinition and sequence.
 * <li>The sequence provides a means of qualifying the order in which the trigger shall be 
 * evaluated.
 * </ul>
 * </p>
 */
public class TriggerTriggerSourceDefinition 
extends AbstractPersistableObject
implements PersistenceCapable {

//*************************************************************************************************
//INSTANCE VARIABLES
//*************************************************************************************************

	/**
	 * The log4j reference
	 */
	private static final Logger log = 
		Logger.getLogger(decodeChars(prepareChars("")));
	
	/**
	 * JDO reference to the associated trigger
	 */
	private long triggerOID;	
						
	/**
	 * JDO reference to the associated trigger source definition
	 */		
	private long triggerSrcDefOID;

	/**
	 * Relational weight of the order by which the trigger shall be evaluated
	 */
	private int sequence;

	/**
	 * SerialVersionUID for serialization compatibility.
	 */
	private static final long serialVersionUID = -5995787192285905817L;
	private static int jdoFieldOffset;
	private static String[] jdoFieldNames;
	private static Class[] jdoFieldTypes;
	private static byte[] jdoFieldFlags;
	private static Class jdoPersistenceCapableSuperclass;
	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;
	static Class persistenceCapableClass;
	
	static {
	
		jdoFieldNames = new String[] {decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars(""))};
		jdoFieldTypes = new Class[] {Integer.TYPE, Long.TYPE, Long.TYPE};
		jdoFieldFlags = new byte[] {21, 21, 21};
		
		JDOImplHelper.registerClass(
			persistenceCapableClass 
				!= null ? persistenceCapableClass : (persistenceCapableClass
				= loadClass(decodeChars(prepareChars("")))),
		jdoFieldNames, 
		jdoFieldTypes, 
		jdoFieldFlags, 
		jdoPersistenceCapableSuperclass, 
		new TriggerTriggerSourceDefinition());
	}

//*************************************************************************************************
//BUSINESS METHODS
//*************************************************************************************************

	/**
	 * Default constructor.  Client code should not use this.
	 */
	public TriggerTriggerSourceDefinition() {
		super();
	}

	/**
	 * Public constructor.
	 * 
	 * @param triggerOid The associated trigger object id
	 * @param triggerSrcDefOid The associated trigger source definition object id
	 * @param sequence The order in which the trigger shall be evaluated
	 */
	public TriggerTriggerSourceDefinition(final long triggerOid, 
										  final long triggerSrcDefOid, 
										  final int sequence) {
		super();
		setTriggerOID(this, triggerOid);
		setTriggerSrcDefOID(this, triggerSrcDefOid);		
		setSequence(this, sequence);
	}

	/**
	 * Returns the associated trigger object id.
	 * 
	 * @return The associated trigger object id
	 */
	public String getTriggerOID() {
		return Long.toString(getTriggerOID(this));
	}

	/**
	 * Returns the associated trigger source definition object id.
	 * 
	 * @return The associated trigger source definition object id
	 */
	public String getTriggerSrcDefOID() {
		return Long.toString(getTriggerSrcDefOID(this));
	}
		
	/**
	 * Returns the order in which the trigger shall be evaluated.
	 * 
	 * @return The order in which the trigger shall be evaluated
	 */
	public int getSequenceNum() {
		return getSequence(this);
	}
	
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        TriggerTriggerSourceDefinition result = new TriggerTriggerSourceDefinition();
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoStateManager = sm;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

	public PersistenceCapable jdoNewInstance(StateManager sm) {
        TriggerTriggerSourceDefinition result = new TriggerTriggerSourceDefinition();
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoStateManager = sm;
        return result;
	}

	protected static int jdoGetManagedFieldCount() {
		return 3;
	}
	
	public void jdoReplaceField(int i) {
		
		int j = i - jdoFieldOffset;
		if(j < 0)
			throw new IllegalArgumentException();
		
		switch(j) {
			case 0:
				sequence = jdoStateManager.replacingIntField(this, i);
				return;
			case 1:
				triggerOID = jdoStateManager.replacingLongField(this, i);
				return;
			case 2:
				triggerSrcDefOID = jdoStateManager.replacingLongField(this, i);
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
				jdoStateManager.providedIntField(this, i, sequence);
				return;

			case 1:
				jdoStateManager.providedLongField(this, i, triggerOID);
				return;
				
			case 2:
				jdoStateManager.providedLongField(this, i, triggerSrcDefOID);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void jdoProvideFields(int ai[]) {
		
		for(int i = 0; i < ai.length; i++)
			jdoProvideField(ai[i]);
	}
	
	protected void jdoCopyField(TriggerTriggerSourceDefinition definition, int i) {
		
		int j = i - jdoFieldOffset;
		if(j < 0)
			throw new IllegalArgumentException();
		
		switch(j) {
			case 0:
				sequence = definition.sequence;
				return;
				
			case 1:
				triggerOID = definition.triggerOID;
				return;
				
			case 2:
				triggerSrcDefOID = definition.triggerSrcDefOID;
				return;		
				
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void jdoCopyFields(Object obj, int ai[]) {
		
		TriggerTriggerSourceDefinition definition = 
			(TriggerTriggerSourceDefinition)obj;
		
		if(definition.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
		
		if(jdoStateManager == null)
			throw new IllegalStateException();
		
		for(int i = 0; i < ai.length; i++)
			jdoCopyField(definition, ai[i]);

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

	private static final int getSequence(TriggerTriggerSourceDefinition definition) {

		if(definition.jdoFlags <= READ_WRITE_OK)
			return definition.sequence;
		
		if(definition.jdoStateManager == null)
			return definition.sequence;
		
		int i = jdoFieldOffset + 0;
		if(definition.jdoStateManager.isLoaded(definition, i))
			return definition.sequence;
		else
			return definition.jdoStateManager.getIntField(definition, i, definition.sequence);
	}
	
	private static final void setSequence(TriggerTriggerSourceDefinition definition, int i) {

		if(definition.jdoFlags == READ_WRITE_OK) {
			definition.sequence = i;
			return;
		}
		
		if(definition.jdoStateManager == null) {
			definition.sequence = i;
			return;
		} else {
			definition.jdoStateManager.setIntField(definition, jdoFieldOffset + 0, definition.sequence, i);
			return;
		}
	}

	private static final long getTriggerOID(TriggerTriggerSourceDefinition definition) {

		if(definition.jdoFlags <= READ_WRITE_OK)
			return definition.triggerOID;
		
		if(definition.jdoStateManager == null)
			return definition.triggerOID;
		
		int i = jdoFieldOffset + 1;
		if(definition.jdoStateManager.isLoaded(definition, i))
			return definition.triggerOID;
		else
			return definition.jdoStateManager.getLongField(definition, i, definition.triggerOID);
	}
	
	private static final void setTriggerOID(TriggerTriggerSourceDefinition definition, long value) {

		if(definition.jdoFlags == READ_WRITE_OK) {
			definition.triggerOID = value;
			return;
		}
		
		if(definition.jdoStateManager == null) {
			definition.triggerOID = value;
			return;
		} else {
			definition.jdoStateManager.setLongField(definition, jdoFieldOffset + 1, definition.triggerOID, value);
			return;
		}
	}

	private static final long getTriggerSrcDefOID(TriggerTriggerSourceDefinition definition) {

		if(definition.jdoFlags <= READ_WRITE_OK)
			return definition.triggerSrcDefOID;
		
		if(definition.jdoStateManager == null)
			return definition.triggerSrcDefOID;
		
		int i = jdoFieldOffset + 2;
		if(definition.jdoStateManager.isLoaded(definition, i))
			return definition.triggerSrcDefOID;
		else
			return definition.jdoStateManager.getLongField(definition, i, definition.triggerSrcDefOID);
	}
	
	private static final void setTriggerSrcDefOID(TriggerTriggerSourceDefinition definition, long value) {

		if(definition.jdoFlags == READ_WRITE_OK) {
			definition.triggerSrcDefOID = value;
			return;
		}
		
		if(definition.jdoStateManager == null) {
			definition.triggerSrcDefOID = value;
			return;
		} else {
			definition.jdoStateManager.setLongField(definition, jdoFieldOffset + 2, definition.triggerSrcDefOID, value);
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
			ac[0] ^= 'l';
		return ac;
	}
	
	// Second step of decoding a string constant: XOR with a repeating five-character key
	private static String decodeChars(char ac[]) {

		char ac1[] = ac;
        
		for(int i = 0; i < ac1.length; i++) {
	        char[] target = ac1; char current = ac1[i]; int key = 0; switch (i % 5) {
			case 0:
				key = 'm';
				break;
			case 1: 
				key = '2';
				break;
			case 2: 
				key = '-';
				break;
			case 3:
				key = 'w';
				break;
			default:
				key = 'l';
	        }
           target[i] = (char)(current ^ key);
		}
		return (new String(ac1)).intern();
	}
}
