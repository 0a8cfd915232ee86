/*
 * Holds the ordered list of named, typed values collected for one in-process alert, and makes the
 * class storable through JDO. Callers build an instance from a TriggerSource, which seeds it with
 * a timestamp element named by strings[1]. They then add values with the appendData and
 * appendInternalData overloads, look up or replace values by name, and read them back as an
 * unmodifiable view or as a string map. Each access to the three persistent fields goes through
 * static helpers: these use the field directly when no StateManager is attached and defer to the
 * StateManager otherwise. The static initializer registers field names, types and flags with
 * JDOImplHelper so the persistence layer can create and fill instances.
 */
package com.elronor.alerts;

import com.elronor.alerts.sources.TriggerSource;
import com.elronor.lang.Copyable;
import com.elronor.monitoring.sentinel.SystemTrackedObject;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Contains a list of data elements representing the
 * values of the data associated with an inprocess alert.
 */
public class SourceData
    extends AbstractPersistableObject
    implements Copyable, PersistenceCapable
{
    private static final Logger logger;

    /**
     * Not persisted or serialized, so an instance loaded from the store or deserialized has no
     * trigger source until setTriggerSource is called. copy() passes it on by reference.
     */
    private transient   TriggerSource              triggerSource;
    /**
     * Persistent field 1. Reached only through getOwnerInprocessAlert and setOwnerInprocessAlert,
     * so a StateManager sees every read and write.
     */
    private             InprocessAlert             ownerInprocessAlert;
    /**
     * Persistent field 0. Every constructor installs an ArrayList, so elements keep insertion
     * order. Read and written only through getDataElements and setDataElements.
     */
    private             Collection<DataElement>    dataElements;
    /**
     * Persistent field 2. Accessed through readSequenceNum and writeSequenceNum, which also
     * consult jdoFlags.
     */
    private             int                        sequenceNum;

    /**
     * Chooses equalsIgnoreCase or equals in setValue and getData(String). It is transient, so it
     * is false again after load, deserialization or copy.
     */
    private transient   boolean            ignoreCase;

    /**
     * Null while the object is not managed. Every JDO accessor below tests it first and falls back
     * to plain field access.
     */
    protected transient StateManager jdoStateManager;
    /**
     * jdoNewInstance sets this to LOAD_REQUIRED. A constructed or deserialized instance keeps 0,
     * which equals READ_WRITE_OK, so its sequenceNum is accessed directly.
     */
    protected transient byte jdoFlags;

    /**
     * strings[0] is the message of the IllegalArgumentException for unsupported value types, and
     * strings[1] names the timestamp element added by the two-argument constructor. This
     * initializer runs before the static block below, because static initializers execute in
     * textual order.
     */
    private static final String[] strings = { decode( prepareChars( "" ) ), decode( prepareChars( "" ) ) };
    
    /**
     * Creates an empty instance for the persistence layer.
     */
    private SourceData()
    {
      // Used by JDO registration and jdoNewInstance. It adds no timestamp, so these instances
      // start with an empty list that the StateManager can fill through jdoReplaceField.
      setDataElements( this, new ArrayList() );
    }
    
    /**
     * @param  theSource         parent TriggerSource for a given Event.
     */
    public SourceData( TriggerSource theSource )
    {
        // Delegates with sequence number -1, so the instance reports -1 unless setSequenceNum is
        // called later.
        this( theSource, -1 );
    }

    /**
     * Creates the source data and appends the current date as its first element.
     * @param theSource
     * @param seqNum
     */
    public SourceData( TriggerSource theSource, int seqNum )
    {
      // The list must exist before appendData below adds to it. Example: new SourceData(src, 3)
      // holds one Date element with the current time and reports sequence number 3.
      setDataElements( this, new ArrayList() );
      this.triggerSource = theSource;
      appendData( strings[1], new Date() );
      writeSequenceNum( this, seqNum );        
    }

    /**
     * Controls whether element names are matched ignoring case.
     * @param ignoreCase 
     */
    public void setIgnoreCase( boolean ignoreCase )
    {
        this.ignoreCase = ignoreCase;
    }

    /**
     * @param  theAlert          parent inprocessAlert for this SourceData.
     */
    public void assignOwner( InprocessAlert theAlert )
    {
      // Goes through the JDO setter so a managed instance records the new owner. Nothing here
      // registers this SourceData with the alert.
      setOwnerInprocessAlert( this, theAlert );
    }

    /**
     * Gets the SourceDatas's sequenceNum field.
     * @returns int              current value for sequenceNum
     */
    public int getSequenceNum()
    {
        return readSequenceNum( this );
    }

    /**
     * Sets the SourceData's seqeunceNum field.
     * @param  theSeqNum         value to assign tosequenceNum
     */
    public void setSequenceNum( int theSeqNum )
    {
        writeSequenceNum( this, theSeqNum );
    }
 
    /**
     * Appends without checking for an existing element of the same name, so repeated calls leave
     * duplicates. getData(String) and setValue then see only the first of them.
     */
    public void appendData( String name, String value )
    {
      getDataElements( this ).add( createStringElement( name, value ) );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, String value )
    {
      DataElement element = createStringElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with string data.
     * @param  theName           element name
     * @param  theStr          element value
     * @returns DataElement
     */
    private DataElement createStringElement( String theName, 
                                               String theStr )
    {
      // Each factory passes this as the element's parent, so every element built here belongs to
      // this SourceData.
      return new DataElement( this, theName, DataType.String, theStr );
    }

    public void appendData( String name, int value )
    {
      getDataElements( this ).add( createIntegerElement( name, value ) );
    }

    public void appendData( String name, double value )
    {
        // Boxes with Double.valueOf because createDoubleElement takes a Double. There is no
        // appendInternalData overload for double.
        getDataElements( this ).add( createDoubleElement( name, Double.valueOf( value ) ) );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, int value )
    {
      DataElement element = createIntegerElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with integer data.
     * @param   theName          element name
     * @param   theInt           element value
     * @returns DataElement
     */
    private DataElement createIntegerElement( String theName, int theInt )
    {
      return new DataElement( this, theName, 
                                DataType.Integer, 
                                new Integer( theInt ) );
    }

    public void appendData( String name, Date value )
    {
      getDataElements( this ).add( createDateElement( name, value ) );
    }

    public void appendData( String name, SentinelTime value )
    {
        // This overload is the only way to add a SentinelTime value, since appendData(String,
        // Object) has no SentinelTime branch and throws for it.
        getDataElements( this ).add( createSentinelTimeElement( name, value ) );
    }
    
    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, Date value )
    {
      DataElement element = createDateElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with date data.
     * @param   theName          element name
     * @param   theDate          element value
     * @returns DataElement
     */
    private DataElement createDateElement( String theName, Date theDate )
    {
      return new DataElement( this, theName, 
                              DataType.Date, 
                              theDate );
    }    
    
    private DataElement createSentinelTimeElement( String name, 
                                                   SentinelTime value )
    {
        return new DataElement( this, name,
                                DataType.SentinelTime,
                                value );
    }

    public void appendData( String name, boolean value )
    {
      getDataElements( this ).add( createBooleanElement( name, value ) );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, boolean value )
    {
      DataElement element = createBooleanElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with boolean data.
     * @param   theName          element name
     * @param   theBoolean          element value
     * @returns DataElement
     */
    private DataElement createBooleanElement( String theName, boolean theBoolean )
    {
      return new DataElement( this, theName, 
                              DataType.Boolean, 
                              new Boolean( theBoolean ) );
    }

    public void appendData( String name, long value )
    {
      getDataElements( this ).add( createLongElement( name, value ) );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, long value )
    {
      DataElement element = createLongElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with long data.
     * @param   theName          element name
     * @param   theLong           element value
     * @returns DataElement
     */
    private DataElement createLongElement( String theName, long theLong )
    {
      return new DataElement( this, theName,
                              DataType.Long, 
                              new Long( theLong ) );
    }
    
    private DataElement createDoubleElement( String theName, Double obj )
    {
        return new DataElement( this, theName, DataType.Double, obj );
    }

    public void appendData( String name, UnitOfTime value )
    {
      getDataElements( this ).add( createTimeSpanElement( name, value ) );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, UnitOfTime value )
    {
      DataElement element = createTimeSpanElement( name, value );
      element.setNameIsInternalId();
      getDataElements( this ).add( element );
    }

    /**
     * Factory for DataElement instances with timespan data.
     * @param   theName          element name
     * @param   theTimeSpan          element value
     * @returns DataElement
     */
    private DataElement createTimeSpanElement( String theName,
                                               UnitOfTime theTimeSpan )
    {
      return new DataElement( this, theName, DataType.TimeSpan, theTimeSpan );
    }
    
    /**
     * Appends a value of one of the supported types; any other type is rejected.
     */
    public void appendData( String name, Object value )
    {
        // Checks run in this order and the first match wins. A null value matches none and is
        // rejected with IllegalArgumentException, and subclasses of Date are stored as Date
        // elements. Boxed numbers and booleans are unwrapped before calling the typed overload,
        // because passing the boxed object would select this Object overload again. For the same
        // reason a Double is added directly: there is no appendData(String, Double), so such a
        // call would recurse into this method.
        if( value instanceof String )
            appendData( name, (String)value );
        else if( value instanceof Integer )
            appendData( name, ((Integer)value).intValue() );
        else if( value instanceof UnitOfTime )
            appendData( name, (UnitOfTime)value );
        else if( value instanceof Date )
            appendData( name, (Date)value );
        else if( value instanceof Boolean )
            appendData( name, ((Boolean)value).booleanValue() );
        else if( value instanceof Long )
            appendData( name, ((Long)value).longValue() );
        else if( value instanceof Double )
            getDataElements( this ).add( createDoubleElement( name, (Double)value ) );
        else
            throw new IllegalArgumentException( strings[0] );
    }

    /**
     * Appends an element whose name is marked as an internal id.
     * @param name
     * @param value
     */
    public void appendInternalData( String name, Object value )
    {
        // Every accepted branch assigns a newly built element, and the only other path throws, so
        // the calls after the chain never see null.
        DataElement element = null;
        if( value instanceof String )
            element = createStringElement( name, (String)value );
        else if( value instanceof Integer )
            element = createIntegerElement( name, ((Integer)value).intValue() );
        else if( value instanceof UnitOfTime )
            element = createTimeSpanElement( name, (UnitOfTime)value );
        else if( value instanceof Date )
            element = createDateElement( name, (Date)value );
        else if( value instanceof Boolean )
            element = createBooleanElement( name, ((Boolean)value).booleanValue() );
        else if( value instanceof Long )
            element = createLongElement( name, ((Long)value).longValue() );
        else if( value instanceof Double )
            element = createDoubleElement( name, (Double)value );
        else
            throw new IllegalArgumentException( strings[0] );

        // Rejection happens before this point, so an unsupported value leaves the list unchanged.
        element.setNameIsInternalId();
        getDataElements( this ).add( element );
    }
    
    // CUSTOM CODE ***************************************************************
    
    public TriggerSource getTriggerSource()
    {
        return triggerSource;      
    }
    
    public void setTriggerSource( TriggerSource triggerSource )
    {
        this.triggerSource = triggerSource;
    }

    public void setValue( String name, DataType dt, Object value )
    {
        // An absent or empty list returns at once, so on such an instance setValue neither
        // replaces nor adds anything, even for a non-null value.
        if( getDataElements( this ) == null || getDataElements( this ).size() <= 0 )

            return;

        // Iterates the read-only view from getData() while removing through the underlying
        // collection. The break after the removal stops before the iterator advances again, which
        // for an ArrayList would throw ConcurrentModificationException.
        Iterator i = getData().iterator();
        
        while( i.hasNext() )
        {
            DataElement element = (DataElement)i.next();
            
            // Only the first element whose name matches is removed, compared ignoring case when
            // ignoreCase is set.
            if(  ignoreCase ? element.getName().equalsIgnoreCase( name )  : element.getName().equals( name ) )
            {
                getDataElements( this ).remove( element );
                break;
            };
        }
        // A null value turns the call into a pure removal; otherwise the new element goes to the
        // end. Example: with elements a, b, c, setValue("b", DataType.String, "x") leaves a, c, x,
        // and a null value leaves a, c.
        if( value != null )
        {
            DataElement element2 = new DataElement( this, name, dt, value );
            getDataElements( this ).add( element2 );
        }

    }
    
    /**
     * Linear search returning the first element whose name matches under the same ignoreCase rule
     * as setValue. Returns null when the list is empty or no name matches.
     */
    public DataElement getData( String name )
    {

        if( getDataElements( this ) == null || getDataElements( this ).size() <= 0 )

            return null;
        
        Iterator i = getData().iterator();
        
        while( i.hasNext() )
        {
            DataElement element = (DataElement)i.next();
            
            if(  ignoreCase ? element.getName().equalsIgnoreCase( name )  : element.getName().equals( name ) )
            {
                return element;
            };
        }

        return null;
    }    

    /**
     * Access to the data elements (unmodifiable).
     * @returns Collection       current data elements
     */
    public Collection<DataElement> getData()
    {
        
        // Wraps the live collection rather than a snapshot. Later appends show through the
        // returned view, while attempts to modify the view throw UnsupportedOperationException.
        return Collections.unmodifiableCollection( getDataElements( this ) );

    }    
    
    // COPYABLE ******************************************************************
    
    /**
     * Creates a new instance for the same trigger source and copies this one into it.
     */
    public Object copy()
    {
      // The constructor gives the new instance its own timestamp element and sequence number -1,
      // but copyInto then replaces the whole list. The result therefore holds only copies of this
      // instance's elements, keeps sequence number -1 and has ignoreCase false. The trigger source
      // is shared, not copied.
      SourceData alertData = new SourceData( triggerSource );
      copyInto( alertData );
      
      return alertData;
    }
    
    /**
     * Shares the owner with the target and gives it copies of all data elements.
     */
    public void copyInto( Object theTarget )
    {
        // A null target is ignored. Any other non-SourceData target fails with ClassCastException
        // at the cast.
        if( theTarget == null )
            return;
        
        SourceData alertData = (SourceData)theTarget;
        // Source and target share the owner reference; only the elements are duplicated.
        setOwnerInprocessAlert( alertData, getOwnerInprocessAlert( this ) );
        // Builds the copies with the target as their parent, then replaces whatever list the
        // target had.
        setDataElements( alertData, copyAllDataElements( alertData ) );

    }

    /**
     * Copies each element with its own copy() and reparents the copy to newOwner, keeping the
     * original order. This instance's list is not changed.
     */
    public Collection<DataElement> copyAllDataElements( SourceData newOwner )
      {
        Collection copies = new ArrayList();
        Iterator i = getDataElements( this ).iterator();

        while( i.hasNext() )
        {
            DataElement messageData = (DataElement)i.next();
            DataElement messageDataCopy = (DataElement)messageData.copy();
            messageDataCopy.setParent( newOwner );
            copies.add( messageDataCopy );
            
        }

        return copies;
    }

    /**
     * Produces name-to-text pairs for elements whose value is not null. String, Long, Integer and
     * Double values become their toString text, Date values are formatted with
     * SENTINEL_FORMAT_DATE, and SentinelTime values with SENTINEL_FORMAT_TIME. Boolean and
     * TimeSpan elements are left out. When two elements share a name, the later one overwrites the
     * earlier in the map.
     */
    public HashMap<String, String> convertToMap()
    {
        Collection dataElements = getData();
        HashMap dataAttributes = new HashMap();
        for (Iterator j = dataElements.iterator(); j.hasNext();) {
            DataElement dataElement = (DataElement) j.next();
            if (dataElement.getValue() != null)
            {
                if (dataElement.getDataType().equals(DataType.String))
                    dataAttributes.put(dataElement.getName(), (String) dataElement.getValue());
                else if (dataElement.getDataType().equals(DataType.Long))
                    dataAttributes.put(dataElement.getName(), ((Long) dataElement.getValue()).toString());
                else if (dataElement.getDataType().equals(DataType.Integer))
                    dataAttributes.put(dataElement.getName(), ((Integer) dataElement.getValue()).toString());
                else if (dataElement.getDataType().equals(DataType.Double))
                    dataAttributes.put(dataElement.getName(), ((Double) dataElement.getValue()).toString());
                else if (dataElement.getDataType().equals(DataType.Date))
                    dataAttributes.put(dataElement.getName(), SystemTrackedObject.SENTINEL_FORMAT_DATE.format((Date) dataElement.getValue()));
                else if (dataElement.getDataType().equals(DataType.SentinelTime))
                    dataAttributes.put(dataElement.getName(), SystemTrackedObject.SENTINEL_FORMAT_TIME.format((Date) dataElement.getValue()));
            }
        }
        return dataAttributes;
    }

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static initializer
 * can resolve classes without a try block.
 */
static Class classForName( String s )
{
    try
    {
        return Class.forName( s );
    }
    catch( ClassNotFoundException classnotfoundexception )
    {
        throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
    }
}
/**
 * Fixes the serial version so the serialized form does not depend on a computed value.
 */
private static final long serialVersionUID = 2221931717275891979L;

    /**
     * Cached Class objects, resolved on first use in the static block and reused after that.
     */
    static Class firstFieldClass;
    static Class secondFieldClass;
    static Class selfClass;
    /**
     * Offset of this class's fields among all managed fields. It keeps its default of 0 here, so
     * local index and absolute field number coincide.
     */
    private static int inheritedFieldCount;
    /**
     * Parallel to fieldTypes and fieldFlags and indexed by local field number. The order must
     * match the switch cases below: 0 dataElements, 1 ownerInprocessAlert, 2 sequenceNum.
     */
    private static String fieldNames[];
    private static Class fieldTypes[];
    private static byte fieldFlags[];
    private static Class persistenceSuperclass;
    
    static
    {
        logger = Logger.getLogger( decode( prepareChars( "" ) ) );
        fieldNames = (new String[] {
            decode( prepareChars( "" ) ), decode( prepareChars( "" ) ), decode( prepareChars( "" ) )
        })
        ;

        // The last entry, Integer.TYPE, is the primitive int class, matching the int sequenceNum
        // at index 2.
        fieldTypes = ((new Class[] {
            firstFieldClass != null ? firstFieldClass : (firstFieldClass = classForName( decode( prepareChars( "" ) ) )), secondFieldClass != null ? secondFieldClass : (secondFieldClass = classForName( decode( prepareChars( "" ) ) )), Integer.TYPE
        })
        );
        fieldFlags = ((new byte[] {
            10, 26, 21
        })
        );
        // Gives JDOImplHelper a prototype built with the private constructor, from which it
        // creates further instances through jdoNewInstance. This call must come after the three
        // arrays are filled.
        JDOImplHelper.registerClass( selfClass != null ? selfClass : (selfClass = classForName( decode( prepareChars( "" ) ) )), fieldNames, fieldTypes, fieldFlags, persistenceSuperclass, new SourceData() );
    }

    /**
     * Creates an instance for the StateManager. LOAD_REQUIRED makes readSequenceNum ask the
     * StateManager instead of trusting the field, and routes writes through setIntField.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(StateManager jdoStateManager, Object oid)
    {
        SourceData result = new SourceData();
        result.jdoStateManager = jdoStateManager;
        result.jdoFlags = LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the overload above, but without an object id.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(StateManager jdoStateManager)
    {
        SourceData result = new SourceData();
        result.jdoStateManager = jdoStateManager;
        result.jdoFlags = LOAD_REQUIRED;
        return result;
    }

    /**
     * Must equal the length of the field arrays and the number of switch cases below.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 3;
    }

    /**
     * Asks the StateManager for one field's new value and stores it straight into the field,
     * bypassing the mediated setters. After the shift, a number below 0 or above 2 throws
     * IllegalArgumentException. With no inherited fields, 2 sets sequenceNum and 3 throws.
     */
    public void jdoReplaceField(int fieldNumber)
    {
        fieldNumber -= inheritedFieldCount;
        if( fieldNumber < 0 )
            throw new IllegalArgumentException();

       switch( fieldNumber )
        {
        case 0:
            dataElements = (java.util.Collection)jdoStateManager.replacingObjectField(this, inheritedFieldCount + 0);
            break;

        case 1:
            ownerInprocessAlert = (InprocessAlert)jdoStateManager.replacingObjectField(this, inheritedFieldCount + 1);
            break;

        case 2:
            sequenceNum = jdoStateManager.replacingIntField(this, inheritedFieldCount + 2);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Applies jdoReplaceField in array order. An invalid number stops the loop, leaving the
     * earlier fields already replaced.
     */
    public void jdoReplaceFields(int fieldNumbers[])
    {
        for( int i = 0; i < fieldNumbers.length; i++ )
            jdoReplaceField(fieldNumbers[i]);

    }

    /**
     * Mirror of jdoReplaceField: hands the raw field value to the StateManager, with the same
     * range checks.
     */
    public void jdoProvideField(int fieldNumber)
    {
        fieldNumber -= inheritedFieldCount;
        if( fieldNumber < 0 )
            throw new IllegalArgumentException();
 
        switch( fieldNumber )
        {
        case 0:
            jdoStateManager.providedObjectField(this, inheritedFieldCount + 0, dataElements);
            break;

        case 1:
            jdoStateManager.providedObjectField(this, inheritedFieldCount + 1, ownerInprocessAlert);
            break;

        case 2:
            jdoStateManager.providedIntField(this, inheritedFieldCount + 2, sequenceNum);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }


    public void jdoProvideFields(int fieldNumbers[])
    {
        for( int i = 0; i < fieldNumbers.length; i++ )
            jdoProvideField(fieldNumbers[i]);

    }

    /**
     * Copies references, not contents. After copying field 0, both instances share one element
     * collection.
     */
    protected void jdoCopyField(SourceData original, int fieldNumber)
    {
         fieldNumber -= inheritedFieldCount;
        if( fieldNumber < 0 )
            throw new IllegalArgumentException();
 
        switch( fieldNumber )
        {
        case 0:
            dataElements = original.dataElements;
            break;

        case 1:
            ownerInprocessAlert = original.ownerInprocessAlert;
            break;

        case 2:
            sequenceNum = original.sequenceNum;
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must have the same, non-null StateManager. The identity check runs first, so
     * two unmanaged instances pass it and then fail with IllegalStateException.
     */
    public void jdoCopyFields(Object original, int fieldNumbers[])
    {
        SourceData source = (SourceData)original;
        if( source.jdoStateManager != jdoStateManager )
            throw new IllegalArgumentException();

        if( jdoStateManager == null )
            throw new IllegalStateException();

        for( int i = 0; i < fieldNumbers.length; i++ )
            jdoCopyField(source, fieldNumbers[i]);

    }

    /**
     * This and the status queries below answer from the StateManager when one is attached.
     * Otherwise they return null or false, which are the answers for a transient instance.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
        if( jdoStateManager == null )
            return null;
        else
            return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId()
    {
        if( jdoStateManager == null )
            return null;
        else
            return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId()
    {
        if( jdoStateManager == null )
            return null;
        else
            return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted()
    {
        if( jdoStateManager == null )
            return false;
        else
            return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty()
    {
        if( jdoStateManager == null )
            return false;
        else
            return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew()
    {
        if( jdoStateManager == null )
            return false;
        else
            return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent()
    {
        if( jdoStateManager == null )
            return false;
        else
            return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional()
    {
        if( jdoStateManager == null )
            return false;
        else
            return jdoStateManager.isTransactional(this);
    }

    /**
     * Lets the StateManager prepare the fields before writeObject serializes them. Does nothing
     * when unmanaged.
     */
    public void jdoPreSerialize()
    {
        if( jdoStateManager == null )
            return;
        else
            jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName)
    {
        if( jdoStateManager == null )
        {
            return;
        } else
        {

            jdoStateManager.makeDirty(this, fieldName);
            return;
        }
    }

    /**
     * Refreshes jdoFlags from the StateManager, which changes how readSequenceNum and
     * writeSequenceNum reach sequenceNum.
     */
    public void jdoReplaceFlags()
    {
        if( jdoStateManager == null )
        {
            return;
        } else
        {
            jdoFlags = jdoStateManager.replacingFlags(this);
            return;
        }
    }

    /**
     * An attached StateManager decides whether to hand over control, through
     * replacingStateManager. Only an attachment to an unmanaged instance is checked against
     * JDOPermission.SET_STATE_MANAGER, and only when a SecurityManager is installed. The method is
     * synchronized so two threads cannot both attach to an unmanaged instance.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        if( jdoStateManager != null )
        {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
            return;
        }
        SecurityManager sec = System.getSecurityManager();
        if( sec != null )
            sec.checkPermission(JDOPermission.SET_STATE_MANAGER);
        jdoStateManager = sm;
    }

    /**
     * Returns the field directly when unmanaged or when the StateManager reports it loaded.
     * Otherwise getObjectField supplies the value, with the current field passed along.
     */
    private static final Collection getDataElements(SourceData x)
    {
        if( x.jdoStateManager == null )
        {
            return x.dataElements;
        } else
        {
            int j = inheritedFieldCount + 0;
            return x.jdoStateManager.isLoaded(x, j) ? x.dataElements : (java.util.Collection)x.jdoStateManager.getObjectField(x, j, x.dataElements);
        }
    }
    /**
     * When managed, the new collection goes to the StateManager together with the old one, so the
     * change is reported rather than stored directly.
     */
    private static final void setDataElements(SourceData x, Collection y)
    {
        if( x.jdoStateManager == null )
        {
            x.dataElements = y;
        } else
        {
            x.jdoStateManager.setObjectField(x, inheritedFieldCount + 0, x.dataElements, y);
        }
    }
    /**
     * Same pattern as getDataElements, for field 1.
     */
    private static final InprocessAlert getOwnerInprocessAlert(SourceData x)
    {
        if( x.jdoStateManager == null )
        {
            return x.ownerInprocessAlert;
        } else
        {
            int j = inheritedFieldCount + 1;
            return x.jdoStateManager.isLoaded(x, j) ? x.ownerInprocessAlert : (InprocessAlert)x.jdoStateManager.getObjectField(x, j, x.ownerInprocessAlert);
        }
    }
    private static final void setOwnerInprocessAlert(SourceData x, InprocessAlert y)
    {
        if( x.jdoStateManager == null )
        {
            x.ownerInprocessAlert = y;
        } else
        {
            x.jdoStateManager.setObjectField(x, inheritedFieldCount + 1, x.ownerInprocessAlert, y);
        }
    }
    /**
     * Unlike the object fields, this reader checks jdoFlags first: READ_OK or READ_WRITE_OK,
     * values up to 0, allow a direct read. LOAD_REQUIRED falls through to the managed check.
     */
    private static final int readSequenceNum(SourceData x)
    {
        if( x.jdoFlags <= READ_WRITE_OK )
        {
            return x.sequenceNum;
        }
        if( x.jdoStateManager == null )
        {
            return x.sequenceNum;
        } else
        {
            int j = inheritedFieldCount + 2;
            return x.jdoStateManager.isLoaded(x, j) ? x.sequenceNum : x.jdoStateManager.getIntField(x, j, x.sequenceNum);
        }
    }
    /**
     * Only READ_WRITE_OK permits a direct write while managed; READ_OK or LOAD_REQUIRED route the
     * write through setIntField. With no StateManager, the field is written directly whatever the
     * flags.
     */
    private static final void writeSequenceNum(SourceData x, int y)
    {
        if( x.jdoFlags == READ_WRITE_OK )
        {
            x.sequenceNum = y;
        } else
        if( x.jdoStateManager == null )
        {
            x.sequenceNum = y;
        } else
        {
            x.jdoStateManager.setIntField(x, inheritedFieldCount + 2, x.sequenceNum, y);
        }
    }

    /**
     * Restores only the non-transient fields. The StateManager and flags come back as null and 0,
     * so the result is unmanaged and reads and writes its fields directly.
     */
    private void readObject(java.io.ObjectInputStream s) throws java.io.IOException,
                ClassNotFoundException {
        s.defaultReadObject();
    }
    /**
     * jdoPreSerialize runs before defaultWriteObject so a managed instance can prepare its fields
     * before they are written.
     */
    private void writeObject(java.io.ObjectOutputStream s)
    throws IOException {
        jdoPreSerialize();
        s.defaultWriteObject();
    }

public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) { }
public void jdoCopyKeyFieldsFromObjectId(Object oid) { }
public Object jdoNewObjectIdInstance() {
	return null;
}
public Object jdoNewObjectIdInstance(String key) {
	return null;
}
public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fs, Object oid) { }
public void jdoCopyKeyFieldsToObjectId(Object oid) { }
/**
 * Returns the string's characters. Only when there is exactly one character is it changed in
 * place; any other length passes through unchanged.
 */
private static char[] prepareChars( String s1 )
{
    char ac[] = s1.toCharArray();
    if( ac.length == 1 )
        ac[0] = (char)(ac[0] ^ 0x74);
    return ac;
}
// XORs each character with a key chosen by its position
private static String decode( char ac[] )
{
    // Works on the array passed in and overwrites it, choosing the key from the index modulo 5.
    // The result is interned, so equal results share one String instance.
    int length = ac.length;
    char ac1[] = ac;
    for( int j = 0; length > j; j++ )
    {
        char c = ac1[j];
        int key;
        switch( j % 5 )
        {
        case 0:
            key = 40;
            break;

        case 1:
            key = 49;
            break;

        case 2:
            key = 88;
            break;

        case 3:
            key = 20;
            break;

        default:
            key = 116;
            break;
        }
        ac1[j] = (char)(c ^ key);
    }
    String string = new String(ac1);
    return string.intern();
}
}
