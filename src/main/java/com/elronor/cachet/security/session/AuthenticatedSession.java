/*
 * Holds a logged-in user's session: its id, user id, start and expiry times in epoch milliseconds,
 * and a Base64 text key that getSecretKey turns into a SecretKey, which getSessionCookie then uses
 * to encrypt a GUID for the cookie. The five data fields are never touched directly; every access
 * goes through the static read/write accessors, which use the field itself or route through the
 * JDO StateManager, depending on jdoFlags and whether a manager is attached. The index-based
 * replace, provide and copy methods let a JDO implementation load and store those fields, and the
 * last static block registers the class with JDOImplHelper once every metadata array exists.
 */
package com.elronor.cachet.security.session;

import com.elronor.cachet.security.util.Encryptor;
import com.elronor.cachet.security.util.SecretKeyGenerator;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.GUIDGenerator;
import com.elronor.util.codec.Base64;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class AuthenticatedSession extends AbstractPersistableObject implements PersistenceCapable {
	
    /**
     * Persistent state; field index 0 is base64EncodedKey, 1 expiration, 2 sessionId, 3 started, 4
     * userId, and that order must match jdoFieldNames, jdoFieldTypes and every index switch below.
     */
    private String sessionId;
	private String userId;
    private long expiration;
	private long started;
	private String base64EncodedKey;

	/**
	 * Cached by getSessionCookie; being transient, it is not serialized and is rebuilt on first
	 * use after deserialization.
	 */
	private transient SessionCookie cookie;

    private static Logger logger = Logger.getLogger(fromXorChars(toXorChars("")));

    public static final String TOKEN_SYNC_NAME = 
        AuthenticatedSession.class.getName() + fromXorChars(toXorChars(""));

	/**
	 * Fixed so serialized sessions stay readable; changing the non-transient fields without care
	 * breaks reading older streams.
	 */
	private static final long serialVersionUID = -8934307959445765839L;

    AuthenticatedSession(String sessionId, String userId, String base64EncodedKey) {
		// Both expiration and started are set to the current time, so isExpired returns true as
		// soon as the clock passes that millisecond unless extendByMinutes moves expiration
		// forward.
		this(sessionId, userId, base64EncodedKey, new Date().getTime(), new Date().getTime());
	}

	AuthenticatedSession(String sessionId, String userId, String base64EncodedKey, long expiration, long started) {
		// Rejects null or empty values for the id, the user id and the key; the two long times are
		// not checked.
		if((userId == null) || (userId.length() == 0) || (sessionId == null) || (sessionId.length() == 0) || (base64EncodedKey == null) || (base64EncodedKey.length() == 0)) {
			throw new IllegalArgumentException();
		}
        // Writes go through the mutators; on a fresh instance jdoFlags is 0, so each value is
        // stored directly in its field.
        writeSessionId(this, sessionId);   
        writeUserId(this, userId);
        writeBase64EncodedKey(this, base64EncodedKey);		
		writeStarted(this, started);
		writeExpiration(this, expiration);
		// Its return value is discarded, so construction still succeeds when the key cannot be
		// turned into a SecretKey.
		getSecretKey();   // logs a fatal error if the stored key cannot be decoded
	}

	/**
	 * Builds the cookie once from the session id, user id and start time, plus a GUID encrypted
	 * with this session's key, and then returns the same object on every later call; later changes
	 * to the fields are not reflected in it.
	 */
	SessionCookie getSessionCookie() {
        if ( cookie == null )
		cookie = new SessionCookie(readSessionId(this), readUserId(this), readStarted(this), 
			Encryptor.encryptString(GUIDGenerator.getInstance().getGUID(encodedStrings[5]), getSecretKey()));
        return cookie;
	}

	/**
	 * Decodes the stored Base64 text and passes the bytes to SecretKeyGenerator; any exception is
	 * logged at fatal level and turned into a null return, so callers must allow for null.
	 */
	SecretKey getSecretKey() {
		try {
			return SecretKeyGenerator.generate(Base64.decode(readBase64EncodedKey(this)), encodedStrings[0]);
		} catch(Exception e) {
			logger.fatal(e);
		}

		return null;
	}

	boolean isExpired() {
		// Uses a strict after, so at the exact expiration millisecond the session is not yet
		// expired.
		return new Date().after(new Date(readExpiration(this)));
	}

	/**
	 * Sets expiration to now plus the given minutes, not to the old expiration plus them: called
	 * with 30 at 10:00, expiry becomes 10:30 whatever it was before; a negative value puts it in
	 * the past.
	 */
	void extendByMinutes(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutes);
        writeExpiration(this, calendar.getTime().getTime());
	}
	
	int getMinutesRemaining() {
		// The cast to int applies to the millisecond difference before dividing, and integer
		// division truncates toward zero: 150000 ms left gives 2, and 30000 ms past expiry gives
		// 0, not -1.
		return (int) (readExpiration(this) - new Date().getTime()) / 60000;
	}
	
	long getMillisRemaining() {
		// Goes negative once the session has expired.
		return (readExpiration(this) - new Date().getTime());
	}

    long getStarted() {
        return readStarted(this);
    }

	public String getUserId() {
		return readUserId(this);
	}

    public String getSessionId() {
        return readSessionId(this);
    }

    public long getExpiration() {
        return readExpiration(this);
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Interleaves labels from encodedStrings with the id, user id and the two times rendered
        // through Date.toString.
        buff.append(encodedStrings[4])
            .append(readSessionId(this))
            .append(encodedStrings[3])
            .append(readUserId(this))
            .append(encodedStrings[2])
            .append(new Date(readStarted(this)).toString())
            .append(encodedStrings[1])
            .append(new Date(readExpiration(this)).toString());
        return buff.toString();
    }

  /** Helper method for Class.forName().
   * @param className class name
   * @return named class
   */
  static Class loadClass(String className) {
    // Turns ClassNotFoundException into NoClassDefFoundError; during static initialization this
    // aborts loading of the whole class.
    try { 
      return Class.forName (className); 
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage()); 
    }
  }

  /** Number of managed fields declared by superclasses; stays 0. */
  private static int jdoInheritedFieldCount;

  /** Field name to index mapping. */
  private static String jdoFieldNames[] = {
     fromXorChars(toXorChars("")),
     fromXorChars(toXorChars("")),
     fromXorChars(toXorChars("")),
     fromXorChars(toXorChars("")),
     fromXorChars(toXorChars(""))
  };

  /**
   * Never assigned, so registration reports no persistence-capable superclass.
   */
  private static Class jdoPersistenceCapableSuperclass;

  /**
   * Transient, so a deserialized copy starts detached, with no manager and jdoFlags 0.
   */
  protected transient javax.jdo.spi.StateManager jdoStateManager;
  /**
   * Controls the accessors: reads bypass the manager when the value is 0 or negative, writes
   * bypass it only when it is exactly 0; in JDO, LOAD_REQUIRED is 1.
   */
  protected transient byte jdoFlags;


    /** Creates new instance during state transitions. */
    @Override
  public PersistenceCapable jdoNewInstance (javax.jdo.spi.StateManager sm) {
    AuthenticatedSession result = new AuthenticatedSession();
    // Marks the new instance as needing a load so that field reads go through the state manager
    // until it replaces the flags.
    result.jdoFlags = LOAD_REQUIRED;
    result.jdoStateManager = sm;
    return result;
  }

  /** Initialize Key Field Values from ObjectId. */
  @Override
  public void jdoCopyKeyFieldsFromObjectId (Object oid) {
  }

  /** Creates new instance during state transitions. */
  @Override
  public PersistenceCapable jdoNewInstance (javax.jdo.spi.StateManager sm, Object oid) {
    AuthenticatedSession result = new AuthenticatedSession();
    result.jdoFlags = LOAD_REQUIRED;
    result.jdoStateManager = sm;
    result.jdoCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  /** Field count. */
  protected static int jdoGetManagedFieldCount () {
    return 5;
  }

  /** Replacing a single field. */
  @Override
  public void jdoReplaceField (int index) {
    // jdoInheritedFieldCount is 0, so absolute and local field numbers coincide; an index of 5 or
    // more hits the default branch and throws.
    index = index - jdoInheritedFieldCount;
    if ( index < 0 ) throw new IllegalArgumentException();
    switch (index) {
      case 0: 
        base64EncodedKey = jdoStateManager.replacingStringField (this, jdoInheritedFieldCount + index); 
        return;
      case 1: 
        expiration = jdoStateManager.replacingLongField (this, jdoInheritedFieldCount + index); 
        return;
      case 2: 
        sessionId = jdoStateManager.replacingStringField (this, jdoInheritedFieldCount + index); 
        return;
      case 3: 
        started = jdoStateManager.replacingLongField (this, jdoInheritedFieldCount + index); 
        return;
      case 4: 
        userId = jdoStateManager.replacingStringField (this, jdoInheritedFieldCount + index); 
        return;
      default: throw new IllegalArgumentException();
    }
  }

  /** Replacing multiple fields. */
  @Override
  public void jdoReplaceFields (int[] indices) {
    // Applies the indices in the order given; an invalid index throws part-way, leaving the
    // earlier fields already replaced.
    for (int i=0; i<indices.length; i++) jdoReplaceField (indices[i]);
  }

  /** Provide a single field. */
  @Override
  public void jdoProvideField (int index) {
    index = index - jdoInheritedFieldCount;
    if ( index < 0 ) throw new IllegalArgumentException();
    switch (index) {
      case 0: 
        jdoStateManager.providedStringField (this, jdoInheritedFieldCount + index, base64EncodedKey); 
        return;
      case 1: 
        jdoStateManager.providedLongField (this, jdoInheritedFieldCount + index, expiration); 
        return;
      case 2: 
        jdoStateManager.providedStringField (this, jdoInheritedFieldCount + index, sessionId); 
        return;
      case 3: 
        jdoStateManager.providedLongField (this, jdoInheritedFieldCount + index, started); 
        return;
      case 4: 
        jdoStateManager.providedStringField (this, jdoInheritedFieldCount + index, userId); 
        return;
      default: throw new IllegalArgumentException();
    }
  }

  /** Provide multiple fields. */
  @Override
  public void jdoProvideFields (int[] indices) {
    for (int i=0; i<indices.length; i++) jdoProvideField (indices[i]);
  }

  /** Copy a single field from another instance of the same class. */
  protected void jdoCopyField (AuthenticatedSession c, int index) {
    index = index - jdoInheritedFieldCount;
    if ( index < 0 ) throw new IllegalArgumentException();
    switch (index) {
      case 0: 
        base64EncodedKey = c.base64EncodedKey; 
        return;
      case 1: 
        expiration = c.expiration; 
        return;
      case 2: 
        sessionId = c.sessionId; 
        return;
      case 3: 
        started = c.started; 
        return;
      case 4: 
        userId = c.userId; 
        return;
      default: throw new IllegalArgumentException();
    }
  }

  /** Copy multiple fields from another instance of the same class. */
  @Override
  public void jdoCopyFields (Object other, int[] indices) {
    AuthenticatedSession o = (AuthenticatedSession)other;
    // Both instances must share one non-null state manager; an argument of another class fails the
    // cast with ClassCastException before these checks run.
    if (o.jdoStateManager != this.jdoStateManager) throw new IllegalArgumentException();
    if (jdoStateManager == null) throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++) {
      jdoCopyField(o, indices[i]);
    }
  }

  @Override
  public PersistenceManager jdoGetPersistenceManager () {
    // Detached or transient instances have no manager, so every state query returns null or false
    // and the two notification methods do nothing.
    if (jdoStateManager == null) return null;
    return jdoStateManager.getPersistenceManager (this);
  }

  @Override
  public Object jdoGetObjectId () {
    if (jdoStateManager == null) return null;
    return jdoStateManager.getObjectId (this);
  }

  @Override
  public Object jdoGetTransactionalObjectId () {
    if (jdoStateManager == null) return null;
    return jdoStateManager.getTransactionalObjectId (this);
  }

  @Override
  public boolean jdoIsDeleted () {
    if (jdoStateManager == null) return false;
    return jdoStateManager.isDeleted (this);
  }

  @Override
  public boolean jdoIsDirty () {
    if (jdoStateManager == null) return false;
    return jdoStateManager.isDirty (this);
  }

  @Override
  public boolean jdoIsNew () {
    if (jdoStateManager == null) return false;
    return jdoStateManager.isNew (this);
  }

  @Override
  public boolean jdoIsPersistent () {
    if (jdoStateManager == null) return false;
    return jdoStateManager.isPersistent (this);
  }

  @Override
  public boolean jdoIsTransactional () {
    if (jdoStateManager == null) return false;
    return jdoStateManager.isTransactional (this);
  }

  @Override
  public void jdoPreSerialize () {
    if (jdoStateManager == null) return;
    jdoStateManager.preSerialize (this);
  }

  @Override
  public void jdoMakeDirty(String fieldName) {
    if (jdoStateManager == null) return;
    jdoStateManager.makeDirty (this, fieldName);
  }

  /** Replaces field flags. */
  @Override
  public void jdoReplaceFlags () {
    if (jdoStateManager == null) return;
    jdoFlags = jdoStateManager.replacingFlags(this);
  }

  /** Replaces the state manager. */
  @Override
  public synchronized void jdoReplaceStateManager (javax.jdo.spi.StateManager sm) throws SecurityException {
    // An attached manager decides on the swap itself; only the first attachment is checked against
    // JDOPermission.SET_STATE_MANAGER when a SecurityManager is installed.
    if (this.jdoStateManager != null) {
      this.jdoStateManager = this.jdoStateManager.replacingStateManager (this, sm);
    } else {
      SecurityManager sec = System.getSecurityManager();
      if (sec != null) sec.checkPermission (JDOPermission.SET_STATE_MANAGER);
      this.jdoStateManager = sm;
    }
  }

  /** No key fields to copy. */
    @Override
    public void jdoCopyKeyFieldsToObjectId (PersistenceCapable.ObjectIdFieldSupplier fm, Object oid) {
  }

  /** No key fields to copy. */
  @Override
  public void jdoCopyKeyFieldsToObjectId (Object oid) {
  }

  /** No key fields to copy. */
  @Override
  public void jdoCopyKeyFieldsFromObjectId (PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) {
  }

  /** ObjectId field initialization. */
  @Override
  public Object jdoNewObjectIdInstance () {
      // No key fields are declared, so no object id instance is built here.
      return null;
  }

  /** ObjectId field initialization. */
  @Override
  public Object jdoNewObjectIdInstance (String oid) {
      return null;
  }


  /** Field accessor. */
  private static final String readBase64EncodedKey (AuthenticatedSession c) {
    // Returns the raw field when reads are permitted or no manager is attached, or when the
    // manager reports the field loaded; otherwise the manager supplies the value, and the current
    // field value goes along as its argument.
    if (c.jdoFlags <= 0) return c.base64EncodedKey;
    if ( c.jdoStateManager == null ) return c.base64EncodedKey;
    int fieldNumber = jdoInheritedFieldCount + 0;
    if ( c.jdoStateManager.isLoaded (c, fieldNumber) ) return c.base64EncodedKey;
    return c.jdoStateManager.getStringField (c, fieldNumber, c.base64EncodedKey);
  }

  /** Field mutator. */
  private static final void writeBase64EncodedKey (AuthenticatedSession c, java.lang.String valKey) {
    // Without a manager, or with flags at 0, the value is stored directly; otherwise the manager
    // receives the old and new values and is responsible for storing the field and tracking the
    // change.
    if ( c.jdoFlags == 0 ) {
      c.base64EncodedKey = valKey;
      return;
    }
    if ( c.jdoStateManager == null ) {
      c.base64EncodedKey = valKey;
      return;
    }
    c.jdoStateManager.setStringField (c, jdoInheritedFieldCount + 0, c.base64EncodedKey, valKey);
  }

  /** Field accessor. */
  private static final long readExpiration (AuthenticatedSession c) {
    if (c.jdoFlags <= 0) return c.expiration;
    if ( c.jdoStateManager == null ) return c.expiration;
    int fieldNumber = jdoInheritedFieldCount + 1;
    if ( c.jdoStateManager.isLoaded (c, fieldNumber) ) return c.expiration;
    return c.jdoStateManager.getLongField (c, fieldNumber, c.expiration); 
  }

  /** Field mutator. */
  private static final void writeExpiration (AuthenticatedSession c, long val) {
    if ( c.jdoFlags == 0 ) {
      c.expiration = val;
      return;
    }
    if ( c.jdoStateManager == null ) {
      c.expiration = val;
      return;
    }
    c.jdoStateManager.setLongField (c, jdoInheritedFieldCount + 1, c.expiration, val);
  }

  /** Field accessor. */
  private static final java.lang.String readSessionId (AuthenticatedSession c) {
    if (c.jdoFlags <= 0) return c.sessionId;
    if ( c.jdoStateManager == null ) return c.sessionId;
    int fieldNumber = jdoInheritedFieldCount + 2;
    if ( c.jdoStateManager.isLoaded (c, fieldNumber) ) return c.sessionId;
    return c.jdoStateManager.getStringField (c, fieldNumber, c.sessionId);
  }

  /** Field mutator. */
  private static final void writeSessionId (AuthenticatedSession c, java.lang.String valId) {
    if ( c.jdoFlags == 0 ) {
      c.sessionId = valId;
      return;
    }
    if ( c.jdoStateManager == null ) {
      c.sessionId = valId;
      return;
    }
    c.jdoStateManager.setStringField (c, jdoInheritedFieldCount + 2, c.sessionId, valId);
  }

  /** Field accessor. */
  private static final long readStarted (AuthenticatedSession c) {
    if (c.jdoFlags <= 0) return c.started;
    if ( c.jdoStateManager == null ) return c.started;
    int fieldNumber = jdoInheritedFieldCount + 3;
    if ( c.jdoStateManager.isLoaded (c, fieldNumber) ) return c.started;
    return c.jdoStateManager.getLongField (c, fieldNumber, c.started);
  }

  /** Field mutator. */
  private static final void writeStarted (AuthenticatedSession c, long val) {
    if ( c.jdoFlags == 0 ) {
      c.started = val;
      return;
    }
    if ( c.jdoStateManager == null ) {
      c.started = val;
      return;
    }
    c.jdoStateManager.setLongField (c, jdoInheritedFieldCount + 3, c.started, val);
  }

  /** Field accessor. */
  private static final java.lang.String readUserId (AuthenticatedSession c) {
    if (c.jdoFlags <= 0) return c.userId;
    if ( c.jdoStateManager == null ) return c.userId;
    int fieldNumber = jdoInheritedFieldCount + 4;
    if ( c.jdoStateManager.isLoaded (c, fieldNumber) ) return c.userId;
    return c.jdoStateManager.getStringField (c, fieldNumber, c.userId);
  }

  /** Field mutator. */
  private static final void writeUserId (AuthenticatedSession c, java.lang.String valUserId) {
    if ( c.jdoFlags == 0 ) {
      c.userId = valUserId;
      return;
    }
    if ( c.jdoStateManager == null ) {
      c.userId = valUserId;
      return;
    }
    c.jdoStateManager.setStringField (c, jdoInheritedFieldCount + 4, c.userId, valUserId);
  }

  /** Method called on serialization. */
  private void writeObject (ObjectOutputStream out) throws IOException {
    // Gives an attached manager the chance to prepare the fields before default serialization
    // writes them; the transient manager, flags and cookie are not written.
    jdoPreSerialize();
    out.defaultWriteObject();
  }

  /** Method called on deserialization. */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }


  // Decoding of obfuscated string literals

    private static String[] encodedStrings;
    /**
     * XORs the single character with 'A' only when the string is exactly one character long; all
     * other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if ( c.length == 1 ) c[0] ^= 'A';
        return c;
    }
    /**
     * XORs each character with a mask chosen by its position modulo 5 (char 7, 't', '7', 'w', 'A'
     * for positions 0 to 4), then interns the result; it modifies the passed array in place.
     */
    private static String fromXorChars(char[] s) {
        char mask1 = 'A';
        char mask2 = '7';
        char mask3 = 7;
        char mask4 = 'w';
        char mask5 = 't';
        for (int i = 0, n = s.length; i < n; i++) {
            char mask;
            switch (i % 5) {
            case 0: mask = mask3; break;
            case 1: mask = mask5; break;
            case 2: mask = mask2; break;
            case 3: mask = mask4; break;
            default: mask = mask1;
            }
            s[i] = (char)(s[i] ^ mask);
        }
        return (new String(s)).intern();
    }	

    static Class stringClass;
    static Class own$class;
    static {
        // Must run before jdoFieldTypes and the registration block, since registration reads
        // encodedStrings[5]; static initializers run in textual order.
        encodedStrings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
        };
    }

    /**
     * The ternaries load the String class once through loadClass and reuse the cached stringClass
     * for later entries; the types line up with indices 0 to 4, String and long alternating.
     */
    private static Class[] jdoFieldTypes = {
        stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
        long.class,
        stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
        long.class,
        stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))
    };

    private static byte[] jdoFieldFlags = {21, 21, 21, 21, 21};

    // Registers the class with the JDO implementation helper
    static {
        // Placed last so that the names, types, flags and encodedStrings are all set; moved
        // earlier, it would pass null arrays. The registered instance comes from the protected
        // no-argument constructor, which skips the argument checks.
        JDOImplHelper.registerClass(own$class != null ? own$class : (own$class = loadClass(encodedStrings[5])), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new AuthenticatedSession());
    }

  /**
   * Creates an empty instance that bypasses validation; it serves only for registration and for
   * jdoNewInstance, which fill the fields afterwards.
   */
  protected AuthenticatedSession() {}
    
}
