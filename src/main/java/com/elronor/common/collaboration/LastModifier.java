/*
 * Records who last changed a persistable object, what action they took and when, and lets JDO
 * store that record. Public setters write through private static accessors, which either touch the
 * field directly or route the change through the attached StateManager. The name and action
 * setters also restamp the modification time. The jdo* methods let the persistence layer read,
 * replace and copy the three managed fields by number, and a static initializer registers their
 * metadata with JDOImplHelper. Copying, equality and hashing all cover the same three fields, and
 * string constants come from two XOR helpers at the end.
 */
package com.elronor.common.collaboration;

import com.elronor.lang.Copyable;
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

/**
 * Simple class used by persistable objects to store
 * information about the last user to modify the object.
 */
public class LastModifier extends AbstractPersistableObject implements
PersistenceCapable, Copyable
{
    
/**
 * Name of this class for logging purposes.
 */
    protected static final String CLASS_NAME = fromXorChars(toXorChars(""));

/**
 * Proper initialization of logging.
 */
    protected static Logger logger = Logger.getLogger(CLASS_NAME);

/**
 * name of the user who last modified the object
 */
    private String userName;

/**
 * action most recently performed against this object
 */
    private String userAction;

/**
 * date/time of when most recent change was made
 */
    private long lastModified;
  
  

/**
 * Creates a last modifier with the given username and action.
 * <p/>
 * 
 * @param userName username of the user making the last modification
 * @param userAction action performed by the user
 */
public LastModifier(String userName, String userAction)
{
    // Each field is reset through its accessor. During construction no state manager is attached,
    // so these writes land directly on the fields.
    setUserNameField(this,null);
    setUserActionField(this,null);
    setLastModifiedField(this,0L);
	this.setUserName(userName);
	this.setUserAction(userAction);
    // setUserName and setUserAction each stamped the time already, and this call makes the stamp
    // the last step of construction.
    setLastModified();
}

/**
 * Creates a last modifier with the given username.
 * <p/>
 * 
 * @param userName username of the user making the last modification
 */
public LastModifier(String userName)
{
    setUserNameField(this,null);
    setUserActionField(this,null);
    setLastModifiedField(this,0L);
	this.setUserName(userName);
    setLastModified();
}

/**
 * Creates an empty last modifier.
 */
public LastModifier()
{
    setUserNameField(this,null);
    setUserActionField(this,null);
    setLastModifiedField(this,0L);
    // Even an empty modifier gets the current time, so copy() and jdoNewInstance start from a
    // non-zero timestamp until it is overwritten.
    setLastModified();
}

/**
 * @return Returns the userName.
 */
public String getUserName()
{
    // Reads go through the accessor, so a managed instance whose field is not loaded fetches it
    // from its state manager.
    return LastModifier.getUserNameField(this);
}

/**
 * @param userName the userName to set.
 */
public void setUserName(String userName)
{
	LastModifier.setUserNameField(this,userName);
	// Changing the name counts as a modification, so the time is restamped from the current clock.
	setLastModified();
}

/**
 * @return Returns the userAction.
 */
public String getUserAction()
{
	return LastModifier.getUserActionField(this);
}

/**
 * @param userAction the userAction to set.
 */
public void setUserAction(String userAction)
{
    LastModifier.setUserActionField(this,userAction);
    setLastModified();
}

/**
 * @return Returns the lastModified date.
 */
public long getLastModified()
{
    return LastModifier.getLastModifiedField(this);
}

/**
 * @param time the time to set as last modified time, or -1 for the current time.
 */
public void setLastModified(long time)
{
	// -1 means now: setLastModified(-1) stores System.currentTimeMillis(), while
	// setLastModified(1000L) stores 1000 as given. A real timestamp of -1 cannot be stored through
	// this method.
	LastModifier.setLastModifiedField(this,((time == -1) ? System.currentTimeMillis() : time));
}

/**
 * Set the last modified time using the current system time.
 */
public void setLastModified()
{
	setLastModified(-1);
}

/**
 * Convert LastModifier to string form.
 * <p/>
 * 
 * @return String LastModifier in string form
 */
public String toString()
{
	// Output runs label, userName, label, userAction, label, lastModified, and the label indices
	// go 0, 2, 1, so the second label comes from slot 2.
	return (new StringBuffer())
		.append(com.elronor.common.collaboration.LastModifier.decodedStrings[0])
		.append(LastModifier.getUserNameField(this))
		.append(com.elronor.common.collaboration.LastModifier.decodedStrings[2])
		.append(LastModifier.getUserActionField(this))
		.append(com.elronor.common.collaboration.LastModifier.decodedStrings[1])
		.append(LastModifier.getLastModifiedField(this))
		.toString();
}
    
/**
 * Determines if this object and the object passed in are equal
 * @param obj the object to compare to
 * @return boolean true if the two objects are equal
 */
public boolean equals(Object obj)
{
    if (this == obj)
    {
        return true;
    } else if (obj == null || getClass() != obj.getClass())
    {
        return false;
    }
    final LastModifier lastModifier = (LastModifier)obj;
    // Two records with the same user and action but stamped a millisecond apart are unequal.
    if (LastModifier.getLastModifiedField(this) != LastModifier.getLastModifiedField(lastModifier))
    {
        return false;
    }
    // Null-safe check: two null actions match, but a null against a non-null does not.
    if (LastModifier.getUserActionField(this) != null ? !LastModifier.getUserActionField(this).equals(LastModifier.getUserActionField(lastModifier)) : LastModifier.getUserActionField(lastModifier) != null)
    {
        return false;
    }
    if (LastModifier.getUserNameField(this) != null ? !LastModifier.getUserNameField(this).equals(LastModifier.getUserNameField(lastModifier)) : LastModifier.getUserNameField(lastModifier) != null)
    {
        return false;
    }
    return true;
}

/**
 * Overrides hashCode.
 * @return int hash code
 */
public int hashCode()
{
    // Hashes the same three fields that equals compares, so equal records get equal hashes.
    int result = (LastModifier.getUserNameField(this) != null ? LastModifier.getUserNameField(this).hashCode() : 0);
    result = 29 * result + (LastModifier.getUserActionField(this) != null ? LastModifier.getUserActionField(this).hashCode() : 0);
    // Folds the 64-bit time into 32 bits by XORing its high and low halves. For a time of 2^32 +
    // 5, the halves 1 and 5 give 4.
    result = 29 * result + (int) (LastModifier.getLastModifiedField(this) ^ (LastModifier.getLastModifiedField(this) >>> 32));
    return result;
}    

//-------------------------------------------
  // Copyable interface implementation
  //-------------------------------------------

  /**
   * Returns a copy of this object.
   * 
   * @return Object a copy of this object 
   */
  public Object copy()
  {
      // The no-argument constructor stamps the current time, but copyInto then overwrites all
      // three fields, so the copy equals the original.
      final LastModifier copy = new LastModifier();
      copyInto(copy);
      return copy;
  }

  /**
   * Override of {@link com.elronor.lang.Copyable#copyInto} .
   *
   * @param objToCopyTo the object this one wil copy its contents into.
   */
  public void copyInto(Object objToCopyTo)
  {
      // A null target is ignored. A target of another class fails the cast with
      // ClassCastException.
      if (objToCopyTo == null)
      {
          return;
      }

      final LastModifier copy = (LastModifier)objToCopyTo;

      // Writes use the target's accessors, so a target with a state manager and non-zero flags has
      // each change routed through that manager.
      LastModifier.setUserNameField(copy,LastModifier.getUserNameField(this));
      LastModifier.setUserActionField(copy,LastModifier.getUserActionField(this));
      LastModifier.setLastModifiedField(copy,LastModifier.getLastModifiedField(this));

  }
    

    /**
     * Caches the class loaded for the string field types: the first jdoFieldTypes entry that needs
     * it loads it, and the next entry reuses it.
     */
    static Class fieldClassRef;
    
    /**
     * Caches this class's own Class object, filled when the static initializer registers the
     * class.
     */
    static Class ownClassRef;
    
    private static final long serialVersionUID = 8667813620817365828L;    


    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so static field initializers can
     * call it without handling a checked exception.
     */
    static Class loadClass( String name )
    {
        try
        {
            return ( Class.forName( name ) );
        } 
        catch ( ClassNotFoundException ex )
        {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }
    /**
     * Creates a hollow instance for the persistence layer. LOAD_REQUIRED makes the getters ask the
     * state manager before trusting field values, and makes the setters route through it.
     */
    public PersistenceCapable jdoNewInstance( StateManager sm, Object oid )
    {
        LastModifier result = new LastModifier();
        result.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
        result.jdoCopyKeyFieldsFromObjectId( oid );
        result.jdoStateManager = sm;
        return result;
    }
    public PersistenceCapable jdoNewInstance( StateManager sm )
    {
        LastModifier result = new LastModifier();
        result.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
        result.jdoStateManager = sm;
        return result;
    }
    /**
     * Three managed fields, matching the three entries in each metadata array and the three cases
     * in each switch below.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 3;
    }
    /**
     * Field numbers are absolute, and subtracting jdoInheritedFieldCount gives the local index: 0
     * is lastModified, 1 is userAction, 2 is userName. That count stays 0 here, so fieldNr 2
     * replaces userName and any number outside 0 to 2 throws IllegalArgumentException.
     */
    public void jdoReplaceField( int fieldNr )
    {
        switch ( fieldNr - LastModifier.jdoInheritedFieldCount )
        {
            case 0:
                this.lastModified = this.jdoStateManager.replacingLongField( this, fieldNr );
                return;
            case 1:
                this.userAction = this.jdoStateManager.replacingStringField( this, fieldNr );
                return;
            case 2:
                this.userName = this.jdoStateManager.replacingStringField( this, fieldNr );
                return;
            default:
                throw new IllegalArgumentException();
        }
    }
    /**
     * Replaces fields in array order; an unknown number stops the loop, leaving the fields before
     * it already replaced.
     */
    public void jdoReplaceFields( int[] fieldNumbers )
    {
        for ( int i = 0; i < fieldNumbers.length; ++i )
        {
            this.jdoReplaceField( fieldNumbers[ i ] );
        }
    }
    /**
     * The reverse of jdoReplaceField: hands the raw field value to the state manager, using the
     * same local numbering.
     */
    public void jdoProvideField( int fieldNumber )
    {
        switch ( fieldNumber - LastModifier.jdoInheritedFieldCount )
        {
            case 0:
                this.jdoStateManager.providedLongField( this, fieldNumber, this.lastModified );
                return;
            case 1:
                this.jdoStateManager.providedStringField( this, fieldNumber, this.userAction );
                return;
            case 2:
                this.jdoStateManager.providedStringField( this, fieldNumber, this.userName );
                return;
            default:
                throw new IllegalArgumentException();
        }
    }
    public void jdoProvideFields( int[] fieldNumbers )
    {
        for ( int i = 0; i < fieldNumbers.length; ++i )
        {
            this.jdoProvideField( fieldNumbers[ i ] );
        }
    }
    /**
     * Copies raw fields with no state manager involvement; jdoCopyFields calls it only after
     * checking the two objects share one manager.
     */
    protected void jdoCopyField( LastModifier obj, int fieldNumber )
    {
        switch ( fieldNumber - LastModifier.jdoInheritedFieldCount )
        {
            case 0:
                this.lastModified = obj.lastModified;
                return;
            case 1:
                this.userAction = obj.userAction;
                return;
            case 2:
                this.userName = obj.userName;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }
    public void jdoCopyFields( Object obj, int[] fieldNumbers )
    {
        LastModifier other = (LastModifier) obj;
        // Both instances must share one manager and it must be non-null, otherwise the copy is
        // refused before any field changes.
        if ( jdoStateManager != other.jdoStateManager )
        {
            throw new IllegalArgumentException();
        }
        if ( this.jdoStateManager == null )
        {
            throw new IllegalStateException();
        }
        for ( int i = 0; i < fieldNumbers.length; ++i )
        {
            jdoCopyField( other, fieldNumbers[ i ] );
        }
    }
    /**
     * Without a state manager there is no persistence manager, so null is returned.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
        if ( this.jdoStateManager == null )
        {
            return null;
        } 
        else
        {
            return this.jdoStateManager.getPersistenceManager( this );
        }
    }
    public Object jdoGetObjectId()
    {
        if ( this.jdoStateManager == null )
        {
            return null;
        } 
        else
        {
            return this.jdoStateManager.getObjectId( this );
        }
    }
    public Object jdoGetTransactionalObjectId()
    {
        if ( this.jdoStateManager == null )
        {
            return null;
        } 
        else
        {
            return this.jdoStateManager.getTransactionalObjectId( this );
        }
    }
    /**
     * Like the queries around it, this answers false (or null for ids) when no manager is
     * attached, and otherwise asks the manager.
     */
    public boolean jdoIsDeleted()
    {
        if ( this.jdoStateManager == null )
        {
            return false;
        } 
        else
        {
            return this.jdoStateManager.isDeleted( this );
        }
    }
    public boolean jdoIsDirty()
    {
        if ( this.jdoStateManager == null )
        {
            return false;
        } 
        else
        {
            return this.jdoStateManager.isDirty( this );
        }
    }
    public boolean jdoIsNew()
    {
        if ( this.jdoStateManager == null )
        {
            return false;
        } 
        else
        {
            return this.jdoStateManager.isNew( this );
        }
    }
    public boolean jdoIsPersistent()
    {
        if ( this.jdoStateManager == null )
        {
            return false;
        } 
        else
        {
            return this.jdoStateManager.isPersistent( this );
        }
    }
    public boolean jdoIsTransactional()
    {
        if ( this.jdoStateManager == null )
        {
            return false;
        } 
        else
        {
            return this.jdoStateManager.isTransactional( this );
        }
    }
    /**
     * Lets the manager load whatever it needs before default serialization; does nothing when no
     * manager is attached.
     */
    public void jdoPreSerialize()
    {
            if ( jdoStateManager==null )
                return;
            jdoStateManager.preSerialize(this);
    }
    
    public void jdoMakeDirty(String fieldName)
    {
        if ( jdoStateManager==null )
            return;
        jdoStateManager.makeDirty(this, fieldName);
    }
    
    /**
     * Refreshes jdoFlags from the manager, which decides whether the accessors read and write
     * fields directly.
     */
    public void jdoReplaceFlags()
    {
            if (jdoStateManager==null)
                return;
        jdoFlags = jdoStateManager.replacingFlags(this);
    }
    public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer fc, 
                                                    Object oid )
    {
    }
    public void jdoCopyKeyFieldsToObjectId( PersistenceCapable.ObjectIdFieldSupplier fs, 
                                                  Object oid )
    {
    }
    public void jdoCopyKeyFieldsToObjectId( Object oid )
    {
    }
    public void jdoCopyKeyFieldsFromObjectId( Object oid )
    {
    }
    public Object jdoNewObjectIdInstance()
    {
        return null; 
    }
    public Object jdoNewObjectIdInstance(String key)
    {
        return null; 
    }
    
    /**
     * Synchronized so two threads cannot attach managers at once. An attached manager chooses its
     * own replacement. Only a first attachment checks JDOPermission.SET_STATE_MANAGER, and only
     * when a SecurityManager is installed; a denial throws SecurityException.
     */
    public synchronized void jdoReplaceStateManager( StateManager sm )
        throws
        SecurityException
    {
        if ( this.jdoStateManager != null )
        {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager( this, sm );
            return;
        }
        SecurityManager sec = System.getSecurityManager();
        if ( sec != null )
        {
            sec.checkPermission( JDOPermission.SET_STATE_MANAGER );
        }
        this.jdoStateManager = sm;
    }
    

    /**
     * Returns the field directly when flags are READ_OK or READ_WRITE_OK, when no manager is
     * attached, or when the manager reports it loaded. Otherwise the manager supplies the value,
     * given the current one; for example, LOAD_REQUIRED with an unloaded field reaches
     * getLongField.
     */
    private static final long getLastModifiedField(LastModifier obj)
    {
        if ( obj.jdoFlags <= PersistenceCapable.READ_WRITE_OK )
        {
            return obj.lastModified;
        }
        if ( obj.jdoStateManager == null )
        {
            return obj.lastModified;
        }
        if ( obj.jdoStateManager.isLoaded( obj, LastModifier.jdoInheritedFieldCount + 0 ) )
        {
            return obj.lastModified;
        }
        return obj.jdoStateManager.getLongField( obj, LastModifier.jdoInheritedFieldCount + 0, obj.lastModified );
    }
    /**
     * Writes directly only when flags equal READ_WRITE_OK or no manager is attached. Otherwise the
     * manager receives the old and new values and sets the field itself.
     */
    private static final void setLastModifiedField(LastModifier obj, long val)
    {
        if ( obj.jdoFlags == PersistenceCapable.READ_WRITE_OK )
        {
            obj.lastModified = val;
            return ;
        }
        if ( obj.jdoStateManager == null )
        {
            obj.lastModified = val;
            return ;
        }
        obj.jdoStateManager.setLongField( obj, LastModifier.jdoInheritedFieldCount + 0, obj.lastModified, val );
    }
    /**
     * Same read path as getLastModifiedField, for local field index 1.
     */
    private static final String getUserActionField(LastModifier obj)
    {
        if ( obj.jdoFlags <= PersistenceCapable.READ_WRITE_OK )
        {
            return obj.userAction;
        }
        if ( obj.jdoStateManager == null )
        {
            return obj.userAction;
        }
        if ( obj.jdoStateManager.isLoaded( obj, LastModifier.jdoInheritedFieldCount + 1 ) )
        {
            return obj.userAction;
        }
        return obj.jdoStateManager.getStringField( obj, LastModifier.jdoInheritedFieldCount + 1, obj.userAction );
    }
    /**
     * Same write path as setLastModifiedField, for local field index 1.
     */
    private static final void setUserActionField(LastModifier obj, String val)
    {
        if ( obj.jdoFlags == PersistenceCapable.READ_WRITE_OK )
        {
            obj.userAction = val;
            return ;
        }
        if ( obj.jdoStateManager == null )
        {
            obj.userAction = val;
            return ;
        }
        obj.jdoStateManager.setStringField( obj, LastModifier.jdoInheritedFieldCount + 1, obj.userAction, val );
    }
    /**
     * Same read path as getLastModifiedField, for local field index 2.
     */
    private static final String getUserNameField(LastModifier obj)
    {
        if ( obj.jdoFlags <= PersistenceCapable.READ_WRITE_OK )
        {
            return obj.userName;
        }
        if ( obj.jdoStateManager == null )
        {
            return obj.userName;
        }
        if ( obj.jdoStateManager.isLoaded( obj, LastModifier.jdoInheritedFieldCount + 2 ) )
        {
            return obj.userName;
        }
        return obj.jdoStateManager.getStringField( obj, LastModifier.jdoInheritedFieldCount + 2, obj.userName );
    }
    /**
     * Same write path as setLastModifiedField, for local field index 2.
     */
    private static final void setUserNameField(LastModifier obj, String val)
    {
        if ( obj.jdoFlags == PersistenceCapable.READ_WRITE_OK )
        {
            obj.userName = val;
            return ;
        }
        if ( obj.jdoStateManager == null )
        {
            obj.userName = val;
            return ;
        }
        obj.jdoStateManager.setStringField( obj, LastModifier.jdoInheritedFieldCount + 2, obj.userName, val );
    }
    /**
     * Offset added to the local field indices; never assigned in this class, so it keeps its
     * default of 0.
     */
    static private int jdoInheritedFieldCount;
    /**
     * Names follow the local indices 0, 1, 2 that the switches use.
     */
    static private String jdoFieldNames [] = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };
    /**
     * Same order as jdoFieldNames: a primitive long first, then the two string field types through
     * the fieldClassRef cache.
     */
    static private Class[] jdoFieldTypes = {long.class,
        fieldClassRef != null ? fieldClassRef : (fieldClassRef=loadClass(  fromXorChars(toXorChars(""))  )),
        fieldClassRef != null ? fieldClassRef : (fieldClassRef=loadClass(  fromXorChars(toXorChars(""))  )),
        };
    /**
     * One flag byte per managed field, in the same order as the names.
     */
    static private byte[] jdoFieldFlags = {21,
        21,
        21,
        };
    /**
     * A null superclass tells JDOImplHelper that no persistence-capable superclass contributes
     * fields.
     */
    static private Class jdoSuperclass = null;
    static
    {
        // Static initializers run in textual order, so the metadata arrays above are ready here. A
        // prototype instance is registered for creating new ones. decodedStrings is set after this
        // block, but constructors never read it, so building the prototype is unaffected.
        JDOImplHelper.registerClass( ownClassRef != null ? ownClassRef : (ownClassRef=loadClass( CLASS_NAME  )), LastModifier.jdoFieldNames, LastModifier.jdoFieldTypes, LastModifier.jdoFieldFlags, LastModifier.jdoSuperclass, new LastModifier() );
    }
    
    private void writeObject( ObjectOutputStream out )
        throws
        IOException
    {
        // jdoPreSerialize runs first so managed fields are loaded before defaultWriteObject copies
        // them. The transient manager and flags are not written.
        jdoPreSerialize();
        out.defaultWriteObject();
    }
    
    private void readObject( ObjectInputStream in )
        throws
        IOException, ClassNotFoundException
    {
        // After reading, jdoStateManager is null and jdoFlags is 0, so the accessors use the
        // fields directly.
        in.defaultReadObject();
    }
    
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;
    private static String[] decodedStrings=new String[]{fromXorChars(toXorChars("")),
fromXorChars(toXorChars("")),
fromXorChars(toXorChars(""))};


      
  /**
   * First step of decoding a string constant: single characters get an extra XOR.
   */
  private static char[] toXorChars(String irg)
  {
    // Only a one-character string is changed here; longer or empty input passes to fromXorChars
    // untouched.
    final char[] irgToChars = irg.toCharArray();
    if (irgToChars.length== 1) irgToChars[0] ^= '#';
    return irgToChars;
  }

  /**
   * Second step of decoding a string constant: XORs every character with a repeating five-value key.
   */
  private static String fromXorChars(char[] chars)
  {
    int charsSize = chars.length;
    // Character i is XORed with masks[i % 5], so index 6 uses the second key value.
    final int[] masks=new int[]{'|','b',0x7,'K','#'};
    for(int i=0;charsSize > i;i++)
      chars[i] ^= masks[i % masks.length];
    // intern returns the canonical instance, so equal results share one String object.
    return new String(chars).intern();
  }
}
