/*
 * Defines a persistent alert record with an id, owner, type, creation timestamp and string
 * metadata, plus static helpers that find, count and delete stored alerts through the current
 * DataStoreManager or through plain JDBC. Metadata lives in a lazily built map: preStore writes it
 * into an XML string field before each store, and getMetadataMap parses that string back on first
 * use. Each read and write of the five persistent fields goes through static accessors that either
 * touch the field directly or defer to an attached JDO StateManager, as the PersistenceCapable
 * methods below require. The find methods hand back detached copies rather than managed instances.
 * A static block decodes a table of string literals used for messages, field names and SQL, then
 * registers the class's field metadata with JDOImplHelper.
 */
package com.elronor.alerts;

import com.dalrolia.util.StringUtil;
import com.elronor.lang.Copyable;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.GUIDGenerator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Alert extends AbstractPersistableObject implements Copyable, PersistenceCapable
{

	/**
	 * Loaded once in the static block and reused for the four String entries of jdoFieldTypes.
	 */
	static Class alertClass;
	/**
	 * Filled on first use in the static block, then passed to JDOImplHelper.registerClass.
	 */
	static Class persistenceCapableClass;

	private String id;
	private String owner;
	private String type;
	/**
	 * Parsed form of metadataAsXml, built on first access; being transient, it is rebuilt from the
	 * XML after deserialization.
	 */
	private transient Map metadata;
	/**
	 * Persisted form of the metadata map, rewritten by preStore each time the object is stored.
	 */
	private String metadataAsXml;
	private long timestamp;

	private static int jdoFieldOffset = 0;
	private static String jdoFieldNames[];
	private static Class jdoFieldTypes[];
	private static byte jdoFieldFlags[];
	private static Class jdoPersistenceCapableSuperclass;
	/**
	 * Null while the object is not managed; every accessor and jdo method checks it before
	 * delegating.
	 */
	protected transient StateManager jdoStateManager;
	private static String strings[];
	/**
	 * Compared against READ_WRITE_OK by the accessors to decide whether a field can be used
	 * without asking the state manager.
	 */
	protected transient byte jdoFlags;

	private static final long serialVersionUID = 3165286619651710615L;

	public static void main(String args[])
	{
		// Counts alerts for a fixed owner and type from the string table, then runs an owner
		// lookup with the same owner.
		System.out.println(strings[17] + countAlerts(strings[19], strings[18]));
		findAlerts(strings[19]);
	}

	/**
	 * Each instance gets a fresh GUID as its id before anything else runs; copyInto later
	 * overwrites it when an existing alert is copied.
	 */
	private Alert()
	{
		setId(this, GUIDGenerator.getInstance().getGUID());
	}

	public Alert(String owner, String type)
		throws IllegalArgumentException
	{
		this();
		// Type is checked before owner, so if both are blank the exception carries the type
		// message.
		if(StringUtil.isNullEmptyOrBlank(type))
		{
			throw new IllegalArgumentException(strings[8]);
		}
		if(StringUtil.isNullEmptyOrBlank(owner))
		{
			throw new IllegalArgumentException(strings[7]);
		} else
		{
			setOwner(this, owner);
			setType(this, type);
			// Creation time in epoch milliseconds.
			setTimestamp(this, Calendar.getInstance().getTime().getTime());
			logger.debug(strings[5] + owner + strings[6] + type);
			return;
		}
	}

	/**
	 * Same checks as the two-argument constructor; a null metadata map is allowed and simply
	 * leaves the map empty.
	 */
	public Alert(String owner, String type, Map metadata)
		throws IllegalArgumentException
	{
		this();
		if(StringUtil.isNullEmptyOrBlank(type))
		{
			throw new IllegalArgumentException(strings[8]);
		}
		if(StringUtil.isNullEmptyOrBlank(owner))
		{
			throw new IllegalArgumentException(strings[7]);
		} else
		{
			setOwner(this, owner);
			setType(this, type);
			setTimestamp(this, Calendar.getInstance().getTime().getTime());
			if(metadata != null)
			{
				// Creates the lazy map from the still-null XML, giving an empty map, then copies
				// the caller's entries into it.
				getMetadataMap().putAll(metadata);
			}
			logger.debug(strings[5] + owner + strings[6] + type);
			return;
		}
	}

	/**
	 * The constructor gives the copy a new id and timestamp, and copyInto then overwrites both, so
	 * the result matches this alert field for field but has no state manager. Blank owner or type
	 * would make the constructor throw here.
	 */
	public Object copy()
	{
		Alert alert = new Alert(getOwner(this), getType(this));
		copyInto(alert);
		return alert;
	}

	public void copyInto(Object another)
	{
		if(another == null)
		{
			return;
		} else
		{
			// A non-Alert argument fails with ClassCastException at this cast.
			Alert copy = (Alert) another;
			setId(copy, getId(this));
			setOwner(copy, getOwner(this));
			setType(copy, getType(this));
			setTimestamp(copy, getTimestamp(this));
			// Copying the XML lets the copy rebuild its map lazily even when this alert never
			// parsed its own.
			setMetadataAsXml(copy, getMetadataAsXml(this));
			// Only a map that has already been built is merged in; otherwise the copy parses the
			// copied XML when first asked.
			if(metadata != null)
			{
				copy.getMetadataMap().putAll(metadata);
			}
			return;
		}
	}

	public String getOwner()
	{
		return getOwner(this);
	}

	public Map getAllMetadata()
	{
		// Read-only view backed by the live map, so later addMetadata calls show through it.
		return Collections.unmodifiableMap(getMetadataMap());
	}

	public void addMetadata(String key, String value)
	{
		// Changes only the in-memory map; the XML field catches up when preStore runs.
		getMetadataMap().put(key, value);
	}

	public String getMetadata(String key)
	{
		return (String) getMetadataMap().get(key);
	}

	public String removeMetadata(String key)
	{
		return (String) getMetadataMap().remove(key);
	}

	public long getTimestamp()
	{
		return getTimestamp(this);
	}

	public void setTimestamp(long timestamp)
	{
		setTimestamp(this, timestamp);
	}

	public String getId()
	{
		return getId(this);
	}

	public String getType()
	{
		return getType(this);
	}

	/**
	 * The snapshot is taken before the delete so the caller still has the alert's data afterwards.
	 * A failure is only logged, and the copy is returned either way.
	 */
	public synchronized Alert deleteAlert()
	{
		Alert copy = (Alert) copy();
		DataStoreManager dsm = getDataStoreManager2();
		try
		{
			dsm.beginTransaction();
			Query query = dsm.createQuery(Alert.class);
			// Matches the stored id against the field named by strings[10], the same entry listed
			// first in jdoFieldNames.
			query.appendEQ(strings[10], getId(this));
			dsm.delete(query);
			dsm.commit();
		}
		catch(Throwable t)
		{
			logger.warn(strings[9], t);
		}
		return copy;
	}

	public synchronized Alert deleteAllSameOwner()
	{
		Alert copy = (Alert) copy();
		// Deletes every stored alert of this owner, including this one, and returns the snapshot
		// taken beforehand.
		deleteAll(getOwner());
		return copy;
	}

	public synchronized Alert deleteAllSameOwnerAndType()
	{
		Alert copy = (Alert) copy();
		deleteAll(getOwner(), getType());
		return copy;
	}

	/**
	 * Returns null for a blank id, for no match, or when the lookup fails, since errors are only
	 * logged.
	 */
	public static Alert findAlert(String id)
	{
		if(StringUtil.isNullEmptyOrBlank(id))
		{
			return null;
		}
		Alert objMatch = null;
		DataStoreManager dsm = getDataStoreManager2();
		try
		{
			Query query = dsm.createQuery(Alert.class);
			query.appendEQ(strings[10], id);
			objMatch = (Alert) query.findFirst();
			if(objMatch != null)
			{
				// Hands back a detached copy so the caller's changes do not reach the managed
				// instance.
				objMatch = (Alert) objMatch.copy();
			}
		}
		catch(Throwable t)
		{
			logger.warn(strings[20], t);
		}
		return objMatch;
	}

	/**
	 * A blank owner gives an empty list without querying. If iteration fails part way, the alerts
	 * copied so far are still returned.
	 */
	public static Collection<Alert> findAlerts(String owner)
	{
		if(StringUtil.isNullEmptyOrBlank(owner))
		{
			return new ArrayList<Alert>();
		}
		Collection<Alert> objMatches = new ArrayList<Alert>();
		DataStoreManager dsm = getDataStoreManager2();
		try
		{
			Query query = dsm.createQuery(Alert.class);
			query.appendEQ(strings[11], owner);
			Iterator<Alert> iterator = query.execute().iterator();
			while(iterator.hasNext())
			{
				objMatches.add((Alert) iterator.next().copy());
			}
		}
		catch(Throwable t)
		{
			logger.warn(strings[15], t);
		}
		return objMatches;
	}

	/**
	 * Needs both owner and type; a blank one gives an empty list. Matches are copied one by one as
	 * in the owner-only lookup.
	 */
	public static Collection<Alert> findAlerts(String owner, String type)
	{
		if(StringUtil.isNullEmptyOrBlank(owner) || StringUtil.isNullEmptyOrBlank(type))
			return new ArrayList<Alert>();
		Collection<Alert> aC = new ArrayList<Alert>();
		try
		{
			Iterator<Alert> iterator = queryByOwnerAndType(owner, type).execute().iterator();
			while(iterator.hasNext())
				aC.add((Alert) iterator.next().copy());
		}
		catch(Throwable t)
		{
			logger.warn(strings[15], t);
		}
		return aC;
	}

	/**
	 * Runs the SQL in strings[22] with owner and type bound in that order and reads the first
	 * column of the first row. Unlike the find methods it does not check for blank arguments, and
	 * any SQLException leaves the count at 0.
	 */
	public static int countAlerts(String owner, String type)
	{
		int count = 0;
		java.sql.Connection cx = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			cx = getDataStoreManager2().getConnection();
			ps = cx.prepareStatement(strings[22]);
			ps.setString(1, owner);
			ps.setString(2, type);
			rs = ps.executeQuery();
			rs.next();
			count = rs.getInt(1);
		}
		catch(SQLException e)
		{
			Throwable cause = e.getCause();
			// An interrupted I/O underneath the SQL failure is logged at debug level; every other
			// failure is logged as an error.
			if(cause == null || !(cause instanceof InterruptedIOException))
				logger.error(strings[23] + e.toString(), e);
			else
				logger.debug(strings[26] + e.toString(), e);
		}
		finally
		{
			// Result set, statement and connection are closed in reverse order of opening, each in
			// its own try, so one failing close does not skip the others.
			if(rs != null)
				try
				{
					rs.close();
				}
				catch(SQLException e)
				{
					logger.error(strings[24] + e.toString(), e);
				}
			if(ps != null)
				try
				{
					ps.close();
				}
				catch(SQLException e)
				{
					logger.error(strings[25] + e.toString(), e);
				}
			if(cx != null)
				try
				{
					cx.close();
				}
				catch(SQLException e)
				{
					logger.error(strings[21] + e.toString(), e);
				}
		}
		return count;
	}

	/**
	 * Builds a query requiring both the owner field (strings[11]) and the type field (strings[12])
	 * to match.
	 */
	private static Query queryByOwnerAndType(String owner, String type)
	{
		Query query = getDataStoreManager2().createQuery(Alert.class);
		query.appendEQ(strings[11], owner);
		query.appendAnd();
		query.appendEQ(strings[12], type);
		return query;
	}

	/**
	 * Selects ids with the SQL in strings[13], then loads and deletes each alert through the data
	 * store manager. Only SQLException is caught; other exceptions propagate after the finally
	 * block closes the JDBC resources.
	 */
	public static void deleteAll(String owner)
	{
		if(StringUtil.isNullEmptyOrBlank(owner))
		{
			return;
		}
		DataStoreManager dsm = getDataStoreManager2();
		java.sql.Connection cx = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			cx = dsm.getConnection();
			ps = cx.prepareStatement(strings[13]);
			ps.setString(1, owner);
			rs = ps.executeQuery();
			int index = 0;
			dsm.beginTransaction();
			while(rs.next())
			{
				// The first column is read as a long and boxed, to serve as the object id passed
				// to getObject.
				PersistenceCapable pc = (PersistenceCapable) dsm.getObject(Long.valueOf(rs.getLong(1)), Alert.class);
				dsm.delete(pc);
				// commit in batches
				if(++index > 100)
				{
					dsm.commit();
					dsm.beginTransaction();
					index = 0;
				}
			}
			// Commits the remainder. For example, with 250 rows, commits happen after deletes 101
			// and 202, and this final commit covers the last 48.
			if(index != 0)
			{
				dsm.commit();
			}
		}
		catch(SQLException e)
		{
			logger.warn(strings[14], e);
		}
		finally
		{
			GIDBUtil.close(rs);
			GIDBUtil.close(ps);
			GIDBUtil.close(cx);
		}
	}

	/**
	 * Same batching as the owner-only version, but the SQL in strings[16] takes owner then type,
	 * and the last commit runs even when the final batch is empty.
	 */
	public static void deleteAll(String owner, String type)
	{
		if(StringUtil.isNullEmptyOrBlank(owner) || StringUtil.isNullEmptyOrBlank(type))
			return;
		DataStoreManager dsm = getDataStoreManager2();
		java.sql.Connection cx = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			cx = dsm.getConnection();
			ps = cx.prepareStatement(strings[16]);
			ps.setString(1, owner);
			ps.setString(2, type);
			rs = ps.executeQuery();
			int index = 0;
			dsm.beginTransaction();
			while(rs.next())
			{
				PersistenceCapable pc = (PersistenceCapable) dsm.getObject(Long.valueOf(rs.getLong(1)), Alert.class);
				dsm.delete(pc);
				// index reaches 101 before the test passes, so each batch holds 101 deletes.
				if(++index > 100)
				{
					dsm.commit();
					dsm.beginTransaction();
					index = 0;
				}
			}
			dsm.commit();
		}
		catch(SQLException e)
		{
			logger.warn(strings[14], e);
		}
		finally
		{
			GIDBUtil.close(rs);
			GIDBUtil.close(ps);
			GIDBUtil.close(cx);
		}
	}

	@Override
	protected void preStore()
	{
		// Rebuilds the XML from scratch on every store, so removed keys disappear from the
		// persisted form.
		Document xmlDoc = DocumentFactory.getInstance().createDocument();
		Element metadataElement = xmlDoc.addElement(strings[3]);
		Map map = getMetadataMap();
		for(Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			String value = (String) map.get(key);
			// Entries with null values are left out of the XML.
			if(value != null)
			{
				metadataElement.addElement(strings[4]).addAttribute(strings[1], key).addText(value);
			}
		}

		// Written through the accessor so that, on a managed object, the state manager records the
		// change before the superclass hook runs.
		setMetadataAsXml(this, xmlDoc.asXML());
		super.preStore();
	}

	private Map getMetadataMap()
	{
		// Parses only once per instance; after that, map edits are the source of truth until the
		// next preStore.
		if(metadata == null)
		{
			metadata = parseMetadata(getMetadataAsXml(this));
		}
		return metadata;
	}

	/**
	 * Reads every node matched by the path in strings[2], taking the key from the attribute named
	 * in strings[1] and the trimmed text as the value. Entries with a blank key or value are
	 * dropped, so a round trip through preStore trims values and loses blank ones.
	 */
	private Map parseMetadata(String metadata)
	{
		HashMap metadataMap = new HashMap();
		if(metadata == null)
		{
			return metadataMap;
		}
		try
		{
			Document xml = DocumentHelper.parseText(getMetadataAsXml(this));
			List nl = xml.selectNodes(strings[2]);
			for(Iterator i = nl.iterator(); i.hasNext();)
			{
				Element element = (Element) i.next();
				String key = element.attributeValue(strings[1]);
				String value = element.getTextTrim();
				if(!StringUtil.isNullEmptyOrBlank(key) && !StringUtil.isNullEmptyOrBlank(value))
				{
					metadataMap.put(key, value);
				}
			}
		}
		catch(DocumentException e)
		{
			// A parse failure is logged and yields an empty map, so the alert acts as if it had no
			// metadata.
			logger.error(strings[0], e);
		}
		return metadataMap;
	}

	private static DataStoreManager getDataStoreManager2()
	{
		// Looked up on every call, so each operation uses whatever manager is current at that
		// moment.
		DataStoreManagerManager dsmm = DataStoreManagerManager.getInstance();
		return dsmm.currentDataStoreManager();
	}

	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			// Turns the checked exception into an Error so it can escape the static initializer.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * Creates a hollow instance for the JDO runtime. LOAD_REQUIRED makes the accessors ask the
	 * state manager for field values; the object-id copy does nothing in this class.
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
	{
		Alert result = new Alert();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm)
	{
		Alert result = new Alert();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}

	protected static int jdoGetManagedFieldCount()
	{
		// Must equal the number of switch cases below and the length of jdoFieldNames.
		return 5;
	}

	public void jdoReplaceField(int index)
	{
		// jdoFieldOffset is 0 because there is no persistent superclass, so absolute field numbers
		// equal these case numbers.
		int i = index - jdoFieldOffset;
		if(i < 0)
			throw new IllegalArgumentException();
		// Field numbers follow the jdoFieldNames order: id, metadataAsXml, owner, timestamp, type.
		switch(i)
		{
			case 0:
				id = jdoStateManager.replacingStringField(this, index);
				return;

			case 1:
				metadataAsXml = jdoStateManager.replacingStringField(this, index);
				return;

			case 2:
				owner = jdoStateManager.replacingStringField(this, index);
				return;

			case 3:
				timestamp = jdoStateManager.replacingLongField(this, index);
				return;

			case 4:
				type = jdoStateManager.replacingStringField(this, index);
				return;

			default:
				throw new IllegalArgumentException();
		}
	}

	public void jdoReplaceFields(int index[])
	{
		for(int i = 0; i < index.length; i++)
			jdoReplaceField(index[i]);

	}

	/**
	 * Mirror of jdoReplaceField: hands the current value of each numbered field to the state
	 * manager.
	 */
	public void jdoProvideField(int index)
	{
		int i = index - jdoFieldOffset;
		if(i < 0)
			throw new IllegalArgumentException();
		switch(i)
		{
			case 0:
				jdoStateManager.providedStringField(this, index, id);
				return;

			case 1:
				jdoStateManager.providedStringField(this, index, metadataAsXml);
				return;

			case 2:
				jdoStateManager.providedStringField(this, index, owner);
				return;

			case 3:
				jdoStateManager.providedLongField(this, index, timestamp);
				return;

			case 4:
				jdoStateManager.providedStringField(this, index, type);
				return;

			default:
				throw new IllegalArgumentException();
		}
	}

	public void jdoProvideFields(int index[])
	{
		for(int i = 0; i < index.length; i++)
			jdoProvideField(index[i]);

	}

	/**
	 * Uses the same numbering as jdoReplaceField and copies directly between instances, bypassing
	 * the accessors.
	 */
	protected void jdoCopyField(Alert obj, int index)
	{
		int i = index - jdoFieldOffset;
		if(i < 0)
			throw new IllegalArgumentException();
		switch(i)
		{
			case 0:
				id = obj.id;
				return;

			case 1:
				metadataAsXml = obj.metadataAsXml;
				return;

			case 2:
				owner = obj.owner;
				return;

			case 3:
				timestamp = obj.timestamp;
				return;

			case 4:
				type = obj.type;
				return;

			default:
				throw new IllegalArgumentException();
		}
	}

	public void jdoCopyFields(Object obj, int index[])
	{
		Alert objpc = (Alert) obj;
		// Both objects must share one state manager, and it must be non-null, before any field is
		// copied.
		if(objpc.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();
		if(jdoStateManager == null)
			throw new IllegalStateException();
		for(int i = 0; i < index.length; i++)
			jdoCopyField(objpc, index[i]);
	}

	/**
	 * These status queries return null or false for an unmanaged instance and otherwise ask the
	 * state manager.
	 */
	public PersistenceManager jdoGetPersistenceManager()
	{
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getPersistenceManager(this);
	}

	public Object jdoGetObjectId()
	{
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getObjectId(this);
	}

	public Object jdoGetTransactionalObjectId()
	{
		if(jdoStateManager == null)
			return null;
		else
			return jdoStateManager.getTransactionalObjectId(this);
	}

	public boolean jdoIsDeleted()
	{
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDirty()
	{
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isDirty(this);
	}

	public boolean jdoIsNew()
	{
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isNew(this);
	}

	public boolean jdoIsPersistent()
	{
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsTransactional()
	{
		if(jdoStateManager == null)
			return false;
		else
			return jdoStateManager.isTransactional(this);
	}

	public void jdoPreSerialize()
	{
		if(jdoStateManager == null)
			return;
		else
			jdoStateManager.preSerialize(this);
	}

	public void jdoMakeDirty(String fieldName)
	{
		if(jdoStateManager == null)
			return;
		else
			jdoStateManager.makeDirty(this, fieldName);
	}

	public void jdoReplaceFlags()
	{
		if(jdoStateManager == null)
		{
			return;
		} else
		{
			jdoFlags = jdoStateManager.replacingFlags(this);
			return;
		}
	}

	/**
	 * An existing manager decides its own replacement. Only the first assignment is checked
	 * against JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is installed.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm)
		throws SecurityException
	{
		if(jdoStateManager != null)
		{
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
			return;
		}
		SecurityManager jdosm = System.getSecurityManager();
		if(jdosm != null)
			jdosm.checkPermission(JDOPermission.SET_STATE_MANAGER);
		jdoStateManager = sm;
	}

	/**
	 * No key fields are kept in the object itself, so these four copy methods are empty and the
	 * object-id factories return null.
	 */
	public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier objectidfieldsupplier, Object obj)
	{
	}

	public void jdoCopyKeyFieldsToObjectId(Object obj)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer objectidfieldconsumer, Object obj)
	{
	}

	public void jdoCopyKeyFieldsFromObjectId(Object obj)
	{
	}

	public Object jdoNewObjectIdInstance()
	{
		return null;
	}

	public Object jdoNewObjectIdInstance(String keyAsString)
	{
		return null;
	}

	/**
	 * Reads directly when the flags allow it or no state manager is attached. Otherwise, if the
	 * field is not yet loaded, it asks the state manager, passing the current value. The other
	 * four getters follow the same pattern with field numbers 1 to 4.
	 */
	private static final String getId(Alert objPC)
	{
		if(objPC.jdoFlags <= READ_WRITE_OK)
			return objPC.id;
		if(objPC.jdoStateManager == null)
			return objPC.id;
		int i = jdoFieldOffset + 0;
		if(objPC.jdoStateManager.isLoaded(objPC, i))
			return objPC.id;
		else
			return objPC.jdoStateManager.getStringField(objPC, i, objPC.id);
	}

	private static final void setId(Alert objPC, String str)
	{
		// Writes go straight to the field only when the flags are exactly READ_WRITE_OK or the
		// object is unmanaged. Otherwise the state manager receives the old and new values so it
		// can track the change.
		if(objPC.jdoFlags == READ_WRITE_OK)
		{
			objPC.id = str;
			return;
		}
		if(objPC.jdoStateManager == null)
		{
			objPC.id = str;
			return;
		} else
		{
			objPC.jdoStateManager.setStringField(objPC, jdoFieldOffset + 0, objPC.id, str);
			return;
		}
	}

	/**
	 * Field number 1; reached only through getMetadataMap, preStore and copyInto.
	 */
	private static final String getMetadataAsXml(Alert objPC)
	{
		if(objPC.jdoFlags <= READ_WRITE_OK)
			return objPC.metadataAsXml;
		if(objPC.jdoStateManager == null)
			return objPC.metadataAsXml;
		int i = jdoFieldOffset + 1;
		if(objPC.jdoStateManager.isLoaded(objPC, i))
			return objPC.metadataAsXml;
		else
			return objPC.jdoStateManager.getStringField(objPC, i, objPC.metadataAsXml);
	}

	private static final void setMetadataAsXml(Alert objPC, String str)
	{
		if(objPC.jdoFlags == READ_WRITE_OK)
		{
			objPC.metadataAsXml = str;
			return;
		}
		if(objPC.jdoStateManager == null)
		{
			objPC.metadataAsXml = str;
			return;
		} else
		{
			objPC.jdoStateManager.setStringField(objPC, jdoFieldOffset + 1, objPC.metadataAsXml, str);
			return;
		}
	}

	/**
	 * Field number 2, the owner used by the owner queries and the deleteAll helpers.
	 */
	private static final String getOwner(Alert objPC)
	{
		if(objPC.jdoFlags <= READ_WRITE_OK)
			return objPC.owner;
		if(objPC.jdoStateManager == null)
			return objPC.owner;
		int i = jdoFieldOffset + 2;
		if(objPC.jdoStateManager.isLoaded(objPC, i))
			return objPC.owner;
		else
			return objPC.jdoStateManager.getStringField(objPC, i, objPC.owner);
	}

	private static final void setOwner(Alert objPC, String str)
	{
		if(objPC.jdoFlags == READ_WRITE_OK)
		{
			objPC.owner = str;
			return;
		}
		if(objPC.jdoStateManager == null)
		{
			objPC.owner = str;
			return;
		} else
		{
			objPC.jdoStateManager.setStringField(objPC, jdoFieldOffset + 2, objPC.owner, str);
			return;
		}
	}

	/**
	 * Field number 3, the only long field, hence getLongField instead of getStringField.
	 */
	private static final long getTimestamp(Alert objPC)
	{
		if(objPC.jdoFlags <= READ_WRITE_OK)
			return objPC.timestamp;
		if(objPC.jdoStateManager == null)
			return objPC.timestamp;
		int i = jdoFieldOffset + 3;
		if(objPC.jdoStateManager.isLoaded(objPC, i))
			return objPC.timestamp;
		else
			return objPC.jdoStateManager.getLongField(objPC, i, objPC.timestamp);
	}

	private static final void setTimestamp(Alert objPC, long value)
	{
		if(objPC.jdoFlags == READ_WRITE_OK)
		{
			objPC.timestamp = value;
			return;
		}
		if(objPC.jdoStateManager == null)
		{
			objPC.timestamp = value;
			return;
		} else
		{
			objPC.jdoStateManager.setLongField(objPC, jdoFieldOffset + 3, objPC.timestamp, value);
			return;
		}
	}

	/**
	 * Field number 4, the alert type.
	 */
	private static final String getType(Alert objPC)
	{
		if(objPC.jdoFlags <= READ_WRITE_OK)
			return objPC.type;
		if(objPC.jdoStateManager == null)
			return objPC.type;
		int i = jdoFieldOffset + 4;
		if(objPC.jdoStateManager.isLoaded(objPC, i))
			return objPC.type;
		else
			return objPC.jdoStateManager.getStringField(objPC, i, objPC.type);
	}

	private static final void setType(Alert objPC, String str)
	{
		if(objPC.jdoFlags == READ_WRITE_OK)
		{
			objPC.type = str;
			return;
		}
		if(objPC.jdoStateManager == null)
		{
			objPC.type = str;
			return;
		} else
		{
			objPC.jdoStateManager.setStringField(objPC, jdoFieldOffset + 4, objPC.type, str);
			return;
		}
	}

	/**
	 * Only the persistent fields go out; the transient map does not, so map edits made since the
	 * last preStore are not carried over.
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		jdoPreSerialize();
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// The transient map and state manager come back null, so metadata is reparsed from the XML
		// on first access.
		in.defaultReadObject();
	}

	/**
	 * Runs before the static block because static initializers execute in textual order, so the
	 * logger exists by the time registerClass builds an instance.
	 */
	private static final Logger logger = Logger.getLogger(fromXorChars(toXorChars("")));


	// first step of decoding an XOR-encoded string literal
	private static char[] toXorChars(String in)
	{
		char[] temp_chars = in.toCharArray();
		// Only single-character input gets this extra XOR; longer input passes through unchanged.
		if(temp_chars.length == 1)
			temp_chars[0] ^= 0x77;
		return temp_chars;
	}

	// XORs each char with a repeating five-value key
	private static String fromXorChars(char[] in)
	{
		for(int index = 0, len = in.length; index < len; index ++)
		{
			// The key cycles by position: index 7 gives 7 % 5 = 2, so that character is XORed with
			// 0x70.
			in[index] ^= (index % 5 == 0) ? 0x7f :
					 (index % 5 == 1) ? 0x48 :
					 (index % 5 == 2) ? 0x70 :
					 (index % 5 == 3) ? 0x23 : 0x77;
		}
		// Interning makes equal decoded strings share one instance.
		return new String(in).intern();
	}

	static
	{
		String xorStrings[] = {
			 "" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,"" //$NON-NLS-1$
			,""}; //$NON-NLS-1$
	   	
	   	
		// Each literal is decoded once at class load; every later use reads the decoded array.
		strings = new String[xorStrings.length];
		for(int index = 0, len = xorStrings.length; index < len; index++)
		{
			 strings[index] = fromXorChars(toXorChars(xorStrings[index])); 
		}      
		// Positions 0, 2 and 4 reuse the same entries that the queries use for id, owner and type,
		// so field names and query names agree.
		jdoFieldNames = (new String[] {
			strings[10], fromXorChars(toXorChars("")), //$NON-NLS-1$
			strings[11], fromXorChars(toXorChars("")), //$NON-NLS-1$
			strings[12]
		});
		// The cached alertClass means only the first of the four loadClass calls actually runs;
		// position 3 is the primitive long for timestamp.
		jdoFieldTypes = (new Class[] {
            alertClass == null ? (alertClass = loadClass(fromXorChars(toXorChars("")))) : alertClass,//$NON-NLS-1$
            alertClass == null ? (alertClass = loadClass(fromXorChars(toXorChars("")))) : alertClass,//$NON-NLS-1$
            alertClass == null ? (alertClass = loadClass(fromXorChars(toXorChars("")))) : alertClass,//$NON-NLS-1$
			Long.TYPE,
            alertClass == null ? (alertClass = loadClass(fromXorChars(toXorChars("")))) : alertClass }); //$NON-NLS-1$
		// All five fields share the same flag value.
		jdoFieldFlags = (new byte []{
			21, 21, 21, 21, 21
		});
		// Registers the field metadata and a prototype instance, built through the private
		// constructor, with JDOImplHelper; no persistent superclass is given.
		javax.jdo.spi.JDOImplHelper.registerClass(persistenceCapableClass != null ? 
			persistenceCapableClass : (persistenceCapableClass = loadClass(fromXorChars(toXorChars("")))), //$NON-NLS-1$
			jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, 
			new Alert());
	}
}
