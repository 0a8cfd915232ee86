/*
 * Persists host patterns for hosts that are not proxied, one JDO-managed string field per object,
 * and answers whether a given host matches any stored pattern. The static helpers query, delete
 * all or delete one entry by datastore id through the current DataStoreManager, and isNonProxyHost
 * walks every stored entry using its stored form as a regular expression. Every ordinary read and
 * write of the field goes through loadNonProxyHost and storeNonProxyHost, which either touch the
 * field directly or defer to the StateManager that the JDO runtime attaches through jdoNewInstance
 * or jdoReplaceStateManager. The static block registers the class with JDOImplHelper using a
 * prototype built by the default constructor.
 */
package com.dalrolia.dmznode;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
  * Class to hold only unproxied machines.
  */

public class NonProxyHost extends AbstractPersistableObject implements PersistenceCapable {
	
	private static final Logger log = Logger.getLogger(xorDec(xorPrepare("")));
	
	/**
	 * The single persistent field, JDO field number 0; outside the jdo methods it is read and
	 * written only through loadNonProxyHost and storeNonProxyHost, so a managed instance stays in
	 * step with its StateManager.
	 */
	private String nonProxyHost;
	
	/**
	 * Default constructor.
	 */
	public NonProxyHost() {
	}
	
	/**
	 * Needs a current data store, because the duplicate check runs a query; if that query fails,
	 * getNonProxyHosts returns an empty list and the check passes.
	 */
	public NonProxyHost(String host) {

		// make sure this isnt a duplicate
		List<NonProxyHost> nonProxyHosts = getNonProxyHosts();
		for (NonProxyHost nph : nonProxyHosts) {
			// The comparison is exact and case-sensitive against each entry's parsed form; a null
			// host passes the loop and then fails at the replace call below.
			if (nph.getNonProxyHost().equals(host)) {
				log.error(obfuscatedStrings[5] + host + obfuscatedStrings[6]);
				// On a duplicate the object is left with a null field and nothing is stored.
				return;
			}
		}
		// The value is stored only after two substitutions, with table entry 4 and then entry 3;
		// getNonProxyHost removes those same entries again.
		String jdoReplace_thisNph = host.replace("", obfuscatedStrings[4]);
		jdoReplace_thisNph = jdoReplace_thisNph.replace("", obfuscatedStrings[3]);
		// A freshly constructed instance has jdoFlags 0, so storeNonProxyHost just assigns the
		// field.
		storeNonProxyHost(this, jdoReplace_thisNph);
	}
	
	/**
	 * Returns the stored form with the substitutions still in place; isNonProxyHost matches
	 * against this form, not the parsed one.
	 */
	public String getUnparsedNonProxyHost() {
		return loadNonProxyHost(this);
	}
	
	public String getNonProxyHost() {
		String jdoReplace_thisNph = loadNonProxyHost(this);
		// Entries 4 and 3 are removed in the reverse of the order the constructor applied them.
		jdoReplace_thisNph = jdoReplace_thisNph.replace(obfuscatedStrings[4], "");
		jdoReplace_thisNph = jdoReplace_thisNph.replace(obfuscatedStrings[3], "");
		return jdoReplace_thisNph;
	}

	/**
	 * Any exception from getting the store or running the query is logged and swallowed, and an
	 * empty list is returned, so callers cannot tell an empty store from a failed query.
	 */
	@SuppressWarnings("unchecked")
	public static List<NonProxyHost> getNonProxyHosts() {
		
		List<NonProxyHost> list;
		
		try { 
			DataStoreManager store = DataStoreManagerManager.getInstance().currentDataStoreManager();
			list = (List<NonProxyHost>) store.createQuery(NonProxyHost.class).execute();
		}
		catch (Exception e) {
			log.error(obfuscatedStrings[2]);
			list = new ArrayList<NonProxyHost>();
		}
		
		return list;
	}
	
	public static void removeNonProxyHosts() {
		DataStoreManager store = DataStoreManagerManager.getInstance().currentDataStoreManager();
		// Deletes every entry in one call; if the query fails, the empty fallback list is what
		// gets passed to delete.
		store.delete(getNonProxyHosts());
		return;
	}
	public static void removeNonProxyHost(String id) {
		DataStoreManager store = DataStoreManagerManager.getInstance().currentDataStoreManager();
		// The id must be a decimal datastore id; for example "42" builds identity 42 for this
		// class, while null or non-numeric text throws NumberFormatException, which is not caught
		// here.
		DataStoreIdentity identity = new DataStoreIdentity(Long.valueOf(id), NonProxyHost.class);
		store.delete(store.getObject(identity));
		return;
	}
	
	/**
	 * Returns on the first match, so with no stored entries, or a failed query, the result is
	 * false.
	 */
	public static boolean isNonProxyHost(String host) {
		if(host == null) {
			return false;
		}
		
		List<NonProxyHost> nonProxyHosts = NonProxyHost.getNonProxyHosts();
		for (NonProxyHost nonProxyHost : nonProxyHosts) {
			String thisHost = nonProxyHost.getUnparsedNonProxyHost();
			if (log.isDebugEnabled()) {
				log.debug(obfuscatedStrings[1] + host + obfuscatedStrings[0] + thisHost);
			}
			if(host.matches(thisHost)) {
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called from
	 * static field initializers, which cannot throw checked exceptions.
	 */
	static Class classForName ( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	/**
	 * These caches are filled lazily by the initializers below, so each Class is looked up once.
	 */
	static Class fieldClass;
	static Class managedClass;

	/* The field names of this class for use with 
	   JDO methods. */
	private static String[] jdoFieldNames = {
		xorDec(xorPrepare("")),
	};

	// The field classes of this class
	private static Class[] jdoFieldTypes = {
      fieldClass != null ? fieldClass : ( fieldClass = classForName( xorDec(xorPrepare("")) ) ),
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
	 * At 0, reads and writes go straight to the field, as for instances built by the constructors;
	 * jdoNewInstance sets 1 to route access through the StateManager; jdoReplaceFlags overwrites
	 * it. Being transient, a deserialized copy starts at 0.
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
          new NonProxyHost() );
    }
   
    /**
     * Called on the registered prototype by the JDO runtime: it builds a fresh instance, binds it
     * to sm and sets jdoFlags to 1 so field access is mediated.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance( StateManager sm ) {
    	NonProxyHost result = new NonProxyHost();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    public javax.jdo.spi.PersistenceCapable jdoNewInstance(StateManager sm, Object oid ) {
    	NonProxyHost result = new NonProxyHost();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        // jdoCopyKeyFieldsFromObjectId has an empty body here, so oid does not change the result.
        result.jdoCopyKeyFieldsFromObjectId( oid );
        return result;
    }

    /**
     * Absolute field numbers are this offset plus the local index. Although it is assigned after
     * the static block, 0 equals the default value, so registration sees the same number.
     */
    static private int jdoFieldOffset = 0;

    protected static int jdoGetManagedFieldCount() {
      return 1;
    }

    /**
     * n is absolute; subtracting the offset gives the local index, and only 0 is valid, anything
     * else throws IllegalArgumentException. The StateManager must be set, because it supplies the
     * new value.
     */
    public void jdoReplaceField( int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: nonProxyHost = jdoStateManager.replacingStringField( this, jdoFieldOffset + n ); break;
        default: throw new IllegalArgumentException();
      }
    }

    public void jdoReplaceFields( int[] fields ) {
      for ( int i = 0; i < fields.length; i++ ) jdoReplaceField( fields[ i ] );
    }

    /**
     * Hands the current field value to the StateManager; it needs the same non-null manager and
     * the same valid index as jdoReplaceField.
     */
    public void jdoProvideField( int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: jdoStateManager.providedStringField( this, jdoFieldOffset + n, nonProxyHost ); break;
        default: throw new IllegalArgumentException();
      }
    }

    public void jdoProvideFields( int[] fields ) {
      for ( int i = 0; i < fields.length; i++ ) jdoProvideField( fields[ i ] );
    }

    protected void jdoCopyField( NonProxyHost other, int n ) {
      switch ( n -= jdoFieldOffset ) {
        case 0: nonProxyHost = other.nonProxyHost; break;
        default: throw new IllegalArgumentException();
      }
    }

    /**
     * Both instances must share one StateManager, or IllegalArgumentException is thrown; if that
     * shared manager is null, IllegalStateException is thrown before anything is copied.
     */
    public void jdoCopyFields( Object obj, int[] fields ) {
      NonProxyHost other = ( NonProxyHost )obj;
      if ( other.jdoStateManager != jdoStateManager ) throw new IllegalArgumentException();
      if ( jdoStateManager == null ) throw new IllegalStateException();
      for ( int i = 0; i < fields.length; i++ ) {
        jdoCopyField( other, fields[ i ] );
      }
    }

    /**
     * This and the status queries below return null or false for an unmanaged instance instead of
     * failing.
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

    /**
     * Lets the StateManager load fields before writeObject serializes them.
     */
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
     * Synchronized so concurrent calls cannot interleave. An existing manager decides the
     * replacement and returns the manager to keep; a first attach needs
     * JDOPermission.SET_STATE_MANAGER when a SecurityManager is installed.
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
	 * Reads the field directly when jdoFlags is 0 or below, when no manager is attached, or when
	 * the manager reports field 0 loaded; otherwise the manager's getStringField supplies the
	 * value, given the current field as an argument.
	 */
	private static final String loadNonProxyHost(NonProxyHost jdoPersistenceCapableObject) {
		if(jdoPersistenceCapableObject.jdoFlags <= 0) {
			return jdoPersistenceCapableObject.nonProxyHost;
		}
		StateManager sm = jdoPersistenceCapableObject.jdoStateManager;
		if(sm == null) {
			return jdoPersistenceCapableObject.nonProxyHost;
		}
		int field = jdoFieldOffset + 0;
		if(sm.isLoaded( jdoPersistenceCapableObject, field)) {
			return jdoPersistenceCapableObject.nonProxyHost;
		}
		return sm.getStringField( jdoPersistenceCapableObject, field, jdoPersistenceCapableObject.nonProxyHost);
	}

	/**
	 * Assigns directly only when jdoFlags is exactly 0 or no manager is attached; otherwise it
	 * passes the old and new values to setStringField and does not assign the field itself.
	 */
	private static final void storeNonProxyHost(NonProxyHost jdoPersistenceCapableObject, String theValue) {
		if(jdoPersistenceCapableObject.jdoFlags == 0) {
			jdoPersistenceCapableObject.nonProxyHost = theValue;
			return;
		}
		StateManager sm = jdoPersistenceCapableObject.jdoStateManager;
		if(sm == null) {
			jdoPersistenceCapableObject.nonProxyHost = theValue;
			return;
		}
		sm.setStringField( jdoPersistenceCapableObject, (jdoFieldOffset + 0), jdoPersistenceCapableObject.nonProxyHost, theValue);
		
		return;
	}

	private void writeObject(ObjectOutputStream out) 
	throws IOException {
		// Must run before defaultWriteObject so a managed instance has its field loaded when
		// written; jdoStateManager and jdoFlags are transient and are not written.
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
	private static final long serialVersionUID = 3363518051821251888L;
	/**
	 * Static initializers run top to bottom, so this array is still null while the registration
	 * block runs; the default constructor used there must not touch it.
	 */
	private static String[] obfuscatedStrings = {xorDec(xorPrepare("")), xorDec(xorPrepare("")), 
		xorDec(xorPrepare("")), xorDec(xorPrepare("")), xorDec(xorPrepare("")), xorDec(xorPrepare("")), xorDec(xorPrepare(""))};

	// Decodes the obfuscated string constants: single characters get an extra XOR first.
	private static char[] xorPrepare(String s) {
		// Only a one-character input gets the extra XOR with 0x6b before xorDec; longer input
		// passes through unchanged. The array is a fresh copy, so modifying it leaves s alone.
		char toDec[] = s.toCharArray();
		if (toDec.length == 1) {
			toDec[0] ^= 0x6b;
		}
		return toDec;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5: indices 0 to 4 use 79,
	 * 125, 24, 123 and 107, and index 7 gives 7 % 5 = 2 and so key 24. Interning makes equal
	 * results share one String instance.
	 */
	private static String xorDec(char[] toDec) {
		for (int i = 0; i < toDec.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 107;
					break;
			}
			toDec[i] = (char) (toDec[i] ^ key);
		}
		return new String(toDec).intern();
	}
}
