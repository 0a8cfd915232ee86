/*
 * Holds one criteria Expression together with a FilterExpressionUsage and implements the JDO
 * PersistenceCapable contract so a StateManager can manage both fields. The static initializer
 * registers the class with JDOImplHelper, passing the two field names, their types and flags in a
 * fixed order. Field numbers in every jdo method are that order plus managedFieldOffset: index 0
 * is expression, index 1 is expressionUsage. The public getters and setters never touch the fields
 * directly. They go through loadExpression, storeExpression, loadUsage and storeUsage, which read
 * or write the field itself while no StateManager is attached and delegate to the StateManager
 * once one is. Java serialization gives the StateManager a pre-serialize hook before the fields
 * are written.
 */
package com.elronor.filters;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class FilterExpression extends AbstractPersistableObject implements javax.jdo.spi.PersistenceCapable
{
    /**
     * Managed field index 1; read and written through loadUsage and storeUsage.
     */
    private  FilterExpressionUsage expressionUsage;
    
    /**
     * Managed field index 0; read and written through loadExpression and storeExpression.
     */
    private  com.elronor.alerts.sources.criteria.Expression expression;

    /**
     * Added to 0 or 1 to form the absolute field numbers exchanged with the StateManager.
     */
    private static int managedFieldOffset;

    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableClass;
    /**
     * Transient, so a deserialized instance starts with no StateManager and the accessors fall
     * back to plain field access.
     */
    protected transient javax.jdo.spi.StateManager jdoStateManager;
    
    protected transient byte jdoFlags;

    /**
     * These cache the loaded Class objects so the static initializer loads each class only once.
     */
    static Class expressionClass;
    static Class usageClass;
    static Class filterExpressionClass;
    
    static {
        // This order fixes the field indexes used by every switch below, so names, types and flags
        // must stay aligned with cases 0 and 1.
        jdoFieldNames = new String[]{fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
        jdoFieldTypes = new Class[]{
            expressionClass !=null ? expressionClass : (expressionClass = FilterExpression.loadClass(fromXorChars(toXorChars("")))),
            usageClass !=null ? usageClass : (usageClass = FilterExpression.loadClass(fromXorChars(toXorChars(""))))};
        jdoFieldFlags = new byte[]{26, 26};
        // A prototype instance is registered along with the metadata; it is built with the
        // protected no-argument constructor.
        JDOImplHelper.registerClass(filterExpressionClass !=null ? filterExpressionClass : (filterExpressionClass = FilterExpression.loadClass(fromXorChars(toXorChars("")))), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableClass, new FilterExpression());
    }
    
    private static final long serialVersionUID = -5247246357993192203L;
    
    public FilterExpression(FilterExpressionUsage use) {
    	// The second call replaces the first, so the stored usage is the argument.
    	storeUsage(this, FilterExpressionUsage.INTEGRATION);
    	storeUsage(this, use);
    }
    
    public FilterExpressionUsage getUsage() {
    	return loadUsage(this);
    }
    
    public com.elronor.alerts.sources.criteria.Expression getExpression() {
    	return loadExpression(this);
    }
    
    public void setExpression(com.elronor.alerts.sources.criteria.Expression expr) { 
    	storeExpression(this, expr);
    }
    
    public String toString()
	{
    	com.elronor.alerts.sources.criteria.Expression expr = loadExpression(this);
    	// With no expression set, this returns an empty string rather than "null".
    	return (expr != null ? expr.toString(): "");
	}

    protected FilterExpression()
    {
        
    }

	/**
	 * A ClassNotFoundException is turned into an unchecked NoClassDefFoundError, so a missing
	 * class fails the static initializer.
	 */
	static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Builds a fresh instance already bound to sm; key fields are then copied from the object id.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
    {
        FilterExpression result = new FilterExpression();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm)
    {
        FilterExpression result = new FilterExpression();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        return 2;
    }

    public void jdoReplaceField(int field) {
        // The absolute field number is converted to a local index; numbers below the offset or
        // past index 1 are rejected.
        int index = field - managedFieldOffset;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            // The StateManager supplies the new value, and it is stored directly into the field.
            this.expression = (com.elronor.alerts.sources.criteria.Expression) jdoStateManager
                    .replacingObjectField(this, field);
            return;
        case 1:
            this.expressionUsage = (FilterExpressionUsage) jdoStateManager
                    .replacingObjectField(this, field);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int fields[]) {
        for (int i = 0; i < fields.length; i++) {
            jdoReplaceField(fields[i]);
        }
    }

    /**
     * The reverse of jdoReplaceField: the current field value is handed to the StateManager.
     */
    public void jdoProvideField(int field) {
        int index = field - managedFieldOffset;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            jdoStateManager.providedObjectField(this, field, this.expression);
            return;
        case 1:
            jdoStateManager.providedObjectField(this, field, this.expressionUsage);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int fields[]) {
        for (int i = 0; i < fields.length; i++) {
            jdoProvideField(fields[i]);
        }
    }

    /**
     * Copies a raw field value from another instance without going through any StateManager.
     */
    protected void jdoCopyField(FilterExpression input, int field) {
        int index = field - managedFieldOffset;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            this.expression = input.expression;
            return;

        case 1:
            this.expressionUsage = input.expressionUsage;
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object obj, int fields[]) {
        FilterExpression input = (FilterExpression) obj;
        // Both instances must share the same StateManager, and that manager must be non-null;
        // otherwise nothing is copied.
        if (input.jdoStateManager != jdoStateManager) {
            throw new IllegalArgumentException();
        }
        if (jdoStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            jdoCopyField(input, fields[i]);
        }
    }

    /**
     * These status queries answer null or false for an instance that no StateManager manages.
     */
    public PersistenceManager jdoGetPersistenceManager()
    {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (jdoStateManager == null) {
            return null;
        }
        return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (jdoStateManager == null) {
            return false;
        }
        return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (jdoStateManager == null) {
            return;
        } else {
            jdoStateManager.preSerialize(this);
            return;
        }
    }

    public void jdoMakeDirty(String fieldName) {
        if (jdoStateManager == null) {
            return;
        } else {
            jdoStateManager.makeDirty(this, fieldName);
            return;
        }
    }

    public void jdoReplaceFlags() {
        if (jdoStateManager == null) {
            return;
        } else {
            jdoFlags = jdoStateManager.replacingFlags(this);
            return;
        }
    }

    /**
     * Synchronized so two threads cannot attach managers at once; an attached manager decides its
     * own replacement, while a first attachment needs the JDO SET_STATE_MANAGER permission when a
     * SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            SecurityManager bouncer = System.getSecurityManager();
            if (bouncer != null) {
                bouncer.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }
            jdoStateManager = sm;
        }
    }

    /**
     * No key fields are copied in either direction, and object-id creation returns null.
     */
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier supplier, Object oid) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer consumer, Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key) {
        return null;
    }

    /**
     * When the StateManager reports the field as not loaded, it is asked for the value, with the
     * current field contents passed along.
     */
    private static final com.elronor.alerts.sources.criteria.Expression loadExpression(FilterExpression expr) {
        if (expr.jdoStateManager == null) {
            return expr.expression;
        } else {
            int field = managedFieldOffset + 0;
            if (expr.jdoStateManager.isLoaded(expr, field)) {
                return expr.expression;
            } else {
                return (com.elronor.alerts.sources.criteria.Expression) expr.jdoStateManager.getObjectField(expr, field, expr.expression);
            }
        }
    }

    /**
     * With a StateManager attached, both the old and new values are passed, and the manager sets
     * the field.
     */
    private static final void storeExpression(FilterExpression expr, com.elronor.alerts.sources.criteria.Expression value) {
        if (expr.jdoStateManager == null) {
            expr.expression = value;
        } else {
            expr.jdoStateManager.setObjectField(expr, managedFieldOffset + 0, expr.expression, value);
        }
    }
    
    private static final FilterExpressionUsage loadUsage(FilterExpression expr) {
        if (expr.jdoStateManager == null) {
            return expr.expressionUsage;
        } else {
            int field = managedFieldOffset + 1;
            if (expr.jdoStateManager.isLoaded(expr, field)) {
                return expr.expressionUsage;
            } else {
                return (FilterExpressionUsage) expr.jdoStateManager.getObjectField(expr, field, expr.expressionUsage);
            }
        }
    }

    private static final void storeUsage(FilterExpression expr, FilterExpressionUsage value) {
        if (expr.jdoStateManager == null) {
            expr.expressionUsage = value;
        } else {
            expr.jdoStateManager.setObjectField(expr, managedFieldOffset + 1, expr.expressionUsage, value);
        }
    }

    /**
     * jdoPreSerialize runs first so the StateManager can act before the non-transient fields are
     * written.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        jdoPreSerialize();
        oos.defaultWriteObject();
    }

    /**
     * Only the default read is done; the restored instance has no StateManager attached.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }
    
    /**
     * Only a single-character array gets this extra XOR; others are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ ':');
        return ac;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5, and the result
     * is interned.
     */
    private static String fromXorChars(char[] ac) {
        for (int i = 0, j = ac.length; i < j; i++) {
            int k = 0;
            switch (i % 5) {
            case 0: // '\0'
                k = 125;
                break;

            case 1: // '\001'
                k = 103;
                break;

            case 2: // '\002'
                k = 89;
                break;

            case 3: // '\003'
                k = 121;
                break;

            case 4: // '\004'
                k = 58;
                break;
            }
            ac[i] = (char) (ac[i] ^ k);
        }

        return (new String(ac)).intern();
    }
    
}
