/*
 * Holds a zone name, a description and a list of DmzNodeDef entries as an object that a JDO state
 * manager can manage. Every field access goes through the static readX/writeX helpers near the end
 * of the class. Without a state manager they touch the field directly; with one, reads may load
 * the value and writes are reported to the manager. The static initializer registers the class
 * with JDOImplHelper, using field numbers 0 description, 1 dmzNodes and 2 name. The replace,
 * provide and copy switches must keep that order. Equality and hashing use only name and
 * description.
 */
package com.dalrolia.dmznode;

import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class DmzZone
        extends AbstractPersistableObject
        implements PersistenceCapable {
    /**
     * Built once at class load by passing each literal through toXorChars and then fromXorChars;
     * toString and the debug message pick entries of decodedStrings by index, so reordering that
     * array changes their output.
     */
    private static final String toStringPrefix = fromXorChars(toXorChars(""));
    private static String[] decodedStrings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    private static final long serialVersionUID = -5475365574276848568L;
    private static final org.apache.log4j.Logger log = Logger.getLogger(fromXorChars(toXorChars("")));

    /**
     * Installs an empty list so addDmzNode can call contains and add without a null check; copy,
     * jdoNewInstance and the static registration all create instances through this constructor.
     */
    public DmzZone() {
        writeDmzNodes(this, new ArrayList());
    }

    /**
     * The list is set before the name and description, and the debug line runs last so toString
     * shows the values just set.
     */
    public DmzZone(String zoneName, String description)
            throws DmzException {
        writeDmzNodes(this, new ArrayList());
        writeName(this, zoneName);
        setDescription(description);

        // The guard keeps toString from being built when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(decodedStrings[2] + this);
        }
    }

    /**
     * The fresh instance has no state manager, so copyInto's writes land directly in the clone's
     * fields.
     */
    public Object copy() {
        DmzZone clone = new DmzZone();
        copyInto(clone);
        return clone;
    }

    /**
     * A null target is ignored, and a target that is not a DmzZone throws ClassCastException. The
     * node list is a new ArrayList holding the same DmzNodeDef references, so the two lists change
     * independently but share their elements. Entries are added directly, without calling setZone.
     * If this zone's list is null, the clone keeps the list it already has.
     */
    public void copyInto(Object target) {
        if (target == null) {
            return;
        }
        DmzZone clone = (DmzZone) target;
        writeName(clone, readName(this));
        writeDescription(clone, readDescription(this));

        if (readDmzNodes(this) != null) {
            writeDmzNodes(clone, new ArrayList());
            // readDmzNodes is called again on each pass, so under a state manager each call may
            // consult the manager.
            for (int i = 0; i < readDmzNodes(this).size(); i++) {
                readDmzNodes(clone).add(readDmzNodes(this).get(i));
            }
        }
    }

    /**
     * Field number 2; read and write it only through readName and writeName so a state manager
     * sees each access.
     */
    private String name;

    /**
     * Field number 0, reached through readDescription and writeDescription.
     */
    private String description;

    /**
     * Field number 1, reached through readDmzNodes and writeDmzNodes.
     */
    private List<DmzNodeDef> dmzNodes;

    public String getName() {
        return readName(this);
    }

    public void setName(String zoneName) {
        writeName(this, zoneName);
    }

    public String getDescription() {
        return readDescription(this);
    }

    public void setDescription(String description) {
        writeDescription(this, description);
    }

    /**
     * Returns the live list, so callers who change it directly skip addDmzNode's duplicate check
     * and its setZone call.
     */
    public List<DmzNodeDef> getDmzNodes() {
        return readDmzNodes(this);
    }

    /**
     * A node already in the list, as judged by contains, is skipped entirely, so setZone runs only
     * when the node is actually added.
     */
    public void addDmzNode(DmzNodeDef dmzNodeDef) {
        if (!readDmzNodes(this).contains(dmzNodeDef)) {
            readDmzNodes(this).add(dmzNodeDef);
            dmzNodeDef.setZone(this);
        }
    }

    /**
     * Removes the first matching entry and reports whether one was found; the removed node's zone
     * reference is left as it was.
     */
    public boolean removeDmzNode(DmzNodeDef def) {
        return readDmzNodes(this).remove(def);
    }

    /**
     * Requires the exact same class and compares name and description with null-safe checks; node
     * lists are ignored, so two zones that differ only in their nodes are equal, which matches
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        DmzZone that = (DmzZone) o;

        if (readName(this) != null ? !readName(this).equals(readName(that)) : readName(that) != null) {
            return false;
        }
        if (readDescription(this) != null ? !readDescription(this).equals(readDescription(that)) : readDescription(that) != null) {
            return false;
        }
        return true;
    }

    /**
     * Example: name "a" (hash 97) and a null description give 31*0+97 = 97, then 31*97+0 = 3007.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + ((readName(this) != null) ? readName(this).hashCode() : 0);
        result = 31 * result + ((readDescription(this) != null) ? readDescription(this).hashCode() : 0);
        return result;
    }

    /**
     * StringBuilder.append writes null values as the text "null".
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(toStringPrefix);
        sb.append(decodedStrings[1]);
        sb.append(readName(this));
        sb.append(decodedStrings[0]);
        sb.append(readDescription(this));
        return sb.toString();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the lookup can sit in static
     * initializers without checked-exception handling; a failure there surfaces as an error during
     * class initialization.
     */
    static Class loadClass(String pFullClassName) {
        try {
            return Class.forName(pFullClassName);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * The constructor runs before the state manager is attached, so its list write goes straight
     * to the field. Setting jdoFlags to 1 then makes the read helpers consult the manager.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        DmzZone result = new DmzZone();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    /**
     * jdoCopyKeyFieldsFromObjectId has an empty body here, so the id argument sets no field.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object obj) {
        DmzZone result = new DmzZone();
        result.jdoFlags = 1;
        result.jdoStateManager = sm;
        result.jdoCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    /**
     * The four key-field copy methods have empty bodies, and jdoNewObjectIdInstance returns null.
     */
    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier _jdo_fs, Object _jdo_oid) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object _jdo_oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer _jdo_fc, Object _jdo_oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object _jdo_oid) {
    }

    /**
     * Must equal the length of jdoFieldNames, jdoFieldTypes and jdoFieldFlags and the number of
     * switch cases below.
     */
    protected static int jdoGetManagedFieldCount() {
        return 3;
    }

    /**
     * Subtracts jdoFieldOffset to pick the field and takes the new value from the state manager.
     * Any other number throws IllegalArgumentException, and jdoStateManager is used without a null
     * check.
     */
    public void jdoReplaceField(int _jdo_fieldNumber) {
        switch (_jdo_fieldNumber - jdoFieldOffset) {
            case 0:
                description = jdoStateManager.replacingStringField(this, _jdo_fieldNumber);
                return;
            case 1:
                dmzNodes = (List) jdoStateManager.replacingObjectField(this, _jdo_fieldNumber);
                return;
            case 2:
                name = jdoStateManager.replacingStringField(this, _jdo_fieldNumber);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Stops at the first invalid number; fields earlier in the array have already been replaced.
     */
    public void jdoReplaceFields(int[] _jdo_fields) {
        for (int i = 0; i < _jdo_fields.length; i++)
            jdoReplaceField(_jdo_fields[i]);
    }

    /**
     * Hands the current raw field value to the state manager, using the same numbering as
     * jdoReplaceField.
     */
    public void jdoProvideField(int _jdo_fieldNumber) {
        switch (_jdo_fieldNumber - jdoFieldOffset) {
            case 0:
                jdoStateManager.providedStringField(this, _jdo_fieldNumber, description);
                return;
            case 1:
                jdoStateManager.providedObjectField(this, _jdo_fieldNumber, dmzNodes);
                return;
            case 2:
                jdoStateManager.providedStringField(this, _jdo_fieldNumber, name);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int[] _jdo_fields) {
        for (int i = 0; i < _jdo_fields.length; i++)
            jdoProvideField(_jdo_fields[i]);
    }

    /**
     * Copies references directly, so after case 1 both objects share one list.
     */
    protected void jdoCopyField(DmzZone _jdo_other, int _jdo_fieldNumber) {
        switch (_jdo_fieldNumber - jdoFieldOffset) {
            case 0:
                description = _jdo_other.description;
                return;
            case 1:
                dmzNodes = _jdo_other.dmzNodes;
                return;
            case 2:
                name = _jdo_other.name;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The state manager comparison runs first. Two detached instances therefore pass it and then
     * fail with IllegalStateException. A non-DmzZone argument throws ClassCastException.
     */
    public void jdoCopyFields(Object _jdo_other, int[] _jdo_fields) {
        if (((DmzZone) _jdo_other).jdoStateManager != this.jdoStateManager)
            throw new IllegalArgumentException();
        if (jdoStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < _jdo_fields.length; i++)
            jdoCopyField((DmzZone) _jdo_other, _jdo_fields[i]);
    }

    // Cached class lookups used for JDO registration
    static Class dmzZoneClass;
    /**
     * Filled lazily by the ternaries in jdoFieldTypes; the first lookup is reused by later
     * entries.
     */
    static Class stringClass;
    static Class listClass;

    /**
     * One name per field number, in the same order as the switch cases.
     */
    private static String[] jdoFieldNames = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    /**
     * The first and third entries share the stringClass cache, so only the first of them calls
     * loadClass.
     */
    private static Class[] jdoFieldTypes = {
        stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))) ),
        listClass != null ? listClass : (listClass = loadClass(fromXorChars(toXorChars(""))) ),
        stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))) )
    };
    /**
     * One flag byte per field, in the same order as jdoFieldNames.
     */
    private static byte[] jdoFieldFlags = {
        21, 26, 21
    };

    /**
     * Never assigned in this class, so registration receives null for it.
     */
    private static Class jdoPersistenceCapableSuperclass;

    /**
     * Field numbers start at 0; every helper and switch adds or subtracts this value.
     */
    private static int jdoFieldOffset = 0;
    static {

        // Runs after the static arrays above are initialized, since static initializers run in
        // text order. It also builds one DmzZone, whose constructor touches only instance fields.
        JDOImplHelper.registerClass((dmzZoneClass != null ? dmzZoneClass :
                (dmzZoneClass = loadClass(fromXorChars(toXorChars("")))) )
                , jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new DmzZone());
    }

    /**
     * Transient, so default serialization skips it and a deserialized instance has no state
     * manager; its helpers then use the fields directly.
     */
    protected transient StateManager jdoStateManager;

    /**
     * 0 sends reads and writes of name and description straight to the fields. For reads, any
     * value at or below 0 does the same. A positive value makes reads ask the state manager unless
     * the field is loaded.
     */
    protected transient byte jdoFlags;

    /**
     * Returns the field directly when flags are at or below 0, when detached, or when the field is
     * loaded; otherwise the state manager supplies the value, passing the current field as a
     * fallback.
     */
    private static final String readDescription(DmzZone inst) {
        if (inst.jdoFlags <= 0) return inst.description;
        StateManager sm = inst.jdoStateManager;
        if (sm == null) return inst.description;
        if (sm.isLoaded(inst, jdoFieldOffset + 0)) return inst.description;
        return sm.getStringField(inst, jdoFieldOffset + 0, inst.description);
    }

    /**
     * When managed, the field is not assigned here; the state manager receives the old and new
     * values and sets the field.
     */
    private static final void writeDescription(DmzZone inst, String value) {
        if (inst.jdoFlags == 0) {
            inst.description = value;
            return;
        }
        StateManager sm = inst.jdoStateManager;
        if (sm == null) {
            inst.description = value;
            return;
        }
        sm.setStringField(inst, jdoFieldOffset + 0, inst.description, value);
    }

    /**
     * Unlike the name and description readers, this ignores jdoFlags, so any attached state
     * manager is consulted when the list is not loaded.
     */
    private static final List readDmzNodes(DmzZone inst) {
        StateManager sm = inst.jdoStateManager;
        if (sm == null) return inst.dmzNodes;
        if (sm.isLoaded(inst, jdoFieldOffset + 1)) return inst.dmzNodes;
        return (List) sm.getObjectField(inst, jdoFieldOffset + 1, inst.dmzNodes);
    }

    /**
     * Also ignores jdoFlags; any attached state manager receives the old and new list.
     */
    private static final void writeDmzNodes(DmzZone inst, List value) {
        StateManager sm = inst.jdoStateManager;
        if (sm == null) {
            inst.dmzNodes = value;
            return;
        }
        sm.setObjectField(inst, jdoFieldOffset + 1, inst.dmzNodes, value);
    }

    /**
     * Same pattern as readDescription, for field number 2.
     */
    private static final String readName(DmzZone inst) {
        if (inst.jdoFlags <= 0) return inst.name;
        StateManager sm = inst.jdoStateManager;
        if (sm == null) return inst.name;
        if (sm.isLoaded(inst, jdoFieldOffset + 2)) return inst.name;
        return sm.getStringField(inst, jdoFieldOffset + 2, inst.name);
    }

    private static final void writeName(DmzZone inst, String value) {
        if (inst.jdoFlags == 0) {
            inst.name = value;
            return;
        }
        StateManager sm = inst.jdoStateManager;
        if (sm == null) {
            inst.name = value;
            return;
        }
        sm.setStringField(inst, jdoFieldOffset + 2, inst.name, value);
    }

    /**
     * This and the status queries below return null or false when no state manager is attached and
     * otherwise delegate to it.
     */
    public PersistenceManager jdoGetPersistenceManager() {
        if (jdoStateManager == null) return null;
        return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if (jdoStateManager == null) return null;
        return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (jdoStateManager == null) return null;
        return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (jdoStateManager == null) return false;
        return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (jdoStateManager == null) return;
        jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String _jdo_fieldName) {
        if (jdoStateManager == null) return;
        jdoStateManager.makeDirty(this, _jdo_fieldName);
    }

    /**
     * The value chosen by the state manager decides which path the read and write helpers take.
     */
    public void jdoReplaceFlags() {
        if (jdoStateManager == null) return;
        jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Once a manager is attached, it decides its own replacement. A security check runs only for
     * the first assignment, and only when a SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
            return;
        }
        SecurityManager security = System.getSecurityManager();
        if (security != null) security.checkPermission(JDOPermission.SET_STATE_MANAGER);
        jdoStateManager = sm;
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String str) {
        return null;
    }

    /**
     * jdoPreSerialize runs before defaultWriteObject so the state manager can prepare the fields
     * first; the transient JDO fields are not written.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    /**
     * jdoStateManager and jdoFlags keep their default values (null and 0), so the restored object
     * behaves as detached.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    // First step of decoding an obfuscated string literal
    private static char[] toXorChars(String s) {
        // toCharArray returns a fresh array, so the in-place change below leaves the literal
        // untouched; only one-character input is altered here.
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 0x6f;
        }
        return cs;
    }

    // Second step: XORs each char with a repeating five-value key
    private static String fromXorChars(char[] xorChars) {
        // Changes the given array in place. Position i uses key i % 5; for example, index 7 gives
        // 7 % 5 = 2 and so uses 0x4f. Interning makes equal results share one String.
        char[] result = xorChars;

        for (int i = 0; (i < result.length); i++) {
            switch (i % 5) {
                case 0:
                    result[i] = (char) (result[i] ^ 0x49);
                    break;
                case 1:
                    result[i] = (char) (result[i] ^ 0x1a);
                    break;
                case 2:
                    result[i] = (char) (result[i] ^ 0x4f);
                    break;
                case 3:
                    result[i] = (char) (result[i] ^ 0x1a);
                    break;
                default:
                    result[i] = (char) (result[i] ^ 0x6f);
            }
        }
        return new String(result).intern();
    }

}
