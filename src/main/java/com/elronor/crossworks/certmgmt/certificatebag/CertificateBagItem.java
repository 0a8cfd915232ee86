/*
 * Holds one persistent entry tying a namespace, an item key and a certificate id to an owning
 * CertificateBag, with persistence handled through the JDO PersistenceCapable contract. Every read
 * and write of those four fields, including those in the constructors, copy methods and toString,
 * goes through static accessors that either touch the field directly or route through the attached
 * StateManager, depending on jdoFlags and whether a manager is present. The StateManager drives
 * the object through the jdoReplace, jdoProvide and jdoCopy methods, using managed field numbers 0
 * to 3 (certId, itemKey, namespace, owningBag) shifted by jdoFieldOffset. The same order is used
 * by the metadata arrays registered with JDOImplHelper when the class loads.
 */
package com.elronor.crossworks.certmgmt.certificatebag;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class CertificateBagItem extends AbstractPersistableObject implements PersistenceCapable{
	private String	namespace;
	private String	itemKey;
	private String  certId;
	private CertificateBag  owningBag;
	
	/**
	 * On a freshly built object jdoFlags is 0 and there is no state manager, so each setter below
	 * stores its value straight into the field.
	 */
	public CertificateBagItem(String namespace, String itemKey, String certId, CertificateBag owningBag){
		setNamespaceField(this, namespace);
		setItemKeyField(this, itemKey);
		setCertIdField(this, certId);
		setOwningBagField(this, owningBag);
	}

	public CertificateBagItem() {
		super();
	}

	public String getNamespace() {
		return getNamespaceField(this);
	}

	public void setNamespace(String namespace) {
		setNamespaceField(this, namespace);
	}

	public String getItemKey() {
		return getItemKeyField(this);
	}

	public void setItemKey(String itemKey) {
		setItemKeyField(this, itemKey);
	}

	public String getCertId() {
		return getCertIdField(this);
	}

	public void setCertId(String certId) {
		setCertIdField(this, certId);
	}

	public CertificateBag getOwningBag() {
		return getOwningBagField(this);
	}

	public void setOwningBag(CertificateBag owningBag) {
		setOwningBagField(this, owningBag);
	}
	
	// Object support:
	@Override
	public String toString() {
		// The literal pieces come from stringTable in the order 1, 3, 2, 0, and each of the three
		// String values is followed by a closing quote. The toString call must not run before
		// stringTable's static initializer, which comes after the registration block.
		StringBuffer sb = new StringBuffer();
		sb.append(stringTable[1]);sb.append(getNamespaceField(this));sb.append('\'');
		sb.append(stringTable[3]);sb.append(getItemKeyField(this));sb.append('\'');
		sb.append(stringTable[2]);sb.append(getCertIdField(this));sb.append('\'');
		sb.append(stringTable[0]);sb.append(getOwningBagField(this));
		sb.append('}');
		return sb.toString();
	}
	/**
	 * The new instance has no state manager, so copyInto's setters write its fields directly while
	 * reads from this object may still go through this object's manager.
	 */
	public Object copy(){
		CertificateBagItem newInstance = new CertificateBagItem();
		this.copyInto(newInstance);
		return newInstance;
	}
	/**
	 * A null target is ignored, and a target of another type fails the cast with
	 * ClassCastException. The copy is shallow, so owningBag is shared by reference.
	 */
	public void copyInto(Object o){
		if(o==null){
			return;
		}
		CertificateBagItem clone = (CertificateBagItem)o;
		setNamespaceField(clone, getNamespaceField(this));
		setItemKeyField(clone, getItemKeyField(this));
		setCertIdField(clone, getCertIdField(this));
		setOwningBagField(clone, getOwningBagField(this));
	}

// ****** JDO Stuff ******

static Class stringClass;
static Class certificateBagClass;
static Class certificateBagItemClass;
private static final long serialVersionUID = -8562349973839340053L;
protected transient StateManager jdoStateManager;

protected transient byte jdoFlags;

private static int jdoFieldOffset;

/**
 * Entries here and in jdoFieldTypes and jdoFieldFlags must stay in managed field order, which is
 * the order the switch statements below use.
 */
private static String jdoFieldNames[] = {
    fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
	fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
};

private static Class jdoFieldTypes[] = {
    stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
	stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))), 
	stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
	certificateBagClass != null ? certificateBagClass : (certificateBagClass = loadClass(fromXorChars(toXorChars("")))) 
};

/**
 * Read as PersistenceCapable flag bits, 21 is CHECK_READ, CHECK_WRITE and SERIALIZABLE for the
 * three strings, and 26 is MEDIATE_READ, MEDIATE_WRITE and SERIALIZABLE for owningBag. This
 * matches the owningBag accessors, which skip the jdoFlags test.
 */
private static byte jdoFieldFlags[] = {
    21, 21, 21, 26
};

private static Class jdoSuperclass;

static { // Initialize method:
	// Runs after the three metadata arrays have been initialized, because static initializers run
	// in textual order. The prototype instance passed here is built with the no-arg constructor.
	JDOImplHelper.registerClass(certificateBagItemClass != null
		? certificateBagItemClass
		: (certificateBagItemClass = loadClass(fromXorChars(toXorChars(""))))
		, 
	    jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperclass, new CertificateBagItem());
}

static Class loadClass(String s) {
	try {
	    return Class.forName(s);
	}
	catch (ClassNotFoundException e) {
	    // Turns a missing class into an Error, so a failure here aborts class initialization
	    // instead of returning null.
	    throw new NoClassDefFoundError(e.getMessage());
	}
}

public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
	CertificateBagItem copy = new CertificateBagItem();
	copy.jdoStateManager = sm;
	// A value of 1 (LOAD_REQUIRED) makes the String getters consult the state manager instead of
	// trusting the raw field.
	copy.jdoFlags = (byte)1;
	copy.jdoCopyKeyFieldsFromObjectId(oid);
	return copy;
}

public PersistenceCapable jdoNewInstance(StateManager sm) {
	CertificateBagItem copy = new CertificateBagItem();
	copy.jdoStateManager = sm;
	copy.jdoFlags = (byte)1;
	return copy;
}

protected static int jdoGetManagedFieldCount() {
	return 4;
}

public void jdoReplaceField(int index) {
	// Converts the absolute field number supplied by the state manager into this class's local
	// index, and the calls below add the offset back. For example, with an offset of 0, number 3
	// asks for a new owningBag.
	index -= jdoFieldOffset;
	if (index < 0) {
		throw new IllegalArgumentException();
	}
	switch(index) {
		case 0:
			certId = jdoStateManager.replacingStringField(this, index + jdoFieldOffset);
			break;
		case 1:
			itemKey = jdoStateManager.replacingStringField(this, index + jdoFieldOffset);
			break;
		case 2:
			namespace = jdoStateManager.replacingStringField(this, index + jdoFieldOffset);
			break;
		case 3:
			owningBag = (CertificateBag)jdoStateManager.replacingObjectField(this, index + jdoFieldOffset);
			break;
		default:
			throw new IllegalArgumentException();
	}
}

public void jdoReplaceFields(int sequence[]) {
	int index;
	// Entries are applied in array order, so an invalid number throws only after the earlier
	// fields have already been replaced.
	for(index = 0; index < sequence.length; index++) {
		jdoReplaceField(sequence[index]);
	}
}

public void jdoProvideField(int index) {
	index -= jdoFieldOffset;
	if (index < 0) {
		throw new IllegalArgumentException();
	}
	switch(index) {
		case 0:
			jdoStateManager.providedStringField(this, index + jdoFieldOffset, certId);
			break;
		case 1:
			jdoStateManager.providedStringField(this, index + jdoFieldOffset, itemKey);
			break;
		case 2:
			jdoStateManager.providedStringField(this, index + jdoFieldOffset, namespace);
			break;
		case 3:
			jdoStateManager.providedObjectField(this, index + jdoFieldOffset, owningBag);
			break;
		default:
			throw new IllegalArgumentException();
	}
}

public void jdoProvideFields(int sequence[]) {
	int index;
	for(index = 0; index < sequence.length; index++) {
		jdoProvideField(sequence[index]);
	}
}

/**
 * Reads the other instance's raw fields and bypasses its accessors, so unloaded fields copy
 * whatever value the object currently holds.
 */
protected void jdoCopyField(CertificateBagItem pc, int index) {
	index -= jdoFieldOffset;
	if (index < 0) {
		throw new IllegalArgumentException();
	}
	switch(index) {
		case 0:
			certId = pc.certId;
			break;
		case 1:
			itemKey = pc.itemKey;
			break;
		case 2:
			namespace = pc.namespace;
			break;
		case 3:
			owningBag = pc.owningBag;
			break;
		default:
			throw new IllegalArgumentException();
	}
}

public void jdoCopyFields(Object pc, int sequence[]) {
	// Both objects must share one manager. When both have none, the first check passes and the
	// next one throws IllegalStateException.
	if (((CertificateBagItem)pc).jdoStateManager != jdoStateManager) throw new IllegalArgumentException();
	if (jdoStateManager == null) throw new IllegalStateException();
	int index;
	for(index = 0; index < sequence.length; index++) {
		jdoCopyField((CertificateBagItem)pc, sequence[index]);
	}
}

public PersistenceManager jdoGetPersistenceManager() {
	// Without a state manager the object is transient, so the status methods below answer null or
	// false.
	if (jdoStateManager == null)
	    return null;
	else
	    return jdoStateManager.getPersistenceManager(this);
}

public Object jdoGetObjectId() {
	if (jdoStateManager == null)
	    return null;
	else
	    return jdoStateManager.getObjectId(this);
}

public Object jdoGetTransactionalObjectId() {
	if (jdoStateManager == null)
	    return null;
	else
	    return jdoStateManager.getTransactionalObjectId(this);
}

public boolean jdoIsDeleted() {
	if (jdoStateManager == null)
	    return false;
	else
	    return jdoStateManager.isDeleted(this);
}

public boolean jdoIsDirty() {
	if (jdoStateManager == null)
	    return false;
	else
	    return jdoStateManager.isDirty(this);
}

public boolean jdoIsNew() {
	if (jdoStateManager == null)
	    return false;
	else
	    return jdoStateManager.isNew(this);
}

public boolean jdoIsPersistent() {
	if (jdoStateManager == null)
	    return false;
	else
	    return jdoStateManager.isPersistent(this);
}

public boolean jdoIsTransactional() {
	if (jdoStateManager == null)
	    return false;
	else
	    return jdoStateManager.isTransactional(this);
}

public void jdoPreSerialize() {
	if (jdoStateManager == null)
	    return;
	else
	    jdoStateManager.preSerialize(this);
}

public void jdoMakeDirty(String fieldName) {
	if (jdoStateManager == null)
	    return;
	else
	    jdoStateManager.makeDirty(this, fieldName);
}

public void jdoReplaceFlags() {
	if (jdoStateManager == null)
	    return;
	else
	    jdoFlags = jdoStateManager.replacingFlags(this);
}

/**
 * An attached manager decides its own replacement. The first attachment needs
 * JDOPermission.SET_STATE_MANAGER only when a SecurityManager is installed.
 */
public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
	if (jdoStateManager != null)
	    jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
	else
	{
	    SecurityManager sec = System.getSecurityManager();
	    if (sec != null)
		sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
	    jdoStateManager = sm;
	}
}

public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fv, Object oid) 
{
}

public void jdoCopyKeyFieldsToObjectId(Object oid) 
{
}

public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) 
{
}

public void jdoCopyKeyFieldsFromObjectId(Object oid) 
{
}

public Object jdoNewObjectIdInstance() 
{
    return null;
}

public Object jdoNewObjectIdInstance(String o) 
{
    return null;
}

private static final String getCertIdField(CertificateBagItem x) {
	// Following the PersistenceCapable constants, 0 means READ_WRITE_OK and a negative value means
	// READ_OK, so the field is read directly. Otherwise the value is taken directly if there is no
	// manager or the manager reports the field as loaded, and in the remaining case the manager
	// supplies it.
	if (x.jdoFlags <= 0)
		return x.certId; 
	if (x.jdoStateManager == null) 
		return x.certId; 
	if (x.jdoStateManager.isLoaded(x, jdoFieldOffset + 0)) 
		return x.certId; 
	return x.jdoStateManager.getStringField(x, jdoFieldOffset + 0, x.certId);
}

private static final void setCertIdField(CertificateBagItem x, String val) {
	// Writes bypass the manager only when jdoFlags is READ_WRITE_OK or no manager is attached.
	// Otherwise the manager receives both the old and new value and does the store itself.
	if (x.jdoFlags == 0) {
		x.certId = val;
		return;
	}
	if (x.jdoStateManager == null) {
		x.certId = val;
		return;
	}
	x.jdoStateManager.setStringField(x, jdoFieldOffset + 0, x.certId, val);
}

private static final String getItemKeyField(CertificateBagItem x) {
	if (x.jdoFlags <= 0)
		return x.itemKey; 
	if (x.jdoStateManager == null) 
		return x.itemKey; 
	if (x.jdoStateManager.isLoaded(x, jdoFieldOffset + 1)) 
		return x.itemKey; 
	return x.jdoStateManager.getStringField(x, jdoFieldOffset + 1, x.itemKey);
}

private static final void setItemKeyField(CertificateBagItem x, String val) {
	if (x.jdoFlags == 0) {
		x.itemKey = val;
		return;
	}
	if (x.jdoStateManager == null) {
		x.itemKey = val;
		return;
	}
	x.jdoStateManager.setStringField(x, jdoFieldOffset + 1, x.itemKey, val);
}

private static final String getNamespaceField(CertificateBagItem x) {
	if (x.jdoFlags <= 0)
		return x.namespace; 
	if (x.jdoStateManager == null) 
		return x.namespace; 
	if (x.jdoStateManager.isLoaded(x, jdoFieldOffset + 2)) 
		return x.namespace; 
	return x.jdoStateManager.getStringField(x, jdoFieldOffset + 2, x.namespace);
}

private static final void setNamespaceField(CertificateBagItem x, String val) {
	if (x.jdoFlags == 0) {
		x.namespace = val;
		return;
	}
	if (x.jdoStateManager == null) {
		x.namespace = val;
		return;
	}
	x.jdoStateManager.setStringField(x, jdoFieldOffset + 2, x.namespace, val);
}

/**
 * The jdoFlags test is absent here, so whenever a manager is attached every read asks it whether
 * the field is loaded.
 */
private static final CertificateBag getOwningBagField(CertificateBagItem x) {
	if (x.jdoStateManager == null) 
		return x.owningBag; 
	if (x.jdoStateManager.isLoaded(x, jdoFieldOffset + 3)) 
		return x.owningBag; 
	return (CertificateBag)x.jdoStateManager.getObjectField(x, jdoFieldOffset + 3, x.owningBag);
}

private static final void setOwningBagField(CertificateBagItem x, CertificateBag val) {
	if (x.jdoStateManager == null) {
		x.owningBag = val;
		return;
	}
	x.jdoStateManager.setObjectField(x, jdoFieldOffset + 3, x.owningBag, val);
}

private void writeObject(ObjectOutputStream oos) throws IOException {
	// Lets the manager fetch any unloaded fields before the default writer copies the raw values.
	// The transient manager and flags are not written, so a deserialized copy reads and writes its
	// fields directly.
	jdoPreSerialize();
	oos.defaultWriteObject();
}

private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
	ois.defaultReadObject();
}

/**
 * Initialized after the static registration block, so toString must not run during registration.
 */
private static String stringTable[]={ // Generated Array of Strings.
fromXorChars(toXorChars("")),
fromXorChars(toXorChars("")),
fromXorChars(toXorChars("")), 
		fromXorChars(toXorChars(""))};

private static char[] toXorChars(String str){
	char result[] = str.toCharArray();
	// Only a one-character string gets its character XORed here, and any other length passes
	// through unchanged.
	if(result.length== 1)
		result[0]=(char)(result[0] ^ 'f');
	return result;
}
private static String fromXorChars(char chars[]){
	String str;
	
	int limit=chars.length;
	// Each char is XORed in place with a key picked by its index modulo 5. For example, index 7
	// gives 7 % 5 = 2, so the key is '?'. The caller's array is overwritten.
	for(int i=0; i<limit;i++){
	    char x = chars[i];
	    int key;
	    switch (i % 5){
	    case 0: key='T'; break;
	    case 1: key='a'; break;
	    case 2: key='?'; break;
	    case 3: key='\024'; break;
	    default: key='f';
	    }
	    chars[i] =  (char) (x ^ key);
	}
	str = new String(chars);
	// Interning means equal results share one String instance.
	return str.intern();
}

// **** end of class declaration *****


}
