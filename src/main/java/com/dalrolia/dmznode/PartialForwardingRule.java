/*
 * Persists one source port as a JDO-managed int field and gives the object value semantics:
 * equals, hashCode and compareTo all use that port alone, so rules behave consistently in hash
 * sets and sorted collections. Constructors and setFromPort check that the port is positive when
 * assertions are on. Reads and writes go through loadFromPort and storeFromPort, which use the
 * field directly or defer to the StateManager attached by the JDO runtime, and the static block
 * registers the class with JDOImplHelper using a prototype built by the no-argument constructor.
 */
package com.dalrolia.dmznode;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
  * A forwarding rule for the packets received on a specific port.
  */
public class PartialForwardingRule extends AbstractPersistableObject implements Comparable<Object>, PersistenceCapable {
    /**
     * Every toString result starts with this value.
     */
    private final static String prefix = xorDec(xorPrepare(""));
    private final static Logger log = Logger.getLogger(xorDec(xorPrepare("")));
    private int fromPort;
    /**
     * Evaluated once during class initialization; it is true when assertions are disabled for this
     * class, which turns off the port check in setFromPort.
     */
    private static final boolean $assertionsOff = !PartialForwardingRule.class.desiredAssertionStatus();
	public PartialForwardingRule() {}
	/**
	 * The debug message concatenates this, which calls toString and reads the port just stored.
	 */
	public PartialForwardingRule(int port) {
        setFromPort(port);
        if (log.isDebugEnabled()) {
            log.debug(obfuscatedStrings[2] + this);
        }
    }
	/**
	 * Copies only the port; a null rule throws NullPointerException at getFromPort.
	 */
	public PartialForwardingRule(PartialForwardingRule rule) {
        setFromPort(rule.getFromPort());
        
        if (log.isDebugEnabled()) {
            log.debug(obfuscatedStrings[1] + this);
        }
    }

	public int getFromPort() { return loadFromPort(this);}
	public void setFromPort(int newFromPort) {
        // With assertions off, zero or negative ports are stored without complaint.
        if (!$assertionsOff && !(newFromPort > 0)) throw new AssertionError();
        storeFromPort(this, newFromPort);
	}


	/**
	 * Comparing getClass means an instance of a subclass never equals a plain rule; loadFromPort
	 * is used so a managed instance whose field is not yet loaded fetches it first.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final PartialForwardingRule that = (PartialForwardingRule) o;

		if (loadFromPort(this) != loadFromPort(that)) return false;

		return true;
	}

	/**
	 * Uses the port itself, which matches equals because both depend only on the port.
	 */
	public int hashCode() {
		return loadFromPort(this);
	}

    /**
     * For port 8080 the result is the prefix, then table entry 3, then "8080".
     */
    public String toString() {
        StringBuilder buf = new StringBuilder(prefix);
        buf.append(obfuscatedStrings[3]);
        buf.append(loadFromPort(this));
        return buf.toString();
	}

	/**
	 * Anything that is not a rule, including null because instanceof is false for null, throws
	 * IllegalStateException.
	 */
	public int compareTo(Object obj) {
        if (! (obj instanceof  PartialForwardingRule)) {
            throw new IllegalStateException(obfuscatedStrings[0]);
        }

        PartialForwardingRule that =  (PartialForwardingRule) obj;
        // For ports 443 and 8080 this returns -7637, so 443 sorts first; when both ports are
        // positive the difference cannot overflow.
        return this.loadFromPort(this) - that.loadFromPort(that);
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be used in the
	 * static block.
	 */
	static Class classForName ( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	/**
	 * Filled lazily by the static block, so the Class is looked up once.
	 */
	static Class managedClass;

	/* The field names of this class for use with 
	   JDO methods. */
	private static String[] jdoFieldNames = {
		xorDec(xorPrepare("")),
	};

	// The field classes of this class
	private static Class[] jdoFieldTypes = {
      Integer.TYPE,
	};

	/* The flags of this class's persistent fields. */
	private static byte[] jdoFieldFlags = {
		21,
	};

	/* The class of the first JDO Identity capable superclass. */
	private static Class jdoSuperClass;
    
	/* The manager for this instance, a.k.a the state manager. */
	protected transient StateManager jdoStateManager;

	/**
	 * At 0, access goes straight to fromPort; jdoNewInstance sets 1 so the StateManager mediates,
	 * and jdoReplaceFlags can overwrite it. Transient, so deserialized copies start at 0.
	 */
	protected transient byte jdoFlags = 0;


	static {
		// Register this class
        JDOImplHelper.registerClass(
          managedClass != null ? managedClass : ( managedClass = classForName( xorDec(xorPrepare("")) ) ),
          jdoFieldNames, 
          jdoFieldTypes, 
          jdoFieldFlags, 
          jdoSuperClass, 
          new PartialForwardingRule() );
    }
   
    /**
     * Called on the registered prototype: it builds a fresh instance bound to sm, with jdoFlags 1.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance( StateManager sm ) {
    	PartialForwardingRule result = new PartialForwardingRule();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    public javax.jdo.spi.PersistenceCapable jdoNewInstance(StateManager sm, Object oid ) {
    	PartialForwardingRule result = new PartialForwardingRule();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId( oid );
        return result;
    }

    /**
     * Absolute field numbers are this offset plus the local index; its value 0 equals the default,
     * so the static block above it sees the same number.
     */
    static private int jdoFieldOffset = 0;

    protected static int jdoGetManagedFieldCount() {
      return 1;
    }

    /**
     * Only local index 0, the port, is valid; any other number throws IllegalArgumentException,
     * and a null StateManager fails here.
     */
    public void jdoReplaceField( int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: fromPort = jdoStateManager.replacingIntField( this, jdoFieldOffset + n ); break;
        default: throw new IllegalArgumentException();
      }
    }

    public void jdoReplaceFields( int[] fields ) {
      for ( int i = 0; i < fields.length; i++ ) jdoReplaceField( fields[ i ] );
    }

    public void jdoProvideField( int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: jdoStateManager.providedIntField( this, jdoFieldOffset + n, fromPort ); break;
        default: throw new IllegalArgumentException();
      }
    }

    public void jdoProvideFields( int[] fields ) {
      for ( int i = 0; i < fields.length; i++ ) jdoProvideField( fields[ i ] );
    }

    protected void jdoCopyField( PartialForwardingRule other, int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: fromPort = other.fromPort; break;
        default: throw new IllegalArgumentException();
      }
    }

    /**
     * Both instances must share one non-null StateManager; differing managers throw
     * IllegalArgumentException, and a shared null throws IllegalStateException.
     */
    public void jdoCopyFields( Object obj, int[] fields ) {
      PartialForwardingRule other = ( PartialForwardingRule )obj;
      if ( other.jdoStateManager != jdoStateManager ) throw new IllegalArgumentException();
      if ( jdoStateManager == null ) throw new IllegalStateException();
      for ( int i = 0; i < fields.length; i++ ) {
        jdoCopyField( other, fields[ i ] );
      }
    }

    /**
     * This and the status queries below answer null or false when no manager is attached.
     */
    public javax.jdo.PersistenceManager jdoGetPersistenceManager() {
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
      if ( jdoStateManager == null ) return;
      jdoStateManager.preSerialize( this );
    }

    public void jdoMakeDirty( String fieldName ) {
      if ( jdoStateManager == null ) return;
      jdoStateManager.makeDirty( this, fieldName );
    }

    public void jdoReplaceFlags() {
      if ( jdoStateManager == null ) return;
      jdoFlags = jdoStateManager.replacingFlags( this );
    }

    /**
     * Synchronized so concurrent calls cannot interleave; an existing manager decides its own
     * replacement, and a first attach is checked against JDOPermission.SET_STATE_MANAGER when a
     * SecurityManager exists.
     */
    public synchronized void jdoReplaceStateManager( StateManager sm ) throws SecurityException {
      if ( jdoStateManager != null ) {
        jdoStateManager = jdoStateManager.replacingStateManager( this, sm );
      }
      else {
        SecurityManager security = System.getSecurityManager();
        if ( security != null ) {
          security.checkPermission( JDOPermission.SET_STATE_MANAGER );
        }
        jdoStateManager = sm;
      }
    }

    public void jdoCopyKeyFieldsToObjectId( PersistenceCapable.ObjectIdFieldSupplier fm, Object obj ) {
    }

    public void jdoCopyKeyFieldsToObjectId( Object obj ) {
    }

    public void jdoCopyKeyFieldsFromObjectId( PersistenceCapable.ObjectIdFieldConsumer fm, Object obj ) {
    }

    public void jdoCopyKeyFieldsFromObjectId( Object obj ) {
    }

    public Object jdoNewObjectIdInstance() {
			return null;
    }

    public Object jdoNewObjectIdInstance( String key ) {
			return null;
    }

	/**
	 * Returns the field directly when jdoFlags is 0 or below, no manager is attached, or field 0
	 * is loaded; otherwise getIntField supplies the value.
	 */
	private static final int loadFromPort(PartialForwardingRule jdoPersistenceCapableObject) {
		if(jdoPersistenceCapableObject.jdoFlags <= 0) {
			return jdoPersistenceCapableObject.fromPort;
		}
		StateManager sm = jdoPersistenceCapableObject.jdoStateManager;
		if(sm == null) {
			return jdoPersistenceCapableObject.fromPort;
		}
		int field = jdoFieldOffset + 0;
		if(sm.isLoaded( jdoPersistenceCapableObject, field)) {
			return jdoPersistenceCapableObject.fromPort;
		}
		return sm.getIntField( jdoPersistenceCapableObject, field, jdoPersistenceCapableObject.fromPort);
	}

	/**
	 * Assigns directly only when jdoFlags is exactly 0 or no manager is attached; otherwise
	 * setIntField receives the old and new port and does not assign the field here.
	 */
	private static final void storeFromPort(PartialForwardingRule jdoPersistenceCapableObject, int theValue) {
		if(jdoPersistenceCapableObject.jdoFlags == 0) {
			jdoPersistenceCapableObject.fromPort = theValue;
			return;
		}
		StateManager sm = jdoPersistenceCapableObject.jdoStateManager;
		if(sm == null) {
			jdoPersistenceCapableObject.fromPort = theValue;
			return;
		}
		sm.setIntField( jdoPersistenceCapableObject, (jdoFieldOffset + 0), jdoPersistenceCapableObject.fromPort, theValue);
		
		return;
	}

	private void writeObject(ObjectOutputStream out) 
	throws IOException {
		// Runs before defaultWriteObject so the port is loaded before it is written.
		this.jdoPreSerialize();
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	/**
	 * Serialized streams carry this value; changing it makes earlier streams unreadable.
	 */
	private static final long serialVersionUID = -2303841112014658907L;
	/**
	 * Assigned after the static block, so the no-argument constructor used for registration must
	 * not read it.
	 */
	private static String[] obfuscatedStrings = {xorDec(xorPrepare("")), xorDec(xorPrepare("")),
					xorDec(xorPrepare("")), xorDec(xorPrepare(""))};

	// Decodes the obfuscated string constants: single characters get an extra XOR first.
	private static char[] xorPrepare(String s) {
		// Only a one-character input gets the extra XOR with 0x7b; the array is a fresh copy of s.
		char toDec[] = s.toCharArray();
		if (toDec.length == 1) {
			toDec[0] ^= 0x7b;
		}
		return toDec;
	}

	/**
	 * Each character is XORed in place with a key chosen by index modulo 5: 7, 54, 126, 62, then
	 * 123, so index 6 uses key 54; the result is interned.
	 */
	private static String xorDec(char[] toDec) {
		for (int i = 0; i < toDec.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 123;
					break;
			}
			toDec[i] = (char) (toDec[i] ^ key);
		}
		return new String(toDec).intern();
	}
}
