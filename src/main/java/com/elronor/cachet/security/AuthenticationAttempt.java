/*
 * Stores one user's count of authentication attempts and the time of the latest one, and lets a
 * JDO state manager persist it. The constructor, getters and incrementCounter never touch the
 * fields directly; they go through the static read and write helpers. Those helpers use the plain
 * field when jdoFlags is zero or no state manager is attached, and otherwise hand the access to
 * the StateManager. The static initializer registers the field names, types and flags with
 * JDOImplHelper. Relative to fieldIndexBase, attemptNumber is field 0, timestamp field 1 and
 * userId field 2, and every switch and helper must keep that same numbering.
 */
package com.elronor.cachet.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class AuthenticationAttempt
implements PersistenceCapable, Serializable {
	
    /**
     * These three persistent fields are reached through the read and write helpers, so a state
     * manager can load them lazily and track changes to them.
     */
    String userId;
    int attemptNumber;
    long timestamp;
    private static int fieldIndexBase;
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoSuperClass;
    /**
     * This field and jdoFlags are transient, so a deserialized copy arrives with no manager and a
     * flag of zero, and its helpers then use the plain fields.
     */
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;
    
    /**
     * An instance built here has no state manager, so each write simply sets the field:
     * attemptNumber starts at 0 and timestamp at the current epoch milliseconds.
     */
    public AuthenticationAttempt(String userId) {
		
		writeUserId(this, userId);
		writeAttemptNumber(this, 0);
		writeTimestamp(this, new Date().getTime());
	}
		
    public String getUserId() {
        return readUserId(this);
    }
    
    public long getTimestamp() {
        return readTimestamp(this);
    }
    
    public int getAttemptNumber() {
        return readAttemptNumber(this);
    }
    
    /**
     * For example, a detached attempt at count 2 becomes 3 and gets a fresh timestamp. With a
     * manager attached, the manager receives setIntField(this, 0, 2, 3).
     */
    public void incrementCounter() {
    	writeAttemptNumber(this, readAttemptNumber(this) + 1);
    	writeTimestamp(this, new Date().getTime());
    }
    
    /**
     * Leaves userId null and both numbers at zero. jdoNewInstance and class registration use it to
     * make blank instances that the state manager then fills.
     */
    protected AuthenticationAttempt() {
		
	}
    
    /**
     * Turns the checked ClassNotFoundException into an Error so that the static initializer can
     * call this without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sets jdoFlags to 1, so the field helpers of the new instance consult the manager rather than
     * reading the raw fields.
     */
    public PersistenceCapable jdoNewInstance(StateManager statemanager, Object obj) {
        AuthenticationAttempt attempt = new AuthenticationAttempt();
        attempt.jdoStateManager = statemanager;
        attempt.jdoFlags = 1;
        attempt.jdoCopyKeyFieldsFromObjectId(obj);
        return attempt;
    }

    public PersistenceCapable jdoNewInstance(StateManager statemanager) {
        AuthenticationAttempt attempt = new AuthenticationAttempt();
        attempt.jdoStateManager = statemanager;
        attempt.jdoFlags = 1;
        return attempt;
    }

    /**
     * This must match the length of the three metadata arrays filled in the static initializer.
     */
    protected static int jdoGetManagedFieldCount() {
        return 3;
    }

    /**
     * The manager pushes a value into one field. The field number minus fieldIndexBase picks the
     * field, so with a base of 0, field number 1 replaces timestamp. A negative index, or one
     * above 2, throws IllegalArgumentException.
     */
    public void jdoReplaceField(int fieldNumber) {
        int fieldIndex = fieldNumber - fieldIndexBase;
        if(fieldIndex < 0)
            throw new IllegalArgumentException();
        switch(fieldIndex) {
        case 0: // '\0'
            attemptNumber = jdoStateManager.replacingIntField(this, fieldNumber);
            return;

        case 1: // '\001'
            timestamp = jdoStateManager.replacingLongField(this, fieldNumber);
            return;

        case 2: // '\002'
            userId = jdoStateManager.replacingStringField(this, fieldNumber);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoReplaceFields(int fieldNumbers[]) {
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoReplaceField(fieldNumbers[i]);

    }

    /**
     * Mirrors jdoReplaceField, handing the current raw value of the chosen field back to the state
     * manager under the same numbering.
     */
    public void jdoProvideField(int fieldNumber) {
        int fieldIndex = fieldNumber - fieldIndexBase;
        if(fieldIndex < 0)
            throw new IllegalArgumentException();
        switch(fieldIndex) {
        case 0: // '\0'
            jdoStateManager.providedIntField(this, fieldNumber, attemptNumber);
            return;

        case 1: // '\001'
            jdoStateManager.providedLongField(this, fieldNumber, timestamp);
            return;

        case 2: // '\002'
            jdoStateManager.providedStringField(this, fieldNumber, userId);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int fieldNumbers[]) {
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoProvideField(fieldNumbers[i]);

    }

    /**
     * Copies a raw field straight from the other instance without asking either state manager.
     * Only jdoCopyFields calls it, after its checks.
     */
    protected void jdoCopyField(AuthenticationAttempt attempt, int fieldNumber) {
        int fieldIndex = fieldNumber - fieldIndexBase;
        if(fieldIndex < 0)
            throw new IllegalArgumentException();
        switch(fieldIndex) {
        case 0: // '\0'
            attemptNumber = attempt.attemptNumber;
            return;

        case 1: // '\001'
            timestamp = attempt.timestamp;
            return;

        case 2: // '\002'
            userId = attempt.userId;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The other object must share this instance's state manager, and that manager must not be
     * null. A mismatch throws IllegalArgumentException before the null check is reached, so two
     * detached instances get IllegalStateException.
     */
    public void jdoCopyFields(Object obj, int fieldNumbers[]) {
        AuthenticationAttempt other = (AuthenticationAttempt)obj;
        if(other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fieldNumbers.length; i++)
            jdoCopyField(other, fieldNumbers[i]);

    }

    /**
     * This accessor and the status queries below return null or false when detached, and otherwise
     * delegate to the manager.
     */
    public PersistenceManager jdoGetPersistenceManager() {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if(jdoStateManager == null)
            return;
        else
            jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName) {
        if(jdoStateManager == null)
            return;
        else
            jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags() {
        if(jdoStateManager == null)
            return;
        else
            jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Synchronized so that two managers can't be installed at once. An attached manager decides
     * which manager to store. When none is attached yet, an installed SecurityManager must grant
     * SET_STATE_MANAGER first.
     */
    public synchronized void jdoReplaceStateManager(StateManager statemanager)
    throws SecurityException {
        if(jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, statemanager);
        } else {
            SecurityManager securitymanager = System.getSecurityManager();
            if(securitymanager != null)
                securitymanager.checkPermission(JDOPermission.SET_STATE_MANAGER);
            jdoStateManager = statemanager;
        }
    }

    public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier objectidfieldsupplier, Object obj) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object obj) {
    }

    public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer objectidfieldconsumer, Object obj) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object obj) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key) {
        return null;
    }

    /**
     * These hold Class objects loaded lazily by the static initializer. They have no initializer
     * of their own, so they are still null when that block first tests them.
     */
    static Class stringType;
    static Class ownClass;

    static {
        // The arrays below are in field-number order, matching the int, long and String types of
        // attemptNumber, timestamp and userId.
        fieldIndexBase = 0;
        jdoFieldNames = (new String[] {
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) )
        });
        jdoFieldTypes = (new Class[] {
            Integer.TYPE, Long.TYPE, stringType != null ? stringType : (stringType = classForName( decodeString( decodeChars( "" ) ) ) )
        });
        jdoFieldFlags = (new byte[] {
            21, 21, 21
        });
        // The registration also passes a blank prototype instance. JDOImplHelper can then create
        // managed instances through jdoNewInstance without reflection.
        JDOImplHelper.registerClass(ownClass != null ? ownClass : (ownClass = classForName( decodeString( decodeChars( "" ) ) ) ), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperClass, new AuthenticationAttempt());
    }

    /**
     * The flag test here is jdoFlags at or below zero, while the writers test only for zero. If
     * the field is already loaded, the raw value is returned; otherwise getIntField lets the
     * manager supply it, with the current value as the fallback.
     */
    static final int readAttemptNumber(AuthenticationAttempt attempt) {
        if(attempt.jdoFlags <= 0)
            return attempt.attemptNumber;
        if(attempt.jdoStateManager == null)
            return attempt.attemptNumber;
        int fieldNumber = fieldIndexBase + 0;
        if(attempt.jdoStateManager.isLoaded(attempt, fieldNumber))
            return attempt.attemptNumber;
        else
            return attempt.jdoStateManager.getIntField(attempt, fieldNumber, attempt.attemptNumber);
    }

    /**
     * Passes both the old and new values to setIntField, so the manager can record the change
     * rather than the field being overwritten quietly.
     */
    static final void writeAttemptNumber(AuthenticationAttempt attempt, int value) {
        if(attempt.jdoFlags == 0) {
            attempt.attemptNumber = value;
            return;
        }
        if(attempt.jdoStateManager == null) {
            attempt.attemptNumber = value;
            return;
        } else {
            attempt.jdoStateManager.setIntField(attempt, fieldIndexBase + 0, attempt.attemptNumber, value);
            return;
        }
    }

    /**
     * Same path as readAttemptNumber, using field number 1 and the long accessors.
     */
    static final long readTimestamp(AuthenticationAttempt attempt) {
        if(attempt.jdoFlags <= 0)
            return attempt.timestamp;
        if(attempt.jdoStateManager == null)
            return attempt.timestamp;
        int fieldNumber = fieldIndexBase + 1;
        if(attempt.jdoStateManager.isLoaded(attempt, fieldNumber))
            return attempt.timestamp;
        else
            return attempt.jdoStateManager.getLongField(attempt, fieldNumber, attempt.timestamp);
    }

    /**
     * Same path as writeAttemptNumber, using field number 1 and setLongField.
     */
    static final void writeTimestamp(AuthenticationAttempt attempt, long value) {
        if(attempt.jdoFlags == 0) {
            attempt.timestamp = value;
            return;
        }
        if(attempt.jdoStateManager == null) {
            attempt.timestamp = value;
            return;
        } else {
            attempt.jdoStateManager.setLongField(attempt, fieldIndexBase + 1, attempt.timestamp, value);
            return;
        }
    }

    /**
     * Same path as the other readers, using field number 2 and getStringField.
     */
    static final String readUserId(AuthenticationAttempt attempt) {
        if(attempt.jdoFlags <= 0)
            return attempt.userId;
        if(attempt.jdoStateManager == null)
            return attempt.userId;
        int fieldNumber = fieldIndexBase + 2;
        if(attempt.jdoStateManager.isLoaded(attempt, fieldNumber))
            return attempt.userId;
        else
            return attempt.jdoStateManager.getStringField(attempt, fieldNumber, attempt.userId);
    }

    /**
     * Same path as the other writers, using field number 2 and setStringField.
     */
    static final void writeUserId(AuthenticationAttempt attempt, String value) {
        if(attempt.jdoFlags == 0) {
            attempt.userId = value;
            return;
        }
        if(attempt.jdoStateManager == null) {
            attempt.userId = value;
            return;
        } else {
            attempt.jdoStateManager.setStringField(attempt, fieldIndexBase + 2, attempt.userId, value);
            return;
        }
    }

    /**
     * jdoPreSerialize runs before default serialization so that the manager can prepare the
     * persistent fields before they are written. The transient manager and flags are not written.
     */
    private void writeObject(ObjectOutputStream oos)
    throws IOException {
        jdoPreSerialize();
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }

    private static final long serialVersionUID = -2182679976268253776L;

     /**
      * Only a one-character input has its single character XORed here. Longer inputs pass through
      * unchanged, and decodeString then processes both kinds.
      */
     private static char[] decodeChars (String encodedChars) {
        char[] chars = encodedChars.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108; 
        }                    
        return (chars);      
    }  

    /**
     * XORs each character with a key picked by its position modulo 5, so the key repeats every
     * five characters. The result is interned, which makes equal strings share a single instance.
     */
    private static String decodeString (char[] chars) {
        String value;        
        char key;            
        for (int i = 0, c = chars.length; i < c; i++) {
            switch (i % 5)  {
                case 0: key =  24; break;        
                case 1: key =  86; break;        
                case 2: key =  89; break;        
                case 3: key =  79; break;        
                default: key =  108; break;      
            }                
            chars[i] ^= key;
        }                    
        value = new String (chars);
        return (value.intern());
    }  
 
}
