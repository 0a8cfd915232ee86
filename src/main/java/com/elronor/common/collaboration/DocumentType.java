package com.elronor.common.collaboration;

import com.dalrolia.util.StringUtil;
import com.elronor.lang.Copyable;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class DocumentType implements PersistenceCapable, Copyable {
	private String name;
	private String altName;
	private String description;
	private Map viewStylesheets;
	private boolean viewAsFormattedByDefault;

	/**
	 * Construct a new blank DocumentType
	 */
	public DocumentType() {
		writeViewStylesheets(this, new HashMap());
	}

	/**
	 * Make an exact duplicate of this document type
	 * 
	 * @return the duplicate document type
	 */
	public Object copy() {
		DocumentType rv = new DocumentType();
		copyInto(rv);
		return rv;
	}

	public void copyInto(Object o) {
		if (o == null)
			return;
	
	
		DocumentType target = (DocumentType)o;
		writeName(target, readName(this));
		writeAltName(target, readAltName(this));
		writeDescription(target, readDescription(this));
		writeViewAsFormattedByDefault(target, readViewAsFormattedByDefault(this));
		writeViewStylesheets(target, new HashMap());
		Map.Entry me;
		for (Iterator i = readViewStylesheets(this).entrySet().iterator(); i.hasNext(); readViewStylesheets(target).put(me.getKey(), me.getValue())) 
			me = (Map.Entry)i.next();
	
	}

	/**
	 * @return A map of mime types to the stylesheet associated with that mime type.
	 */
	public Map getViewStylesheets() {
		return readViewStylesheets(this);
	}
	
	/**
	 * Set the map of mime types to the stylesheets associated with that mime type.
	 */
	public void setViewStylesheets(Map viewStylesheets) {
		writeViewStylesheets(this, viewStylesheets);
	}

	/**
	 * Get the description of this document type
	 * 
	 * @return the description of this document type
	 */
	public String getDescription() {
		return readDescription(this);
	}

	/**
	 * Set the description of this document type
	 * 
	 * @param description the description
	 */
	public void setDescription(String description) {
		writeDescription(this, description);
	}

	/**
	 * Get the name of this document type
	 * 
	 * @return the name of this document type
	 */
	public String getName() {
		return readName(this);
	}

	/**
	 * Set the name of this document type
	 * 
	 * @param name the name of this document type
	 */
	public void setName(String name) {
		writeName(this, name);
	}

	/**
	 * Get the alternative name of this document type
	 * 
	 * @return the alternative name of this document type
	 */
	public String getAltName() {
		return readAltName(this);
	}

	/**
	 * Set the alternative name of this document type
	 * 
	 * @param altName the alternative name of this document type
	 */
	public void setAltName(String altName) {
		writeAltName(this, altName);
	}

	/**
	 * @return true if documents by default should be turned into formatted text before presenting to the user
	 */
	public boolean isViewAsFormattedByDefault() {
		return readViewAsFormattedByDefault(this);
	}
	/**
	 * set whether a document should by default be converted to formatted text before viewing by the user
	 */
	public void setViewAsFormattedByDefault(boolean viewAsFormattedByDefault) {
		writeViewAsFormattedByDefault(this, viewAsFormattedByDefault);
	}
	/**
	 * Get the name to use for TE: the alternative name if set, otherwise the name
	 * 
	 * @return the name to use for TE
	 */
	public String getNameForTE() {
		if (!StringUtil.isNullEmptyOrBlank(readAltName(this)))
			return readAltName(this);
		else
			return readName(this);
	}

	/**
	 * Get the id of this document type.  Returns null if it is not present
	 * in a datastore.
	 * 
	 * @return the id of this document type or null if none
	 */
	public String getId() {
		DataStoreIdentity dsi = DataStoreManagerManager.getInstance().currentDataStoreManager().getObjectIdentity(this);
		return (dsi == null) ? null : dsi.getObjectId().toString();
	}
	
	// static methods for managing document types

	/**
	 * Get all document types
	 * 
	 * @return a collection of all document types
	 */
	public static Collection getDocumentTypes() {
		Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(DocumentType.class);
		q.appendAscendingOrder(strings[0]);
		return q.execute();
	}


	/** Returns all of the document types that match this name or alt name */
	public static Collection<DocumentType> getDocumentTypes(String name) {
		if (StringUtil.isNullEmptyOrBlank(name))
			return Collections.emptyList();
		Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(DocumentType.class);
		q.appendEQ(strings[0], name);
		q.appendOr();
		q.appendEQ(strings[2], name);
		return q.execute();
	}

	


	/**
	 * Get a document type with the given id.  Currently the id is the
	 * object id of the persistent document type.
	 * 
	 * @param id the id of the document type
	 * @return a document type with the given id or null if none exists
	 */
	public static DocumentType getDocumentTypeById(String id) {
		try

		{
			if (StringUtil.isNullEmptyOrBlank(id))
				return null;
			Long longId = Long.valueOf(id);
			return (DocumentType)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(longId, DocumentType.class);
			
		} 
		catch (NumberFormatException nFE) 
		{
			return null;
		}
	}

	/**
	 * Delete the document type with the given id.
	 * 
	 * @param id the id of the document type to delete
	 */
	public static void deleteDocumentTypeById(String id) {
		DocumentType docType = getDocumentTypeById(id);
		if (docType == null)
			return;
		DataStoreManager dataStore = DataStoreManagerManager.getInstance().currentDataStoreManager();
		dataStore.beginTransaction();
		dataStore.delete(docType);
		dataStore.commit();
	}

	/**
	 * @param name the name of the document to match the type.
	 * @param mime the mime type
	 * @return an ordered collection of all stylesheets that match the mime type for all document types with the given name
	 */
	public static Collection getStylesheets(String name, String mime) {
		List rv = new ArrayList();
		for (DocumentType docType : DocumentType.getDocumentTypes(name)) {
			Map sheets = docType.getViewStylesheets();
			if (sheets == null)
				continue;
			
			String sheet = (String)sheets.get(mime);
			if (StringUtil.isNullEmptyOrBlank(sheet))
				sheet = (String)sheets.get(strings[1]);
			if (!StringUtil.isNullEmptyOrBlank(sheet))
				rv.add(sheet);
		}
		return rv;
	}


	public static DocumentType getFirstDocumentTypeWithStylesheet(String name, String mime) {
		for (DocumentType docType : DocumentType.getDocumentTypes(name)) {
			Map sheets = docType.getViewStylesheets();
			if (sheets == null)
				continue;
			
			String sheet = (String)sheets.get(mime);
			if (StringUtil.isNullEmptyOrBlank(sheet))
				sheet = (String)sheets.get(strings[1]);
			if (!StringUtil.isNullEmptyOrBlank(sheet))
				return docType;
		}
		return null;
	}




static Class stringClass;
static Class mapClass;
static Class documentTypeClass;
private static String[] 
    strings = {
        (fromXorChars(toXorChars(""))),(fromXorChars(toXorChars(""))),(fromXorChars(toXorChars("")))};
 private static String[] fieldNames;
 private static Class[] fieldTypes;
 private static byte[] fieldFlags;
 private static Class persistenceCapableSuperclass;
static {
    fieldNames = new String[] {strings[2],(fromXorChars(toXorChars(""))),strings[0],(fromXorChars(toXorChars(""))),(fromXorChars(toXorChars(
""))) };
    fieldTypes = new Class[] {
    	stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))
    	,boolean.class,mapClass != null ? mapClass : (mapClass = loadClass(fromXorChars(toXorChars(""))))
        };
    fieldFlags = new byte[] {21, 21, 21, 21, 26};
    JDOImplHelper.registerClass((documentTypeClass != null ? documentTypeClass : (documentTypeClass = loadClass(fromXorChars(toXorChars(""))))),fieldNames,fieldTypes,fieldFlags,persistenceCapableSuperclass,new DocumentType ()
    );
}
static Class loadClass(String className) {
    try {
        return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}
 public PersistenceCapable jdoNewInstance(StateManager sm, Object obj) {
     DocumentType result = new DocumentType();
     result.jdoStateManager = sm;
     result.jdoFlags = 1;
     result.jdoCopyKeyFieldsFromObjectId(obj);
     return result;
 }
 public PersistenceCapable jdoNewInstance(StateManager sm) {
     DocumentType result = new DocumentType();
     result.jdoStateManager = sm;
     result.jdoFlags = 1;
     return result;
}
protected transient StateManager jdoStateManager;
protected transient byte             jdoFlags;
private static int  jdoInheritedFieldCount;
protected static int  jdoGetManagedFieldCount() { return 5; }
public void jdoReplaceField(int fieldNumber) {
    int temp = fieldNumber - jdoInheritedFieldCount;
    if (temp < 0)
        throw new IllegalArgumentException();
    switch (temp) {
        case 0: altName = jdoStateManager.replacingStringField(this, fieldNumber); return;
        case 1: description = jdoStateManager.replacingStringField(this, fieldNumber); return;
        case 2: name = jdoStateManager.replacingStringField(this, fieldNumber); return;
        case 3: viewAsFormattedByDefault = jdoStateManager.replacingBooleanField(this, fieldNumber); return;
        case 4: viewStylesheets = (Map)jdoStateManager.replacingObjectField(this, fieldNumber); return;
        default: throw new IllegalArgumentException();
    }
}
public void jdoReplaceFields(int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
        jdoReplaceField(fieldNumbers[i]);
}
public void jdoProvideField(int fieldNumber) {
    int temp = fieldNumber - jdoInheritedFieldCount;
    if (temp < 0)
        throw new IllegalArgumentException();
    switch (temp) {
        case 0: jdoStateManager.providedStringField(this, fieldNumber, altName); return;
        case 1: jdoStateManager.providedStringField(this, fieldNumber, description); return;
        case 2: jdoStateManager.providedStringField(this, fieldNumber, name); return;
        case 3: jdoStateManager.providedBooleanField(this, fieldNumber, viewAsFormattedByDefault); return;
        case 4: jdoStateManager.providedObjectField(this, fieldNumber, viewStylesheets); return;
        default: throw new IllegalArgumentException();
    }
}
public void jdoProvideFields(int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
        jdoProvideField(fieldNumbers[i]);
}
protected void jdoCopyField(DocumentType other, int fieldNumber)
{
    int temp = fieldNumber - jdoInheritedFieldCount;
    if (temp < 0) 
        throw new IllegalArgumentException();
    switch (temp) {
        case 0: altName = other.altName;
                 return;
        case 1: description = other.description;
                 return;
        case 2: name = other.name;
                 return;
        case 3: viewAsFormattedByDefault = other.viewAsFormattedByDefault;
                 return;
        case 4: viewStylesheets = other.viewStylesheets;
                 return;
        default: throw new IllegalArgumentException();
    }
}
public void jdoCopyFields(Object obj, int[] fieldNumbers)
{
    DocumentType other = (DocumentType)obj;
    if (other.jdoStateManager != jdoStateManager)
        throw new IllegalArgumentException();
    if (jdoStateManager == null)
        throw new IllegalStateException();
    for (int i = 0; i < fieldNumbers.length; i++)
        jdoCopyField(other, fieldNumbers[i]);
}
public PersistenceManager jdoGetPersistenceManager() {
    if (jdoStateManager == null)
        return null;
    return jdoStateManager.getPersistenceManager(this);
}
public Object jdoGetObjectId() {
    if (jdoStateManager == null)
        return null;
    return jdoStateManager.getObjectId(this);
}
public Object jdoGetTransactionalObjectId() {
    if (jdoStateManager == null)
        return null;
    return jdoStateManager.getTransactionalObjectId(this);
}
public boolean jdoIsDeleted() {
    if (jdoStateManager == null)
        return false;
    return jdoStateManager.isDeleted(this);
}
public boolean jdoIsDirty() {
    if (jdoStateManager == null)
        return false;
    return jdoStateManager.isDirty(this);
}
public boolean jdoIsNew() {
    if (jdoStateManager == null)
        return false;
    return jdoStateManager.isNew(this);
}
public boolean jdoIsPersistent() {
    if (jdoStateManager == null)
        return false;
    return jdoStateManager.isPersistent(this);
}
public boolean jdoIsTransactional() {
    if (jdoStateManager == null)
        return false;
    return jdoStateManager.isTransactional(this);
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
public synchronized void jdoReplaceStateManager(StateManager jdoStateManager) throws SecurityException
{
	if (this.jdoStateManager != null)
	{
		this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, jdoStateManager);
		return;
	}
	SecurityManager chars = System.getSecurityManager();
	if (chars != null)
		chars.checkPermission(JDOPermission.SET_STATE_MANAGER);
	this.jdoStateManager = jdoStateManager;
}
public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid)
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
public Object jdoNewObjectIdInstance(String str)
{
	return null;
}
private final static String readAltName(DocumentType instance)
{
	if (instance.jdoFlags <= 0)
		return instance.altName;
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
		return instance.altName;
	if (sm.isLoaded(instance, jdoInheritedFieldCount + 0))
		return instance.altName;
	return sm.getStringField(instance, jdoInheritedFieldCount + 0, instance.altName);
}
private final static void writeAltName(DocumentType instance, String value)
{
	if (instance.jdoFlags == 0)
	{
		instance.altName = value;
		return;
	}
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
	{
		instance.altName = value;
		return;
	}
	sm.setStringField(instance, jdoInheritedFieldCount + 0, instance.altName, value);
}

private final static String readDescription(DocumentType instance)
{
	if (instance.jdoFlags <= 0)
		return instance.description;
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
		return instance.description;
	if (sm.isLoaded(instance, jdoInheritedFieldCount + 1))
		return instance.description;
	return sm.getStringField(instance, jdoInheritedFieldCount + 1, instance.description);
}
private final static void writeDescription(DocumentType instance, String value)
{
	if (instance.jdoFlags == 0)
	{
		instance.description = value;
		return;
	}
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
	{
		instance.description = value;
		return;
	}
	sm.setStringField(instance, jdoInheritedFieldCount + 1, instance.description, value);
}

private final static String readName(DocumentType instance)
{
	if (instance.jdoFlags <= 0)
		return instance.name;
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
		return instance.name;
	if (sm.isLoaded(instance, jdoInheritedFieldCount + 2))
		return instance.name;
	return sm.getStringField(instance, jdoInheritedFieldCount + 2, instance.name);
}
private final static void writeName(DocumentType instance, String value)
{
	if (instance.jdoFlags == 0)
	{
		instance.name = value;
		return;
	}
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
	{
		instance.name = value;
		return;
	}
	sm.setStringField(instance, jdoInheritedFieldCount + 2, instance.name, value);
}

private final static boolean readViewAsFormattedByDefault(DocumentType instance)
{
	if (instance.jdoFlags <= 0)
		return instance.viewAsFormattedByDefault;
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
		return instance.viewAsFormattedByDefault;
	if (sm.isLoaded(instance, jdoInheritedFieldCount + 3))
		return instance.viewAsFormattedByDefault;
	return sm.getBooleanField(instance, jdoInheritedFieldCount + 3, instance.viewAsFormattedByDefault);
}
private final static void writeViewAsFormattedByDefault(DocumentType instance, boolean value)
{
	if (instance.jdoFlags == 0)
	{
		instance.viewAsFormattedByDefault = value;
		return;
	}
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
	{
		instance.viewAsFormattedByDefault = value;
		return;
	}
	sm.setBooleanField(instance, jdoInheritedFieldCount + 3, instance.viewAsFormattedByDefault, value);
}
private final static Map readViewStylesheets(DocumentType instance)
{
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
		return instance.viewStylesheets;
	if (sm.isLoaded(instance, jdoInheritedFieldCount + 4))
		return instance.viewStylesheets;
	return (Map)sm.getObjectField(instance, jdoInheritedFieldCount + 4, instance.viewStylesheets);
}
private final static void writeViewStylesheets(DocumentType instance, Map value)
{
	StateManager sm = instance.jdoStateManager;
	if (sm == null)
	{
		instance.viewStylesheets = value;
		return;
	}
	sm.setObjectField(instance, jdoInheritedFieldCount + 4, instance.viewStylesheets, value);
}


	// first step of decoding a string table entry; single-character input is pre-xored
	private static char[] toXorChars(String in) {
		char[] s = in.toCharArray();
		if (s.length == 1) {
			s[0] ^= 0x30;
		}
		return s;
	}
	// second step of decoding: xor with a five-character repeating key
	private static String fromXorChars(char[] chars) {
		for (int i = 0, max = chars.length; i < max; i++) {
			int key = 0;
			switch (i%5) 
			{
				case 0:
					key = 'X';
					break;
				case 1:
					key = 0x0B;
					break;
				case 2:
					key = 'y';
					break;
				case 3:
					key = 'f';
					break;
				default:
					key = '0';
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
