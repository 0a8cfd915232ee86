package com.elronor.alerts;

import com.elronor.alerts.sources.EventSource;
import com.elronor.alerts.sources.TimeLapseSource;
import com.elronor.alerts.sources.TriggerSource;
import com.elronor.alerts.sources.criteria.CompareOperator;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.alerts.sources.criteria.LogicalOperator;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Represents a trigger that has not completely satisfied the execution conditions.
 */

public class InprocessAlert extends AbstractPersistableObject implements PersistenceCapable
{
	/**
	 * Encoded strings, decoded when the class is loaded.
	 */
	private static String[] encodedNames = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	private static final Logger log = Logger.getLogger(fromXorChars(toXorChars("")));

	private String alertDefId;         //foreign key
	private List<SourceData> allSourceData;
	private int sequenceNum;
	private long timestamp;
	transient private String currentLinkedByAttributeId;
	private String nextDocTypeId;
	private String nextLinkedByValue;

	private long complexGroupId;

	private boolean satisfied;

	private String uniqueId;  //uniqueId is optional

	private static transient LinkedList deletedInprocessAlertIds = new LinkedList();
	private static transient LinkedList updatedInprocessAlertIds = new LinkedList();

	/**
	 * Shared lock object.
	 */
	private static final Object syncObject = new Object();
	private static final long serialVersionUID = 2144235474618032638L;

	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;

/**
 * Creates an InprocessAlert from the given operator and source data.
 */
	public InprocessAlert(
			LogicalOperator operator,
			String alertDefId,
			List sourceData,
			int sequenceNum,
			long timestamp, long complexGroupId, String uniqueId) {
		writeAlertDefId(this, alertDefId);
		writeSourceData(this, sourceData);
		writeSequenceNum(this, sequenceNum);
		writeTimestamp(this, timestamp);
		writeComplexGroupId(this, complexGroupId);
		writeUniqueId(this, uniqueId);
		if(sourceData != null) {
			SourceData srcData = (SourceData)sourceData.get(sourceData.size()-1);
			List operands = operator.getOperands();
			if(operands.size() > 0) {
				Expression expression = (Expression)operands.get(0);
				writeNextDocTypeId(this, expression.getLeftOperand().toString());
			}
			if(operands.size() > 1) {
				Expression expression = (Expression)operands.get(1);
				if(expression instanceof CompareOperator) {
					assignCompareValue(srcData, (CompareOperator)expression);
				}
				else if(expression instanceof LogicalOperator) {
					List logicalOperands = ((LogicalOperator)expression).getOperands();
					for(int i = 0; i < logicalOperands.size(); i++) {
						Expression operand = (Expression)logicalOperands.get(i);
						List assignList = null;
						if(operand instanceof LogicalOperator) {
							assignList = ((LogicalOperator)operand).getOperands();
							if(assignList.size() > 1) {
								Expression assignExpression = (Expression)assignList.get(1);
								if(assignExpression instanceof CompareOperator) {
									assignCompareValue(srcData, (CompareOperator)assignExpression);
								}
							}
						}
						else if(operand instanceof CompareOperator) {
							assignCompareValue(srcData, (CompareOperator)operand);
						}
						if(readNextLinkedByValue(this) != null) { // break out as soon as linkedbyvalue is found
							break;
						}
					}
				}
			}
		}
		else {
			writeNextDocTypeId(this, " ");
			writeNextLinkedByValue(this, " ");
		}
		assignSourceDataOwners();
	}

/**
 * Assigns value to the nextLinkedByValue field.
 * @param sourceData com.elronor.alerts.SourceData
 * @param compareOperator com.elronor.alerts.sources.criteria.CompareOperator
 */
	private void assignCompareValue(SourceData sourceData, CompareOperator compareOperator) {
		currentLinkedByAttributeId = compareOperator.getRightOperand().toString();
		DataElement de = sourceData.getData(currentLinkedByAttributeId);
		if(de != null) {
			writeNextLinkedByValue(this, (String)de.getValue());
		}
		else {
			writeNextLinkedByValue(this, null);
		}
	}

/**
 * Creates an InprocessAlert with explicit next document type and linked-by values.
 */
	public InprocessAlert(
			String alertDefId,
			List sourceData,
			int sequenceNum,
			long timestamp,
			String nextDocTypeId,
			String nextLinkedByValue) {
		writeAlertDefId(this, alertDefId);
		writeSourceData(this, sourceData);
		writeSequenceNum(this, sequenceNum);
		writeTimestamp(this, timestamp);
		writeNextDocTypeId(this, nextDocTypeId);
		writeNextLinkedByValue(this, nextLinkedByValue);
		assignSourceDataOwners();
	}

	/**
	 * Return the unique id assigned to this alert 
	 * @return java.lang.String
	 */
	public String getUniqueId() {
		return readUniqueId(this);
	}

/**
 * Assigns the complex group identity, if this InprocessAlert is a part of a complex trigger.
 * @param complexGroupId long
 */
	public void setComplexGroupId(long complexGroupId) {
		writeComplexGroupId(this, complexGroupId);
	}

/**
 * Gets the complex group id; zero if it is not a part of a complex trigger.
 * @return long
 */
	public long getComplexGroupId() {
		return readComplexGroupId(this);
	}

/**
 * Returns true if it is part of a complex trigger.
 * @return boolean
 */
	public boolean isComplex() {
		return readComplexGroupId(this) > 0;
	}

/**
 * Indicates whether this InprocessAlerts criteria for success has been met.
 * @return boolean
 */
	public boolean isSatisfied() {
		return readSatisfied(this);
	}

/**
 * Set to true if this InprocessAlert has met its satisfaction criteria.
 */
	public void setSatisfied(boolean satisfied) {
		writeSatisfied(this, satisfied);
	}

/**
 * Return the next DocumentTypeId this InprocessAlert is waiting for.
 * @return java.lang.String
 */
	public String getNextDocTypeId() {
		return readNextDocTypeId(this);
	}

/**
 * Sets the next document type Id this InprocessAlert is waiting for.
 */
	public void setNextDocTypeId(String nextDocTypeId) {
		writeNextDocTypeId(this, nextDocTypeId);
	}

/**
 * Return the alerts next LinkedByValue that must match this for the alert to continue to process the next trigger.
 * @return java.lang.String
 */
	public String getNextLinkedByValue() {
		return readNextLinkedByValue(this);
	}

/**
 * Sets the next LinkedBy field the InprocessAlert should respond to.
 */
	public void setNextLinkedByValue(String nextLinkedByValue) {
		writeNextLinkedByValue(this, nextLinkedByValue);
	}

/**
 * Returns the attribute Id of the linked-by value most recently assigned.
 * @return String
 */
	public String getCurrentLinkedByAttributeId() {
		return currentLinkedByAttributeId;
	}

/**
 * Gets the synchronized object.
 * @return java.lang.Object
 */
	public static Object getSyncObject() {
		return syncObject;
	}

/**
 * Get all of the SourceData objects that are involved in this InprocessAlert.  The last one is
 * the most recent.
 * @return java.util.List
 */
	public List<SourceData> getAllSourceData() {
		List<SourceData> list = new ArrayList<SourceData>();
		List<SourceData> stored = readSourceData(this);
		for(int i = 0; stored != null && i < stored.size(); i++) {
			list.add(stored.get(i));
		}
		return list;
	}

/**
 * Return the last SourceData object.  Null is returned if there is no source data.
 * @return SourceData
 */
	public SourceData getLastSourceData() {
		if(readSourceData(this) != null && readSourceData(this).size() > 0) {
			return (SourceData)readSourceData(this).get(readSourceData(this).size()-1);
		}
		return null;
	}

/**
 * Return all of the SourceData objects of this alert and of the matching alerts in its complex group.
 * @return java.util.List
 */
	public List getAllComplexSourceData() {
		List list = new ArrayList();
		SourceData srcData = null;
		for(int i = 0; readSourceData(this) != null && i < readSourceData(this).size(); i++) {
			if(i == readSourceData(this).size()-1) { // the last one is added at the end
				srcData = (SourceData)readSourceData(this).get(i);
				break;
			}
			list.add(readSourceData(this).get(i));
		}
		List complexInprocessAlerts = null;
		if(readComplexGroupId(this) != 0) {
			complexInprocessAlerts = 
				InprocessAlert.getAllComplexInprocessAlerts(
					readComplexGroupId(this));
		}
		if(complexInprocessAlerts != null) {
			InprocessAlert inprocessAlert = null;
			for(int i = 0; i < complexInprocessAlerts.size(); i++) {
				inprocessAlert = (InprocessAlert)complexInprocessAlerts.get(i);
				if(inprocessAlert.getIdentity().equals(getIdentity())) {
					continue;
				}
				int sequenceNum = getLastSourceData().getSequenceNum();
				SourceData srcData1 = inprocessAlert.getLastSourceData();
				if(srcData1 != null && sequenceNum == srcData1.getSequenceNum()) {
					list.add(srcData1);
				}
			}
		}
		if(srcData != null) {
			list.add(srcData);
		}
		return list;
	}

/**
 * Return the value of a DataElement contained in this InprocessAlert's first SourceData object,
 * @return java.lang.String
 * @param elementName String
 */
	public String getSourceDataElementValue(String elementName) {
		SourceData srcData = (SourceData)readSourceData(this).get(0);
		DataElement dataElement = srcData.getData(elementName);
		return (String)dataElement.getValue();
	}

/**
 * Helper method to assign references of the sourceData objects back to `myself'.
 */
	private void assignSourceDataOwners() {
		if(readSourceData(this) != null) {
			SourceData srcData = null;
			for(int i = 0; i < readSourceData(this).size(); i++) {
				srcData = (SourceData)readSourceData(this).get(i);
				srcData.assignOwner(this);
			}
		}
	}

/**
 * Adds a piece of SourceData that is linked to this InprocessAlert and represents a satisfied Source.
 */
	public void addSourceData(SourceData sourceData) {
		if(readSourceData(this) == null) {
			writeSourceData(this, new ArrayList<SourceData>());
		}
		readSourceData(this).add(sourceData);
	}

/**
 * Sets the TriggerSource objects on each attached SourceData object.
 */
	public void assignTriggerSource(TriggerSource triggerSource) {
		if(triggerSource != null && readSourceData(this) != null) {
			for(SourceData srcData : (List<SourceData>)readSourceData(this)) {
				srcData.setTriggerSource(triggerSource);
			}
		}
	}

/**
 * Determines whether an Expression is valid for this alert
 */
	public static boolean isValidExpression(Expression expression) {
		if(expression != null && expression instanceof LogicalOperator) {
			return true;
		}
		return false;
	}

/**
 * Retrieves the timestamp.
 * @return long
 */
	public long getTimestamp() {
		return readTimestamp(this);
	}

/**
 * Sets the timestamp.
 * @param timestamp long
 */
	public void setTimestamp(long timestamp) {
		writeTimestamp(this, timestamp);
	}

/**
 * Deletes any and all InprocessAlert objects.
 */
	public static void deleteAllInprocessAlerts() {
		DataStoreManager manager;
		synchronized (getSyncObject()) {
			manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
			Query query = manager.createQuery(InprocessAlert.class);
			List list = query.execute();
			deleteAlerts(list);
		}
	}

/**
 * A helper method for deleting the specified InprocessAlerts.
 * @param	inprocessAlerts	List of the inprocessAlerts to be deleted.
 */
	private static void deleteAlerts(List inprocessAlerts) {
		if(inprocessAlerts.size() > 0) {
			DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
			manager.beginTransaction();
			for(Object dso : inprocessAlerts) {
				manager.delete(dso);
			}
			manager.commit();
		}
	}

/**
 * Deletes any and all InprocessAlert objects attached to the given alert definition id.
 * @param alertDefId String
 */
	public static void deleteAnyAlertDefinitionId(String alertDefId) {
		synchronized (getSyncObject()) {
			deleteAlerts(InprocessAlert.getAllInprocessAlerts(alertDefId));
		}	
	}

/**
 * Deletes any and all InprocessAlert objects attached to the given complex trigger group id.
 * @param complexGroupId long
 */
	public static void deleteComplexInprocessAlerts(long complexGroupId) {
		synchronized (getSyncObject()) {
			deleteAlerts(getAllComplexInprocessAlerts(complexGroupId));
		}
	}

/**
 * Gets the InprocessAlerts associated with this alertDefId.
 * @return List
 */
	public static List getAllInprocessAlerts(String alertDefId) {
		Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(InprocessAlert.class);
		query.appendEQ(encodedNames[12], alertDefId);
		return query.execute();
	}

/**
 * Return a list of all the InprocessAlert objects in a complex trigger.
 * @param complexGroupId long
 * @return List
 */
	public static List<InprocessAlert> getAllComplexInprocessAlerts(long complexGroupId) {
		Query q = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(InprocessAlert.class);
		q.appendEQ(encodedNames[10], new Long(complexGroupId));
		q.appendAscendingOrder(encodedNames[11]);
		return q.execute();
	}

/**
 * Returns true if every InprocessAlert in this complex group is satisfied.
 */
	public boolean areAllSatisfied() {
		Iterator i = InprocessAlert.getAllComplexInprocessAlerts(readComplexGroupId(this)).iterator();
		InprocessAlert alert = null;
		while (i.hasNext()) {
			alert = (InprocessAlert) i.next();
			if(!alert.isSatisfied()) {
				return false;
			}
		}
		return true;
	}

/**
 * Returns the first InprocessAlert corresponding to the given alert definition id, otherwise null is returned.
 * @param alertDefId java.lang.String
 * @return com.elronor.alerts.InprocessAlert
 */
	public static InprocessAlert getFirstInprocessAlert(String alertDefId) {
		InprocessAlert inprocessAlert = null;
		List inprocessAlerts = getAllInprocessAlerts(alertDefId);
		if(inprocessAlerts.size() > 0) {
			inprocessAlert = (InprocessAlert)inprocessAlerts.get(0);
		}
		return inprocessAlert;
	}

/**
 * Returns the number of all the InprocessAlerts in the database.
 */
	public static long getAllInprocessAlertsCount() {
		DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		return manager.getTableRecordCount(InprocessAlert.class);
	}

/**
 * Creates an InprocessAlertMetaData object from the trigger sources of the alert definition with the given id.
 * @param configurationName String id of the alert definition
 * @param includeExpressions boolean indicating if you want EventSource expressions
 * @param includeTimeLapseSources boolean indicating if you want TimeLapseSource objects
 * @param includeActions boolean indicating if you want the actions of non-event sources
 * @param includeConditions boolean indicating if you want the trigger conditions
 * @return com.elronor.alerts.InprocessAlertMetaData
 */
	public static InprocessAlertMetaData getAllMetaData(
			String configurationName,
			boolean includeExpressions,
			boolean includeTimeLapseSources,
			boolean includeActions,
			boolean includeConditions) {
		return getAllMetaData(getAlertDefinition(configurationName),
			includeExpressions,
			includeTimeLapseSources,
			includeActions,
			includeConditions);
	}

/**
 * Creates an InprocessAlertMetaData object from the trigger sources of the given alert definition.
 * @param alertDefinition the alert definition to walk
 * @param includeExpressions boolean indicating if you want EventSource expressions.
 * @param includeTimeLapseSources boolean indicating if you want TimeLapseSource objects.
 * @param includeActions boolean indicating if you want the actions of non-event sources.
 * @param includeConditions boolean indicating to populate the trigger conditions field on the meta data
 * @return com.elronor.alerts.InprocessAlertMetaData
 */
	public static InprocessAlertMetaData getAllMetaData(
			AlertDefinition alertDefinition,
			boolean includeExpressions,
			boolean includeTimeLapseSources,
			boolean includeActions,
			boolean includeConditions) {
		InprocessAlertMetaData metaData = new InprocessAlertMetaData();
		if(alertDefinition == null) {
			log.warn(encodedNames[8]);
			return metaData;
		}
		if(alertDefinition.getInitialTrigger() == null) {
			log.warn(encodedNames[2]);
			return metaData;
		}
		Trigger trigger = alertDefinition.getInitialTrigger();
		String triggerId = trigger.getId();
		// Add each trigger source expression
		while(true) {
			Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(TriggerTriggerSourceDefinition.class);
			query.appendEQ(encodedNames[3], new Long(triggerId));
			List results = query.execute();
			triggerId = null;
			for(Object obj : results) {
				TriggerTriggerSourceDefinition ttsd = (TriggerTriggerSourceDefinition)obj;
				if(ttsd == null) {
					log.warn(encodedNames[6] + triggerId);
					return metaData;
				}
				log.debug(encodedNames[5]+triggerId);
				String tsourceId = ttsd.getTriggerSrcDefOID(); // OID
				TriggerSourceDefinition triggerSourceDefinition =
					(TriggerSourceDefinition)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(new Long(tsourceId), TriggerSourceDefinition.class);
				if(triggerSourceDefinition == null) {
					log.warn(encodedNames[9] + tsourceId);
					return metaData;
				}
				log.debug(encodedNames[0] + tsourceId);
				TriggerSource source = triggerSourceDefinition.getTriggerSource();
				if(source instanceof EventSource) {
					if(includeExpressions) {
						Expression expression = ((EventSource)source).getExpression();
						if(expression != null) {
							log.debug(encodedNames[7] + tsourceId);
							metaData.add(expression);
						}
						else {
							log.warn(encodedNames[1] + tsourceId);
							return metaData;
						}
					}
				}
				else {
					if(includeTimeLapseSources) {
						metaData.add((TimeLapseSource)source);
					}
					if(includeActions) {
						metaData.add(triggerSourceDefinition.getAlertActions());
					}
				}
				if(triggerSourceDefinition.getNextTrigger() != null) {
					triggerId = triggerSourceDefinition.getNextTrigger().getId();
					if(includeConditions) {
						Trigger conditionTrigger = triggerSourceDefinition.getNextTrigger();
						if(conditionTrigger != null) {
							metaData.add(conditionTrigger.getConditionString());
						}
					}
				}
			}
			log.debug(encodedNames[4] + triggerId);
			if(triggerId == null || triggerId.length() <= 0) {
				break;
			}
		}
		return metaData;
	}

/**
 * Retrieves the AlertDefinition for this InprocessAlert.
 * @return com.elronor.alerts.AlertDefinition
 */
	public AlertDefinition getAlertDefinition() {
		DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		return (AlertDefinition)manager.getObject(new Long(readAlertDefId(this)), AlertDefinition.class);
	}

/**
 * Returns the AlertDefinition with the given id from the DB.
 * @param alertDefId java.lang.String
 * @return com.elronor.alerts.AlertDefinition
 */
	public static AlertDefinition getAlertDefinition(String alertDefId) {
		DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		return (AlertDefinition)manager.getObject(new Long(alertDefId), AlertDefinition.class);
	}

/**
 * Returns the id of the AlertDefinition of this InprocessAlert.
 * @return java.lang.String
 */
	public String getAlertDefId() {
		return readAlertDefId(this);
	}

/**
 * Retrieves the sequence number.
 * @return int
 */
	public int getSequenceNum() {
		return readSequenceNum(this);
	}

/**
 * Resets the sequence number.
 */
	public void setSequenceNum(int sequenceNum) {
		writeSequenceNum(this, sequenceNum);
	}

/**
 * Returns the condition strings of all triggers of the AlertDefinition, starting with the initial trigger.
 */
	public List<String> getAllAlertDefConditions() {
		List<String> list = new ArrayList<String>();
		Trigger trigger = getAlertDefinition().getInitialTrigger();
		if(trigger == null) {
			return list;
		}
		do {
			list.add(trigger.getConditionString());
			trigger = findNextTrigger((Collection)trigger.getTriggerSourceDefinitions());
			if(trigger == null) {
				break;
			}
		}
		while (true);
		return list;
	}

/**
 * Searches for a next trigger within a collection of trigger sources.
 * @param triggerSources java.util.Collection
 * @return com.elronor.alerts.Trigger
 */
	private Trigger findNextTrigger(Collection triggerSources) {
		Trigger trigger0 = null;
		for(Object obj : triggerSources) {
			TriggerSourceDefinition tsd = (TriggerSourceDefinition)obj;
			trigger0 = tsd.getNextTrigger();
			if(trigger0 != null) {
				return trigger0;
			}
		}
		return trigger0;
	}

/**
 * Retrieves a instance of this class from the database.
 * @return com.elronor.alerts.InprocessAlert
 * @param id long
 */
	public static InprocessAlert find(long id) {
		DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
		return (InprocessAlert)manager.getObject(new Long(id), InprocessAlert.class);
	}

/**
 * Adds a deleted InprocessAlert identifier to an internal collection that keeps the last ten.
 * @param	identity
 */
	public static void putDeletedIdentity(Long identity) {
		deletedInprocessAlertIds.addLast(identity);
		if(deletedInprocessAlertIds.size() > 10) {
			deletedInprocessAlertIds.removeFirst();
		}
	}

/**
 * Returns true if the argument matches a deleted inprocessAlertIdentity.
 * @param	identity java.lang.Long
 * @return	boolean
 */
	public static boolean getDeletedIdentity(Long identity) {
		return deletedInprocessAlertIds.contains(identity);
	}

	public static void putUpdatedIdentity(Long identity, int seqNum) {
		updatedInprocessAlertIds.addLast(identity + "" + seqNum);
		if(updatedInprocessAlertIds.size() > 10) {
			updatedInprocessAlertIds.removeFirst();
		}
	}

	public static boolean getUpdatedIdentity(Long identity, int seqNum) {
		return updatedInprocessAlertIds.contains(identity + "" + seqNum);
	}

	protected InprocessAlert() {
		super();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * @return A new instance of InprocessAlert
	 * @param sm The StateManager creating this instance
	 * @param oid An object identity instance created from the
	 * 		{@link #jdoNewObjectIdInstance()} method
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(javax.jdo.spi.StateManager,
	 * object)
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		InprocessAlert result = new InprocessAlert();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	/**
	 * @return A new instance of InprocessAlert
	 * @param sm The StateManager creating this instance
	 * @see javax.jdo.spi.PersistenceCapable#jdoNewInstance(javax.jdo.spi.StateManager)
	 */
	public PersistenceCapable jdoNewInstance(StateManager sm) {
		InprocessAlert result = new InprocessAlert();
		result.jdoStateManager = sm;
		result.jdoFlags = LOAD_REQUIRED;
		return result;
	}

	/**
	 * @return The number of managed fields in this class
	 */
	protected static int jdoGetManagedFieldCount() {
		return 9;
	}

	/**
	 * Replaces the StateManager field at relative index
	 * <code>fieldNumber</code> with the StateManager value
	 * @param fieldNumber A field number
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceField(int)
	 */
	public void jdoReplaceField(int fieldNumber) {
		int relativeFieldNumber = fieldNumber - jdoFieldOffset;
		if (relativeFieldNumber < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeFieldNumber) {
			case 0:
				alertDefId = jdoStateManager.replacingStringField(this, fieldNumber);
				break;
			case 1:
				allSourceData = (List) jdoStateManager.replacingObjectField(this, fieldNumber);
				break;
			case 2:
				complexGroupId = jdoStateManager.replacingLongField(this, fieldNumber);
				break;
			case 3:
				nextDocTypeId = jdoStateManager.replacingStringField(this, fieldNumber);
				break;
			case 4:
				nextLinkedByValue = jdoStateManager.replacingStringField(this, fieldNumber);
				break;
			case 5:
				satisfied = jdoStateManager.replacingBooleanField(this, fieldNumber);
				break;
			case 6:
				sequenceNum = jdoStateManager.replacingIntField(this, fieldNumber);
				break;
			case 7:
				timestamp = jdoStateManager.replacingLongField(this, fieldNumber);
				break;
			case 8:
				uniqueId = jdoStateManager.replacingStringField(this, fieldNumber);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Replaces the StateManager fields with the corresponding values from the
	 * StateManager
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceFields(int[])
	 */
	public void jdoReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoReplaceField(fieldNumbers[i]);
		}
	}

	/**
	 * Provides the StateManager with the field value at
	 * <code>fieldNumber</code>
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideField(int)
	 */
	public void jdoProvideField(int fieldNumber) {
		int relativeFieldNumber = fieldNumber - jdoFieldOffset;
		if (relativeFieldNumber < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeFieldNumber) {
			case 0:
				jdoStateManager.providedStringField(this, fieldNumber, alertDefId);
				break;
			case 1:
				jdoStateManager.providedObjectField(this, fieldNumber, allSourceData);
				break;
			case 2:
				jdoStateManager.providedLongField(this, fieldNumber, complexGroupId);
				break;
			case 3:
				jdoStateManager.providedStringField(this, fieldNumber, nextDocTypeId);
				break;
			case 4:
				jdoStateManager.providedStringField(this, fieldNumber, nextLinkedByValue);
				break;
			case 5:
				jdoStateManager.providedBooleanField(this, fieldNumber, satisfied);
				break;
			case 6:
				jdoStateManager.providedIntField(this, fieldNumber, sequenceNum);
				break;
			case 7:
				jdoStateManager.providedLongField(this, fieldNumber, timestamp);
				break;
			case 8:
				jdoStateManager.providedStringField(this, fieldNumber, uniqueId);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Provides the StateManager with the field values specified
	 * @see javax.jdo.spi.PersistenceCapable#jdoProvideFields(int[])
	 */
	public void jdoProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoProvideField(fieldNumbers[i]);
		}
	}

	/**
	 * Copies the value of the field at
	 * <code>fieldNumber</code> from the passed in instance.
	 * @param inst The instance from which to copy the field
	 * 	  value
	 * @param fieldNumber The field number of the field to
	 * 	  be copied
	 */
	protected void jdoCopyField(InprocessAlert inst, int fieldNumber) {
		int relativeFieldNumber = fieldNumber - jdoFieldOffset;
		if (relativeFieldNumber < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeFieldNumber) {
			case 0:
				alertDefId = inst.alertDefId;
				break;
			case 1:
				allSourceData = inst.allSourceData;
				break;
			case 2:
				complexGroupId = inst.complexGroupId;
				break;
			case 3:
				nextDocTypeId = inst.nextDocTypeId;
				break;
			case 4:
				nextLinkedByValue = inst.nextLinkedByValue;
				break;
			case 5:
				satisfied = inst.satisfied;
				break;
			case 6:
				sequenceNum = inst.sequenceNum;
				break;
			case 7:
				timestamp = inst.timestamp;
				break;
			case 8:
				uniqueId = inst.uniqueId;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies the value of the fields specified from the passed in
	 * instance.
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyFields(Object, int[])
	 */
	public void jdoCopyFields(Object o, int[] fieldNumbers) {
		InprocessAlert inst = (InprocessAlert) o;
		if (inst.jdoStateManager != jdoStateManager) {
			throw new IllegalArgumentException();
		}
		if (jdoStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldNumbers.length; i++) {
			jdoCopyField(inst, fieldNumbers[i]);
		}
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetPersistenceManager()
	 */
	public PersistenceManager jdoGetPersistenceManager() {
		if (jdoStateManager == null) {
			return null;
		}
		return jdoStateManager.getPersistenceManager(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetObjectId()
	 */
	public Object jdoGetObjectId() {
		if (jdoStateManager == null) {
			return null;
		}
		return jdoStateManager.getObjectId(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoGetTransactionalObjectId()
	 */
	public Object jdoGetTransactionalObjectId() {
		if (jdoStateManager == null) {
			return null;
		}
		return jdoStateManager.getTransactionalObjectId(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsDeleted()
	 */
	public boolean jdoIsDeleted() {
		if (jdoStateManager == null) {
			return false;
		}
		return jdoStateManager.isDeleted(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsDirty()
	 */
	public boolean jdoIsDirty() {
		if (jdoStateManager == null) {
			return false;
		}
		return jdoStateManager.isDirty(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsNew()
	 */
	public boolean jdoIsNew() {
		if (jdoStateManager == null) {
			return false;
		}
		return jdoStateManager.isNew(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsPersistent()
	 */
	public boolean jdoIsPersistent() {
		if (jdoStateManager == null) {
			return false;
		}
		return jdoStateManager.isPersistent(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoIsTransactional()
	 */
	public boolean jdoIsTransactional() {
		if (jdoStateManager == null) {
			return false;
		}
		return jdoStateManager.isTransactional(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoPreSerialize()
	 */
	public void jdoPreSerialize() {
		if (jdoStateManager == null) {
			return;
		}
		jdoStateManager.preSerialize(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoMakeDirty(String)
	 */
	public void jdoMakeDirty(String fieldName) {
		if (jdoStateManager == null) {
			return;
		}
		jdoStateManager.makeDirty(this, fieldName);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceFlags()
	 */
	public void jdoReplaceFlags() {
		if (jdoStateManager == null) {
			return;
		}
		jdoFlags = jdoStateManager.replacingFlags(this);
	}

	/**
	 * @see javax.jdo.spi.PersistenceCapable#jdoReplaceStateManager(StateManager)
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
		if (jdoStateManager != null) {
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
		} else {
			SecurityManager security = System.getSecurityManager();
			if (security != null) {
				security.checkPermission(JDOPermission.SET_STATE_MANAGER);
			}
			jdoStateManager = sm;
		}
	}

	/**
	 * @param fm An ObjectIdFieldSupplier to collect the ObjectId fields
	 * @param oid The ObjectId which is being constructed
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier, Object)
	 */
	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid) {
	}

	/**
	 * @param oid The ObjectId to copy the fields into
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyKeyFieldsToObjectId(Object)
	 */
	public void jdoCopyKeyFieldsToObjectId(Object oid) {
	}

	/**
	 * @param fm An ObjectIdFieldConsumer to receive the key fields
	 * @param oid The ObjectId from which to retrieve the fields
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer, Object)
	 */
	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object oid) {
	}

	/**
	 * @param oid The ObjectId from which to copy the fields
	 * @see javax.jdo.spi.PersistenceCapable#jdoCopyKeyFieldsFromObjectId(Object)
	 */
	public void jdoCopyKeyFieldsFromObjectId(Object oid) {
	}

	/**
	 * @return An instance of the ObjectId class to be used as a
	 * 	   key into the datastore
	 */
	public Object jdoNewObjectIdInstance() {
		return null;
	}

	/**
	 * @param oid The Object from which to create the ObjectId
	 */
	public Object jdoNewObjectIdInstance(String oid) {
		return null;
	}

	private static final java.lang.String readAlertDefId(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.alertDefId;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.alertDefId;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 0)) {
			return x.alertDefId;
		}
		return sm.getStringField(x, jdoFieldOffset + 0, x.alertDefId);
	}

	private static final void writeAlertDefId(InprocessAlert x, java.lang.String value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.alertDefId = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.alertDefId = value;
			return;
		}
		sm.setStringField(x, jdoFieldOffset + 0, x.alertDefId, value);
	}

	private static final java.util.List readSourceData(InprocessAlert x) {
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.allSourceData;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 1)) {
			return x.allSourceData;
		}
		return (java.util.List) sm.getObjectField(x, jdoFieldOffset + 1, x.allSourceData);
	}

	private static final void writeSourceData(InprocessAlert x, java.util.List value) {
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.allSourceData = value;
			return;
		}
		sm.setObjectField(x, jdoFieldOffset + 1, x.allSourceData, value);
	}

	private static final long readComplexGroupId(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.complexGroupId;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.complexGroupId;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 2)) {
			return x.complexGroupId;
		}
		return sm.getLongField(x, jdoFieldOffset + 2, x.complexGroupId);
	}

	private static final void writeComplexGroupId(InprocessAlert x, long value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.complexGroupId = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.complexGroupId = value;
			return;
		}
		sm.setLongField(x, jdoFieldOffset + 2, x.complexGroupId, value);
	}

	private static final java.lang.String readNextDocTypeId(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.nextDocTypeId;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.nextDocTypeId;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 3)) {
			return x.nextDocTypeId;
		}
		return sm.getStringField(x, jdoFieldOffset + 3, x.nextDocTypeId);
	}

	private static final void writeNextDocTypeId(InprocessAlert x, java.lang.String value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.nextDocTypeId = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.nextDocTypeId = value;
			return;
		}
		sm.setStringField(x, jdoFieldOffset + 3, x.nextDocTypeId, value);
	}

	private static final java.lang.String readNextLinkedByValue(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.nextLinkedByValue;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.nextLinkedByValue;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 4)) {
			return x.nextLinkedByValue;
		}
		return sm.getStringField(x, jdoFieldOffset + 4, x.nextLinkedByValue);
	}

	private static final void writeNextLinkedByValue(InprocessAlert x, java.lang.String value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.nextLinkedByValue = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.nextLinkedByValue = value;
			return;
		}
		sm.setStringField(x, jdoFieldOffset + 4, x.nextLinkedByValue, value);
	}

	private static final boolean readSatisfied(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.satisfied;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.satisfied;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 5)) {
			return x.satisfied;
		}
		return sm.getBooleanField(x, jdoFieldOffset + 5, x.satisfied);
	}

	private static final void writeSatisfied(InprocessAlert x, boolean value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.satisfied = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.satisfied = value;
			return;
		}
		sm.setBooleanField(x, jdoFieldOffset + 5, x.satisfied, value);
	}

	private static final int readSequenceNum(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.sequenceNum;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.sequenceNum;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 6)) {
			return x.sequenceNum;
		}
		return sm.getIntField(x, jdoFieldOffset + 6, x.sequenceNum);
	}

	private static final void writeSequenceNum(InprocessAlert x, int value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.sequenceNum = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.sequenceNum = value;
			return;
		}
		sm.setIntField(x, jdoFieldOffset + 6, x.sequenceNum, value);
	}

	private static final long readTimestamp(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.timestamp;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.timestamp;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 7)) {
			return x.timestamp;
		}
		return sm.getLongField(x, jdoFieldOffset + 7, x.timestamp);
	}

	private static final void writeTimestamp(InprocessAlert x, long value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.timestamp = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.timestamp = value;
			return;
		}
		sm.setLongField(x, jdoFieldOffset + 7, x.timestamp, value);
	}

	private static final java.lang.String readUniqueId(InprocessAlert x) {
		if (x.jdoFlags <= READ_WRITE_OK) {
			return x.uniqueId;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			return x.uniqueId;
		}
		if (sm.isLoaded(x, jdoFieldOffset + 8)) {
			return x.uniqueId;
		}
		return sm.getStringField(x, jdoFieldOffset + 8, x.uniqueId);
	}

	private static final void writeUniqueId(InprocessAlert x, java.lang.String value) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.uniqueId = value;
			return;
		}
		StateManager sm = x.jdoStateManager;
		if (sm == null) {
			x.uniqueId = value;
			return;
		}
		sm.setStringField(x, jdoFieldOffset + 8, x.uniqueId, value);
	}

	/**
	 * Serializes the class when using the standard java serialization protocol
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		jdoPreSerialize();
		out.defaultWriteObject();
	}

	/**
	 * Deserializes this class when using the standard java serialization protocol
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

    private static byte[] jdoFieldFlags;
    private static int jdoFieldOffset;
    private static Class jdoSuperClass;
    static Class stringClass, listClass, selfClass;
    private static String[] jdoFieldNames =
    {
        encodedNames[12], fromXorChars(toXorChars("")), encodedNames[10], fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), encodedNames[11], fromXorChars(toXorChars(""))
    };
    private static Class[] jdoFieldTypes =
    {
        stringClass!=null ?stringClass :(stringClass =loadClass(fromXorChars(toXorChars("")))),
        listClass!=null ?listClass :(listClass =loadClass(fromXorChars(toXorChars("")))),
        Long.TYPE/* long */,
        stringClass!=null ?stringClass :(stringClass =loadClass(fromXorChars(toXorChars("")))),
        stringClass!=null ?stringClass :(stringClass =loadClass(fromXorChars(toXorChars("")))),
        Boolean.TYPE/* boolean */,
        Integer.TYPE/* int */,
        Long.TYPE/* long */,
        stringClass!=null ?stringClass :(stringClass =loadClass(fromXorChars(toXorChars(""))))
    };

    static { jdoFieldFlags =new byte[]
    {21, 10, 21, 21, 21, 21, 21, 21, 21};
    JDOImplHelper .registerClass(selfClass!=null ?selfClass :(selfClass =loadClass(fromXorChars(toXorChars("")))),jdoFieldNames ,jdoFieldTypes ,jdoFieldFlags ,jdoSuperClass ,new InprocessAlert ());}
	
	private static char[] toXorChars(String clearText) {
		char[] encased = clearText.toCharArray();
		if (encased.length == 1) {
			encased[0] ^= 44;
		}
		return encased;
	}
	private static String fromXorChars(char[] secrets) {
		int secretsLen = secrets.length;
		int key;
		char[] retval = secrets;
		for (int i = 0; i < secretsLen; i++) {
			switch(i % 5) {
				case 3:
					key = 60;
					break;
				case 2:
					key = 90;
					break;
				case 1:
					key = 70;
					break;
				case 0:
					key = 81;
					break;
				default:
					key = 44;
			}
			retval[i] = (char)(retval[i] ^ key);
		}
		return (new String(retval)).intern();
	}
 }
