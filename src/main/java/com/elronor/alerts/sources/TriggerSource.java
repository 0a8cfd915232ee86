package com.elronor.alerts.sources;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.AlertDefinitionsManager;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.DataType;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.InprocessAlertMetaData;
import com.elronor.alerts.InprocessAlertSearch;
import com.elronor.alerts.SourceData;
import com.elronor.alerts.actions.AbstractAlertAction;
import com.elronor.alerts.actions.DBAction;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.common.system.SystemProperties;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.UnitOfTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;

import kodo.query.KodoQuery;

import org.apache.log4j.Logger;

/**
 *  Defines the interface for all trigger sources.
 *
 */
public abstract class TriggerSource extends com.elronor.persistence.AbstractPersistableObject implements javax.jdo.spi.PersistenceCapable, com.elronor.lang.Copyable {

    private static final Logger logger = Logger.getLogger(TriggerSource.class);
    public static final SimpleDateFormat docDateFormat1 = new SimpleDateFormat(fromXorChars(toXorChars("")), Locale.getDefault());
    public static final SimpleDateFormat docDateFormat2 = new SimpleDateFormat(fromXorChars(toXorChars("")), Locale.ENGLISH);

    /**
     *  Create a new TriggerSource object for the given ActiveAlert.
     *
     * @return    The activeSource value
     */
    public final TriggerSource createActiveSource(ActiveAlert activeAlert) {
        logger.debug(stringTable[17] + getClass().toString());

        final TriggerSource triggerSource = (TriggerSource)copy();

        triggerSource.activeAlert = activeAlert;

        if (triggerSource instanceof EventSource) {
            ((EventSource)triggerSource).checkInprocessAlertRestart();
        }

        return triggerSource;
    }

    /**
     *  Called by the TriggerSource after the event occurs. The type of event is
     *  defined by the TriggerSource. The TriggerSource's activeAlert reference
     *  will be used to determine whether another object should receive the
     *  notification of the event.
     *
     * @param sourceData  The SourceData to the fired event
     */
    protected void fire(final SourceData sourceData) {
        if (activeAlert == null) {
            try {
                //Map lookups and InprocessAlert 'deleted' checks are done under the
                //same lock as the InprocessAlert fetches.
                synchronized (InprocessAlert.getSyncObject()) {
                    InprocessAlert inprocessAlert = InprocessAlert.find(inprocessAlertOID);

                    if (inprocessAlert == null) {
                        logger.debug(stringTable[7]);
                        return;
                    }

                    if (inprocessAlert.getIdentity() == null) {
                        logger.debug(stringTable[3]);
                        return;
                    }

                    //See if the InprocessAlert has been deleted already.
                    if (InprocessAlert.getDeletedIdentity(inprocessAlert.getIdentity().getObjectId())) {
                        logger.debug(stringTable[9]);
                        return;
                    }

                    //Don't proceed if the InprocessAlert has been updated with the next sequence number.
                    if (InprocessAlert.getUpdatedIdentity(inprocessAlert.getIdentity().getObjectId(), sequenceNumber + 1)) {
                        logger.debug(stringTable[5]);
                        return;
                    }

                    if (sequenceNumber == inprocessAlert.getSequenceNum()) {
                        //
                        //See if there are any triggers in the future sequenced
                        //InprocessAlerts
                        //that will match the currently fired data.
                        //
                        SourceData outOfOrderSourceData = findOutOfOrderSourceData(inprocessAlert);
                        int sequenceNum = inprocessAlert.getSequenceNum();
                        //
                        //Check if we have a valid out of order source data
                        //
                        if (outOfOrderSourceData != null) {
                            long timeLapse = 0;
                            
                            //Get the timelapse for this type of trigger source
                            if (this instanceof TimeLapseSource) {
                                timeLapse = ((UnitOfTime) ((TimeLapseSource) this).getTimeLapse().getValue())
                                        .toMilliseconds();
                            }

                            //See if the two doc events are within the allowed time lapse
                            boolean isWithinTimeLapse = isWithinTimeLapse(outOfOrderSourceData, inprocessAlert, timeLapse);

                            if (!isWithinTimeLapse) {
                                outOfOrderSourceData = null;
                            }
                        }

                        if (outOfOrderSourceData == null) {
                            //
                            //No out of order InprocessAlerts to consolidate
                            //consume currently fired data and invoke the
                            //alert actions
                            //
                            logger.debug(stringTable[8]);
                            AlertDefinitionsManager.getInstance().addAlertsFiredCount();

                            inprocessAlert.assignTriggerSource(this);
                            
                            //We always populate the current expressions
                            InprocessAlertMetaData metaData = InprocessAlert.getAllMetaData(inprocessAlert.getAlertDefId(), true, false, true, true);
                            String expressionStr = metaData.getExpressionText(sequenceNum);
                            //
                            //Add the trigger expression to the current source data
                            DataStoreManagerManager.getInstance().currentDataStoreManager().beginTransaction();
                            inprocessAlert.getLastSourceData().appendData(stringTable[4], expressionStr);

                            //
                            //Query the persisted alerts of this alert definition
                            //
                            if (inprocessAlert.getAlertDefId() != null) {
                                PersistenceManager pm = DataStoreManagerManager.getInstance().currentDataStoreManager().getPersistenceManager();
                                String query = stringTable[6] + inprocessAlert.getAlertDefId() + "";
                                KodoQuery q = (KodoQuery) pm.newQuery(DBAction.PersistedAlert.class, query);
                                q.setResult(stringTable[1]);
                                int queryResult = ((Long) q.execute()).intValue();
                                inprocessAlert.getLastSourceData().setValue(stringTable[11], DataType.Integer, queryResult + 1);
                            }
                            
                            DataStoreManagerManager.getInstance().currentDataStoreManager().commit();

                            invokeAlertActions(metaData.getActions(sequenceNum), inprocessAlert);

                            //
                            //Mark the InprocessAlert as deleted in the
                            //in memory index and then delete the current inprocess
                            //
                            InprocessAlert.putDeletedIdentity(inprocessAlert.getIdentity().getObjectId());
                            
                            if (inprocessAlert.isComplex()) {
                                InprocessAlert.deleteComplexInprocessAlerts(inprocessAlert.getComplexGroupId());
                            } else {
                                inprocessAlert.delete();
                            }
                        } else {
                            logger.debug(stringTable[10]);

                            AlertDefinitionsManager.getInstance().addOutOfOrderAlertRelatedDocumentEventsCount();
                            //
                            //Consume the current data source and the
                            //out of order in process's data source
                            //
                            //Load the meta data of the inprocess alert
                            InprocessAlertMetaData metaData = InprocessAlert.getAllMetaData(inprocessAlert.getAlertDefId(), true, true, true, false);
                            List expressions = metaData.getExpressions();
                            if ((sequenceNum + 2) < expressions.size()) {
                                InprocessAlert.putUpdatedIdentity(inprocessAlert.getIdentity().getObjectId(), sequenceNum);
                                //
                                //Find all active alerts of this alert definition
                                //
                                Collection activeAlerts = AlertDefinitionsManager.getInstance().getActiveAlerts(inprocessAlert.getAlertDefId());

                                if (activeAlerts != null && activeAlerts.size() >= 1) {
                                    for (Iterator j = activeAlerts.iterator(); j.hasNext();) {
                                        ActiveAlert activeAlert = (ActiveAlert) j.next();
                                        activeAlert.getDocumnetSource().updateIfValidInprocessAlert(inprocessAlert,
                                                (Expression) expressions.get(sequenceNum + 2),
                                                outOfOrderSourceData,
                                                metaData,
                                                sequenceNum + 1,
                                                inprocessAlert.isComplex());
                                    }
                                }
                            } else {
                                //
                                //Mark the InprocessAlert as deleted in the
                                //in memory index and then delete the current inprocess
                                //
                                InprocessAlert.putDeletedIdentity(inprocessAlert.getIdentity().getObjectId());
                                
                                if (inprocessAlert.isComplex()) {
                                    InprocessAlert.deleteComplexInprocessAlerts(inprocessAlert.getComplexGroupId());
                                } else {
                                    inprocessAlert.delete();
                                }
                            }
                        }
                    } else {
                        logger.debug(stringTable[0] + sequenceNumber + stringTable[2] + inprocessAlert.getSequenceNum());
                    }
                }
            } catch (Exception e) {
                logger.warn(e.toString(), e);
            }
        } else {
            activeAlert.fire(this, sourceData);
        }
    }
    
    private boolean isWithinTimeLapse(final SourceData outOfOrderSourceData, final InprocessAlert inprocessAlert, final long timeLapse) {
        Date outOfOrderDate = null;
        final String dataKeySuffix = SystemProperties.getValueAsString(stringTable[19], stringTable[24]);
        final DataElement outOfOrderDocDateEl = outOfOrderSourceData.getData(stringTable[20] + dataKeySuffix);

        if (outOfOrderDocDateEl != null) {
            String dateStr = outOfOrderDocDateEl.getValue().toString();

            try {
                outOfOrderDate = docDateFormat1.parse(dateStr);
                logger.debug(stringTable[26] + outOfOrderDate.toString());
            } catch (ParseException ex1) {
                try {
                    outOfOrderDate = docDateFormat2.parse(dateStr);
                    logger.debug(stringTable[26] + outOfOrderDate.toString());
                } catch (ParseException ex2) {
                    //Log error
                    logger.error(ex2.toString(), ex2);
                }
            }
        }

        //If the outOfOrderDate is null then don't process it as an OOP alert
        if (outOfOrderDate == null) {
            logger.debug(stringTable[23]);
            return false;
        }

        Date inprocessAlertDate1 = null;
        final SourceData lastSourceData = inprocessAlert.getLastSourceData();

        if (lastSourceData != null) {
            final DataElement inprocessAlertDocDateEl = lastSourceData.getData(stringTable[20] + dataKeySuffix);

            if (inprocessAlertDocDateEl != null) {
                String dateStr = inprocessAlertDocDateEl.getValue().toString();

                try {
                    inprocessAlertDate1 = docDateFormat1.parse(dateStr);
                    logger.debug(stringTable[22] + inprocessAlertDate1.toString());
                } catch (ParseException ex1) {
                    try {
                        inprocessAlertDate1 = docDateFormat2.parse(dateStr);
                        logger.debug(stringTable[22] + inprocessAlertDate1.toString());
                    } catch (ParseException ex2) {
                        //Log error
                        logger.error(ex2.toString(), ex2);
                    }
                }
            }
        }

        if (inprocessAlertDate1 == null) {
            logger.debug(stringTable[21]);
            return false;
        }

        boolean found = false;

        if (Math.abs(outOfOrderDate.getTime() - inprocessAlertDate1.getTime()) <= timeLapse) {
            logger.debug(stringTable[25]);
            found = true;
        } else {
            logger.debug(stringTable[18]);
        }

        return found;
    }

    /**
     *  Validates that the triggered InprocessAlert can be updated by determining
     *  if the TriggerSource data falls within the criteria set forth by the
     *  InprocessAlert and the associated AlertDefinition. Contracted to be
     *  overridden by sub-classes
     *
     * @param inprocessAlert The InprocessAlert to update
     * @param expression The next Expression of the source DeclarativeQuery
     * @param data the SourceData the InprocessAlert will have assigned to it
     * @param expressions the InprocessAlertMetaData for the InprocessAlert
     * @param sequenceNumber the index of the next Expression
     * @param update whether the InprocessAlert is complex
     * @return Whether or not the update was validated
     */
    protected boolean updateIfValidInprocessAlert(InprocessAlert inprocessAlert, Expression expression, SourceData data, InprocessAlertMetaData expressions, int sequenceNumber, boolean update) {
        throw new RuntimeException(stringTable[15], new Throwable());
    }

    /**
     *  Finds all out of order (with respect to the sequence of the physical
     *  events) InprocessAlerts and returns the consolidated SourceData.
     *
     * @param inprocessAlert The inprocess alert to search for
     * @return the consolidated data
     */
    private SourceData findOutOfOrderSourceData(InprocessAlert inprocessAlert) {
        if (inprocessAlertSearch == null) {
            try {
				inprocessAlertSearch = (InprocessAlertSearch)Class.forName(stringTable[16]).newInstance();
			} catch (Exception e) {
				logger.error(e.toString(), e);
			}
        }

        return inprocessAlertSearch.findOutOfOrderDocSourceData(inprocessAlert, this);
    }

    /**
     * Invoke the actions associated with this alert definition
     * @param actions the actions to invoke
     * @param inprocessAlert the inprocess alert (for getting alert instance variables)
     */
    private void invokeAlertActions(Collection actions, InprocessAlert inprocessAlert) {
        logger.debug(stringTable[14] + actions.size());

        for (Iterator i = actions.iterator(); i.hasNext();) {
            AbstractAlertAction action = (AbstractAlertAction) i.next();

            if (action.isEnabled() && !action.isInternallyDisabled()) {
                try {
                    logger.debug(stringTable[13] + action.getClass().toString());
                    AlertDefinitionsManager.getInstance().addActionsFiredCount();
                    action.invoke(inprocessAlert);
                } catch (Exception e) {
                    logger.error(stringTable[12] + action.getClass().getName(), e);
                }
            }
        }
    }

    /**
     *  Returns the ActiveAlert for this ActiveSource. Null is returned if it is
     *  not an active source.
     *
     * @return    The activeAlert value
     */
    protected ActiveAlert getActiveAlert() {
        return activeAlert;
    }

    /**
     *  Notifies the TriggerSource that it has been added to an ActiveAlert. Any
     *  initialization or startup of the TriggerSource should occur in this
     *  method. If this TriggerSource is not a member of a ActiveAlert, this
     *          method should do nothing.
     */
    public abstract void startActiveSource();

    /**
     *  Notifies the TriggerSource that it has been added to an ActiveAlert. Any
     *  initialization or startup of the TriggerSource should occur in this
     *  method. If this TriggerSource is not a member of a ActiveAlert, this
     *          method should do nothing.
     * @param alertDefinition 
     */
    public void startActiveSource(AlertDefinition alertDefinition) {
        //This method needs to be overridden by sources that are interested
        //in getting maintentance information for the corresponding
        //definition
        startActiveSource();
    }

    /**
     *  Notifies the TriggerSource that it has been added to an ActiveAlert. Any
     *  initialization or startup of the TriggerSource should occur in this
     *  method. If this TriggerSource is not a member of a ActiveAlert, this
     *          method should do nothing.
     * @param inprocessAlertOID 
     */
    public void startActiveSource(long inprocessAlertOID) {
        //This method needs to be overridden by sources that are interested
        //in getting maintentance information for the corresponding
        //definition
        startActiveSource();
    }

    /**
     *  Notifies the TriggerSource that an ActiveAlert is stopping. This
     *  notification is the sign that initialization and startup of the
     *  TriggerSource are no longer necessary and can be discontinued.
     */
    public abstract void stopActiveSource();

    /**
     *  used by active alert to tie the triggersource data to an inprocess alert
     *  id since the triggersource does not know about it when its attached to
     *  an active alert
     *
     * @param inprocessAlertOID
     */
    public void setInprocessAlertOID(long inprocessAlertOID) {
        this.inprocessAlertOID = inprocessAlertOID;
    }

    /**
     *  Returns the unique identifier for the associated inprocess alert.
     *
     * @return the inprocess alert OID
     */
    public long getInprocessAlertOID() {
        return inprocessAlertOID;
    }

    public void setSequenceNumber(int sequence) {
        sequenceNumber = sequence;
    }

    protected transient com.elronor.alerts.ActiveAlert activeAlert;

    protected transient long inprocessAlertOID;

    protected transient int sequenceNumber;

    protected static transient InprocessAlertSearch inprocessAlertSearch;

    private static final long serialVersionUID = -6549477094460409839L;

    /* JDO code below */
    public TriggerSource() {
        super();
    }

    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid) {
        throw new javax.jdo.JDOUserException();
    }

    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm) {
        throw new javax.jdo.JDOUserException();
    }

    protected static int jdoGetManagedFieldCount() {
        return 0;
    }

    public void jdoReplaceField(int index) {
        switch (index += jdoInheritedFieldBase) {

            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int[] index) {
        for (int i=0; i<index.length; i++)
            jdoReplaceField(index[i]);
    }

    public void jdoProvideField(int index) {
        switch (index += jdoInheritedFieldBase) {

            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int[] index) {
        for (int i=0; i<index.length; i++)
            jdoProvideField(index[i]);
    }

    protected void jdoCopyField(TriggerSource from, int index) {
        switch (index+jdoInheritedFieldBase) {

            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object from, int[] index) {
        TriggerSource o = (TriggerSource)from;
        if (o.jdoStateManager != this.jdoStateManager)
            throw new IllegalArgumentException();
        if (this.jdoStateManager == null)
            throw new IllegalStateException();
        for (int i=0; i<index.length; i++)
            jdoCopyField(o, index[i]);
    }

    public javax.jdo.PersistenceManager jdoGetPersistenceManager() {
        return this.jdoStateManager == null ? null : this.jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        return this.jdoStateManager == null ? null : this.jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        return this.jdoStateManager == null ? null : this.jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        return this.jdoStateManager == null ? false : this.jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        return this.jdoStateManager == null ? false : this.jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        return this.jdoStateManager == null ? false : this.jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        return this.jdoStateManager == null ? false : this.jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        return this.jdoStateManager == null ? false : this.jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (this.jdoStateManager == null)
          return;
        this.jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName) {
        if (this.jdoStateManager == null)
          return;
        this.jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags() {
        if (this.jdoStateManager == null)
          return;
        this.jdoFlags = this.jdoStateManager.replacingFlags(this);
    }

    public synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm) throws SecurityException {
        if (this.jdoStateManager != null) {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
        } else {
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPermission(javax.jdo.spi.JDOPermission.SET_STATE_MANAGER);
            }
            this.jdoStateManager = sm;
        }
    }

    public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fm, Object o) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object o) {
    }

    public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fm, Object o) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object o) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String s) {
        return null;
    }

    protected transient javax.jdo.spi.StateManager jdoStateManager;
    protected transient byte jdoFlags;

    private static int jdoInheritedFieldBase;
    private static String[] jdoFieldNames = {};
    private static Class[] jdoFieldTypes = {};
    private static byte[] jdoFieldFlags = {};
    private static Class jdoFieldOwner = null;

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        this.jdoPreSerialize();
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    static Class triggerSourceClass;
    static {
        JDOImplHelper.registerClass((triggerSourceClass != null) ? triggerSourceClass : (triggerSourceClass = TriggerSource.loadClass(fromXorChars(toXorChars("")))),
                                   jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoFieldOwner,
             null);
    }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length== 1) chars[0] ^= 0x4;
        return chars;
    }

    private static String fromXorChars(char[] source) {
        for (int i=0, n=source.length; i<n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 4;
                    break;
            }
            source[i] ^= key;
        }
        return new String(source).intern();
    }
    
    private static String[] stringTable = {
        fromXorChars(toXorChars("")),// 0
        fromXorChars(toXorChars("")),// 1
        fromXorChars(toXorChars("")),// 2
        fromXorChars(toXorChars("")),// 3
        fromXorChars(toXorChars("")),// 4
        fromXorChars(toXorChars("")),// 5
        fromXorChars(toXorChars("")),// 6
        fromXorChars(toXorChars("")),// 7
        fromXorChars(toXorChars("")),// 8
        fromXorChars(toXorChars("")),// 9
        fromXorChars(toXorChars("")),// 10
        fromXorChars(toXorChars("")),// 11
        fromXorChars(toXorChars("")),// 12
        fromXorChars(toXorChars("")),// 13
        fromXorChars(toXorChars("")),// 14
        fromXorChars(toXorChars("")),// 15
        fromXorChars(toXorChars("")),// 16
        fromXorChars(toXorChars("")),// 17
        fromXorChars(toXorChars("")),// 18
        fromXorChars(toXorChars("")),// 19
        fromXorChars(toXorChars("")),// 20
        fromXorChars(toXorChars("")),// 21
        fromXorChars(toXorChars("")),// 22
        fromXorChars(toXorChars("")),// 23
        fromXorChars(toXorChars("")),// 24
        fromXorChars(toXorChars("")),// 25
        fromXorChars(toXorChars("")), //26
    };
}
