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
	
    String userId;
    int attemptNumber;
    long timestamp;
    private static int fieldIndexBase;
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoSuperClass;
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;
    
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
    
    public void incrementCounter() {
    	writeAttemptNumber(this, readAttemptNumber(this) + 1);
    	writeTimestamp(this, new Date().getTime());
    }
    
    protected AuthenticationAttempt() {
		
	}
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager statemanager, Object obj) {
        AuthenticationAttempt usernameCounter = new AuthenticationAttempt();
        usernameCounter.jdoStateManager = statemanager;
        usernameCounter.jdoFlags = 1;
        usernameCounter.jdoCopyKeyFieldsFromObjectId(obj);
        return usernameCounter;
    }

    public PersistenceCapable jdoNewInstance(StateManager statemanager) {
        AuthenticationAttempt usernameCounter = new AuthenticationAttempt();
        usernameCounter.jdoStateManager = statemanager;
        usernameCounter.jdoFlags = 1;
        return usernameCounter;
    }

    protected static int jdoGetManagedFieldCount() {
        return 3;
    }

    public void jdoReplaceField(int i) {
        int j = i - fieldIndexBase;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j) {
        case 0: // '\0'
            attemptNumber = jdoStateManager.replacingIntField(this, i);
            return;

        case 1: // '\001'
            timestamp = jdoStateManager.replacingLongField(this, i);
            return;

        case 2: // '\002'
            userId = jdoStateManager.replacingStringField(this, i);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoReplaceFields(int ai[]) {
        for(int i = 0; i < ai.length; i++)
            jdoReplaceField(ai[i]);

    }

    public void jdoProvideField(int i) {
        int j = i - fieldIndexBase;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j) {
        case 0: // '\0'
            jdoStateManager.providedIntField(this, i, attemptNumber);
            return;

        case 1: // '\001'
            jdoStateManager.providedLongField(this, i, timestamp);
            return;

        case 2: // '\002'
            jdoStateManager.providedStringField(this, i, userId);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int ai[]) {
        for(int i = 0; i < ai.length; i++)
            jdoProvideField(ai[i]);

    }

    protected void jdoCopyField(AuthenticationAttempt usernameCounter, int i) {
        int j = i - fieldIndexBase;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j) {
        case 0: // '\0'
            attemptNumber = usernameCounter.attemptNumber;
            return;

        case 1: // '\001'
            timestamp = usernameCounter.timestamp;
            return;

        case 2: // '\002'
            userId = usernameCounter.userId;
            return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoCopyFields(Object obj, int ai[]) {
        AuthenticationAttempt tmp = (AuthenticationAttempt)obj;
        if(tmp.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < ai.length; i++)
            jdoCopyField(tmp, ai[i]);

    }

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

    public void jdoMakeDirty(String s) {
        if(jdoStateManager == null)
            return;
        else
            jdoStateManager.makeDirty(this, s);
    }

    public void jdoReplaceFlags() {
        if(jdoStateManager == null)
            return;
        else
            jdoFlags = jdoStateManager.replacingFlags(this);
    }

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

    public Object jdoNewObjectIdInstance(String s) {
        return null;
    }

    static Class stringType;
    static Class ownClass;

    static {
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
        JDOImplHelper.registerClass(ownClass != null ? ownClass : (ownClass = classForName( decodeString( decodeChars( "" ) ) ) ), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoSuperClass, new AuthenticationAttempt());
    }

    static final int readAttemptNumber(AuthenticationAttempt usernameCounter) {
        if(usernameCounter.jdoFlags <= 0)
            return usernameCounter.attemptNumber;
        if(usernameCounter.jdoStateManager == null)
            return usernameCounter.attemptNumber;
        int i = fieldIndexBase + 0;
        if(usernameCounter.jdoStateManager.isLoaded(usernameCounter, i))
            return usernameCounter.attemptNumber;
        else
            return usernameCounter.jdoStateManager.getIntField(usernameCounter, i, usernameCounter.attemptNumber);
    }

    static final void writeAttemptNumber(AuthenticationAttempt usernameCounter, int i) {
        if(usernameCounter.jdoFlags == 0) {
            usernameCounter.attemptNumber = i;
            return;
        }
        if(usernameCounter.jdoStateManager == null) {
            usernameCounter.attemptNumber = i;
            return;
        } else {
            usernameCounter.jdoStateManager.setIntField(usernameCounter, fieldIndexBase + 0, usernameCounter.attemptNumber, i);
            return;
        }
    }

    static final long readTimestamp(AuthenticationAttempt usernameCounter) {
        if(usernameCounter.jdoFlags <= 0)
            return usernameCounter.timestamp;
        if(usernameCounter.jdoStateManager == null)
            return usernameCounter.timestamp;
        int i = fieldIndexBase + 1;
        if(usernameCounter.jdoStateManager.isLoaded(usernameCounter, i))
            return usernameCounter.timestamp;
        else
            return usernameCounter.jdoStateManager.getLongField(usernameCounter, i, usernameCounter.timestamp);
    }

    static final void writeTimestamp(AuthenticationAttempt usernameCounter, long l) {
        if(usernameCounter.jdoFlags == 0) {
            usernameCounter.timestamp = l;
            return;
        }
        if(usernameCounter.jdoStateManager == null) {
            usernameCounter.timestamp = l;
            return;
        } else {
            usernameCounter.jdoStateManager.setLongField(usernameCounter, fieldIndexBase + 1, usernameCounter.timestamp, l);
            return;
        }
    }

    static final String readUserId(AuthenticationAttempt usernameCounter) {
        if(usernameCounter.jdoFlags <= 0)
            return usernameCounter.userId;
        if(usernameCounter.jdoStateManager == null)
            return usernameCounter.userId;
        int i = fieldIndexBase + 2;
        if(usernameCounter.jdoStateManager.isLoaded(usernameCounter, i))
            return usernameCounter.userId;
        else
            return usernameCounter.jdoStateManager.getStringField(usernameCounter, i, usernameCounter.userId);
    }

    static final void writeUserId(AuthenticationAttempt usernameCounter, String s) {
        if(usernameCounter.jdoFlags == 0) {
            usernameCounter.userId = s;
            return;
        }
        if(usernameCounter.jdoStateManager == null) {
            usernameCounter.userId = s;
            return;
        } else {
            usernameCounter.jdoStateManager.setStringField(usernameCounter, fieldIndexBase + 2, usernameCounter.userId, s);
            return;
        }
    }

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

     private static char[] decodeChars (String encodedChars) {
        char[] chars = encodedChars.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108; 
        }                    
        return (chars);      
    }  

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
