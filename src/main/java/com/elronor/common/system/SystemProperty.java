package com.elronor.common.system;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Objects of this class represent the system properties of the system. 
 * Any application or module that requires the ability to alter the behavior
 * of the system can do so through this interface.
 * <p>
 * A SystemProperty is a key/value pair, therefore all values are stored as Strings.
 * Typed accessors such as "getInt" convert the stored string on each call.
 * <p>
 * Convenience methods are provided to set numerous types of values into the SystemProperty object;
 * each stores the <code>String.valueOf</code> form of the given value.
 *
 * @see SystemProperties
 */

public class SystemProperty extends AbstractPersistableObject implements PersistenceCapable
{
    
private String propertyName;
private String propertyValue;



    protected static int jdoGetManagedFieldCount() {
        return 2;
    }

    static Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void jdoCopyField(SystemProperty other, int fieldNumber) 
	{
	    int cse=fieldNumber-fieldOffset;
	    if(cse < 0)
		    throw new IllegalArgumentException();
	    switch(cse)
	    {
	    case 0: 		
		    this.propertyName=other.propertyName;
            break;
		
	    case 1: 		
		    this.propertyValue=other.propertyValue;
            break;
		
	    default:
		    throw new IllegalArgumentException();
	    }
	}

    static private final String getPropertyName(SystemProperty obj)
    {
	    if ( obj.jdoFlags <= 0 ) return obj.propertyName;
    
	    StateManager stateManager = obj.jdoStateManager;
	    if (stateManager == null)
		    return obj.propertyName;
        if (stateManager.isLoaded(obj, fieldOffset + 0))
		        return obj.propertyName;
        return stateManager.getStringField(obj,fieldOffset + 0, obj.propertyName );
    }

    static private final void setPropertyName(SystemProperty obj, String newVal)
    {
        if ( obj.jdoFlags == 0 )
        {
                obj.propertyName=newVal;
                return;
        }

        StateManager stateManager = obj.jdoStateManager;
        if (stateManager == null)
        {
                obj.propertyName=newVal;
            return;
        }
        stateManager.setStringField(obj, fieldOffset + 0, obj.propertyName, newVal);
    }

    static private final String getPropertyValue(SystemProperty obj)
    {
        if ( obj.jdoFlags <= 0 ) return obj.propertyValue;
    
        StateManager stateManager = obj.jdoStateManager;
        if (stateManager == null)
                return obj.propertyValue;
        if (stateManager.isLoaded(obj, fieldOffset + 1))
                return obj.propertyValue;
        return stateManager.getStringField(obj,fieldOffset + 1, obj.propertyValue );
    }

    static private final void setPropertyValue(SystemProperty obj, String newVal)
    {
        if ( obj.jdoFlags == 0 )
        {
                obj.propertyValue=newVal;
                return;
        }

        StateManager stateManager = obj.jdoStateManager;
        if (stateManager == null)
        {
                obj.propertyValue=newVal;
            return;
        }
        stateManager.setStringField(obj, fieldOffset + 1, obj.propertyValue, newVal);
    }
    
    // number of the first managed field of this class; never assigned, so 0
    private static int fieldOffset;
    private static String fieldNames[];
    private static Class fieldTypes[];
    private static byte fieldFlags[];
    private static Class persistenceSuperClass;

    static Class fieldTypeClass;
    static Class persistentClass;
    static  {
	    SystemProperty.fieldFlags = new byte[]{21,21};
	    SystemProperty.fieldNames = (new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) });
	    SystemProperty.fieldTypes = (new Class[] { fieldTypeClass==null?fieldTypeClass=findClass(fromXorChars(toXorChars(""))):fieldTypeClass,fieldTypeClass==null?fieldTypeClass=findClass(fromXorChars(toXorChars(""))):fieldTypeClass });
	    JDOImplHelper.registerClass(persistentClass==null?persistentClass=findClass(fromXorChars(toXorChars(""))):persistentClass,SystemProperty.fieldNames, SystemProperty.fieldTypes, SystemProperty.fieldFlags, SystemProperty.persistenceSuperClass, (new  SystemProperty  ()));
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
	    SystemProperty result = new SystemProperty();
	    result.jdoStateManager = sm;
	    result.jdoFlags = 1;
	    return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
	    SystemProperty result = new SystemProperty();
	    result.jdoStateManager = sm;
	    result.jdoFlags = 1;
	    result.jdoCopyKeyFieldsFromObjectId(oid);
	    return result;
    }

	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;

    public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException
	{
	    if(jdoStateManager != null)
	    {
		    jdoStateManager=jdoStateManager.replacingStateManager(this,sm);
		    return;
	    }
	    java.lang.SecurityManager security_manager=System.getSecurityManager();
	    if(security_manager != null)
		    security_manager.checkPermission(JDOPermission.SET_STATE_MANAGER);
	    jdoStateManager=sm;
	}

	public void jdoReplaceFlags()
	{
	    if (jdoStateManager != null)
	    {
		    jdoFlags=jdoStateManager.replacingFlags(this);
	    }
	}

	public void jdoProvideField(int fieldNumber)
	    {
		    switch(fieldNumber - fieldOffset)
		    {
		    case 0: 
			    jdoStateManager.providedStringField(this,fieldOffset+0,propertyName);
			    return;
		    case 1: 
			    jdoStateManager.providedStringField(this,fieldOffset+1,propertyValue);
			    return;
		    default: 
			    throw new IllegalArgumentException();
		    }
	    }

	public void jdoProvideFields(int[] fields)
	    {
		    for(int i=0;i<fields.length;i++)
			    jdoProvideField(fields[i]);
	    }

	public void jdoReplaceField(int fieldNumber)
	    {
		    switch(fieldNumber - fieldOffset)
		    {
		    case 0: 
			    propertyName=jdoStateManager.replacingStringField(this,fieldOffset+0);
			    return;
		    case 1: 
			    propertyValue=jdoStateManager.replacingStringField(this,fieldOffset+1);
			    return;
		    default: 
			    throw new IllegalArgumentException();
		    }
	    }

	public void jdoReplaceFields(int[] fields)
	    {
		    for(int i=0;i<fields.length;i++)
			    jdoReplaceField(fields[i]);
	    }

	// converts the string to a character array; an array shorter than two characters has its first character XORed with 103
	private static char[] toXorChars(String s)
    {
        char[] out = s.toCharArray();
        if(out.length == 1)
        {
            out[0] ^= 103;
        }
        return out;
    }

    // decodes the characters with a key that repeats every five positions
    private static String fromXorChars(char[] cy)
    {
        int len = cy.length;
        char[] c = cy;

        for(int i=0;i<len;i++)
        {
            char cN=c[i];
            int j = i % 5;
            char key = 103;
            switch(j)
            {
                case 0:
        		    key = 127;
        	        break;
                case 1:
        		    key = 1;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 71;
                    break;
            }
            c[i]=(char)(key^cN);
        }
        return new String(c).intern();
    }

	public void jdoPreSerialize()
	    {
		    if (null == jdoStateManager)
			    return;
		    jdoStateManager.preSerialize(this);
	    }

	public boolean jdoIsDirty()
	    {
		    if (null == jdoStateManager)
			    return false;
		    return jdoStateManager.isDirty(this);
	    }

	public boolean jdoIsNew()
	    {
		    if (null == jdoStateManager)
			    return false;
		    return jdoStateManager.isNew(this);
	    }

	public boolean jdoIsDeleted()
	    {
		    if (null == jdoStateManager)
			    return false;
		    return jdoStateManager.isDeleted(this);
	    }

	public boolean jdoIsTransactional()
	    {
		    if (null == jdoStateManager)
			    return false;
		    return jdoStateManager.isTransactional(this);
	    }

	public boolean jdoIsPersistent()
	    {
		    if (null == jdoStateManager)
			    return false;
		    return jdoStateManager.isPersistent(this);
	    }

	public PersistenceManager jdoGetPersistenceManager()
	    {
		    if (null == jdoStateManager)
			    return null;
		    return jdoStateManager.getPersistenceManager(this);
	    }

	public Object jdoGetObjectId()
	    {
		    if (null == jdoStateManager)
			    return null;
		    return jdoStateManager.getObjectId(this);
	    }

	public Object jdoGetTransactionalObjectId()
	    {
		    if (null == jdoStateManager)
			    return null;
		    return jdoStateManager.getTransactionalObjectId(this);
	    }

	public Object jdoNewObjectIdInstance()
	    {
		    return null;
	    }

	public Object jdoNewObjectIdInstance(String key)
	    {
		    return null;
	    }

	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid)
	    {
	    }

	public void jdoCopyKeyFieldsToObjectId(Object oid)
	    {
	    }

	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fm, Object oid)
	    {
	    }

	public void jdoCopyKeyFieldsFromObjectId(Object oid)
	    {
	    }

	public void jdoMakeDirty(String name)
	    {
		    if (null == jdoStateManager)
			    return;
		    jdoStateManager.makeDirty(this, name);
	    }

	public void jdoCopyFields(Object obj, int[] position)
	    {
		    SystemProperty other = (SystemProperty) obj;
		    if (other.jdoStateManager != this.jdoStateManager)
		      throw new IllegalArgumentException();
		    if (this.jdoStateManager == null) throw new IllegalStateException();
		    for (int i = 0; i < position.length; i++)
		      jdoCopyField(other, position[i]);
	    }

    private static final long serialVersionUID = 9210176781339672279L;

    private static String[] aKeys = {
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
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Create an empty SystemProperty object.  This only used internally.
     *
     */
    private SystemProperty()
    {
    } // SystemProperty()

    /**
     * Create a SystemProperty with the given name and value..
     *
     * @param key must be a string that uniquely identifies
     * the property.
     * @param value must be a string that corresponds to the
     * value of the property.
     * @exception IllegalArgumentException is thrown if the
     * propertyName or value is null.
     */
    public SystemProperty
        (
            String key,
            String value
        ) throws
            IllegalArgumentException
    {
        if (null == key)
        {
            throw new IllegalArgumentException(aKeys[7]);
        }
        else if (null == value)
        {
            throw new IllegalArgumentException(aKeys[6] + key + aKeys[8]);
        }

        setPropertyName(this, key);
        setPropertyValue(this, value);
    } // SystemProperty()

    /**
     * @return String name of this SystemProperty object.
     */
    public String getName()
    {
        return getPropertyName(this);
    } // getName()

    /**
     * @return String value of this SystemProperty object.
     */
    public String getString()
    {
        return getPropertyValue(this);
    } // getString()

    /**
     * @return String value of this SystemProperty.
     */
    public String getValueAsString()
    {
        return getPropertyValue(this);
    } // getValueAsString()
    
    /**
     * @return Int value of this SystemProperty, throwing
     * <code>InvalidPropertyException</code> if it cannot be stored
     * as an int value.
     * @exception InvalidPropertyException
     */
    public int getInt() throws
        InvalidPropertyException
    {
        try
        {
            return Integer.parseInt(getPropertyValue(this));
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidPropertyException(aKeys[3] + getPropertyName(this)
                    + aKeys[2] + getPropertyValue(this) + aKeys[0] + nfe);
        }
    } // getInt()

    /**
     * @return Int value of this SystemProperty, throwing
     * <code>NumberFormatException</code> if it cannot be stored
     * as an int value.
     */
    public int getValueAsInteger()
    {
        return Integer.parseInt(getPropertyValue(this));
    } // getValueAsInteger() 
    
    /**
     * @return Long value of this SystemProperty, throwing
     * <code>InvalidPropertyException</code> if it cannot be stored
     * as a long value.
     * @exception InvalidPropertyException
     */
    public long getLong() throws
        InvalidPropertyException
    {
        try
        {
            return Long.parseLong(getPropertyValue(this));
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidPropertyException(aKeys[1] + getPropertyName(this)
                    + aKeys[2] + getPropertyValue(this) + aKeys[0] + nfe);
        }
    } // getLong()

    /**
     * @return Long value of this SystemProperty, throwing
     * <code>NumberFormatException</code> if it cannot be stored
     * as an long value.
     */
    public long getValueAsLong()
    {
        return Long.parseLong(getPropertyValue(this));
    } // getValueAsLong()
    
    /**
     * @return Float value of this SystemProperty, throwing
     * <code>InvalidPropertyException</code> if it cannot be stored
     * as an float value.
     * @exception InvalidPropertyException
     */
    public float getFloat() throws
        InvalidPropertyException
    {
        try
        {
            return Float.parseFloat(getPropertyValue(this));
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidPropertyException(aKeys[13] + getPropertyName(this)
                    + aKeys[2] + getPropertyValue(this) + aKeys[0] + nfe);
        }
    } // getFloat()

    /**
     * @return Float value of this SystemProperty, throwing
     * <code>NumberFormatException</code> if it cannot be stored
     * as an float value.
     */
    public float getValueAsFloat()
    {
        return Float.parseFloat(getPropertyValue(this));
    } // getValueAsFloat()
    
    /**
     * @return Double value of this SystemProperty, throwing
     * <code>InvalidPropertyException</code> if it cannot be stored
     * as an double value.
     * @exception InvalidPropertyException
     */
    public double getDouble() throws
        InvalidPropertyException
    {
        try
        {
            return Double.parseDouble(getPropertyValue(this));
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidPropertyException(aKeys[9] + getPropertyName(this)
                    + aKeys[2] + getPropertyValue(this) + aKeys[0] + nfe);
        }
    } // getDouble()

    /**
     * @return Double value of this SystemProperty, throwing
     * <code>NumberFormatException</code> if it cannot be stored
     * as an double value.
     */
    public double getValueAsDouble()
    {
        return Double.parseDouble(getPropertyValue(this));
    } // getValueAsDouble()
    
    /**
     * @return Boolean value of this SystemProperty, true for a recognized true value
     * or an empty string, and false for a recognized false value.
     * @exception InvalidPropertyException if the value is neither.
     */
    public boolean getBool() throws
        InvalidPropertyException
    {
        if ( getPropertyValue(this).equalsIgnoreCase(aKeys[4]) ||
                getPropertyValue(this).equalsIgnoreCase(aKeys[5]) ||
                getPropertyValue(this).equals("") )
        {
            return true;
        }
        else if ( getPropertyValue(this).equalsIgnoreCase(aKeys[10]) ||
                getPropertyValue(this).equalsIgnoreCase(aKeys[12]) ||
                getPropertyValue(this).equals("") )
        {
            return false;
        }
        else
        {
            throw new InvalidPropertyException(aKeys[11] + getPropertyName(this)
                    + aKeys[2] + getPropertyValue(this));
        }
    } // getBool()

    /**
     * @return boolean value of this SystemProperty.  But if it is not a boolean or cannot be
     * converted to a boolean, <var>false</var> is returned.
     */
    public boolean getValueAsBoolean()
    {
        return getPropertyValue(this).equalsIgnoreCase(aKeys[4]) ||
               getPropertyValue(this).equalsIgnoreCase(aKeys[5]) ||
               getPropertyValue(this).equals("");
    } // getValueAsBoolean()
    
    /**
     * Sets the value of this SystemProperty.
     * @param key Value
     * @exception IllegalArgumentException if the value is null.
     */
    public void setValue(String key) throws
        IllegalArgumentException
    {
        if (null == key)
        {
            throw new IllegalArgumentException(aKeys[6] + getPropertyName(this) + aKeys[8]);
        }
        
        setPropertyValue(this, key);
    } // setValue

    /**
     * Sets the value of this SystemProperty.
     * @param value Value
     */
    public void setValue
        (
            int value
        )
    {
        setPropertyValue(this, String.valueOf(value));
    } // setValue

    /**
     * Sets the value of this SystemProperty.
     * @param value Value
     */
    public void setValue
        (
            long value
        )
    {
        setPropertyValue(this, String.valueOf(value));
    } // setValue
    
    /**
     * Sets the value of this SystemProperty.
     * @param value Value
     */
    public void setValue
        (
            double value
        )
    {
        setPropertyValue(this, String.valueOf(value));
    } // setValue
    
    /**
     * Sets the value of this SystemProperty.
     * @param value Value
     */
    public void setValue
        (
            boolean value
        )
    {
        setPropertyValue(this, String.valueOf(value));
    } // setValue

    /**
     * Customize how java serialization of this
     * class should behave.
     */
    private void writeObject
        (
            ObjectOutputStream oos
        ) throws
            IOException
    {
        jdoPreSerialize();
        oos.defaultWriteObject();
    } // writeObject()

    /**
     * Customize how java deserialization of this
     * class should behave.
     */
    private void readObject
        (
            ObjectInputStream ois
        ) throws
            IOException,
            ClassNotFoundException
    {
        ois.defaultReadObject();
    } // readObject()


} /* SystemProperty */
