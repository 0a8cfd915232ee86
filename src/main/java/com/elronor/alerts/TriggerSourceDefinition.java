/*
 * Holds one trigger source, an ordered list of alert actions and an optional next trigger as a JDO
 * persistence-capable object. Its three fields are read and written through static accessors.
 * These assign directly while no state manager is attached; once one is, they ask it whether a
 * field is loaded and route writes through it. The removal and clearing methods delete the
 * persisted children as well as dropping references, and refreshDeep walks the source, the actions
 * and the chain of next triggers. The static initializer registers field names, types and flags
 * with JDOImplHelper, together with a prototype instance whose jdoNewInstance methods create
 * further instances.
 */
package com.elronor.alerts;

import com.elronor.alerts.actions.AbstractAlertAction;
import com.elronor.alerts.sources.TriggerSource;
import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Iterator;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

public class TriggerSourceDefinition extends AbstractPersistableObject implements PersistenceCapable
{
    /**
     * Named in the static block and used only for debug output, in the two-argument constructor
     * and in getAlertActions().
     */
    private static final org.apache.log4j.Logger log;

    /**
     * Field number 0. It is replaced only through setAlertActions, and callers outside the class
     * get only an unmodifiable view of it.
     */
    private java.util.List alertActions;

    /**
     * Field number 1. clearNextTrigger deletes the trigger first and then sets it to null.
     */
    private Trigger nextTrigger;

    private TriggerSource triggerSource;

    /**
     * With no persistence-capable superclass, no fields are inherited, so field numbers are
     * absolute: alertActions is 0, nextTrigger 1 and triggerSource 2.
     */
    private static int jdoInheritedFieldCount = 0;
    /**
     * These three arrays are parallel: index i describes field number i, in the same order as the
     * switch cases below.
     */
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableSuperclass = null;

    /**
     * Transient, so it is null after construction and after deserialization; every accessor then
     * falls back to direct field access.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Defaults to 0, which equals READ_WRITE_OK. jdoNewInstance sets LOAD_REQUIRED, and only the
     * triggerSource accessors read this flag.
     */
    protected transient byte jdoFlags;

    /**
     * Cached Class objects, filled by loadClass the first time the static block needs them.
     */
    static Class listClass;
    static Class triggerClass;
    static Class triggerSourceClass;
    static Class definitionClass;

    private static final long serialVersionUID = -6244325235388049454L;

    /**
     * Index 0 is logged by the two-argument constructor and index 1 by getAlertActions(). Static
     * initializers run in textual order, so this array is ready before the static block below
     * runs.
     */
    private static String[] messages = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    static {
        // This block runs after the field initializers above, so jdoInheritedFieldCount and the
        // superclass field are already set when registerClass reads them.
        log = Logger.getLogger(decode(toMaskedChars("")));
        jdoFieldNames = new String[]{decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars(""))};
        // A class that cannot be found makes loadClass throw NoClassDefFoundError, which aborts
        // initialization of this whole class.
        jdoFieldTypes = new Class[]{listClass != null ? listClass : (listClass = loadClass(decode(toMaskedChars("")))),
                triggerClass != null ? triggerClass : (triggerClass = loadClass(decode(toMaskedChars("")))),
                triggerSourceClass != null ? triggerSourceClass : (triggerSourceClass = loadClass(decode(toMaskedChars(""))))};
        jdoFieldFlags = new byte[]{10, 26, 21};
        // The prototype comes from the protected no-argument constructor, so it has no fields set
        // and no state manager.
        JDOImplHelper.registerClass(definitionClass != null ? definitionClass
                : (definitionClass = loadClass(decode(toMaskedChars("")))), jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
                jdoPersistenceCapableSuperclass, new TriggerSourceDefinition());
    }

    /**
     * A new object has no state manager and jdoFlags 0, so both setters assign the fields
     * directly.
     */
    public TriggerSourceDefinition(TriggerSource triggerSource)
    {
        setAlertActions(this, new java.util.ArrayList());
        setTriggerSource(this, triggerSource);
    }

    /**
     * The list starts with exactly the given action, at index 0.
     */
    public TriggerSourceDefinition(TriggerSource triggerSource, AbstractAlertAction alertAction)
    {
        setAlertActions(this, new java.util.ArrayList());
        log.debug(messages[0]);
        setTriggerSource(this, triggerSource);
        getAlertActions(this).add(alertAction);
    }

    /**
     * This method allows the addition of other AlertActions to your
     * TriggerSourceDefinition, data-binding style.
     * 
     * @param alertAction an <code>AbstractAlertAction</code> value
     */
    public TriggerSourceDefinition addAlertAction(AbstractAlertAction alertAction)
    {
        // Appends to the end, and returning this allows chaining: new
        // TriggerSourceDefinition(src).addAlertAction(a).addAlertAction(b) leaves the list as [a,
        // b].
        getAlertActions(this).add(alertAction);
        return this;
    }

    /**
     * This method allows the addition of other AlertActions to your
     * TriggerSourceDefinition at the specified index, data-binding style.
     * 
     * @param alertAction an <code>AbstractAlertAction</code> value
     */
    public TriggerSourceDefinition addAlertAction(int i, AbstractAlertAction alertAction)
    {
        // Under the List.add contract, i must lie between 0 and size. For example, add(1, c) on
        // [a, b] gives [a, c, b], while add(3, c) throws IndexOutOfBoundsException.
        getAlertActions(this).add(i, alertAction);
        return this;
    }

    /**
     * When a trigger is set, it is deleted before the reference is cleared; with no trigger, only
     * the null assignment happens.
     */
    public void clearNextTrigger()
    {
        if (getNextTrigger(this) != null)
        {
            getNextTrigger(this).delete();
        }
        setNextTrigger(this, (Trigger) null);
    }

    public java.util.List getAlertActions()
    {
        log.debug(messages[1]);
        // The view wraps the live list, so later additions show through it, and any attempt to
        // change it through the view throws UnsupportedOperationException.
        return Collections.unmodifiableList(getAlertActions(this));
    }

    public AbstractAlertAction getAlertAction(String id)
    {
        // The lookup goes through AbstractAlertAction by id and is not limited to the actions in
        // this definition's list.
        return AbstractAlertAction.getAlertAction(id);
    }

    /**
     * returns the id that can be used for persistence lookups.
     */
    public String getId()
    {
        // Returns null when getIdentity() gives null; otherwise it returns the string form of the
        // identity's object id.
        if (this.getIdentity() != null)
        {
            return this.getIdentity().getObjectId().toString();
        }
        return null;
    }

    public Trigger getNextTrigger()
    {
        return getNextTrigger(this);
    }

    public TriggerSource getTriggerSource()
    {
        return getTriggerSource(this);
    }

    public void removeAlertAction(String id)
    {
        // An id that finds no action changes nothing. Otherwise List.remove(Object) drops the
        // first equal element, and the action itself is deleted.
        AbstractAlertAction aa = AbstractAlertAction.getAlertAction(id);
        if (aa != null)
        {
            getAlertActions(this).remove(aa);
            aa.delete();
        }
    }

    public void removeAllAlertActions()
    {
        // Each action is deleted inside the loop, and the list is cleared only after the loop, so
        // the list is not changed structurally while the iterator is still walking it.
        Iterator iter = getAlertActions(this).iterator();
        while (iter.hasNext())
        {
            AbstractAlertAction element = (AbstractAlertAction) iter.next();
            element.delete();
        }
        getAlertActions(this).clear();
    }

    public TriggerSourceDefinition setNextTrigger(Trigger next)
    {
        // Returns this for chaining, like addAlertAction.
        setNextTrigger(this, next);
        return this;
    }

    public void setTriggerSource(TriggerSource triggerSource)
    {
        // The current source is deleted before the new one is stored.
        getTriggerSource(this).delete();
        setTriggerSource(this, triggerSource);
    }

    public void refreshDeep()
    {
        // Refreshes this object first and then reads each child reference through the accessors,
        // so the source, the actions and the next trigger are refreshed in that order.
        this.refresh();
        if (getTriggerSource(this) != null)
        {
            getTriggerSource(this).refresh();
        }
        Iterator iter = getAlertActions(this).iterator();
        while (iter.hasNext())
        {
            ((AbstractAlertAction) iter.next()).refresh();
        }
        if (getNextTrigger(this) != null)
        {
            // Continues into the next trigger's own deep refresh, so the walk follows the chain of
            // triggers.
            getNextTrigger(this).refreshDeep();
        }
    }

    /**
     * Used for the registration prototype and by jdoNewInstance; it sets no fields.
     */
    protected TriggerSourceDefinition() {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so the callers in the static
            // block need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager stateManager, Object objectId) {
        TriggerSourceDefinition definition = new TriggerSourceDefinition();
        // LOAD_REQUIRED makes getTriggerSource skip its direct-read shortcut and consult the state
        // manager.
        definition.jdoFlags = LOAD_REQUIRED;
        definition.jdoStateManager = stateManager;
        definition.jdoCopyKeyFieldsFromObjectId(objectId);
        return definition;
    }

    public PersistenceCapable jdoNewInstance(StateManager stateManager) {
        TriggerSourceDefinition definition = new TriggerSourceDefinition();
        definition.jdoFlags = LOAD_REQUIRED;
        definition.jdoStateManager = stateManager;
        return definition;
    }

    protected static int jdoGetManagedFieldCount() {
        // Must match the length of the three metadata arrays and the switch cases, which cover
        // field numbers 0 to 2.
        return 3;
    }

    public void jdoReplaceField(int fieldNumber) {
        // Worked example: with no inherited fields, fieldNumber 2 gives relative 2, so
        // triggerSource is taken from the state manager. A negative number, or any number above 2,
        // throws IllegalArgumentException.
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
            case 0:
                this.alertActions = (java.util.List) this.jdoStateManager.replacingObjectField(this, fieldNumber);
                return;
            case 1:
                this.nextTrigger = (Trigger) this.jdoStateManager.replacingObjectField(this, fieldNumber);
                return;
            case 2:
                this.triggerSource = (TriggerSource) this.jdoStateManager.replacingObjectField(this, fieldNumber);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int[] fieldNumbers) {
        // An invalid number stops the loop partway through, and fields earlier in the array stay
        // replaced.
        for (int index = 0; index < fieldNumbers.length; index++) {
            this.jdoReplaceField(fieldNumbers[index]);
        }
    }

    /**
     * The mirror of jdoReplaceField: it hands the current raw field value to the state manager
     * instead of taking one from it.
     */
    public void jdoProvideField(int fieldNumber) {
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
            case 0:
                this.jdoStateManager.providedObjectField(this, fieldNumber, this.alertActions);
                return;
            case 1:
                this.jdoStateManager.providedObjectField(this, fieldNumber, this.nextTrigger);
                return;
            case 2:
                this.jdoStateManager.providedObjectField(this, fieldNumber, this.triggerSource);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int[] fieldNumbers) {
        for (int index = 0; index < fieldNumbers.length; index++) {
            this.jdoProvideField(fieldNumbers[index]);
        }
    }

    /**
     * Copies the raw field from the other instance without involving the state manager.
     */
    protected void jdoCopyField(TriggerSourceDefinition other, int fieldNumber) {
        int relative = fieldNumber - jdoInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
            case 0:
                this.alertActions = other.alertActions;
                return;
            case 1:
                this.nextTrigger = other.nextTrigger;
                return;
            case 2:
                this.triggerSource = other.triggerSource;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object source, int[] fieldNumbers) {
        TriggerSourceDefinition other = (TriggerSourceDefinition) source;
        // The order of the checks matters. Different managers throw IllegalArgumentException,
        // while two null managers pass this check and then throw IllegalStateException. Only a
        // shared, non-null manager reaches the copy loop.
        if (other.jdoStateManager != this.jdoStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.jdoStateManager == null) {
            throw new IllegalStateException();
        }
        for (int index = 0; index < fieldNumbers.length; index++) {
            this.jdoCopyField(other, fieldNumbers[index]);
        }
    }

    /**
     * This and the following status methods give null or false when detached, and otherwise
     * delegate to the state manager.
     */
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
        // Lets the state manager prepare this instance before writeObject serializes the fields.
        this.jdoStateManager.preSerialize(this);
    }

    public void jdoMakeDirty(String fieldName) {
        if (this.jdoStateManager == null) {
            return;
        }
        // Does nothing when detached, because there is no manager to record the change.
        this.jdoStateManager.makeDirty(this, fieldName);
    }

    public void jdoReplaceFlags() {
        if (this.jdoStateManager == null) {
            return;
        }
        this.jdoFlags = this.jdoStateManager.replacingFlags(this);
    }

    /**
     * When a manager is already attached, it decides which manager to keep. The first attachment
     * needs JDOPermission.SET_STATE_MANAGER, but only when a SecurityManager is installed. The
     * method is synchronized, so two threads cannot attach different managers at the same time.
     */
    public synchronized void jdoReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (this.jdoStateManager != null) {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, stateManager);
            return;
        }
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            securityManager.checkPermission(JDOPermission.SET_STATE_MANAGER);
        }
        this.jdoStateManager = stateManager;
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object objectId) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object objectId) {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object objectId) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object objectId) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key) {
        return null;
    }

    // Field accessors that go through the state manager when one is attached.
    private static final java.util.List getAlertActions(TriggerSourceDefinition definition) {
        // Detached instances, and fields the manager reports as loaded, are read directly.
        // Otherwise the manager supplies the value, and the current field value is passed along
        // with the request.
        if (definition.jdoStateManager == null) {
            return definition.alertActions;
        }
        int fieldNumber = jdoInheritedFieldCount + 0;
        if (definition.jdoStateManager.isLoaded(definition, fieldNumber)) {
            return definition.alertActions;
        }
        return (java.util.List) definition.jdoStateManager.getObjectField(definition, fieldNumber, definition.alertActions);
    }

    private static final void setAlertActions(TriggerSourceDefinition definition, java.util.List value) {
        if (definition.jdoStateManager == null) {
            definition.alertActions = value;
            return;
        }
        // Passes both the old and the new value so the manager can record the change; the field
        // itself is not assigned here.
        definition.jdoStateManager.setObjectField(definition, jdoInheritedFieldCount + 0, definition.alertActions, value);
    }

    private static final Trigger getNextTrigger(TriggerSourceDefinition definition) {
        if (definition.jdoStateManager == null) {
            return definition.nextTrigger;
        }
        int fieldNumber = jdoInheritedFieldCount + 1;
        if (definition.jdoStateManager.isLoaded(definition, fieldNumber)) {
            return definition.nextTrigger;
        }
        return (Trigger) definition.jdoStateManager.getObjectField(definition, fieldNumber, definition.nextTrigger);
    }

    private static final void setNextTrigger(TriggerSourceDefinition definition, Trigger value) {
        if (definition.jdoStateManager == null) {
            definition.nextTrigger = value;
            return;
        }
        definition.jdoStateManager.setObjectField(definition, jdoInheritedFieldCount + 1, definition.nextTrigger, value);
    }

    private static final TriggerSource getTriggerSource(TriggerSourceDefinition definition) {
        // READ_OK (-1) and READ_WRITE_OK (0) both satisfy <= READ_WRITE_OK and read the field
        // directly. LOAD_REQUIRED (1) continues on to the state-manager path.
        if (definition.jdoFlags <= READ_WRITE_OK) {
            return definition.triggerSource;
        }
        if (definition.jdoStateManager == null) {
            return definition.triggerSource;
        }
        int fieldNumber = jdoInheritedFieldCount + 2;
        if (definition.jdoStateManager.isLoaded(definition, fieldNumber)) {
            return definition.triggerSource;
        }
        return (TriggerSource) definition.jdoStateManager.getObjectField(definition, fieldNumber, definition.triggerSource);
    }

    private static final void setTriggerSource(TriggerSourceDefinition definition, TriggerSource value) {
        // Only READ_WRITE_OK takes the direct-write shortcut; READ_OK and LOAD_REQUIRED go on to
        // the checks below.
        if (definition.jdoFlags == READ_WRITE_OK) {
            definition.triggerSource = value;
            return;
        }
        if (definition.jdoStateManager == null) {
            definition.triggerSource = value;
            return;
        }
        definition.jdoStateManager.setObjectField(definition, jdoInheritedFieldCount + 2, definition.triggerSource, value);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // jdoPreSerialize runs before defaultWriteObject so the state manager can act before the
        // fields are written. The transient jdoStateManager and jdoFlags are not written.
        this.jdoPreSerialize();
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The transient fields come back as null and 0, so the restored copy is detached, in
        // READ_WRITE_OK, and its accessors use the fields directly.
        stream.defaultReadObject();
    }

    // First step of decoding an obfuscated string.
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets an extra XOR with 0x1d before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Second step: XOR each char with a five-value repeating key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char current = chars[index];
            int key;
            // The key is chosen by index mod 5. For example, index 7 gives 7 % 5 = 2, which
            // selects key 64. XOR is its own inverse, so applying the same key twice restores a
            // character.
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        // intern() returns the canonical String instance for equal contents.
        return new String(chars).intern();
    }
}
