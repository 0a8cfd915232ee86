/*
 * Represents one persistable cipher suite record that holds only a name, and offers static lookups
 * that run queries through the current data store manager: all records, all records sorted by
 * their position in the default SSL server socket factory's supported suites, their names, or one
 * record by name. The getter and setter go through readCipherSuitesName and writeCipherSuitesName.
 * These use the JDO state manager when one is attached and the flags call for it, so plain
 * accessors stay in step with persistence. The static initializer registers the single managed
 * field with JDOImplHelper, and the jdo* methods let a state manager replace, provide and copy
 * that field by its offset from fieldBase. Equality and hash code depend only on the name.
 */
package com.elronor.clustercontroller.ciphersuites;

import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Defines an enumeration of avaialable SSL/TLS cipher suites.
 */
public class RestrictedAvailableCipherSuite extends AbstractPersistableObject
         implements javax.jdo.spi.PersistenceCapable {

	/**
	 * Besides the read and write helpers, only the jdo* methods touch this field directly; all
	 * other code reaches it through the getter and setter.
	 */
	private String cipherSuitesName;
	/**
	 * Used as the field name in getByName's equality filter and as the single entry of fieldNames
	 * registered with JDO; it is computed at class initialization by passing a literal through
	 * toXorChars and then fromXorChars.
	 */
	public static final String NAME = fromXorChars(toXorChars(""));

	/**
	 * Accessor for the name of the cipher suite
	 * 
	 * @return cipher suite name
	 */
	public String getCipherSuitesName() {
		// Goes through the read helper so that an instance whose field is not yet loaded gets the
		// value from its state manager.
		return readCipherSuitesName(this);
	}

	/**
	 * Mutator for the name of the cipher suite
	 * 
	 * @param cipherSuitesName name of the cipher suite
	 */
	public void setCipherSuitesName(String cipherSuitesName) {
		// Goes through the write helper so that a managed instance reports the change to its state
		// manager instead of only assigning the field.
		writeCipherSuitesName(this, cipherSuitesName);
	}

	/**
	 * Gets a collection of ALL of the available cipher suites
	 * 
	 * @return a collection of all available cipher suites
	 * @throws Exception
	 */
	public static java.util.ArrayList<RestrictedAvailableCipherSuite> getAll()
			 throws Exception {
		// An unfiltered query over every stored record; the cast on the next line assumes execute
		// returns an ArrayList.
		final Query query = DataStoreManagerManager.getInstance().currentDataStoreManager()
				 .createQuery(RestrictedAvailableCipherSuite.class);
		return (java.util.ArrayList<RestrictedAvailableCipherSuite>) query.execute();
	}

	
	/**
	 * Gets all available Ciphers as an orderd Collection
	 * 
	 * @return collection of all availble cipher suites ordered by their position
	 *         among the supported cipher suites of the default SSL server socket factory
	 * @throws Exception if persistence layer cannot be used
	 */
	public static java.util.Collection<RestrictedAvailableCipherSuite> getAllOrdered()
	throws Exception {
	  // the order is taken from the default SSL server socket factory's supported cipher suites
	  final java.util.List allSuitesAsArray =
		java.util.Arrays.asList(((( javax.net.ssl.SSLServerSocketFactory) (javax.net.ssl.SSLServerSocketFactory.getDefault()))).getSupportedCipherSuites());
	  // The comparator orders suites by their index in the supported list. It never returns 0 for
	  // two distinct objects, so records with equal names are both kept. A name missing from the
	  // list gets index -1 and sorts ahead of listed ones. Example: with A at index 2 and B at
	  // index 5, 2 > 5 is false, so compare(A, B) returns -1 and A comes first.
	  java.util.SortedSet set =
		 new java.util.TreeSet(new java.util.Comparator<RestrictedAvailableCipherSuite>() {
		   public int compare(	RestrictedAvailableCipherSuite o1,
								RestrictedAvailableCipherSuite o2) {
		     // The identity check is the only way to get 0, and null is placed before any non-null
		     // suite.
		     if (o1 == o2) return 0;
		     if (o1== null) return -1;
		     if (o2== null) return 1;
		     return
		      (	allSuitesAsArray.indexOf(o1.getCipherSuitesName()) >
		      		allSuitesAsArray.indexOf(o2.getCipherSuitesName())) ?
						1 : -1;
		   }});
	  
	  final Query query = DataStoreManagerManager.getInstance().currentDataStoreManager()
		.createQuery(RestrictedAvailableCipherSuite.class);
	  // Each queried record is inserted through the comparator, so the returned set is already
	  // ordered.
	  set.addAll (query.execute());
	  return set;
	}
	
	/**
	 * Gets the names of all available ciphers as an array
	 * 
	 * @return array of names in the order returned by getAll()
	 * @throws Exception if persistence layer cannot be used
	 */
	public static String [] getAllByName() throws Exception {
		final java.util.ArrayList<RestrictedAvailableCipherSuite> cipherList = getAll();
		// The array is sized from the list, and the loop fills it in getAll's order, so an empty
		// list yields an empty array.
		final String [] names = new String[cipherList.size()];
		int i = 0;
		for (RestrictedAvailableCipherSuite cipher : cipherList) {
			names[i++] = cipher.getCipherSuitesName();
		}
		return names;
	}

	
	/**
	 * Fetches a SSL/TLS cipher suite identified by the input name
	 * 
	 * @param name name of the cipher suite
	 * @return the RestrictedAvailableCipherSuite identified by the input name
	 */
	public static RestrictedAvailableCipherSuite getByName(String name) {
		final Query query = DataStoreManagerManager.getInstance().currentDataStoreManager()
				 .createQuery(RestrictedAvailableCipherSuite.class);
		// Restricts the query to records whose name field equals the given name; findOnly returns
		// the single result, and the configurator treats a null result as not found.
		query.appendEQ(NAME, name);
		return (RestrictedAvailableCipherSuite) query.findOnly();
	}

	/**
	 * Creates a copy of this cipher suite
	 * 
	 * @return the copy
	 */
	public Object copy() {
		// The copy is a fresh instance with no state manager, so only the name is carried over,
		// not any persistence state.
		RestrictedAvailableCipherSuite o = new RestrictedAvailableCipherSuite();
		copyFieldsInto(o);
		return o;
	}

	private void copyFieldsInto(Object to) {
		// A null target is ignored; any other non-matching type fails at the cast below.
		if (to == null) return;
		((RestrictedAvailableCipherSuite)to).setCipherSuitesName(
		   this.getCipherSuitesName());
	}

	// boilerplate equals() and hashCode()

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes, so a subclass instance is never equal to this class.
		if (o == null || getClass() != o.getClass()) return false;

		RestrictedAvailableCipherSuite that = (RestrictedAvailableCipherSuite) o;

		// A null-safe name comparison: two suites with null names are equal, and null never equals
		// a non-null name.
		if (this.getCipherSuitesName() != null ? !this
				 .getCipherSuitesName().equals(that.getCipherSuitesName())
					 : that.getCipherSuitesName() != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null name hashes to 0, and any other name uses String.hashCode.
		return (this.getCipherSuitesName() != null ? this.getCipherSuitesName()
				 .hashCode() : 0);
	}

  
  /**
   * Turns the checked ClassNotFoundException into an unchecked error so that it can be called from
   * static field initializers.
   */
  static Class classForName(String name) {	
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
  } 
  /* decoding of XOR-obfuscated string constants */
   private static char[] toXorChars (String source){ 
	final char [] chars = source.toCharArray();
	// Changes only a one-character input, XORing that character with 41; empty or longer input
	// comes back as its unchanged char array.
	if(chars.length == 1) chars[0] ^= (char) 41; 
	return chars;
  }  
  private static String fromXorChars(final char[] source) {
    int i=0;
    final char [] stringChars = source;
    for (final int length = stringChars.length; i < length; i++) {
      // XORs each character in place with a key picked by position mod 5 (10, 101, 62, 78, 41);
      // for example, index 7 gives 7 % 5 = 2, so key 62.
      stringChars[i] = (char) (stringChars[i]^ ((i%5 == 0)? (char) 10 : 
      ((i % 5 == 1)? (char) 101 : ((i % 5 == 2)? (char) 62  : 
      ((i % 5 == 3)? (char) 78 : (char) 41 )))));
     
    }
    // Interning makes equal results share one String instance.
    return new String(stringChars).intern();
  }  
	private static final long serialVersionUID = -8729668264767697919L;
    static Class stringClass;
    static Class persistentClass;
  /**
   * Never assigned in this class, so it stays 0 and the single managed field has absolute index 0.
   */
  private static int fieldBase;
  /**
   * fieldNames, fieldTypes and fieldFlags are parallel one-entry arrays, matching the count of 1
   * from jdoGetManagedFieldCount.
   */
  private static String[] fieldNames=
    new String[]{NAME};
  private static Class[] fieldTypes=new Class[]{
    stringClass != null ? stringClass : (stringClass = classForName(fromXorChars(toXorChars("")))
    ) };
  private static byte[] fieldFlags= new byte[]{21};
  private static Class persistenceSuperclass;
  /**
   * Transient, so it is never serialized. A null value means the instance is unmanaged, and the
   * accessors then use the field directly.
   */
  protected transient javax.jdo.spi.StateManager jdoStateManager;
  protected transient byte jdoFlags;
    
  static  {
    // Runs once at class load and hands JDOImplHelper the field metadata plus a prototype
    // instance, whose jdoNewInstance methods create managed copies.
    javax.jdo.spi.JDOImplHelper.registerClass(
        persistentClass != null ? persistentClass : (persistentClass = classForName(fromXorChars(toXorChars(""))
        )),
      fieldNames, fieldTypes, fieldFlags, 
      persistenceSuperclass,
      new RestrictedAvailableCipherSuite());
  }

  public javax.jdo.spi.PersistenceCapable jdoNewInstance(
    javax.jdo.spi.StateManager sm) {
    RestrictedAvailableCipherSuite result=
      new RestrictedAvailableCipherSuite();
    result.jdoStateManager=sm;
    // LOAD_REQUIRED is above READ_WRITE_OK, so reads are routed to the state manager until the
    // flags are replaced.
    result.jdoFlags=LOAD_REQUIRED;
    return result;
  }
  
  public javax.jdo.spi.PersistenceCapable jdoNewInstance(
    javax.jdo.spi.StateManager sm, Object o) {
    RestrictedAvailableCipherSuite result=
      new RestrictedAvailableCipherSuite();
    result.jdoStateManager=sm;
    result.jdoFlags=LOAD_REQUIRED;
    // This call does nothing here, because the key-copy methods below are empty.
    result.jdoCopyKeyFieldsFromObjectId(o);
    return result;
  }
  
  protected static int jdoGetManagedFieldCount() {
    return 1;
  }
  
  public void jdoReplaceField(int field) {
    // Only offset 0 is valid; for example, with fieldBase 0, field 0 selects the name and field 1
    // throws IllegalArgumentException.
    int offset=field-fieldBase;
    if (offset < 0)
       throw new IllegalArgumentException();
    switch (offset) {
      case 0:
        cipherSuitesName=jdoStateManager.replacingStringField(this,
          field);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoReplaceFields(int[] fields) {
    for (int i=0; i < fields.length; i++)
      jdoReplaceField(fields[i]);
  }

  public void jdoProvideField(int field) {
    int offset=field-fieldBase;
    if (offset < 0)
       throw new IllegalArgumentException();
    switch (offset) {
      case 0:
        // Hands the current name to the state manager, as the mirror of jdoReplaceField.
        jdoStateManager.providedStringField(this,
          field,cipherSuitesName);
        return;
      default:
        throw new IllegalArgumentException();
    }
  }

  public void jdoProvideFields(int[] fields) {
    for (int i=0; i < fields.length; i++)
      jdoProvideField(fields[i]);
  }

  protected void jdoCopyField(RestrictedAvailableCipherSuite sfc,
    int field) {
    int offset=field-fieldBase;
    if (offset < 0)
      throw new IllegalArgumentException();
    switch (offset) {
      case 0:
        cipherSuitesName=sfc.cipherSuitesName;
        return;
      default:
        throw new IllegalArgumentException();
    }
  }
  
  public void jdoCopyFields(Object o, int[] fields) {
    RestrictedAvailableCipherSuite sfc=(RestrictedAvailableCipherSuite)o;
    // The check order matters: two unmanaged instances pass the mismatch test because both
    // managers are null, and then fail with IllegalStateException.
    if (sfc.jdoStateManager != jdoStateManager)
       throw new IllegalArgumentException();
    if (jdoStateManager == null) throw new IllegalStateException();
    for (int i=0; i < fields.length; i++)
      jdoCopyField(sfc,fields[i]);
  }

  public javax.jdo.PersistenceManager jdoGetPersistenceManager() {
    // Unmanaged instances report null identities here and false from every status query below.
    return jdoStateManager == null ? null : jdoStateManager.
      getPersistenceManager(this);
  }

  public Object jdoGetObjectId() {
    return  jdoStateManager == null ? null : jdoStateManager.getObjectId(
      this);
  }

  public Object jdoGetTransactionalObjectId() {
    return  jdoStateManager == null ? null : jdoStateManager.
      getTransactionalObjectId(this);
  }
  
  public boolean jdoIsDeleted() {
    return jdoStateManager == null  ? false : jdoStateManager.isDeleted(this);
  }
  
  public boolean jdoIsDirty() {
    return jdoStateManager == null  ? false : jdoStateManager.isDirty(this);
  }
  
  public boolean jdoIsNew() {
    return jdoStateManager == null  ? false : jdoStateManager.isNew(this);
  }
    
  public boolean jdoIsPersistent() {
    return  jdoStateManager == null ? false : jdoStateManager.isPersistent(
      this);
  }
  
  public boolean jdoIsTransactional() {
    return  jdoStateManager == null ? false : jdoStateManager.
      isTransactional(this);
  }
      
  public void jdoPreSerialize() {
    if (jdoStateManager == null)
      return;
    jdoStateManager.preSerialize(this);
  }
 
  public void jdoMakeDirty(String field) {
     if (jdoStateManager != null)
       jdoStateManager.makeDirty(this,field);
  }

  public void jdoReplaceFlags() {
    if (jdoStateManager == null)
       return;
    jdoFlags=jdoStateManager.replacingFlags(this);
  }
  
  /**
   * Once an instance is managed, its current state manager decides the replacement. The first
   * assignment instead needs the SET_STATE_MANAGER permission when a security manager is
   * installed.
   */
  public synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm)
     throws SecurityException {
    if (jdoStateManager != null) {
      jdoStateManager=jdoStateManager.replacingStateManager(this,sm);
      return;
    }
    SecurityManager security=System.getSecurityManager();
    if (security != null)
      security.checkPermission(javax.jdo.spi.JDOPermission.SET_STATE_MANAGER);
    jdoStateManager=sm; 
  }

  /**
   * These do nothing and return null, so this class supplies no object-id values of its own.
   */
  public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.
    ObjectIdFieldSupplier fm, Object o) {
  }
  
  public void jdoCopyKeyFieldsToObjectId(Object o) {

  }
  
  public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.
    ObjectIdFieldConsumer fm, Object o) {
  }

  public void jdoCopyKeyFieldsFromObjectId(Object o) {
  }
  
  public Object jdoNewObjectIdInstance() {
    return null;
  }

  public Object jdoNewObjectIdInstance(String s) {
    return null;
  }

  /**
   * Reads the field directly when the flags are at most READ_WRITE_OK, when there is no state
   * manager, or when the field is already loaded. Otherwise the state manager supplies the value,
   * given the current one.
   */
  private static final String readCipherSuitesName(RestrictedAvailableCipherSuite instance) {
    if (instance.jdoFlags <= READ_WRITE_OK)
      return instance.cipherSuitesName;
    if (instance.jdoStateManager == null)
      return instance.cipherSuitesName;
    int base=RestrictedAvailableCipherSuite.fieldBase;
    if (instance.jdoStateManager.isLoaded(instance, base))
      return instance.cipherSuitesName;
    return instance.jdoStateManager.getStringField(instance, base,
      instance.cipherSuitesName);
  }
  
  /**
   * Assigns directly only when the flags equal READ_WRITE_OK or there is no state manager.
   * Otherwise the state manager receives both the old and new values and handles the change.
   * Because reads test <= but writes test ==, the read-only flag (-1) reads directly yet writes
   * through the manager.
   */
  private static final void writeCipherSuitesName(RestrictedAvailableCipherSuite instance,
    String s) {
    if (instance.jdoFlags == READ_WRITE_OK) {
      instance.cipherSuitesName=s;
      return;
    }
    if (instance.jdoStateManager == null) {
      instance.cipherSuitesName=s;
    } else
    instance.jdoStateManager.setStringField(instance, fieldBase+0,
      instance.cipherSuitesName, s);
  }

  private void writeObject(ObjectOutputStream w) throws IOException {
    // Lets the state manager prepare the fields before default serialization writes them; the
    // transient manager and flags are skipped.
    jdoPreSerialize();
    w.defaultWriteObject();
  } 
  
  private void readObject(ObjectInputStream r) throws IOException,
    ClassNotFoundException {
    r.defaultReadObject();
  }

}
