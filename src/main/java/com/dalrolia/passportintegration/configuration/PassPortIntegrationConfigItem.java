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
    private String name;
    private String value;

	static final String NAME_FIELD = decodeChars( encodeChars( "" ) );

	private static String[] strings= {
        decodeChars( encodeChars( "" ) ),
        decodeChars( encodeChars( "" ) )
    };

	private static final long serialVersionUID = -3362859446810261734L;

	private static final Logger logger = Logger.getLogger(decodeChars( encodeChars( "" ) ));

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
        jdoPreSerialize();
        out.defaultWriteObject();
	}

	@SuppressWarnings("unused")
	private void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException {
        in.defaultReadObject();
	}
	public PassPortIntegrationConfigItem(String name, String value) {
        if ( name == null || value == null )
        {
            throw new IllegalArgumentException( strings[ 0 ] );
        }
        jdoSetName( this, name );
        jdoSetValue( this, value );
	}

    public String getName() {
        return jdoGetName( this );
    }

	public String getValue() {
        return jdoGetValue( this );
	}

	public void setValue(String value) {
        if ( value == null )
        {
            throw new IllegalArgumentException( strings[ 1 ] );
        }
        jdoSetValue( this, value );
	}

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

	private static final void jdoSetName( PassPortIntegrationConfigItem passPortIntegrationConfigItem
        , String s )
	{
		if ( passPortIntegrationConfigItem.jdoFlags == 0 )
		{
        	passPortIntegrationConfigItem.name = s;
			return;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	passPortIntegrationConfigItem.name = s;
        	return;
        }
        passPortIntegrationConfigItem.jdoStateManager.setStringField( passPortIntegrationConfigItem,
         jdoFieldOffset + 0, passPortIntegrationConfigItem.name, s );
    }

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

	private static final void jdoSetValue(PassPortIntegrationConfigItem passPortIntegrationConfigItem,
                                            String s )
	{
		if ( passPortIntegrationConfigItem.jdoFlags == 0 )
		{
			passPortIntegrationConfigItem.value = s;
			return;
		}
        if ( passPortIntegrationConfigItem.jdoStateManager == null )
        {
        	passPortIntegrationConfigItem.value = s;
        	return;
        }
        passPortIntegrationConfigItem.jdoStateManager.setStringField( passPortIntegrationConfigItem,
                jdoFieldOffset + 1, passPortIntegrationConfigItem.value, s );
	}
   protected PassPortIntegrationConfigItem()
   {
   }
   //implementation of PersistenceCapable

   static Class fieldTypeClass;
	static Class persistentClass;
    private static int jdoFieldOffset = 0;
	private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoSuperClass = null;
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;

    static Class loadClass( String s )
	{
		try
		{
			return Class.forName( s );
		}
		catch ( ClassNotFoundException classnotfoundexception )
		{
			throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
        }
    }

 static {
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
    public PersistenceCapable jdoNewInstance( StateManager statemanager, Object obj )
	{
    	PassPortIntegrationConfigItem passPortIntegrationConfigItem = new PassPortIntegrationConfigItem();
    	passPortIntegrationConfigItem.jdoStateManager = statemanager;
    	passPortIntegrationConfigItem.jdoFlags = 1;
    	passPortIntegrationConfigItem.jdoCopyKeyFieldsFromObjectId( obj );
    	return passPortIntegrationConfigItem;

    }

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

    public void jdoReplaceField( int i )
    {
        int j = i - jdoFieldOffset;
        if ( j < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( j ){
            case 0:
            this.name = jdoStateManager.replacingStringField( this, i );
            return;
            case 1:
            this.value = jdoStateManager.replacingStringField( this, i );
            return;
            default:
        		throw new IllegalArgumentException();

        }

	}

    public void jdoReplaceFields( int ai[] )
    {
        for ( int i = 0; i < ai.length; i++ )
        	jdoReplaceField( ai[ i ] );

    }

    public void jdoProvideField( int i )
    {
        int j = i - jdoFieldOffset;
        if ( j < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( j ){
            case 0:
            jdoStateManager.providedStringField( this, i, this.name );
            return;
            case 1:
            jdoStateManager.providedStringField( this, i, this.value );
            return;
            default:
                throw new IllegalArgumentException();

        }

    }

    public void jdoProvideFields( int ai[] )
    {
        for ( int i = 0; i < ai.length; i++ )
        	jdoProvideField( ai[ i ] );

    }

    protected void jdoCopyField( PassPortIntegrationConfigItem passPortIntegrationConfigItem, int i )
    {
        int j = i - jdoFieldOffset;
        if ( j < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( j ){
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

    public void jdoCopyFields( Object obj, int[] ai )
    {
        PassPortIntegrationConfigItem passPortIntegrationConfigItem = (PassPortIntegrationConfigItem) obj;
        if ( passPortIntegrationConfigItem.jdoStateManager != this.jdoStateManager )
        {
            throw new IllegalArgumentException();
        }
        if ( this.jdoStateManager == null )
        {
            throw new IllegalStateException();
        }
        for ( int i = 0; i < ai.length; i++ )
        	jdoCopyField( passPortIntegrationConfigItem, ai[ i ] );

    }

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

    public void jdoMakeDirty( String s )
    {
        if ( jdoStateManager == null )
        {
            return;
        } else
        {
            jdoStateManager.makeDirty( this, s );
            return;
        }
    }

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
                    objectidfieldsupplier, Object obj)
	{
	}

	public void jdoCopyKeyFieldsToObjectId( Object obj )
	{
	}

	public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer objectidfieldconsumer, Object obj )
	{
	}

	public void jdoCopyKeyFieldsFromObjectId( Object obj )
	{
	}
	public Object jdoNewObjectIdInstance()
	{
		return null;
	}
	public  Object jdoNewObjectIdInstance( String s )
	{
		return null;
    }

private static char[] encodeChars(String string){
       char[] stringChars = string.toCharArray();
       if ( stringChars.length == 1 ){ stringChars[ 0 ] ^= 0x005A;}
       return stringChars;
 }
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
