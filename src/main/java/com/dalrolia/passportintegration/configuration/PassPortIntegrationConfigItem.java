/*
 * Holds a persistent name/value pair and carries its own JDO PersistenceCapable plumbing. Public
 * code reads and writes name and value only through static jdoGet/jdoSet helpers. These helpers
 * touch the fields directly while no StateManager is attached and otherwise route through the
 * StateManager, which loads and tracks fields by number. The static initializer registers two
 * managed fields, name as field 0 and value as field 1, with JDOImplHelper, along with a prototype
 * instance. The JDO runtime then uses that prototype to call jdoNewInstance and the replace,
 * provide and copy methods with those field numbers. The custom writeObject lets an attached
 * StateManager prepare the object before default serialization.
 */
package com.dalrolia.passportintegration.configuration;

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

public class PassPortIntegrationConfigItem extends AbstractPersistableObject implements
		PersistenceCapable {
    /**
     * name and value are managed fields 0 and 1. Outside the JDO callbacks they must be reached
     * only through the jdo helpers, or a managed instance may return unloaded data or miss change
     * tracking.
     */
    private String name;
    private String value;

	/**
	 * Used as the first entry of jdoFieldNames, so it must name field 0.
	 */
	static final String NAME_FIELD = decodeChars( encodeChars( "" ) );

	/**
	 * Index 0 is the constructor's null-argument message and index 1 is the message from setValue.
	 */
	private static String[] strings= {
        decodeChars( encodeChars( "" ) ),
        decodeChars( encodeChars( "" ) )
    };

	private static final long serialVersionUID = -3362859446810261734L;

	private static final Logger logger = Logger.getLogger(decodeChars( encodeChars( "" ) ));

	/**
	 * Calls jdoPreSerialize first so that an attached StateManager can prepare the fields before
	 * defaultWriteObject writes them. The transient StateManager and flags are never written.
	 */
	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
        jdoPreSerialize();
        out.defaultWriteObject();
	}

	/**
	 * Restores only name and value. The transient fields come back as null and 0, so the copy is
	 * unmanaged and its accessors read the fields directly.
	 */
	@SuppressWarnings("unused")
	private void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException {
        in.defaultReadObject();
	}
	/**
	 * Both arguments are required. A new object has no StateManager, so the setters assign the
	 * fields directly.
	 */
	public PassPortIntegrationConfigItem(String name, String value) {
        if ( name == null || value == null )
        {
            throw new IllegalArgumentException( strings[ 0 ] );
        }
        jdoSetName( this, name );
        jdoSetValue( this, value );
	}

    /**
     * Goes through jdoGetName so that a managed instance can have the StateManager load the field
     * on demand. No public setter exists for name.
     */
    public String getName() {
        return jdoGetName( this );
    }

	public String getValue() {
        return jdoGetValue( this );
	}

	/**
	 * On a managed instance, the change goes to the StateManager, which records it instead of this
	 * method writing the field.
	 */
	public void setValue(String value) {
        if ( value == null )
        {
            throw new IllegalArgumentException( strings[ 1 ] );
        }
        jdoSetValue( this, value );
	}

	/**
	 * Reads the field directly in three cases: when the flags are not positive, when no
	 * StateManager is attached, or when field 0 is already loaded. Otherwise it asks the
	 * StateManager for the value and passes the current one along.
	 */
	private static final String jdoGetName( PassPortIntegrationConfigItem
	                                              passPortIntegrationConfigItem )
	{
		if ( passPortIntegrationConfigItem.jdoFlags <= 0 )
		{
        	return passPortIntegrationConfigItem.name;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	return passPortIntegrationConfigItem.name;
        }
        if ( passPortIntegrationConfigItem.
                jdoStateManager.isLoaded( passPortIntegrationConfigItem, jdoFieldOffset + 0 ) )
        {
        	return passPortIntegrationConfigItem.name;
        }
        return passPortIntegrationConfigItem.jdoStateManager.
             getStringField( passPortIntegrationConfigItem, jdoFieldOffset + 0, passPortIntegrationConfigItem.name );
	}

	/**
	 * Writes directly when the flags are 0 or no StateManager is attached. Otherwise it passes the
	 * old and new values to the StateManager and leaves the field itself unassigned.
	 */
	private static final void jdoSetName( PassPortIntegrationConfigItem passPortIntegrationConfigItem
        , String name )
	{
		if ( passPortIntegrationConfigItem.jdoFlags == 0 )
		{
        	passPortIntegrationConfigItem.name = name;
			return;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	passPortIntegrationConfigItem.name = name;
        	return;
        }
        passPortIntegrationConfigItem.jdoStateManager.setStringField( passPortIntegrationConfigItem,
         jdoFieldOffset + 0, passPortIntegrationConfigItem.name, name );
    }

    /**
     * Follows the same rules as jdoGetName, for field number jdoFieldOffset + 1, which is 1.
     */
    private static final String jdoGetValue( PassPortIntegrationConfigItem passPortIntegrationConfigItem )
	{
		if ( passPortIntegrationConfigItem.jdoFlags <= 0 )
		{
        	return passPortIntegrationConfigItem.value;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	return passPortIntegrationConfigItem.value;
        }
        if ( passPortIntegrationConfigItem.
                jdoStateManager.isLoaded( passPortIntegrationConfigItem, jdoFieldOffset + 1 ) )
        {
        	return passPortIntegrationConfigItem.value;
        }
        return passPortIntegrationConfigItem.jdoStateManager.getStringField
         (passPortIntegrationConfigItem, jdoFieldOffset + 1, passPortIntegrationConfigItem.value );
	}

	/**
	 * Follows the same rules as jdoSetName, for field 1.
	 */
	private static final void jdoSetValue(PassPortIntegrationConfigItem passPortIntegrationConfigItem,
                                            String value )
	{
		if ( passPortIntegrationConfigItem.jdoFlags == 0 )
		{
			passPortIntegrationConfigItem.value = value;
			return;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	passPortIntegrationConfigItem.value = value;
        	return;
        }
        passPortIntegrationConfigItem.jdoStateManager.setStringField( passPortIntegrationConfigItem,
                jdoFieldOffset + 1, passPortIntegrationConfigItem.value, value );
	}
   /**
    * Used by the static initializer for the prototype and by jdoNewInstance. It skips the null
    * checks, so both fields start as null.
    */
   protected PassPortIntegrationConfigItem()
   {
   }
   //implementation of PersistenceCapable

   static Class fieldTypeClass;
	static Class persistentClass;
    /**
     * Stays 0 because jdoSuperClass is null and no managed fields are inherited, so absolute field
     * numbers equal the local indexes used in the switches.
     */
    private static int jdoFieldOffset = 0;
	private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    /**
     * Holds one flag byte per managed field, and its length gives the managed field count of 2.
     * jdoFieldNames, jdoFieldTypes and jdoFieldFlags must keep the same length and order.
     */
    private static byte[] jdoFieldFlags;
    private static Class jdoSuperClass = null;
    /**
     * Both transient fields are left out of serialization. jdoFlags is set to 1 by jdoNewInstance,
     * changed by jdoReplaceFlags and checked by the accessor helpers.
     */
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError so that it can be used
     * inside the static initializer, which cannot throw checked exceptions.
     */
    static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
        }
    }

 static {
        // The metadata arrays must be filled before registerClass, which receives them together
        // with a prototype built by the protected constructor.
        jdoFieldNames = (new String[] {
        NAME_FIELD,
        decodeChars( encodeChars( "" ) )
     }
        );
        jdoFieldTypes = (new Class[] {
        fieldTypeClass != null ? fieldTypeClass : (fieldTypeClass = loadClass( decodeChars( encodeChars( "" ) ))),
        fieldTypeClass != null ? fieldTypeClass : (fieldTypeClass = loadClass( decodeChars( encodeChars( "" ) )))
     }
        );
        jdoFieldFlags = (new byte[] {
        '\025', '\025'
        }
        );
        JDOImplHelper.registerClass(persistentClass != null ? persistentClass : (persistentClass = loadClass( decodeChars( encodeChars( "" ) )))
        , jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperClass, new PassPortIntegrationConfigItem());
    }
    /**
     * Creates a fresh instance bound to the given StateManager. Setting the flags to 1 makes the
     * accessors route through that StateManager.
     */
    public PersistenceCapable jdoNewInstance( StateManager statemanager, Object oid )
	{
    	PassPortIntegrationConfigItem passPortIntegrationConfigItem = new PassPortIntegrationConfigItem();
    	passPortIntegrationConfigItem.jdoStateManager = statemanager;
    	passPortIntegrationConfigItem.jdoFlags = 1;
    	passPortIntegrationConfigItem.jdoCopyKeyFieldsFromObjectId( oid );
    	return passPortIntegrationConfigItem;

    }

    /**
     * Same as the other overload but without an object id to copy from.
     */
    public PersistenceCapable jdoNewInstance( StateManager statemanager )
	{
    	PassPortIntegrationConfigItem passPortIntegrationConfigItem = new PassPortIntegrationConfigItem();
    	passPortIntegrationConfigItem.jdoStateManager = statemanager;
        passPortIntegrationConfigItem.jdoFlags = (byte) 1;
        return passPortIntegrationConfigItem;
    }

    protected static int jdoGetManagedFieldCount()
    {
        return jdoFieldFlags.length;
    }

    /**
     * Turns the absolute field number into a local index. It has the StateManager supply a new
     * value and assigns it directly, bypassing the helpers; for example, field number 1 replaces
     * value. Any index other than 0 or 1 throws.
     */
    public void jdoReplaceField( int fieldNumber )
    {
        int index = fieldNumber - jdoFieldOffset;
        if ( index < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( index ){
            case 0:
            this.name = jdoStateManager.replacingStringField( this, fieldNumber );
            return;
            case 1:
            this.value = jdoStateManager.replacingStringField( this, fieldNumber );
            return;
            default:
        		throw new IllegalArgumentException();

        }

	}

    /**
     * Applies the numbers in order, so a bad number throws only after the earlier fields have
     * already been replaced.
     */
    public void jdoReplaceFields( int fieldNumbers[] )
    {
        for ( int i = 0; i < fieldNumbers.length; i++ )
        	jdoReplaceField( fieldNumbers[ i ] );

    }

    /**
     * Works in the opposite direction to jdoReplaceField, handing the current field value to the
     * StateManager. Any index other than 0 or 1 throws.
     */
    public void jdoProvideField( int fieldNumber )
    {
        int index = fieldNumber - jdoFieldOffset;
        if ( index < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( index ){
            case 0:
            jdoStateManager.providedStringField( this, fieldNumber, this.name );
            return;
            case 1:
            jdoStateManager.providedStringField( this, fieldNumber, this.value );
            return;
            default:
                throw new IllegalArgumentException();

        }

    }

    public void jdoProvideFields( int fieldNumbers[] )
    {
        for ( int i = 0; i < fieldNumbers.length; i++ )
        	jdoProvideField( fieldNumbers[ i ] );

    }

    /**
     * Copies the field straight from the other instance without involving any StateManager.
     */
    protected void jdoCopyField( PassPortIntegrationConfigItem passPortIntegrationConfigItem, int fieldNumber )
    {
        int index = fieldNumber - jdoFieldOffset;
        if ( index < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( index ){
            case 0:
            this.name = passPortIntegrationConfigItem.name;
            return;
            case 1:
            this.value = passPortIntegrationConfigItem.value;
            return;
            default:
            	throw new IllegalArgumentException();

        }

    }

    /**
     * A non-matching type throws ClassCastException at the cast. A different StateManager is
     * checked next and throws IllegalArgumentException, and both being null throws
     * IllegalStateException.
     */
    public void jdoCopyFields( Object pc, int[] fieldNumbers )
    {
        PassPortIntegrationConfigItem passPortIntegrationConfigItem = (PassPortIntegrationConfigItem) pc;
        if ( passPortIntegrationConfigItem.jdoStateManager != this.jdoStateManager )
        {
            throw new IllegalArgumentException();
        }
        if ( this.jdoStateManager == null )
        {
            throw new IllegalStateException();
        }
        for ( int i = 0; i < fieldNumbers.length; i++ )
        	jdoCopyField( passPortIntegrationConfigItem, fieldNumbers[ i ] );

    }

    /**
     * Returns null while the object is unmanaged; otherwise asks the StateManager. The two object
     * id getters below behave the same way.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
    	if (this.jdoStateManager == null)
    	{
   			return null;
    	}
    	return jdoStateManager.getPersistenceManager( this );
    }

    public Object jdoGetObjectId()
    {
    	if (this.jdoStateManager == null)
    	{
   			return null;
    	}
    	return jdoStateManager.getObjectId( this );
    }

    public Object jdoGetTransactionalObjectId()
    {
    	if (this.jdoStateManager == null)
    	{
   			return null;
    	}
    	return jdoStateManager.getTransactionalObjectId( this );
    }

    /**
     * Each state query returns false while no StateManager is attached and otherwise delegates to
     * it.
     */
    public boolean jdoIsDeleted()
    {
        if ( jdoStateManager == null )
        {
            return false;
        } else
        {
            return jdoStateManager.isDeleted( this );
        }
    }

    public boolean jdoIsDirty()
    {
        if ( jdoStateManager == null )
        {
            return false;
        } else
        {
            return jdoStateManager.isDirty( this );
        }
    }

    public boolean jdoIsNew()
    {
        if ( jdoStateManager == null )
        {
            return false;
        } else
        {
            return jdoStateManager.isNew( this );
        }
    }

    public boolean jdoIsPersistent()
    {
        if ( jdoStateManager == null )
        {
            return false;
        } else
        {
            return jdoStateManager.isPersistent( this );
        }
    }

    public boolean jdoIsTransactional()
    {
        if ( jdoStateManager == null )
        {
            return false;
        } else
        {
            return jdoStateManager.isTransactional( this );
        }
    }

    public void jdoPreSerialize()
    {
        if ( jdoStateManager == null )
        {
            return;
        } else
        {
            jdoStateManager.preSerialize( this );
            return;
        }
    }

    public void jdoMakeDirty( String fieldName )
    {
        if ( jdoStateManager == null )
        {
            return;
        } else
        {
            jdoStateManager.makeDirty( this, fieldName );
            return;
        }
    }

    /**
     * Takes new flags from the StateManager, which changes how the accessor helpers choose between
     * direct and routed access.
     */
    public void jdoReplaceFlags()
    {
        if ( jdoStateManager == null )
        {
            return;
        } else
        {
            jdoFlags = jdoStateManager.replacingFlags( this );
            return;
        }
    }

    /**
     * When a StateManager is already attached, it decides the replacement and returns it. On first
     * attach, a SecurityManager, if installed, must grant SET_STATE_MANAGER. The method is
     * synchronized so that replacements cannot interleave.
     */
    public synchronized void jdoReplaceStateManager( StateManager statemanager )
        throws SecurityException
    {
        if ( jdoStateManager != null )
        {
            jdoStateManager = jdoStateManager.replacingStateManager( this, statemanager );
            return;
        } else
        {
            SecurityManager securitymanager = System.getSecurityManager();
            if ( securitymanager != null )
            {
                securitymanager.checkPermission( JDOPermission.SET_STATE_MANAGER );
            }
            jdoStateManager = statemanager;
            return;
        }
    }

	public void jdoCopyKeyFieldsToObjectId(
			javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier
                    supplier, Object oid)
	{
	}

	public void jdoCopyKeyFieldsToObjectId( Object oid )
	{
	}

	public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid )
	{
	}

	public void jdoCopyKeyFieldsFromObjectId( Object oid )
	{
	}
	public Object jdoNewObjectIdInstance()
	{
		return null;
	}
	public  Object jdoNewObjectIdInstance( String key )
	{
		return null;
    }

/**
 * Changes only a one-character input, by XOR on that single character; any other length comes back
 * unchanged.
 */
private static char[] encodeChars(String string){
       char[] stringChars = string.toCharArray();
       if ( stringChars.length == 1 ){ stringChars[ 0 ] ^= 0x005A;}
       return stringChars;
 }
/**
 * XORs each character in place with one of five keys chosen by its position mod 5, then returns
 * the interned string. The keys differ from those in XsrCertUtil.
 */
private static String decodeChars(char[] stringChars){
       int stringLength = stringChars.length;
       char[] result = stringChars;
       for ( int i = 0; stringLength > i; i++ )
            {
                char[] charBytes = result ;
                int charByteIndex = i;
                char charByte = charBytes[ charByteIndex ];
                int keyIter = i % 5;
                int xorChar;
                switch ( keyIter )
                {
                    case 0 :
                        {
                            xorChar = 0x16;
                            break;
                        }
                    case 1 :
                        {
                            xorChar = 0x25;
                            break;
                        }
                    case 2 :
                        {
                            xorChar = 0x76;
                            break;
                        }
                    case 3 :
                        {
                            xorChar = 0x0D;
                            break;
                        }
                    default :
                        {
                            xorChar = 0x5A;
                            break;
                        }
                }
                charBytes [charByteIndex] = (char) ( charByte ^ xorChar );
            }
        return new String( result ).intern();
    }

}
