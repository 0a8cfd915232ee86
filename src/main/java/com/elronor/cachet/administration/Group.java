/*
 * Holds a group's id, name, description, set of resource strings and set of users as JDO-managed
 * fields, with the id alone deciding equality and hashing. Each public accessor goes through the
 * static readX and writeX helpers. These touch the plain field when the object is unmanaged or the
 * field is loaded, and otherwise route the access through the attached StateManager. The five
 * fields are numbered 0 to 4 in jdoFieldNames order, and the replace, provide and copy switches
 * and the helpers all share this numbering. Membership is kept on both sides: adding or removing a
 * user also updates that user's groups.
 */
package com.elronor.cachet.administration;

import com.elronor.cachet.Constants;
import com.elronor.cachet.util.Finder;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.util.GUIDGenerator;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A named set of users sharing a set of resources (permissions).
 */
public class Group extends AbstractPersistableObject implements PersistenceCapable {

    private static final long serialVersionUID = -2981207318427153671L;

    public Group(String id, String name, String description, Collection<String> resources) {
        // No state manager is attached during construction, so each write helper stores straight
        // into its field.
        writeId(this, id);
        writeName(this, name);
        writeDescription(this, description);
        // The given resources are copied into a new HashSet, and null gives an empty set. The
        // group therefore never holds the caller's collection itself.
        writeResources(this, resources == null ? new HashSet() : new HashSet(resources));
        writeUsers(this, new HashSet());
    }

    public Group(String name, String description, Collection<String> resources) {
        // Gets a fresh id from GUIDGenerator; the other arguments are handled as in the
        // four-argument constructor.
        this(GUIDGenerator.getInstance().getGUID(), name, description, resources);
    }

    /** True if a group with this id, or (if a name is given) with this name, is stored. */
    public static boolean exists(String id, String name) {
        // The id is looked up first and the name only when it is non-null, so a null name tests
        // the id alone.
        return Finder.findGroupById(id) != null || (name != null && Finder.findGroupByName(name) != null);
    }

    public String getId() {
        return readId(this);
    }

    public String getName() {
        return readName(this);
    }

    public String getDescription() {
        return readDescription(this);
    }

    public Set<String> getResources() {
        return readResources(this);
    }

    public boolean hasResource(String resource) {
        return readResources(this).contains(resource);
    }

    public void addResource(String resource) {
        // Modifies the set returned by readResources in place rather than replacing it through
        // writeResources; removeResource does the same.
        readResources(this).add(resource);
    }

    public void removeResource(String resource) {
        readResources(this).remove(resource);
    }

    public boolean isAdmin() {
        // Admin status depends only on the id matching Constants.ADMIN_GROUP_ID, not on the name
        // or the resources.
        return Constants.ADMIN_GROUP_ID.equals(readId(this));
    }

    public Set<User> getUsers() {
        return readUsers(this);
    }

    public User getUser(String userId) {
        // Linear search over the members by user id. Returns the first match in the set's
        // iteration order, or null when none matches.
        for (Iterator it = readUsers(this).iterator(); it.hasNext();) {
            User user = (User) it.next();
            if (user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public void addUser(User user) {
        readUsers(this).add(user);
        // Also records this group on the user so both sides agree; removeUser undoes both in the
        // same order.
        user.addGroup(this);
    }

    public void removeUser(User user) {
        readUsers(this).remove(user);
        user.removeGroup(this);
    }

    public void removeAllUsers() {
        // Each member drops this group first, then the group's own set is emptied in one step.
        for (Iterator it = readUsers(this).iterator(); it.hasNext();) {
            ((User) it.next()).removeGroup(this);
        }
        readUsers(this).clear();
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two groups with the same id are equal whatever their names or
        // resources.
        return o instanceof Group && readId(this).equals(((Group) o).getId());
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps hashCode consistent with equals.
        return readId(this).hashCode();
    }

    @Override
    public String toString() {
        // Prints the id, name and resource set separated by spaces, for example "g1 Editors [read,
        // write]".
        return readId(this) + ' ' + readName(this) + ' ' + readResources(this);
    }

    /**
     * The field order here matches jdoFieldNames, whose index is the local field number used by
     * every switch and helper below.
     */
    private String description;
    private String id;
    private String name;
    private Set<String> resources;
    private Set<User> users;

    /**
     * Offset added to each local field number to form the absolute number passed to the state
     * manager.
     */
    private static int inheritedFieldCount;
    private static String[] jdoFieldNames = {"description", "id", "name", "resources", "users"};
    private static Class[] jdoFieldTypes = {String.class, String.class, String.class, Set.class, Set.class};
    private static byte[] jdoFieldFlags = {21, 21, 21, 26, 26};
    private static Class jdoPersistenceCapableSuperclass;
    /**
     * Null while the group is unmanaged. The read and write helpers and the jdoIs methods check it
     * before use.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Read by getString and setString. A value of 0 or below lets strings be read directly, and
     * exactly 0 lets them be written directly.
     */
    protected transient byte jdoFlags;

    static {
        // Registers the field names, types and flags with JDOImplHelper, together with an instance
        // made by the protected constructor.
        JDOImplHelper.registerClass(Group.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new Group());
    }

    protected Group() {
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        Group result = new Group();
        result.jdoStateManager = sm;
        // Flag 1 is above 0, so getString consults the state manager instead of trusting the raw
        // string fields.
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
        Group result = new Group();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        // Must equal the length of jdoFieldNames and the number of cases in each switch below.
        return 5;
    }

    public void jdoReplaceField(int index) {
        // Turns the absolute field number back into a local one and takes the new value for that
        // field from the state manager. Numbers outside 0 to 4 are rejected.
        switch (index - inheritedFieldCount) {
            case 0:
                this.description = jdoStateManager.replacingStringField(this, index);
                return;
            case 1:
                this.id = jdoStateManager.replacingStringField(this, index);
                return;
            case 2:
                this.name = jdoStateManager.replacingStringField(this, index);
                return;
            case 3:
                this.resources = (Set) jdoStateManager.replacingObjectField(this, index);
                return;
            case 4:
                this.users = (Set) jdoStateManager.replacingObjectField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoReplaceFields(int[] arg) {
        for (int i = 0; i < arg.length; i++) {
            jdoReplaceField(arg[i]);
        }
    }

    public void jdoProvideField(int index) {
        // Hands the current raw value of the numbered field to the state manager, read straight
        // from the field rather than through the helpers.
        switch (index - inheritedFieldCount) {
            case 0:
                jdoStateManager.providedStringField(this, index, this.description);
                return;
            case 1:
                jdoStateManager.providedStringField(this, index, this.id);
                return;
            case 2:
                jdoStateManager.providedStringField(this, index, this.name);
                return;
            case 3:
                jdoStateManager.providedObjectField(this, index, this.resources);
                return;
            case 4:
                jdoStateManager.providedObjectField(this, index, this.users);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int[] arg) {
        for (int i = 0; i < arg.length; i++) {
            jdoProvideField(arg[i]);
        }
    }

    protected void jdoCopyField(Group obj, int index) {
        // Copies the raw field from the other group; the sets are assigned by reference.
        switch (index - inheritedFieldCount) {
            case 0:
                this.description = obj.description;
                return;
            case 1:
                this.id = obj.id;
                return;
            case 2:
                this.name = obj.name;
                return;
            case 3:
                this.resources = obj.resources;
                return;
            case 4:
                this.users = obj.users;
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoCopyFields(Object obj, int[] arg) {
        Group other = (Group) obj;
        // Both groups must share one non-null state manager before any field is copied.
        if (other.jdoStateManager != this.jdoStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.jdoStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < arg.length; i++) {
            jdoCopyField(other, arg[i]);
        }
    }

    public PersistenceManager jdoGetPersistenceManager() {
        // When unmanaged, these queries return null or false without touching a state manager.
        return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        return jdoStateManager != null && jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        return jdoStateManager != null && jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        return jdoStateManager != null && jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        return jdoStateManager != null && jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        return jdoStateManager != null && jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize() {
        if (jdoStateManager != null) {
            jdoStateManager.preSerialize(this);
        }
    }

    public void jdoMakeDirty(String fieldName) {
        if (jdoStateManager != null) {
            jdoStateManager.makeDirty(this, fieldName);
        }
    }

    public void jdoReplaceFlags() {
        if (jdoStateManager != null) {
            // The state manager decides the new flags, which change how getString and setString
            // route access.
            jdoFlags = jdoStateManager.replacingFlags(this);
        }
    }

    public synchronized void jdoReplaceStateManager(StateManager sm) throws SecurityException {
        if (this.jdoStateManager != null) {
            // An attached state manager decides its own replacement. Attaching the first one
            // requires the SET_STATE_MANAGER permission when a security manager is installed.
            this.jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }
            this.jdoStateManager = sm;
        }
    }

    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier fs, Object oid) {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer fc, Object oid) {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object jdoNewObjectIdInstance() {
        return null;
    }

    public Object jdoNewObjectIdInstance(String oid) {
        return null;
    }

    private static String getString(Group instance, int field, String value) {
        // Returns the raw value when the flags are 0 or lower, when unmanaged, or when the field
        // is loaded. Otherwise the state manager supplies it, given the raw value.
        if (instance.jdoFlags <= 0 || instance.jdoStateManager == null
                || instance.jdoStateManager.isLoaded(instance, inheritedFieldCount + field)) {
            return value;
        }
        return instance.jdoStateManager.getStringField(instance, inheritedFieldCount + field, value);
    }

    private static boolean setString(Group instance, int field, String old, String x) {
        // Returns true when the caller should assign the field itself: flags exactly 0, or no
        // state manager. Otherwise it passes the old and new values to the state manager and
        // returns false, so the caller leaves the field alone.
        if (instance.jdoFlags == 0 || instance.jdoStateManager == null) {
            return true;
        }
        instance.jdoStateManager.setStringField(instance, inheritedFieldCount + field, old, x);
        return false;
    }

    private static Set getSet(Group instance, int field, Set value) {
        // Unlike getString, this ignores the flags: a managed set field that isn't loaded always
        // comes from the state manager.
        if (instance.jdoStateManager == null || instance.jdoStateManager.isLoaded(instance, inheritedFieldCount + field)) {
            return value;
        }
        return (Set) instance.jdoStateManager.getObjectField(instance, inheritedFieldCount + field, value);
    }

    private static boolean setSet(Group instance, int field, Set old, Set x) {
        // Only whether a state manager is attached matters here; the flags are ignored.
        if (instance.jdoStateManager == null) {
            return true;
        }
        instance.jdoStateManager.setObjectField(instance, inheritedFieldCount + field, old, x);
        return false;
    }

    /**
     * Each reader and writer pairs a field with its fixed local number: description 0, id 1, name
     * 2, resources 3, users 4.
     */
    private static String readDescription(Group instance) {
        return getString(instance, 0, instance.description);
    }

    private static void writeDescription(Group instance, String x) {
        if (setString(instance, 0, instance.description, x)) instance.description = x;
    }

    private static String readId(Group instance) {
        return getString(instance, 1, instance.id);
    }

    private static void writeId(Group instance, String x) {
        if (setString(instance, 1, instance.id, x)) instance.id = x;
    }

    private static String readName(Group instance) {
        return getString(instance, 2, instance.name);
    }

    private static void writeName(Group instance, String x) {
        if (setString(instance, 2, instance.name, x)) instance.name = x;
    }

    private static Set readResources(Group instance) {
        return getSet(instance, 3, instance.resources);
    }

    private static void writeResources(Group instance, Set x) {
        if (setSet(instance, 3, instance.resources, x)) instance.resources = x;
    }

    private static Set readUsers(Group instance) {
        return getSet(instance, 4, instance.users);
    }

    private static void writeUsers(Group instance, Set x) {
        if (setSet(instance, 4, instance.users, x)) instance.users = x;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Lets the state manager prepare the object before default serialization writes its
        // fields.
        this.jdoPreSerialize();
        s.defaultWriteObject();
    }
}
