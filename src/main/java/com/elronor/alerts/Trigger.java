/*
 * Stores an alert trigger as an ordered list of trigger source definitions plus a condition string
 * that the setter caps at 255 characters, and makes it persistable through the JDO
 * PersistenceCapable contract. Public methods never touch the two managed fields directly. They go
 * through private static read and write helpers, which use the field itself when no StateManager
 * is attached or the flags allow it, and otherwise delegate to the StateManager by absolute field
 * index. The StateManager in turn pushes and pulls values through the replace, provide and copy
 * methods. The static initializer registers field metadata and a prototype instance with
 * JDOImplHelper.
 */
package com.elronor.alerts;

import com.elronor.alerts.actions.AbstractAlertAction;
import com.elronor.alerts.sources.TriggerSource;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * A trigger for Alert Action's to occur. A trigger holds a list of TriggerSourceDefinitions and a
 * condition string.
 */
public class Trigger extends AbstractPersistableObject implements PersistenceCapable {

    private static final Logger log;

    /**
     * Ordered list of definitions, managed field at relative index 1; constructors always install
     * a fresh ArrayList before adding to it.
     */
    private List< TriggerSourceDefinition > triggerSourceDefinitions;

    /**
     * Managed field at relative index 0; at most 255 characters when set through
     * setConditionString.
     */
    private String conditionString;

    /**
     * slot for inherited managed field count
     */
    private static int jdoInheritedFieldCount;

    /**
     * declared field names
     */
    private static String[] jdoFieldNames;

    /**
     * declared field types
     */
    private static Class[] jdoFieldTypes;

    /**
     * declared field flags
     */
    private static byte[] jdoFieldFlags;

    /**
     * Never assigned here, so null is passed to registerClass as the superclass.
     */
    private static Class jdoPersistenceCapableSuperclass;

    /**
     * Null while the instance is transient; it is set by jdoNewInstance or jdoReplaceStateManager,
     * and, being transient, it is not serialized.
     */
    protected transient StateManager jdoStateManager;

    /**
     * Compared against READ_WRITE_OK by the field helpers to decide whether a field can be used
     * without asking the StateManager.
     */
    protected transient byte jdoFlags;

    /**
     * Class objects are cached lazily here by the static initializer, so each is looked up through
     * classForName at most once.
     */
    static Class stringClass;

    static Class listClass;

    static Class triggerClass;

    private static final long serialVersionUID;

    /**
     * Initialized before the static block runs, because static initializers execute in textual
     * order; only getTriggerSourceDefinitions logs it.
     */
    private static String debugMessage = fromXorChars( toXorChars( "" ) );

    static {
        serialVersionUID = -1422067500891740672L;
        log = Logger.getLogger( fromXorChars( toXorChars( "" ) ) );
        jdoFieldNames = new String[] { fromXorChars( toXorChars( "" ) ), fromXorChars( toXorChars( "" ) ) };
        // The types are listed in relative-index order, String first and then List, matching the
        // switch cases in the replace, provide and copy methods.
        jdoFieldTypes = new Class[] {
                stringClass != null ? stringClass : ( stringClass = classForName( fromXorChars( toXorChars( "" ) ) ) ),
                listClass != null ? listClass : ( listClass = classForName( fromXorChars( toXorChars( "" ) ) ) ) };
        // One flag byte per managed field, in the same order as the names and types arrays.
        jdoFieldFlags = new byte[] { 21, 10 };
        // Registers the metadata together with a prototype built by the protected no-arg
        // constructor, whose fields are all null.
        JDOImplHelper.registerClass( triggerClass != null ? triggerClass
                : ( triggerClass = classForName( fromXorChars( toXorChars( "" ) ) ) ),
                jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass,
                new Trigger() );
    }

    /**
     *
     * @param triggerSourceDefinition
     *        defines the source and the action
     * @param triggerSourceDefinition2
     *        defines a second source and action
     */
    public Trigger( TriggerSourceDefinition triggerSourceDefinition, TriggerSourceDefinition triggerSourceDefinition2 ) {
        // There is no StateManager yet, so this stores the new list directly; the add calls below
        // rely on it being non-null.
        writeTriggerSourceDefinitions( this, new ArrayList< TriggerSourceDefinition >() );
        // The order is kept: the first argument sits at index 0. Null arguments are added as null
        // entries.
        addTriggerSourceDefinition( triggerSourceDefinition );
        addTriggerSourceDefinition( triggerSourceDefinition2 );
    }

    public Trigger( TriggerSourceDefinition triggerSourceDefinition ) {
        writeTriggerSourceDefinitions( this, new ArrayList< TriggerSourceDefinition >() );
        addTriggerSourceDefinition( triggerSourceDefinition );
    }

    public Trigger( TriggerSource alertSource, AbstractAlertAction alertAction ) {
        writeTriggerSourceDefinitions( this, new ArrayList< TriggerSourceDefinition >() );
        addTriggerSourceDefinition( new TriggerSourceDefinition( alertSource, alertAction ) );
    }

    public Trigger( TriggerSource alertSource ) {
        writeTriggerSourceDefinitions( this, new ArrayList< TriggerSourceDefinition >() );
        addTriggerSourceDefinition( new TriggerSourceDefinition( alertSource ) );
    }

    /**
     *
     * @param tsDef
     * @return this trigger
     */
    public Trigger addTriggerSourceDefinition( TriggerSourceDefinition tsDef ) {
        // Returns this so calls can chain, for example new
        // Trigger(a).addTriggerSourceDefinition(b) yields a list of two.
        readTriggerSourceDefinitions( this ).add( tsDef );
        return this;
    }

    /**
     *
     * @param triggerSourceDefinitionId
     * @return the definition with this ID, or null if the ID is null
     */
    public TriggerSourceDefinition getTriggerSourceDefinition( String triggerSourceDefinitionId ) {
        TriggerSourceDefinition tsDef = null;
        if( triggerSourceDefinitionId != null ) {
            // Looks the definition up in the current data store by numeric ID rather than
            // searching this trigger's list, so a non-numeric ID makes Long.valueOf throw
            // NumberFormatException.
            tsDef = (TriggerSourceDefinition)DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(
                    Long.valueOf( triggerSourceDefinitionId ), TriggerSourceDefinition.class );
        }
        return tsDef;
    }

    public String getConditionString() {
        return readConditionString( this );
    }

    public void setConditionString( String conditionString ) {
        // Truncates rather than rejects: a 300-character condition is stored as its first 255
        // characters.
        if( conditionString != null && conditionString.length() > 255 ) {
            conditionString = conditionString.substring( 0, 255 );
        }
        writeConditionString( this, conditionString );
    }

    /**
     *
     * @return an unmodifiable List of TriggerSourceDefinitions which may be empty.
     */
    public List< TriggerSourceDefinition > getTriggerSourceDefinitions() {
        log.debug( debugMessage );
        // Callers get a read-only view, so the add and remove methods here are the only way to
        // change the list.
        return Collections.unmodifiableList( readTriggerSourceDefinitions( this ) );
    }

    /**
     *
     * @return - the ID or null if not persisted
     */
    public String getId() {
        String id = null;
        // A trigger that has not been persisted has no identity or object ID, so null is returned.
        if( getIdentity() != null && getIdentity().getObjectId() != null ) {
            id = getIdentity().getObjectId().toString();
        }
        return id;
    }

    /**
     *
     * @param triggerSourceDefinitionId
     */
    public void removeTriggerSourceDefinition( String triggerSourceDefinitionId ) {
        Iterator< TriggerSourceDefinition > i = readTriggerSourceDefinitions( this ).iterator();
        while( i.hasNext() ) {
            TriggerSourceDefinition tsDef = i.next();
            // Only the first match is removed, because of the break; a remaining duplicate ID
            // stays in the list.
            if( tsDef.getId().equals( triggerSourceDefinitionId ) ) {
                // The definition is deleted from the store before being dropped from the list; the
                // iterator's remove is used so the loop does not fail with
                // ConcurrentModificationException.
                tsDef.delete();
                i.remove();
                break;
            }
        }
    }

    public void removeAllTriggerSourceDefinitions() {
        // Only the list is cleared; unlike removeTriggerSourceDefinition, no delete is called on
        // the entries.
        readTriggerSourceDefinitions( this ).clear();
    }

    /**
     * Refreshes this trigger and all its trigger source definitions.
     */
    public void refreshDeep() {
        // The trigger is refreshed first so the list read next reflects reloaded state before each
        // definition refreshes its own children.
        refresh();
        Iterator< TriggerSourceDefinition > i = readTriggerSourceDefinitions( this ).iterator();
        while( i.hasNext() ) {
            TriggerSourceDefinition tsDef = i.next();
            tsDef.refreshDeep();
        }
    }

    // hide the default constructor
    protected Trigger() {
    }

    // resolves a class by name, turning a missing class into an error
    static Class classForName( String className ) {
        try {
            // A missing class becomes an Error, which lets this be called inside static field
            // initializer expressions that cannot throw checked exceptions.
            return Class.forName( className );
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    public PersistenceCapable jdoNewInstance( StateManager sm, Object oid ) {
        Trigger result = new Trigger();
        result.jdoStateManager = sm;
        // LOAD_REQUIRED is greater than READ_WRITE_OK, so the first read of conditionString goes
        // to the StateManager instead of returning the still-empty field.
        result.jdoFlags = LOAD_REQUIRED;
        // set the objectIdField in this instance
        result.jdoCopyKeyFieldsFromObjectId( oid );
        return result;
    }

    public PersistenceCapable jdoNewInstance( StateManager sm ) {
        Trigger result = new Trigger();
        result.jdoStateManager = sm;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        // Two managed fields: conditionString and triggerSourceDefinitions.
        return 2;
    }

    public void jdoReplaceField( int i ) {
        // jdoInheritedFieldCount is never assigned here, so it stays 0 and absolute and relative
        // indices coincide; for example, index 1 selects triggerSourceDefinitions.
        int relativeIndex = i - jdoInheritedFieldCount;
        if( relativeIndex < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( relativeIndex ) {
        case 0:
            // The StateManager pushes the value in; jdoProvideField below is the opposite
            // direction.
            this.conditionString = jdoStateManager.replacingStringField( this, i );
            return;
        case 1:
            this.triggerSourceDefinitions = (java.util.List)jdoStateManager
                    .replacingObjectField( this, i );
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields( int[] indices ) {
        for( int i = 0; i < indices.length; i++ ) {
            jdoReplaceField( indices[i] );
        }
    }

    public void jdoProvideField( int i ) {
        int relativeIndex = i - jdoInheritedFieldCount;
        if( relativeIndex < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( relativeIndex ) {
        case 0:
            jdoStateManager.providedStringField( this, i, this.conditionString );
            return;
        case 1:
            // The StateManager pulls current values out, for example when storing or making dirty
            // checks.
            jdoStateManager.providedObjectField( this, i, this.triggerSourceDefinitions );
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields( int[] indices ) {
        for( int i = 0; i < indices.length; i++ ) {
            jdoProvideField( indices[i] );
        }
    }

    protected void jdoCopyField( Trigger o, int i ) {
        int relativeIndex = i - jdoInheritedFieldCount;
        if( relativeIndex < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( relativeIndex ) {
        case 0:
            // Copies references only, so after case 1 both instances share one list.
            conditionString = o.conditionString;
            return;
        case 1:
            triggerSourceDefinitions = o.triggerSourceDefinitions;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields( Object other, int[] indices ) {
        Trigger o = (Trigger)other;
        // Both instances must share the same StateManager, which must be non-null; if both are
        // null, the first check passes and IllegalStateException follows.
        if( o.jdoStateManager != this.jdoStateManager ) throw new IllegalArgumentException();
        if( jdoStateManager == null ) throw new IllegalStateException();
        for( int i = 0; i < indices.length; i++ ) {
            jdoCopyField( o, indices[i] );
        }
    }

    public PersistenceManager jdoGetPersistenceManager() {
        // These status methods treat a missing StateManager as transient, answering null or false.
        return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager( this );
    }

    public Object jdoGetObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getObjectId( this );
    }

    public Object jdoGetTransactionalObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId( this );
    }

    public boolean jdoIsDeleted() {
        return jdoStateManager == null ? false : jdoStateManager.isDeleted( this );
    }

    public boolean jdoIsDirty() {
        return jdoStateManager == null ? false : jdoStateManager.isDirty( this );
    }

    public boolean jdoIsNew() {
        return jdoStateManager == null ? false : jdoStateManager.isNew( this );
    }

    public boolean jdoIsPersistent() {
        return jdoStateManager == null ? false : jdoStateManager.isPersistent( this );
    }

    public boolean jdoIsTransactional() {
        return jdoStateManager == null ? false : jdoStateManager.isTransactional( this );
    }

    public void jdoPreSerialize() {
        if( jdoStateManager != null ) jdoStateManager.preSerialize( this );
    }

    public void jdoMakeDirty( String fieldName ) {
        if( jdoStateManager != null ) jdoStateManager.makeDirty( this, fieldName );
    }

    public void jdoReplaceFlags() {
        if( jdoStateManager != null ) jdoFlags = jdoStateManager.replacingFlags( this );
    }

    public synchronized void jdoReplaceStateManager( StateManager sm ) throws SecurityException {
        if( jdoStateManager != null ) {
            // An attached manager decides whether it may be replaced; only a first assignment is
            // checked against JDOPermission.SET_STATE_MANAGER when a SecurityManager is installed.
            jdoStateManager = jdoStateManager.replacingStateManager( this, sm );
        }
        else {
            SecurityManager sec = System.getSecurityManager();
            if( sec != null ) sec.checkPermission( JDOPermission.SET_STATE_MANAGER );
            jdoStateManager = sm;
        }
    }

    /**
     * Neither managed field is a key field, so key copying does nothing and no object ID instance
     * is built here.
     */
    public void jdoCopyKeyFieldsToObjectId( PersistenceCapable.ObjectIdFieldSupplier fs,
                                            Object oid ) {
    }

    public void jdoCopyKeyFieldsToObjectId( Object oid ) {
    }

    public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer fm,
                                              Object oid ) {
    }

    public void jdoCopyKeyFieldsFromObjectId( Object oid ) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance( String key ) {
        return null;
    }

    private static final String readConditionString( Trigger trigger ) {
        // Per the JDO flag values, READ_OK and READ_WRITE_OK both allow a direct read;
        // LOAD_REQUIRED falls through to the StateManager checks.
        if( trigger.jdoFlags <= READ_WRITE_OK ) {
            return trigger.conditionString;
        }
        if( trigger.jdoStateManager == null ) {
            return trigger.conditionString;
        }
        int fieldIndex = jdoInheritedFieldCount + 0;
        if( trigger.jdoStateManager.isLoaded( trigger, fieldIndex ) ) {
            return trigger.conditionString;
        }
        // The current field value is passed as the default the StateManager may return.
        return trigger.jdoStateManager.getStringField( trigger, fieldIndex, trigger.conditionString );
    }

    private static final void writeConditionString( Trigger trigger, String conditionString ) {
        // Only READ_WRITE_OK allows a direct write; otherwise the StateManager receives the old
        // and new values so it can mark the field dirty.
        if( trigger.jdoFlags == READ_WRITE_OK ) {
            trigger.conditionString = conditionString;
            return;
        }
        if( trigger.jdoStateManager == null ) {
            trigger.conditionString = conditionString;
            return;
        }
        trigger.jdoStateManager.setStringField( trigger, jdoInheritedFieldCount + 0, trigger.conditionString,
                conditionString );
    }

    private static final List< TriggerSourceDefinition > readTriggerSourceDefinitions( Trigger trigger ) {
        // Unlike conditionString, the flags are not consulted here; only an attached StateManager
        // and the loaded state decide the path.
        if( trigger.jdoStateManager == null ) {
            return trigger.triggerSourceDefinitions;
        }
        int fieldIndex = jdoInheritedFieldCount + 1;
        if( trigger.jdoStateManager.isLoaded( trigger, fieldIndex ) ) {
            return trigger.triggerSourceDefinitions;
        }
        return (List< TriggerSourceDefinition >)trigger.jdoStateManager.getObjectField( trigger, fieldIndex,
                trigger.triggerSourceDefinitions );
    }

    private static final void writeTriggerSourceDefinitions( Trigger trigger,
                                                             List< TriggerSourceDefinition > triggerSourceDefinitions ) {
        if( trigger.jdoStateManager == null ) {
            trigger.triggerSourceDefinitions = triggerSourceDefinitions;
            return;
        }
        trigger.jdoStateManager.setObjectField( trigger, jdoInheritedFieldCount + 1, trigger.triggerSourceDefinitions,
                triggerSourceDefinitions );
    }

    private void writeObject( ObjectOutputStream oos ) throws IOException {
        // The StateManager is given the chance to load fields before default serialization writes
        // them; the transient manager and flags are skipped.
        jdoPreSerialize();
        oos.defaultWriteObject();
    }

    private void readObject( ObjectInputStream ois ) throws IOException, ClassNotFoundException {
        // After deserialization jdoStateManager is null, so the helpers read and write the fields
        // directly.
        ois.defaultReadObject();
    }

    // first step of decoding an obfuscated string constant
    static char[] toXorChars( String source ) {
        char[] c = source.toCharArray();
        // Only a one-character input is altered here; longer or empty arrays pass through
        // unchanged.
        if( c.length == 1 ) c[0] ^= 0x1a;
        return c;
    }

    // second step of decoding: xor each char with a five-value key
    static String fromXorChars( char[] s ) {
        for( int i = 0, j = s.length; i < j; i++ ) {
            int key;
            // The key cycles every five positions, so for example position 7 uses case 2, key 64,
            // and positions 0 and 5 both use 91.
            switch( i % 5 ) {
            case 0:
                key = 91;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 64;
                break;
            case 3:
                key = 2;
                break;
            default:
                key = 26;
                break;
            }
            s[i] = (char)( s[i] ^ key );
        }
        // The array is changed in place, and the result is interned so equal results share one
        // String instance.
        return new String( s ).intern();
    }
}
