/*
 * Abstract base for formatters that write either one alert, or a definition plus a list of data,
 * to an output stream, and that carries the JDO PersistenceCapable plumbing for a class with no
 * persistent fields of its own. The static initializer registers the class with JDOImplHelper
 * using empty field-name, type and flag arrays, so every field-number method (replace, provide,
 * copy) finds no valid index and throws IllegalArgumentException. Lifecycle queries delegate to
 * the attached StateManager when one is set and fall back to null or false otherwise. Subclasses
 * supply both format methods and concrete instantiation, since jdoNewInstance here always throws.
 */
package com.elronor.alerts.actions.formatters;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.lang.Copyable;
import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public abstract class AlertFormatter extends AbstractPersistableObject implements PersistenceCapable, Copyable
{
	/**
	 * Formats one alert; subclasses decide the content, and CSVFormatter takes the definition and
	 * source data from the alert and delegates to the three-argument form.
	 */
	public abstract void format( ActiveAlert alert, OutputStream stream );
	public abstract void format( AlertDefinition definition, List data, OutputStream stream ); 

	/**
	 * Returns the shared static value decoded once at class load, so every instance and subclass
	 * gets the same string unless a subclass overrides this method.
	 */
	public String getMimeType(){
		return mimeType;
	}

	/**
	 * Nothing in this class assigns it, so it stays 0 and field number n maps to offset n in the
	 * replace, provide and copy methods.
	 */
	private static int managedFieldCount;
	private static String[] persistentFieldNames;
	private static Class[] persistentFieldTypes;
	private static byte[] persistentFieldFlags;
	private static Class persistenceCapableSuperclass;
	/**
	 * Transient so the manager is never serialized; null means the object is unmanaged, which the
	 * lifecycle getters report as not persistent, not dirty and so on.
	 */
	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;

	static Class registeredClass;

	private static final long serialVersionUID;
	private static String mimeType = fromXorChars(toXorChars(""));

	/**
	 * Registration runs at class load so JDOImplHelper knows the class before a persistence
	 * manager uses it; the class is resolved lazily through registeredClass, and a null instance
	 * is passed because this abstract class cannot be instantiated.
	 */
	static
	{
		serialVersionUID = 5152541382016157429L;
		persistentFieldNames = new String[0];
		persistentFieldTypes = new Class[0];
		persistentFieldFlags = new byte[0];
		JDOImplHelper.registerClass( registeredClass!= null ? registeredClass : ( registeredClass = loadClass( fromXorChars( toXorChars( "" ) ) ) ), persistentFieldNames, persistentFieldTypes, persistentFieldFlags, persistenceCapableSuperclass, null );
	}

	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError so it can be raised from a static
	 * initializer without a checked exception.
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

	/**
	 * Always throws JDOUserException because an abstract type has no instance to create; concrete
	 * subclasses override both overloads.
	 */
	public PersistenceCapable jdoNewInstance( StateManager stateManager, Object oid )
	{
		throw new JDOUserException();
	}

	public PersistenceCapable jdoNewInstance( StateManager stateManager )
	{
		throw new JDOUserException();
	}

	protected static int jdoGetManagedFieldCount()
	{
		return 0;
	}

	/**
	 * With no managed fields every offset is invalid: a negative one fails the guard and all
	 * others fall to default, e.g. fieldNumber 0 gives offset 0 and still throws
	 * IllegalArgumentException.
	 */
	public void jdoReplaceField( int fieldNumber )
	{
		int j = fieldNumber - managedFieldCount;
		if ( j < 0 )
			throw new IllegalArgumentException();
		switch ( j )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	public void jdoReplaceFields( int[] fieldNumbers )
	{
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoReplaceField( fieldNumbers[i] );
	}

	public void jdoProvideField( int fieldNumber )
	{
		int i = fieldNumber - managedFieldCount;
		if ( i < 0 )
			throw new IllegalArgumentException();
		switch ( i )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	public void jdoProvideFields( int[] fieldNumbers )
	{
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoProvideField( fieldNumbers[i] );
	}

	protected void jdoCopyField( AlertFormatter other, int fieldNumber )
	{
		int i = fieldNumber - managedFieldCount;
		if ( i < 0 )
			throw new IllegalArgumentException();
		switch ( i )
			{
				default:
					throw new IllegalArgumentException();
			}
	}

	/**
	 * Both objects must share one non-null state manager; by this check order two unmanaged
	 * objects fail with IllegalStateException, a mismatch with IllegalArgumentException, and a
	 * source that is not an AlertFormatter with ClassCastException.
	 */
	public void jdoCopyFields( Object source, int[] fieldNumbers )
	{
		AlertFormatter other = ( AlertFormatter ) source;
		if ( other.jdoStateManager != this.jdoStateManager )
			throw new IllegalArgumentException();
		if ( this.jdoStateManager == null )
			throw new IllegalStateException();
		for ( int i = 0; i < fieldNumbers.length; i++ )
			jdoCopyField( other, fieldNumbers[i] );
	}

	public PersistenceManager jdoGetPersistenceManager()
	{
		return this.jdoStateManager == null ? null : this.jdoStateManager.getPersistenceManager( this );
	}

	public Object jdoGetObjectId()
	{
		return this.jdoStateManager == null ? null : this.jdoStateManager.getObjectId( this );
	}

	public Object jdoGetTransactionalObjectId()
	{
		return this.jdoStateManager == null ? null : this.jdoStateManager.getTransactionalObjectId( this );
	}

	public boolean jdoIsDeleted()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager.isDeleted( this );
	}

	public boolean jdoIsDirty()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager.isDirty( this );
	}

	public boolean jdoIsNew()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager.isNew( this );
	}

	public boolean jdoIsPersistent()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager.isPersistent( this );
	}

	public boolean jdoIsTransactional()
	{
		return this.jdoStateManager == null ? false : this.jdoStateManager.isTransactional( this );
	}

	public void jdoPreSerialize()
	{
		if ( this.jdoStateManager != null )
			this.jdoStateManager.preSerialize( this );
	}

	public void jdoMakeDirty( String fieldName )
	{
		if ( this.jdoStateManager == null )
			return;
		this.jdoStateManager.makeDirty( this, fieldName );
	}

	public void jdoReplaceFlags()
	{
		if ( this.jdoStateManager != null )
			jdoFlags = this.jdoStateManager.replacingFlags( this );
	}

	/**
	 * Synchronized so two threads cannot both see a null manager and install competing ones; once
	 * a manager is attached it alone decides its replacement, and only the first attachment is
	 * checked against SET_STATE_MANAGER when a security manager is installed.
	 */
	public synchronized void jdoReplaceStateManager( StateManager stateManager ) throws SecurityException
	{
		if ( this.jdoStateManager != null )
		{
			this.jdoStateManager = this.jdoStateManager.replacingStateManager( this, stateManager );
			return;
		}
		SecurityManager securityManager = System.getSecurityManager();
		if ( securityManager != null )
			securityManager.checkPermission( JDOPermission.SET_STATE_MANAGER );
		this.jdoStateManager = stateManager;
	}

	/**
	 * Key-field copying does nothing and object-id creation returns null, since the class declares
	 * no key fields.
	 */
	public void jdoCopyKeyFieldsToObjectId( PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid )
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

	public Object jdoNewObjectIdInstance( String oidString )
	{
		return null;
	}
	
    /**
     * Lets the state manager prepare the instance through preSerialize before default
     * serialization writes the fields.
     */
    private void writeObject( ObjectOutputStream stream ) throws IOException
    {
        jdoPreSerialize();
        stream.defaultWriteObject();
    }


    private void readObject( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }


	/**
	 * Changes only a one-character string, by XOR with a fixed constant; empty or longer strings
	 * come back unchanged as a new char array.
	 */
	private static char[] toXorChars( String s )
	{
		char ach[] = s.toCharArray();
		if ( ach.length == 1 )
			ach[0] = ( char ) ( ach[0] ^ 82 );
		return ach;
	}

	/**
	 * XORs each character in place with a key chosen by position modulo 5 (position 7 uses the
	 * same constant as position 2), then interns the result so equal decoded strings share one
	 * instance.
	 */
	private static String fromXorChars( char chars[] )
	{
		for ( int i = 0, j = chars.length; i < j; i++ )
			chars[i] = ( char ) ( chars[i] ^ ( i % 5 == 0 ? 54 : i % 5 == 1 ? 39 : i % 5 == 2 ? 54 : i % 5 == 3 ? 107 : 82 ) );
		return new String( chars ).intern();
	}
}
