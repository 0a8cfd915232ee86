/*
 * Keeps the Sentinel monitoring settings as one JDO-managed persistent object: primary and
 * secondary host and port, congestion checking and level, heartbeat sending and delay, log and
 * message-metadata sending, and a power flag. getInstance asks the current data store for the
 * stored object, or builds one from defaults, stores it and returns it. Each getter and setter of
 * a persisted setting calls a private static readX or writeX helper. That helper either uses the
 * field directly or hands the access to the attached JDO StateManager, depending on jdoFlags. The
 * jdo* methods and the static registration block describe the eleven managed fields to the JDO
 * runtime by number, so they must all agree on field order. A separate set of event type names is
 * not persisted and is built lazily from system properties.
 */
package com.elronor.monitoring.sentinel;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.elronor.common.system.SystemProperties;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Persistence object for the Sentinel configuration, maintains the current state as to
 * Sentinel servers, congestion checking, heartbeats, and logging
 */
public class SentinelConfig extends AbstractPersistableObject implements PersistenceCapable
{
    private static final long serialVersionUID = 9024652984449378520L;

    /**
     * Congestion level that applyDefaults gives a newly created configuration.
     */
    public static final int PROP_CONGESTION_PERCENT_DEF = 20;
    /**
     * Delay that applyDefaults stores, and the value getHeartbeatDelay returns whenever the stored
     * delay is below 1.
     */
    public static final int DEFAULT_HEARTBEAT_DELAY = 60;
    /**
     * applyDefaults uses this one port for both the primary and the secondary port.
     */
    public static final int DEFAULT_SENTINEL_PORT = 1305;

    /**
     * Managed field number 4, relative to jdoFieldOffset; applyDefaults fills it with the local
     * cluster node's host name.
     */
    private String primaryHost;
    private int primaryPort;
    /**
     * Managed field number 6; applyDefaults never sets it, so a newly created configuration stores
     * it as null.
     */
    private String secondaryHost;
    private int secondaryPort;
    // true: enable congestion checking
    private boolean checkForCongestion;
    // configured congestion level percentage
    private int congestionLevel;
    private boolean sendHeartbeat;
    private int heartbeatDelay;
    private boolean sendLogs;
    private boolean sendMessageMetadata;
    /**
     * Managed field number 3; like sendMessageMetadata (number 10), applyDefaults does not set it,
     * so a new configuration starts with false.
     */
    private boolean powerOn;

    // event type names, loaded lazily from system properties and not persisted
    private transient Set<String> eventTypes = new HashSet<String>();

    /**
     * Strings built at class load through fromXorChars(toXorChars(...)). Index 0 is the message
     * for a rejected heartbeat delay. Indices 1, 2 and 3 are the system property keys that switch
     * on the three event type groups in loadEventTypes. Index 4 is passed to Boolean.parseBoolean
     * to give the default for all three of those properties.
     */
    private static String[] lookupStrings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * create based on default event types
     */
    private void loadEventTypes()
    {
        // Clearing first means a reload keeps no names from a group whose property has since been
        // turned off.
        eventTypes.clear();

        // The first group covers message packaging and unpackaging (including their request and
        // response variants), sending and rerouting, and the WebTrader document events. It is
        // included only when the property at lookupStrings[1] reads true, or is absent and the
        // default from lookupStrings[4] is true.
        boolean usefulData = SystemProperties.getValueAsBoolean(lookupStrings[1],
                Boolean.parseBoolean(lookupStrings[4]));
        if (usefulData)
        {
            eventTypes.add(EventType.Messaging_Message_MessageUnpackaged.getName());
            eventTypes.add(EventType.Messaging_Message_MessageUnpackaged_Request.getName());
            eventTypes.add(EventType.Messaging_Message_MessageUnpackaged_Response.getName());
            eventTypes.add(EventType.Messaging_Message_MessagePackaged.getName());
            eventTypes.add(EventType.Messaging_Message_MessagePackaged_Request.getName());
            eventTypes.add(EventType.Messaging_Message_MessagePackaged_Response.getName());
            eventTypes.add(EventType.Messaging_Message_MessageSent.getName());
            eventTypes.add(EventType.Messaging_Message_Rerouted.getName());
            eventTypes.add(EventType.WebTrader_Document_Downloaded.getName());
            eventTypes.add(EventType.WebTrader_Document_Downloaded_Viewed.getName());
            eventTypes.add(EventType.WebTrader_Document_Removed.getName());
            eventTypes.add(EventType.WebTrader_Document_Purged.getName());
            eventTypes.add(EventType.WebTrader_Document_Supplied.getName());
            eventTypes.add(EventType.WebTrader_Document_Delivered.getName());
        }
        // The second group, for payload delivery, response delivery, payload split and parent
        // state, is controlled by the property at lookupStrings[3].
        usefulData = SystemProperties.getValueAsBoolean(lookupStrings[3], Boolean
                .parseBoolean(lookupStrings[4]));
        if (usefulData)
        {
            eventTypes.add(EventType.Messaging_Message_PayloadDelivered.getName());
            eventTypes.add(EventType.Messaging_Message_ResponseDelivered.getName());
            eventTypes.add(EventType.Messaging_Message_PayloadSplit.getName());
            eventTypes.add(EventType.Messaging_Message_ParentState.getName());
        }
        // The third group, for rejected messages and output connection send failures, is
        // controlled by the property at lookupStrings[2]. The set ignores duplicates, so groups
        // could share names without harm.
        usefulData = SystemProperties.getValueAsBoolean(lookupStrings[2], Boolean
                .parseBoolean(lookupStrings[4]));
        if (usefulData)
        {
            eventTypes.add(EventType.Messaging_Message_MessageRejected.getName());
            eventTypes.add(EventType.Messaging_Transport_SendFailure_OutputConnectionFailure
                    .getName());
        }
    }

    /**
     * event types
     *
     * @return Set<String> names
     */
    public Set<String> getEventTypes()
    {
        // load the event types on first use
        if (eventTypes.size() == 0)
        {
            // An empty set means "not loaded yet". If none of the three properties enables a
            // group, the set stays empty and every call repeats the property lookups. The caller
            // receives the live field, not a copy, so changes it makes are seen by later callers.
            loadEventTypes();
        }

        return eventTypes;
    }

    /**
     * default configuration variables for a newly created configuration
     */
    private void applyDefaults()
    {
        // No state manager is attached yet when getInstance calls this, so each setter below
        // writes straight into its field. The value then reaches the data store through the
        // store() call that follows.
        setPrimaryHost(ClusterBus.getBusManager().getLocalNodeId().getHostName());
        setPrimaryPort(DEFAULT_SENTINEL_PORT);
        setSecondaryPort(DEFAULT_SENTINEL_PORT);
        // Congestion checking, heartbeats and log sending all start off. Level and delay still get
        // their defaults so they are valid once someone turns the feature on.
        setCongestionChecking(false);
        setCongestionLevel(PROP_CONGESTION_PERCENT_DEF);
        setSendHeartbeat(false);
        setHeartbeatDelay(DEFAULT_HEARTBEAT_DELAY);
        setSendLogs(false);
    }

    /**
     * Private constructor
     */
    private SentinelConfig()
    {
    }

    /**
     * returns the singleton instance of the SentinelConfig, creating it from defaults if necessary
     */
    public static SentinelConfig getInstance()
    {
        // Queries the current data store manager for the stored SentinelConfig. findOnly yields
        // null when none exists, and that selects the creation branch below.
        SentinelConfig config = (SentinelConfig) DataStoreManagerManager.getInstance()
                .currentDataStoreManager().createQuery(SentinelConfig.class).findOnly();
        if (config == null)
        {
            // Order matters: the object is filled with event types and defaults before store(), so
            // the first stored version already holds the port, level and delay defaults.
            config = new SentinelConfig();
            config.loadEventTypes();
            config.applyDefaults();
            config.store();
        }
        else
        {
            // An object found in the store is refreshed rather than given defaults, so stored
            // settings win over the constants above.
            config.refresh();
        }

        return config;
    }

    /**
     * getPrimaryHost
     *
     * @return String host
     */
    public String getPrimaryHost()
    {
        // Getters read through readX, so on a managed instance whose field is not loaded yet, the
        // StateManager supplies the value.
        return readPrimaryHost(this);
    }

    /**
     * setPrimaryHost
     */
    public void setPrimaryHost(String primaryHost)
    {
        // Setters write through writeX, so on a managed instance the StateManager sees the old and
        // new values and can track the change.
        writePrimaryHost(this, primaryHost);
    }

    /**
     * getPrimaryPort
     *
     * @return int primary port
     */
    public int getPrimaryPort()
    {
        return readPrimaryPort(this);
    }

    /**
     * setPrimaryPort
     */
    public void setPrimaryPort(int primaryPort)
    {
        writePrimaryPort(this, primaryPort);
    }

    /**
     * getSecondaryHost
     *
     * @return String secondary host
     */
    public String getSecondaryHost()
    {
        return readSecondaryHost(this);
    }

    /**
     * setSecondaryHost
     */
    public void setSecondaryHost(String secondaryHost)
    {
        writeSecondaryHost(this, secondaryHost);
    }

    /**
     * getSecondaryPort
     *
     * @return int secondary port
     */
    public int getSecondaryPort()
    {
        return readSecondaryPort(this);
    }

    /**
     * setSecondaryPort
     */
    public void setSecondaryPort(int secondaryPort)
    {
        writeSecondaryPort(this, secondaryPort);
    }

    /**
     * getCongestionChecking
     *
     * @return boolean true if we are supposed to check for node congestion
     */
    public boolean getCongestionChecking()
    {
        return readCheckForCongestion(this);
    }

    /**
     * setCongestionChecking
     */
    public void setCongestionChecking(boolean checkForCongestion)
    {
        writeCheckForCongestion(this, checkForCongestion);
    }

    /**
     * getCongestionLevel
     *
     * @return int percentage to warn for congestion
     */
    public int getCongestionLevel()
    {
        return readCongestionLevel(this);
    }

    /**
     * setCongestionLevel
     */
    public void setCongestionLevel(int congestionLevel)
    {
        writeCongestionLevel(this, congestionLevel);
    }

    /**
     * Get the option to send message metadata in messages to sentinel.
     */
    public boolean getSendMessageMetadata()
    {
        return readSendMessageMetadata(this);
    }

    /**
     * Set the option to send message metadata in messages to sentinel.
     *
     * @param sendMessageMetadata
     */
    public void setSendMessageMetadata(boolean sendMessageMetadata)
    {
        writeSendMessageMetadata(this, sendMessageMetadata);
    }

    /**
     * getSendHeartbeat
     *
     * @return boolean true if heartbeats should be sent to sentinels
     */
    public boolean getSendHeartbeat()
    {
        return readSendHeartbeat(this);
    }

    /**
     * setSendHeartbeat to true to send heartbeats to sentinels
     */
    public void setSendHeartbeat(boolean sendHeartbeat)
    {
        writeSendHeartbeat(this, sendHeartbeat);
    }

    /**
     * getHeartbeatDelay
     *
     * @return int heartbeat delay, or the default if the stored value is below 1
     */
    public int getHeartbeatDelay()
    {
        // Example: a stored delay of 0 returns 60 (DEFAULT_HEARTBEAT_DELAY), and a stored 30
        // returns 30. The stored value is read twice, once for the test and once for the result.
        if (readHeartbeatDelay(this) < 1)
        {
            return DEFAULT_HEARTBEAT_DELAY;
        }
        else
        {
            return readHeartbeatDelay(this);
        }
    }

    /**
     * setHeartbeatDelay
     */
    public void setHeartbeatDelay(int heartbeatDelay)
    {
        // Example: setHeartbeatDelay(0) throws IllegalArgumentException with lookupStrings[0] as
        // its message, and the stored value stays as it was. Any value of 1 or more is written.
        if (heartbeatDelay < 1)
        {
            throw new IllegalArgumentException(lookupStrings[0]);
        }
        writeHeartbeatDelay(this, heartbeatDelay);
    }

    /**
     * getSendLogs
     *
     * @return boolean true if logs should be sent
     */
    public boolean getSendLogs()
    {
        return readSendLogs(this);
    }

    /**
     * setSendLogs
     */
    public void setSendLogs(boolean sendLogs)
    {
        writeSendLogs(this, sendLogs);
    }

    /**
     * getPowerOn
     *
     * @return boolean
     */
    public boolean getPowerOn()
    {
        return readPowerOn(this);
    }

    /**
     * setPowerOn
     */
    public void setPowerOn(boolean power)
    {
        writePowerOn(this, power);
    }

    /**
     * Resolves a class by name for the cached class fields used in the static block. A
     * ClassNotFoundException is turned into a NoClassDefFoundError, so a failed lookup during
     * class initialization surfaces as an Error.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        } catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * JDO factory, called on the registered prototype instance. LOAD_REQUIRED is 1, which is
     * greater than READ_WRITE_OK (0). So until the flags are replaced, every readX skips its
     * direct-field shortcut and asks the state manager whether the field is loaded.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
    {
        SentinelConfig result = new SentinelConfig();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the object-id variant, but it copies no key fields into the new instance.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm)
    {
        SentinelConfig result = new SentinelConfig();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    /**
     * Must equal the length of jdoFieldNames, jdoFieldTypes and jdoFieldFlags and the number of
     * switch cases below. Adding a persisted field means updating all of them together.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 11;
    }

    /**
     * The state manager pushes a value into one field. fieldNumber is absolute, so jdoFieldOffset
     * is subtracted: jdoFieldOffset + 4 lands on case 4 and sets primaryHost. Cases follow the
     * alphabetical field order used by jdoFieldNames and by the offsets in readX and writeX.
     */
    public void jdoReplaceField(int fieldNumber)
    {
        switch (fieldNumber - jdoFieldOffset)
        {
            case 0:
                checkForCongestion = jdoStateManager.replacingBooleanField(this, fieldNumber);
                return;
            case 1:
                congestionLevel = jdoStateManager.replacingIntField(this, fieldNumber);
                return;
            case 2:
                heartbeatDelay = jdoStateManager.replacingIntField(this, fieldNumber);
                return;
            case 3:
                powerOn = jdoStateManager.replacingBooleanField(this, fieldNumber);
                return;
            case 4:
                primaryHost = jdoStateManager.replacingStringField(this, fieldNumber);
                return;
            case 5:
                primaryPort = jdoStateManager.replacingIntField(this, fieldNumber);
                return;
            case 6:
                secondaryHost = jdoStateManager.replacingStringField(this, fieldNumber);
                return;
            case 7:
                secondaryPort = jdoStateManager.replacingIntField(this, fieldNumber);
                return;
            case 8:
                sendHeartbeat = jdoStateManager.replacingBooleanField(this, fieldNumber);
                return;
            case 9:
                sendLogs = jdoStateManager.replacingBooleanField(this, fieldNumber);
                return;
            case 10:
                sendMessageMetadata = jdoStateManager.replacingBooleanField(this, fieldNumber);
                return;
            // Any number outside 0 to 10 after subtracting the offset is rejected.
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Fields are replaced in array order. An invalid number throws partway through, leaving the
     * fields before it already replaced.
     */
    public void jdoReplaceFields(int[] fieldNumbers)
    {
        for (int i = 0; i < fieldNumbers.length; ++i)
            jdoReplaceField(fieldNumbers[i]);
    }

    /**
     * Hands the raw field value to the state manager. It reads the field directly instead of
     * through readX, so providing a value never triggers another fetch from the state manager.
     */
    public void jdoProvideField(int fieldNumber)
    {
        switch (fieldNumber - jdoFieldOffset)
        {
            case 0:
                jdoStateManager.providedBooleanField(this, fieldNumber, checkForCongestion);
                return;
            case 1:
                jdoStateManager.providedIntField(this, fieldNumber, congestionLevel);
                return;
            case 2:
                jdoStateManager.providedIntField(this, fieldNumber, heartbeatDelay);
                return;
            case 3:
                jdoStateManager.providedBooleanField(this, fieldNumber, powerOn);
                return;
            case 4:
                jdoStateManager.providedStringField(this, fieldNumber, primaryHost);
                return;
            case 5:
                jdoStateManager.providedIntField(this, fieldNumber, primaryPort);
                return;
            case 6:
                jdoStateManager.providedStringField(this, fieldNumber, secondaryHost);
                return;
            case 7:
                jdoStateManager.providedIntField(this, fieldNumber, secondaryPort);
                return;
            case 8:
                jdoStateManager.providedBooleanField(this, fieldNumber, sendHeartbeat);
                return;
            case 9:
                jdoStateManager.providedBooleanField(this, fieldNumber, sendLogs);
                return;
            case 10:
                jdoStateManager.providedBooleanField(this, fieldNumber, sendMessageMetadata);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int[] fieldNumbers)
    {
        for (int i = 0; i < fieldNumbers.length; ++i)
            jdoProvideField(fieldNumbers[i]);
    }

    /**
     * Copies one raw field from another instance, using the same numbering as jdoReplaceField.
     */
    protected void jdoCopyField(SentinelConfig obj, int fieldNumber)
    {
        switch (fieldNumber - jdoFieldOffset)
        {
            case 0:
                checkForCongestion = obj.checkForCongestion;
                return;
            case 1:
                congestionLevel = obj.congestionLevel;
                return;
            case 2:
                heartbeatDelay = obj.heartbeatDelay;
                return;
            case 3:
                powerOn = obj.powerOn;
                return;
            case 4:
                primaryHost = obj.primaryHost;
                return;
            case 5:
                primaryPort = obj.primaryPort;
                return;
            case 6:
                secondaryHost = obj.secondaryHost;
                return;
            case 7:
                secondaryPort = obj.secondaryPort;
                return;
            case 8:
                sendHeartbeat = obj.sendHeartbeat;
                return;
            case 9:
                sendLogs = obj.sendLogs;
                return;
            case 10:
                sendMessageMetadata = obj.sendMessageMetadata;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null state manager. If the other object's manager differs,
     * IllegalArgumentException is thrown before any field is copied. If both are null,
     * IllegalStateException is thrown.
     */
    public void jdoCopyFields(Object obj, int[] fieldNumbers)
    {
        SentinelConfig other = (SentinelConfig) obj;
        if (other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if (jdoStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fieldNumbers.length; ++i)
            jdoCopyField(other, fieldNumbers[i]);
    }

    /**
     * Without a state manager the instance is transient, so there is no persistence manager or
     * object id to report.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
        return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId()
    {
        return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId()
    {
        return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
    }

    /**
     * These state queries answer false for an instance with no state manager; otherwise they
     * delegate to it.
     */
    public boolean jdoIsDeleted()
    {
        return jdoStateManager == null ? false : jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty()
    {
        return jdoStateManager == null ? false : jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew()
    {
        return jdoStateManager == null ? false : jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent()
    {
        return jdoStateManager == null ? false : jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional()
    {
        return jdoStateManager == null ? false : jdoStateManager.isTransactional(this);
    }

    /**
     * Called from writeObject so the state manager can bring in field values before default
     * serialization writes them.
     */
    public void jdoPreSerialize()
    {
        if (jdoStateManager == null)
            return;
        jdoStateManager.preSerialize(this);
    }

    /**
     * With no state manager there is nothing to mark dirty, so the call does nothing.
     */
    public void jdoMakeDirty(String fieldName)
    {
        if (jdoStateManager == null)
            return;
        jdoStateManager.makeDirty(this, fieldName);
    }

    /**
     * After this, jdoFlags decides whether readX and writeX use fields directly or go through the
     * state manager.
     */
    public void jdoReplaceFlags()
    {
        if (jdoStateManager == null)
            return;
        jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * These key-field copy methods have empty bodies, so no field of this class is read from or
     * written to an object id.
     */
    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid)
    {}

    public void jdoCopyKeyFieldsToObjectId(Object oid)
    {}

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fs, Object oid)
    {}

    public void jdoCopyKeyFieldsFromObjectId(Object oid)
    {}

    /**
     * Both object-id factories return null instead of building an id instance.
     */
    public Object jdoNewObjectIdInstance()
    {
        return null;
    }

    public Object jdoNewObjectIdInstance(String oid)
    {
        return null;
    }

    /**
     * Synchronized so two threads cannot attach managers at once. An attached manager decides on
     * its own replacement and returns the manager to keep. When none is attached, a security
     * manager, if present, must grant JDOPermission.SET_STATE_MANAGER.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
        throws SecurityException
    {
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

    /**
     * The read pattern used by every readX. If jdoFlags is READ_OK (-1) or READ_WRITE_OK (0), or
     * no manager is attached, the field is returned. Otherwise, if the manager reports field 0 as
     * loaded, the field is returned. Otherwise the manager supplies the value, with the current
     * field value passed along.
     */
    private static final boolean readCheckForCongestion(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.checkForCongestion;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.checkForCongestion;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 0))
            return sentinelconfig.checkForCongestion;
        else
            return sentinelconfig.jdoStateManager.getBooleanField(sentinelconfig, jdoFieldOffset + 0, sentinelconfig.checkForCongestion);
    }

    /**
     * The write pattern used by every writeX. The field is written directly only when jdoFlags is
     * exactly READ_WRITE_OK or no manager is attached. With READ_OK (-1) or LOAD_REQUIRED (1) and
     * a manager, the old and new values go to the manager instead.
     */
    private static final void writeCheckForCongestion(SentinelConfig sentinelconfig, boolean newcheckForCongestion)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.checkForCongestion = newcheckForCongestion;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.checkForCongestion = newcheckForCongestion;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setBooleanField(sentinelconfig, jdoFieldOffset + 0, sentinelconfig.checkForCongestion, newcheckForCongestion);
            return;
        }
    }

    /**
     * Congestion level is managed field 1; the offset used here must match case 1 in
     * jdoReplaceField and jdoProvideField.
     */
    private static final int readCongestionLevel(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.congestionLevel;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.congestionLevel;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 1))
            return sentinelconfig.congestionLevel;
        else
            return sentinelconfig.jdoStateManager.getIntField(sentinelconfig, jdoFieldOffset + 1, sentinelconfig.congestionLevel);
    }

    /**
     * Writes field 1 under the same flag rules as writeCheckForCongestion.
     */
    private static final void writeCongestionLevel(SentinelConfig sentinelconfig, int newcongestionLevel)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.congestionLevel = newcongestionLevel;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.congestionLevel = newcongestionLevel;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setIntField(sentinelconfig, jdoFieldOffset + 1, sentinelconfig.congestionLevel, newcongestionLevel);
            return;
        }
    }

    /**
     * Heartbeat delay is field 2. getHeartbeatDelay calls this twice, and on an unloaded field
     * each call may go through the state manager.
     */
    private static final int readHeartbeatDelay(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.heartbeatDelay;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.heartbeatDelay;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 2))
            return sentinelconfig.heartbeatDelay;
        else
            return sentinelconfig.jdoStateManager.getIntField(sentinelconfig, jdoFieldOffset + 2, sentinelconfig.heartbeatDelay);
    }

    /**
     * Writes field 2. The check that rejects values below 1 lives in setHeartbeatDelay, not here.
     */
    private static final void writeHeartbeatDelay(SentinelConfig sentinelconfig, int newheartbeatDelay)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.heartbeatDelay = newheartbeatDelay;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.heartbeatDelay = newheartbeatDelay;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setIntField(sentinelconfig, jdoFieldOffset + 2, sentinelconfig.heartbeatDelay, newheartbeatDelay);
            return;
        }
    }

    /**
     * Power flag, field 3.
     */
    private static final boolean readPowerOn(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.powerOn;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.powerOn;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 3))
            return sentinelconfig.powerOn;
        else
            return sentinelconfig.jdoStateManager.getBooleanField(sentinelconfig, jdoFieldOffset + 3, sentinelconfig.powerOn);
    }

    /**
     * Writes field 3 under the shared flag rules.
     */
    private static final void writePowerOn(SentinelConfig sentinelconfig, boolean newpowerOn)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.powerOn = newpowerOn;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.powerOn = newpowerOn;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setBooleanField(sentinelconfig, jdoFieldOffset + 3, sentinelconfig.powerOn, newpowerOn);
            return;
        }
    }

    /**
     * Primary host, field 4, a String handled through getStringField.
     */
    private static final String readPrimaryHost(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.primaryHost;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.primaryHost;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 4))
            return sentinelconfig.primaryHost;
        else
            return sentinelconfig.jdoStateManager.getStringField(sentinelconfig, jdoFieldOffset + 4, sentinelconfig.primaryHost);
    }

    /**
     * Writes field 4, passing the old and new String to setStringField when the state manager is
     * involved.
     */
    private static final void writePrimaryHost(SentinelConfig sentinelconfig, String newprimaryHost)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.primaryHost = newprimaryHost;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.primaryHost = newprimaryHost;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setStringField(sentinelconfig, jdoFieldOffset + 4, sentinelconfig.primaryHost, newprimaryHost);
            return;
        }
    }

    /**
     * Primary port, field 5.
     */
    private static final int readPrimaryPort(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.primaryPort;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.primaryPort;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 5))
            return sentinelconfig.primaryPort;
        else
            return sentinelconfig.jdoStateManager.getIntField(sentinelconfig, jdoFieldOffset + 5, sentinelconfig.primaryPort);
    }

    /**
     * Writes field 5.
     */
    private static final void writePrimaryPort(SentinelConfig sentinelconfig, int newprimaryPort)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.primaryPort = newprimaryPort;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.primaryPort = newprimaryPort;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setIntField(sentinelconfig, jdoFieldOffset + 5, sentinelconfig.primaryPort, newprimaryPort);
            return;
        }
    }

    /**
     * Secondary host, field 6.
     */
    private static final String readSecondaryHost(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.secondaryHost;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.secondaryHost;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 6))
            return sentinelconfig.secondaryHost;
        else
            return sentinelconfig.jdoStateManager.getStringField(sentinelconfig, jdoFieldOffset + 6, sentinelconfig.secondaryHost);
    }

    /**
     * Writes field 6.
     */
    private static final void writeSecondaryHost(SentinelConfig sentinelconfig, String newsecondaryHost)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.secondaryHost = newsecondaryHost;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.secondaryHost = newsecondaryHost;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setStringField(sentinelconfig, jdoFieldOffset + 6, sentinelconfig.secondaryHost, newsecondaryHost);
            return;
        }
    }

    /**
     * Secondary port, field 7.
     */
    private static final int readSecondaryPort(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.secondaryPort;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.secondaryPort;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 7))
            return sentinelconfig.secondaryPort;
        else
            return sentinelconfig.jdoStateManager.getIntField(sentinelconfig, jdoFieldOffset + 7, sentinelconfig.secondaryPort);
    }

    /**
     * Writes field 7.
     */
    private static final void writeSecondaryPort(SentinelConfig sentinelconfig, int newsecondaryPort)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.secondaryPort = newsecondaryPort;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.secondaryPort = newsecondaryPort;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setIntField(sentinelconfig, jdoFieldOffset + 7, sentinelconfig.secondaryPort, newsecondaryPort);
            return;
        }
    }

    /**
     * Heartbeat switch, field 8.
     */
    private static final boolean readSendHeartbeat(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.sendHeartbeat;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.sendHeartbeat;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 8))
            return sentinelconfig.sendHeartbeat;
        else
            return sentinelconfig.jdoStateManager.getBooleanField(sentinelconfig, jdoFieldOffset + 8, sentinelconfig.sendHeartbeat);
    }

    /**
     * Writes field 8.
     */
    private static final void writeSendHeartbeat(SentinelConfig sentinelconfig, boolean newsendHeartbeat)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.sendHeartbeat = newsendHeartbeat;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.sendHeartbeat = newsendHeartbeat;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setBooleanField(sentinelconfig, jdoFieldOffset + 8, sentinelconfig.sendHeartbeat, newsendHeartbeat);
            return;
        }
    }

    /**
     * Log sending switch, field 9.
     */
    private static final boolean readSendLogs(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.sendLogs;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.sendLogs;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 9))
            return sentinelconfig.sendLogs;
        else
            return sentinelconfig.jdoStateManager.getBooleanField(sentinelconfig, jdoFieldOffset + 9, sentinelconfig.sendLogs);
    }

    /**
     * Writes field 9.
     */
    private static final void writeSendLogs(SentinelConfig sentinelconfig, boolean newsendLogs)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.sendLogs = newsendLogs;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.sendLogs = newsendLogs;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setBooleanField(sentinelconfig, jdoFieldOffset + 9, sentinelconfig.sendLogs, newsendLogs);
            return;
        }
    }

    /**
     * Message metadata switch, field 10, the last managed field, matching the count of 11.
     */
    private static final boolean readSendMessageMetadata(SentinelConfig sentinelconfig)
    {
        if (sentinelconfig.jdoFlags <= READ_WRITE_OK)
            return sentinelconfig.sendMessageMetadata;
        if (sentinelconfig.jdoStateManager == null)
            return sentinelconfig.sendMessageMetadata;
        if (sentinelconfig.jdoStateManager.isLoaded(sentinelconfig, jdoFieldOffset + 10))
            return sentinelconfig.sendMessageMetadata;
        else
            return sentinelconfig.jdoStateManager.getBooleanField(sentinelconfig, jdoFieldOffset + 10, sentinelconfig.sendMessageMetadata);
    }

    /**
     * Writes field 10.
     */
    private static final void writeSendMessageMetadata(SentinelConfig sentinelconfig, boolean newsendMessageMetadata)
    {
        if (sentinelconfig.jdoFlags == READ_WRITE_OK)
        {
            sentinelconfig.sendMessageMetadata = newsendMessageMetadata;
            return;
        }
        if (sentinelconfig.jdoStateManager == null)
        {
            sentinelconfig.sendMessageMetadata = newsendMessageMetadata;
            return;
        }
        else
        {
            sentinelconfig.jdoStateManager.setBooleanField(sentinelconfig, jdoFieldOffset + 10, sentinelconfig.sendMessageMetadata, newsendMessageMetadata);
            return;
        }
    }

    /************************************************************************************************
     * Below this point is the JDO enhancement state of SentinelConfig, initialized during class load
     ***********************************************************************************************/
    private static int jdoFieldOffset;
    /**
     * One name per managed field, in the same order as the switch cases.
     */
    private static String[] jdoFieldNames;
    /**
     * Types in the same order: boolean, int, int, boolean, String, int, String, int, boolean,
     * boolean, boolean.
     */
    private static Class[] jdoFieldTypes;
    /**
     * One flag byte per managed field, registered unchanged with JDOImplHelper.
     */
    private static byte[] jdoFieldFlags;

    private static Class jdoSuperclass;
    /**
     * Transient, so it is not written by serialization. While it is null, the instance acts
     * unmanaged and every accessor uses its fields directly.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Compared with READ_WRITE_OK and LOAD_REQUIRED by readX and writeX to choose the direct path
     * or the state manager path.
     */
    protected transient byte jdoFlags;

    /**
     * Class caches filled on first use by the ternaries in the static block, so the String class
     * is loaded once even though two entries need it.
     */
    static Class stringClass;
    static Class ownClass;

    /**
     * Runs after lookupStrings is initialized, because static initializers run in textual order.
     * It registers this class's field metadata with the JDO runtime.
     */
    static
    {
        jdoFieldNames = new String[]{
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
                fromXorChars(toXorChars(""))};
        // Entries 4 and 6 are the String fields. The first ternary loads the class, and the second
        // reuses the cached stringClass.
        jdoFieldTypes = new Class[]{Boolean.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, (stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))))
                , Integer.TYPE, (stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))))
                , Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE};
        // Eleven entries, one for each field named in jdoFieldNames.
        jdoFieldFlags = new byte[]{21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21};
        // JDOImplHelper.registerClass records the names, types and flags together with a prototype
        // instance. The JDO runtime calls jdoNewInstance on that prototype to create managed
        // objects.
        JDOImplHelper.registerClass((ownClass != null ? ownClass : (ownClass = loadClass(fromXorChars(toXorChars("")))))
                , jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperclass, new SentinelConfig());
    }

    /**
     * Calling jdoPreSerialize before defaultWriteObject lets an attached state manager prepare the
     * fields first. jdoStateManager and jdoFlags are transient, so they are not written.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    /**
     * Only the default fields are restored. jdoStateManager comes back null and jdoFlags comes
     * back 0, which equals READ_WRITE_OK, so the accessors use the fields directly.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    /**
     * Only a one-character string changes: its low bit is flipped. Any other length is returned as
     * its plain char array.
     */
    private static char[] toXorChars(String toObscure)
    {
        char[] chars = toObscure.toCharArray();
        // For example, a single character with code 65 becomes 64. Applying the same flip again
        // restores 65.
        if (chars.length == 1)
            chars[0] ^= 1;
        return chars;
    }

    /**
     * Changes the given array in place and returns it as an interned String, so equal results
     * share one instance.
     */
    private static String fromXorChars(char[] armored)
    {
        for (int i = 0, iSize = armored.length; i < iSize; i++)
        {
            char check = armored[i];
            char xor;

            // The key repeats every five positions. Index 6 gives 6 % 5 = 1 and uses 0x17, and
            // index 7 gives 2 and uses 'N'. XOR undoes itself, so running the same key over the
            // output again returns the input.
            switch (i % 5)
            {
                case 0 :
                    xor = '.';
                    break;
                case 1 :
                    xor = 0x17;
                    break;
                case 2 :
                    xor = 'N';
                    break;
                case 3 :
                    xor = 6;
                    break;
                default :
                    xor = 1;
            }
            armored[i] = (char) (check ^ xor);
        }
        // Interning lets the resulting names be compared by reference as well as by equals.
        return new String(armored).intern();
    }

}
