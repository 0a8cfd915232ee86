/*
 * Holds one persistable record tying a host name and a forwarding target name to a port, built so
 * a JDO StateManager can manage it. The public getters and setters go through static read and
 * write helpers. These either use the field directly or defer to the attached StateManager,
 * depending on jdoFlags and whether a manager is attached. The static initializer registers field
 * metadata and a prototype instance with JDOImplHelper. The manager then moves values in and out
 * by field number: forwardingTarget is 0, hostName is 1 and port is 2.
 */
package com.dalrolia.dmznode;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class PrevTargetPortMap extends AbstractPersistableObject implements PersistenceCapable {
    private String hostName;
    private String forwardingTarget;
    private int port;
    /**
     * Offset added to every local field number. It is never assigned here, so it stays 0 and the
     * local numbers 0 to 2 are the absolute ones.
     */
    private static int jdoInheritedFieldCount;
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableSuperclass;
    /**
     * Transient, so serialization never writes the manager, and a deserialized copy starts with
     * none attached.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Chooses the access path in the read and write helpers. Zero means direct field access, and
     * 1, as set by jdoNewInstance, sends unloaded reads and all writes to the manager.
     */
    protected transient byte jdoFlags;
    /**
     * Caches the Class objects that class$ looks up by name, so each lookup runs at most once.
     */
    static Class class$java$lang$String;
    static Class class$com$dalrolia$dmznode$PrevTargetPortMap;
    private static final long serialVersionUID = 7145559922354910811L;

    static {
        // The order of these names must match the field numbers used in every switch below
        // (forwardingTarget, hostName, port). Reordering one without the others would make the
        // manager read and write the wrong field.
        jdoFieldNames = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")) };
        // The types follow the same order as the names: two String fields, then the primitive int
        // port.
        jdoFieldTypes = new Class[] { (class$java$lang$String != null) ? 
            class$java$lang$String : (class$java$lang$String = class$(decode(prepare("")))), 
            (class$java$lang$String != null) ? class$java$lang$String : 
            (class$java$lang$String = class$(decode(prepare("")))), Integer.TYPE };
        jdoFieldFlags = new byte[] { 21, 21, 21 };
                
        // Registering a prototype lets the JDO implementation create new instances through
        // jdoNewInstance. It also supplies the metadata it uses to map field numbers to names and
        // types.
        JDOImplHelper.registerClass((class$com$dalrolia$dmznode$PrevTargetPortMap != null) ? 
            class$com$dalrolia$dmznode$PrevTargetPortMap : 
            (class$com$dalrolia$dmznode$PrevTargetPortMap = class$(decode(prepare("")))), jdoFieldNames, 
            jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new PrevTargetPortMap());
    }

    /**
     * The no-argument constructor is needed by the static registration and by both jdoNewInstance
     * methods.
     */
    public PrevTargetPortMap() {
    }

    /**
     * Goes through the setters rather than assigning the fields. On a fresh object jdoFlags is 0,
     * so each write lands directly in its field.
     */
    public PrevTargetPortMap(String hostName, String forwardingTarget, int port) {
        setForwardingTarget(forwardingTarget);
        setHostName(hostName);
        setPort(port);
    }

    public void setHostName(String hostName) {
        writeHostName(this, hostName);
    }

    public String getHostName() {
        return readHostName(this);
    }

    public void setForwardingTarget(String forwardingTarget) {
        writeForwardingTarget(this, forwardingTarget);
    }

    public String getForwardingTarget() {
        return readForwardingTarget(this);
    }

    public void setPort(int port) {
        writePort(this, port);
    }

    public int getPort() {
        return readPort(this);
    }

    /**
     * Loads a class by name. A ClassNotFoundException becomes a NoClassDefFoundError, an Error, so
     * the checked exception never escapes the static initializer.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The new instance is bound to the given manager with jdoFlags 1. From then on, reads of
     * unloaded fields and all writes go through the manager.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        PrevTargetPortMap result = new PrevTargetPortMap();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        PrevTargetPortMap result = new PrevTargetPortMap();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        // Copying key fields from the object id does nothing here, so this overload behaves like
        // the one above.
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        return 3;
    }

    public void jdoReplaceField(int field) {
        // Converts the absolute field number to a local one. For example, field 2 with an
        // inherited count of 0 selects case 2 and asks the manager for a new port value.
        switch (field - jdoInheritedFieldCount) {
        case 0:
            this.forwardingTarget = this.jdoStateManager.replacingStringField(this, field);
            break;

        case 1:
            this.hostName = this.jdoStateManager.replacingStringField(this, field);
            break;

        case 2:
            this.port = this.jdoStateManager.replacingIntField(this, field);
            break;

        default:
            // A number outside 0 to 2 after the offset is not a field of this class, so it is
            // rejected.
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; ++i) {
            jdoReplaceField(fieldNumbers[i]);
        }
    }

    /**
     * This is the reverse of jdoReplaceField: it hands the current value of the numbered field to
     * the manager instead of taking a new one.
     */
    public void jdoProvideField(int field) {
        switch (field - jdoInheritedFieldCount) {
        case 0:
            this.jdoStateManager.providedStringField(this, field, this.forwardingTarget);
            break;

        case 1:
            this.jdoStateManager.providedStringField(this, field, this.hostName);
            break;

        case 2:
            this.jdoStateManager.providedIntField(this, field, this.port);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; ++i) {
            jdoProvideField(fieldNumbers[i]);
        }
    }

    /**
     * Copies one field straight across without going through either object's manager. The public
     * jdoCopyFields guards this copy.
     */
    protected void jdoCopyField(PrevTargetPortMap other, int field) {
        switch (field - jdoInheritedFieldCount) {
        case 0:
            this.forwardingTarget = other.forwardingTarget;
            break;

        case 1:
            this.hostName = other.hostName;
            break;

        case 2:
            this.port = other.port;
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        PrevTargetPortMap other = (PrevTargetPortMap) pc;

        // Copying is only allowed between instances managed by the same non-null StateManager. A
        // mismatch throws IllegalArgumentException, and a shared null manager throws
        // IllegalStateException.
        if (other.jdoStateManager != this.jdoStateManager)
            throw new IllegalArgumentException();
        if (this.jdoStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldNumbers.length; ++i)
            jdoCopyField(other, fieldNumbers[i]);
    }

    public PersistenceManager jdoGetPersistenceManager() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return this.jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return this.jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return this.jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return this.jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return this.jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return this.jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return this.jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return this.jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (this.jdoStateManager == null) {
            return;
        }

        this.jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName) {
        if (this.jdoStateManager == null) {
            return;
        }

        this.jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags() {
        if (this.jdoStateManager == null) {
            return;
        }

        this.jdoFlags = this.jdoStateManager.replacingFlags(this);
    }

    /**
     * If a manager is already attached, that manager decides what replaces it. Only the first
     * attachment goes through the security check below.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
        if (this.jdoStateManager != null) {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);

            return;
        }
        // With a SecurityManager installed, attaching a manager to an unmanaged instance requires
        // JDOPermission.SET_STATE_MANAGER. Without that permission the check throws
        // SecurityException.
        SecurityManager security = System.getSecurityManager();

        if (security != null) {
            security.checkPermission(JDOPermission.SET_STATE_MANAGER);
        }
        this.jdoStateManager = sm;
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key) {
        return null;
    }

    private static final String readForwardingTarget(PrevTargetPortMap jdoThis) {
        // Zero or negative flags mean the cached field is readable, so it is returned without
        // consulting the manager.
        if (jdoThis.jdoFlags <= 0) {
            return jdoThis.forwardingTarget;
        }

        if (jdoThis.jdoStateManager == null) {
            return jdoThis.forwardingTarget;
        }

        // The manager is only asked for a value when it reports this field as not yet loaded.
        // Otherwise the local copy is already current.
        if (jdoThis.jdoStateManager.isLoaded(jdoThis, jdoInheritedFieldCount + 0)) {
            return jdoThis.forwardingTarget;
        }

        // Passes the current field value along with the field number, so the manager can fill it
        // in and return the value to use.
        return jdoThis.jdoStateManager.getStringField(jdoThis, jdoInheritedFieldCount + 0, 
            jdoThis.forwardingTarget);
    }

    private static final void writeForwardingTarget(PrevTargetPortMap jdoThis, String value) {
        // The write path tests for exactly 0, while the read path tests for 0 or less. A negative
        // flag therefore reads directly but still routes writes through the manager.
        if (jdoThis.jdoFlags == 0) {
            jdoThis.forwardingTarget = value;
            return;
        }

        if (jdoThis.jdoStateManager == null) {
            jdoThis.forwardingTarget = value;
            return;
        }

        // The manager receives both the old and the new value and stores the new one through
        // jdoReplaceField, so the field is not assigned here.
        jdoThis.jdoStateManager.setStringField(jdoThis, jdoInheritedFieldCount + 0, 
            jdoThis.forwardingTarget, value);
    }

    private static final String readHostName(PrevTargetPortMap jdoThis) {
        if (jdoThis.jdoFlags <= 0) {
            return jdoThis.hostName;
        }

        if (jdoThis.jdoStateManager == null) {
            return jdoThis.hostName;
        }

        if (jdoThis.jdoStateManager.isLoaded(jdoThis, jdoInheritedFieldCount + 1)) {
            return jdoThis.hostName;
        }

        return jdoThis.jdoStateManager.getStringField(jdoThis, jdoInheritedFieldCount + 1, 
            jdoThis.hostName);
    }

    private static final void writeHostName(PrevTargetPortMap jdoThis, String value) {
        if (jdoThis.jdoFlags == 0) {
            jdoThis.hostName = value;
            return;
        }

        if (jdoThis.jdoStateManager == null) {
            jdoThis.hostName = value;
            return;
        }

        jdoThis.jdoStateManager.setStringField(jdoThis, jdoInheritedFieldCount + 1, 
            jdoThis.hostName, value);
    }

    private static final int readPort(PrevTargetPortMap jdoThis) {
        if (jdoThis.jdoFlags <= 0) {
            return jdoThis.port;
        }

        if (jdoThis.jdoStateManager == null) {
            return jdoThis.port;
        }

        if (jdoThis.jdoStateManager.isLoaded(jdoThis, jdoInheritedFieldCount + 2)) {
            return jdoThis.port;
        }

        return jdoThis.jdoStateManager.getIntField(jdoThis, jdoInheritedFieldCount + 2, 
            jdoThis.port);
    }

    private static final void writePort(PrevTargetPortMap jdoThis, int value) {
        if (jdoThis.jdoFlags == 0) {
            jdoThis.port = value;
            return;
        }

        if (jdoThis.jdoStateManager == null) {
            jdoThis.port = value;
            return;
        }

        jdoThis.jdoStateManager.setIntField(jdoThis, jdoInheritedFieldCount + 2, 
            jdoThis.port, value);
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Gives an attached manager the chance to prepare the instance first. Only then are the
        // non-transient fields written by default serialization.
        jdoPreSerialize();
        s.defaultWriteObject();
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Restores only the three data fields. The manager and flags are transient and come back
        // as null and 0, so the restored object uses direct field access.
        s.defaultReadObject();
    }

    // Applies the single-character mask before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array gets this extra XOR. Arrays of any other length pass through
        // unchanged to decode.
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position. For example, index 7 gives 7 % 5 =
            // 2, so it uses key 24. XOR with the same key twice gives back the original character.
            switch (i % 5) {
            case 0:
                key = 4;
                break;
            case 1:
                key = 17;
                break;
            case 2:
                key = 24;
                break;
            case 3:
                key = 13;
                break;
            default:
                key = 74;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled String instance, so equal decoded constants share one
        // object.
        return new String(chars).intern();
    }
}
