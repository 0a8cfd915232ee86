/*
 * Models an administrative user as a JDO persistence-capable object: a user id, name, email,
 * password, group memberships, per-component preferences, a PSE id and a
 * reset-password-on-next-login flag. Public methods reach the eight managed fields only through
 * the static readX/writeX helpers. These use the Java field directly when no StateManager is
 * attached, or when jdoFlags allows it for some fields, and otherwise hand the access to the
 * StateManager. The setters for name, email, PSE id and the reset flag add an Administrator
 * audit-trail entry before storing a changed value. The static initializer registers field names,
 * types and flags with JDOImplHelper in the same order that the jdoReplaceField, jdoProvideField
 * and jdoCopyField switches use.
 */
package com.elronor.cachet.administration;

import com.dalrolia.util.StringUtil;
import com.elronor.cachet.util.Finder;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.apache.log4j.Logger;

/**
 * Identity is the user id alone: equals and hashCode ignore every other field, so two instances
 * with the same id are interchangeable in sets and maps.
 */
public class User extends AbstractPersistableObject implements PersistenceCapable {

    // Encoded string table, decoded when the class is loaded
    private static String[] encodedStrings = {
            /* 0 */ fromXorChars(toXorChars("")),
            /* 1 */ fromXorChars(toXorChars("")),
            /* 2 */ fromXorChars(toXorChars("")),
            /* 3 */ fromXorChars(toXorChars("")),
            /* 4 */ fromXorChars(toXorChars("")),
            /* 5 */ fromXorChars(toXorChars("")),
            /* 6 */ fromXorChars(toXorChars("")),
            /* 7 */ fromXorChars(toXorChars("")),
            /* 8 */ fromXorChars(toXorChars("")),
            /* 9 */ fromXorChars(toXorChars("")),
            /* 10 */ fromXorChars(toXorChars("")),
            /* 11 */ fromXorChars(toXorChars("")),
            /* 12 */ fromXorChars(toXorChars("")),
            /* 13 */ fromXorChars(toXorChars("")),
            /* 14 */ fromXorChars(toXorChars("")),
            /* 15 */ fromXorChars(toXorChars("")),
            /* 16 */ fromXorChars(toXorChars("")),
            /* 17 */ fromXorChars(toXorChars(""))
    };

    /**
     * A fresh object has jdoFlags 0 and no StateManager, so the write helpers store straight into
     * the fields. Group and preference sets start empty rather than null so the add, remove and
     * lookup methods work at once; name, email and password stay unset.
     */
    public User(String userId) {
        writeGroups(this, new HashSet());
        writePreferences(this, new HashSet());
        writePseId(this, null);
        writeUserId(this, userId);
    }

    /**
     * Builds the Password from raw text with Password.create. setPassword then stores a new
     * instance taken from that password's content.
     */
    public User(String userId, String name, String rawPassword) {
        writeGroups(this, new HashSet());
        writePreferences(this, new HashSet());
        writePseId(this, null);
        writeUserId(this, userId);
        writeName(this, name);
        // originalName is transient and not a managed field, so it is set directly; it holds the
        // construction-time name until postLoad overwrites it.
        originalName = name;
        setPassword(Password.create(rawPassword));
    }

    /**
     * Same as the raw-text constructor, but a null password leaves the password unset, because
     * setPassword ignores null.
     */
    public User(String userId, String name, Password password) {
        writeGroups(this, new HashSet());
        writePreferences(this, new HashSet());
        writePseId(this, null);
        writeUserId(this, userId);
        writeName(this, name);
        originalName = name;
        setPassword(password);
    }

    /**
     * Returns the union of the resources of all groups. Because a HashSet is used, a resource
     * shared by groups appears once: groups {r1, r2} and {r2, r3} give {r1, r2, r3}. With null or
     * empty groups it returns the immutable empty set, so only the non-empty result can be
     * modified by callers.
     */
    public Set<String> getResources() {
        if (this.readGroups(this) != null && !this.readGroups(this).isEmpty()) {
            Set foundResources = new HashSet();

            Iterator it = this.readGroups(this).iterator();
            while (it.hasNext()) {
                Group group = (Group) it.next();
                foundResources.addAll(group.getResources());
            }

            return foundResources;
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * size() is called before wrapping, so the group set must be non-null here. The returned view
     * is read-only, but it wraps the live set, so later addGroup and removeGroup calls show
     * through it.
     */
    public Set<Group> getGroups() {
        log.debug(encodedStrings[15] + readGroups(this).size() + encodedStrings[14] + getName());
        return Collections.unmodifiableSet(readGroups(this));
    }

    /**
     * Answers by contains on the backing set, so membership follows whatever equality Group
     * defines.
     */
    public boolean isMember(Group group) {
        return this.readGroups(this).contains(group);
    }

    /**
     * Returns true as soon as any group reports isAdmin, and false for null or empty groups or
     * when none does. For groups [plain, admin, plain] it stops at the second element.
     */
    public boolean isAdministrator() {
        if (this.readGroups(this) != null && !this.readGroups(this).isEmpty()) {
            Iterator it = this.readGroups(this).iterator();

            Group group;
            // The loop returns false when the iterator runs out and exits to return true only when
            // an admin group was just read.
            do {
                if (!it.hasNext()) {
                    return false;
                }
                group = (Group) it.next();
            } while (!group.isAdmin());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds to the live backing set; since it is a Set, adding an equal group twice keeps one
     * entry.
     */
    public void addGroup(Group group) {
        this.readGroups(this).add(group);
    }

    public void removeGroup(Group group) {
        this.readGroups(this).remove(group);
    }

    /**
     * Empties the existing set in place instead of replacing it, so views handed out by getGroups
     * also become empty.
     */
    public void removeAllGroups() {
        this.readGroups(this).clear();
    }

    public String getUserId() {
        return this.readUserId(this);
    }

    /**
     * Returns the stored Password object itself, not a copy.
     */
    public Password getPassword() {
        return this.readPassword(this);
    }

    /**
     * Linear scan that returns the first preference matching both componentId and key, or null
     * when none matches or there are no preferences. With stored (ui, theme) and (ui, lang),
     * asking for (ui, lang) returns the second.
     */
    public Preference getPreference(String componentId, String key) {
        Iterator it = this.readPreferences(this).iterator();

        Preference pref;
        // The loop continues while either the component id or the key differs, so both must be
        // equal to stop.
        do {
            if (!it.hasNext()) {
                return null;
            }

            pref = (Preference) it.next();
        } while (!pref.getComponentId().equals(componentId) || !pref.getKey().equals(key));

        return pref;
    }

    /**
     * Builds a new set on each call, so changes to the result do not affect the user; an unknown
     * component gives an empty set, never null.
     */
    public Set<Preference> getPreferences(String componentId) {
        HashSet retval = new HashSet();
        Iterator it = this.readPreferences(this).iterator();

        while (it.hasNext()) {
            Preference p = (Preference) it.next();
            if (p.getComponentId().equals(componentId)) {
                retval.add(p);
            }
        }

        return retval;
    }

    /**
     * Returns the live backing set, so callers that modify it modify this user's preferences
     * directly.
     */
    public Set getPreferences() {
        return this.readPreferences(this);
    }

    public String getName() {
        return this.readName(this);
    }

    /**
     * Audits only when the old and new names are both non-null and differ. "Ann" to "Anne" is
     * audited; null to "Ann" and "Ann" to null are stored without an audit entry. The audit call
     * passes the user id, the event type, and then table-labelled values: the reason, the new name
     * and the user id.
     */
    public void setName(String reason, String newName) {
        if (readName(this) != null && newName != null && !readName(this).equals(newName)) {
            Administrator.addAuditTrail(readUserId(this),
                    EventType.Security_User_UserUpdated,
                    encodedStrings[0], reason, encodedStrings[17], newName, encodedStrings[2], readUserId(this));
        }
        // Stores the value even when it is unchanged or when no audit was written.
        writeName(this, newName);
    }

    /**
     * A null or empty argument is ignored, so this cannot clear preferences; removeAllPreferences
     * does that. With no StateManager attached, the passed set itself becomes the backing set, so
     * the caller's later changes to it affect this user.
     */
    public void setPreferences(Set<Preference> preferenceSet) {
        if (preferenceSet != null && !preferenceSet.isEmpty()) {
            writePreferences(this, preferenceSet);
        }
    }

    /**
     * Null is ignored; otherwise it removes by the set's equality, and removing an absent
     * preference does nothing.
     */
    public void removePreference(Preference preference) {
        if (preference != null) {
            this.readPreferences(this).remove(preference);
        }
    }

    /**
     * Null or empty sets are ignored; removeAll drops every stored element equal to one in the
     * argument.
     */
    public void removePreferences(Set<Preference> preferenceSet) {
        if (preferenceSet != null && !preferenceSet.isEmpty()) {
            this.readPreferences(this).removeAll(preferenceSet);
        }
    }

    /**
     * Clears in place, like removeAllGroups, so the set returned by getPreferences becomes empty
     * too.
     */
    public void removeAllPreferences() {
        this.readPreferences(this).clear();
    }

    /**
     * Null is ignored. When no equal preference is stored, the argument is added. When an equal
     * one exists, only its value is copied onto the stored object, which keeps its identity and
     * the set size stays the same. If the stored value is "a" and the argument carries "b", the
     * stored preference ends up with "b".
     */
    public void addPreference(Preference pref) {
        if (pref != null) {
            if (!this.readPreferences(this).contains(pref)) {
                this.readPreferences(this).add(pref);
            } else {

                // A Set has no get-by-equal-element, so the equal stored instance is found by
                // scanning; the loop breaks after the first match.
                Iterator it = this.readPreferences(this).iterator();
                while (it.hasNext()) {
                    Preference existingPreference = (Preference) it.next();
                    if (existingPreference.equals(pref)) {
                        existingPreference.setValue(pref.getValue());
                        break;
                    }
                }

            }
        }
    }

    /**
     * Unlike addPreference, addAll leaves an already-present equal preference untouched, so its
     * old value is kept.
     */
    public void addPreferences(Set<Preference> preferenceSet) {
        if (preferenceSet != null && !preferenceSet.isEmpty()) {
            this.readPreferences(this).addAll(preferenceSet);
        }
    }

    /**
     * Null is ignored, so a password cannot be cleared here. The stored object is a new instance
     * obtained from the argument's content, not the argument itself.
     */
    public void setPassword(Password password) {
        if (password != null) {
            writePassword(this, Password.getInstance(password.getContent()));
        }
    }

    /**
     * Null, empty or whitespace-only text is ignored; any other text becomes a new Password
     * through Password.create.
     */
    public void setPassword(String rawPassword) {
        if (!StringUtil.isNullEmptyOrBlank(rawPassword)) {
            writePassword(this, Password.create(rawPassword));
        }
    }

    /**
     * instanceof is false for null and for other types, so those return false. This user's own id
     * must be non-null, or equals throws.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && this.readUserId(this).equals(((User) o).getUserId());
    }

    /**
     * Uses only the user id, matching equals, so users with equal ids land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return this.readUserId(this).hashCode();
    }

    /**
     * Builds the text from the id, then the name (a table entry stands in when the name is null),
     * then one segment per group name, per resource and per preference, each started by table
     * entries.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(encodedStrings[5]);
        buf.append(this.readUserId(this));
        buf.append(encodedStrings[8]);
        String displayName;
        if (this.readName(this) == null) {
            displayName = encodedStrings[12];
        } else {
            displayName = this.readName(this);
        }

        buf.append(displayName);
        Iterator it = this.readGroups(this).iterator();

        Group group;
        while (it.hasNext()) {
            group = (Group) it.next();
            buf.append(encodedStrings[4]);
            buf.append(encodedStrings[7]);
            buf.append(group.getName());
            buf.append("");
        }

        // Resources are recomputed through getResources, so a resource granted by several groups
        // is listed once.
        it = this.getResources().iterator();

        while (it.hasNext()) {
            String resource = (String) it.next();
            buf.append(encodedStrings[4]);
            buf.append(encodedStrings[11]);
            buf.append(resource);
            buf.append("");
        }

        // Each preference is written as its component id, key and value, separated by table
        // entries.
        it = this.readPreferences(this).iterator();

        while (it.hasNext()) {
            Preference p = (Preference) it.next();
            buf.append(encodedStrings[4]);
            buf.append(encodedStrings[6]);
            buf.append(p.getComponentId());
            buf.append(encodedStrings[10]);
            buf.append(p.getKey());
            buf.append(encodedStrings[9]);
            buf.append(p.getValue());
            buf.append("");
        }

        return buf.toString();
    }

    public String getEmail() {
        return this.readEmail(this);
    }

    /**
     * Same audit rule as setName: an entry is written only when both the old and new emails are
     * non-null and differ, and the new value is always stored.
     */
    public void setEmail(String reason, String newEmail) {
        if (readEmail(this) != null && newEmail != null && !readEmail(this).equals(newEmail)) {
            Administrator.addAuditTrail(readUserId(this),
                    EventType.Security_User_UserUpdated,
                    encodedStrings[0], reason, encodedStrings[1], newEmail, encodedStrings[2], readUserId(this));
        }

        writeEmail(this, newEmail);
    }

    /**
     * True when Finder.findUser returns a user for the id, false when it returns null.
     */
    public static boolean exists(String userId) {
        return Finder.findUser(userId) != null;
    }

    /**
     * Runs after the object is loaded from the store, so originalName holds the persisted name and
     * later setName calls can be compared with it.
     */
    @Override
    protected void postLoad() {
        originalName = readName(this);
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * Returns the PSEId as a PSEId object
     */
    public PSEId getPseIdAsObject() {
        // Null, empty and whitespace-only ids all count as absent and yield null instead of a
        // PSEId.
        if (StringUtil.isNullEmptyOrBlank(readPseId(this))) {
            return null;
        }

        return PSEId.getInstance(readPseId(this));
    }

    /**
     * Returns the PSEId as a String
     */
    public String getPseIdAsString() {
        // Normalises blank stored values to null; any other value is returned unchanged.
        if (StringUtil.isNullEmptyOrBlank(readPseId(this))) {
            return null;
        }

        return readPseId(this);
    }

    /**
     * Audits only when the stored id and the new one are both non-null and the stored string
     * differs from pseId.toString(). A stored "X" with a new id printing "Y" is audited, then "Y"
     * is stored. A null argument clears the field without an audit.
     */
    public void setPseId(String reason, PSEId pseId) {
        // check to see whether this is a change
        if (readPseId(this) != null && pseId != null && !readPseId(this).equals(pseId.toString())) {
            Administrator.addAuditTrail(readUserId(this),
                    EventType.Security_User_UserUpdated,
                    encodedStrings[0], reason, encodedStrings[16], pseId.toString(), encodedStrings[2], readUserId(this));
        }
        writePseId(this, pseId == null ? null : pseId.toString());
    }

    /**
     * String form of the setter with the same audit rule. A blank string is stored as given, and
     * the getters then report it as absent.
     */
    public void setPseId(String reason, String pseId) {
        // check to see whether this is a change
        if (readPseId(this) != null && pseId != null && !readPseId(this).equals(pseId)) {
            Administrator.addAuditTrail(readUserId(this),
                    EventType.Security_User_UserUpdated,
                    encodedStrings[0], reason, encodedStrings[16], pseId, encodedStrings[2], readUserId(this));
        }
        writePseId(this, pseId);
    }

    public boolean isResetPasswordOnNextLogin() {
        return readResetPasswordNextLogin(this);
    }

    /**
     * Any change of the boolean is audited, with the new value written as "true" or "false".
     * Setting the value it already holds writes no entry but still stores it.
     */
    public void setResetPasswordOnNextLogin(String reason, boolean resetPasswordOnNextLogin) {
        if (readResetPasswordNextLogin(this) != resetPasswordOnNextLogin) {
            Administrator.addAuditTrail(readUserId(this),
                    EventType.Security_User_UserUpdated,
                    encodedStrings[0], reason, encodedStrings[13], Boolean.toString(resetPasswordOnNextLogin), encodedStrings[2], readUserId(this));
        }

        writeResetPasswordNextLogin(this, resetPasswordOnNextLogin);
    }

    /**
     * True only when the user id equals table entry 3 exactly, compared case-sensitively.
     */
    protected boolean isAdminUser() {
        return encodedStrings[3].equals(this.readUserId(this));
    }

    /**
     * Logger named from a table entry; getGroups uses it at debug level.
     */
    static Logger log = Logger.getLogger(fromXorChars(toXorChars("")));
    private static final long serialVersionUID = 5879901175338797711L;
    private String userId;
    private String name;
    /**
     * Not among the eight managed fields and transient, so it is neither persisted nor serialized;
     * it is set by the constructors and by postLoad.
     */
    private transient String originalName;
    private String email;
    private Password password;
    private Set<Group> groups;
    private Set<Preference> preferences;
    private String pseId;
    private boolean resetPasswordNextLogin;

    /**
     * Offset added to each local field position to form the absolute index given to the
     * StateManager; the switch methods subtract it and reject negative results.
     */
    private static int inheritedFieldCount;

    /**
     * jdoFieldNames, jdoFieldTypes and jdoFieldFlags are parallel arrays. Position n in each must
     * describe the field handled by case n of the switch methods.
     */
    private static String[] jdoFieldNames;
    private static Class[] jdoFieldTypes;
    private static byte[] jdoFieldFlags;
    private static Class jdoPersistenceCapableSuperclass;
    /**
     * Null while the object is transient. It is set by jdoNewInstance or jdoReplaceStateManager,
     * and every jdo query method returns a default while it is null.
     */
    protected transient StateManager jdoStateManager;
    /**
     * 0 for objects made with new, 1 for instances from jdoNewInstance, and replaceable through
     * jdoReplaceFlags. Reads with a value of 0 or less, and writes with exactly 0, skip the
     * StateManager for most fields.
     */
    protected transient byte jdoFlags;

    // Lazily loaded class references used for JDO registration
    static Class stringClass;
    /**
     * Cached Class references, so each type is loaded at most once while the type array is built.
     */
    static Class setClass;
    static Class passwordClass;
    static Class userClass;

    static {
        // Names must be listed in the same order as the switch cases, from email at position 0 to
        // userId at position 7.
        jdoFieldNames = new String[]{fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars(""))};
        // Each slot reuses the cached Class or loads it on first use; the boolean field uses
        // Boolean.TYPE because it is primitive.
        jdoFieldTypes = new Class[]{stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
                setClass != null ? setClass : (setClass = loadClass(fromXorChars(toXorChars("")))),
                stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
                passwordClass != null ? passwordClass : (passwordClass = loadClass(fromXorChars(toXorChars("")))),
                setClass != null ? setClass : (setClass = loadClass(fromXorChars(toXorChars("")))),
                stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))),
                Boolean.TYPE,
                stringClass != null ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars(""))))};
        // One flag byte per managed field, in the same order as the names.
        jdoFieldFlags = new byte[]{21, 26, 21, 26, 26, 21, 21, 21};
        // Registers the metadata together with a prototype instance, which the JDO implementation
        // can use to call jdoNewInstance.
        JDOImplHelper.registerClass(userClass != null ? userClass : (userClass = loadClass(fromXorChars(toXorChars("")))),
                jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new User());
    }

    /**
     * Leaves both sets null, so on such an instance getResources returns the empty set,
     * isAdministrator returns false and getGroups throws.
     */
    protected User() {
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the static
     * initializer can call this without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Creates an instance owned by sm with jdoFlags 1, so the read helpers ask the StateManager
     * whether a field is loaded. Key fields are then copied from the object id.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        User result = new User();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the object-id form, but no key fields are copied.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm) {
        User result = new User();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    /**
     * Equals the length of jdoFieldNames; the switch cases cover local positions 0 to 7.
     */
    protected static int jdoGetManagedFieldCount() {
        return 8;
    }

    /**
     * The StateManager supplies a new value for one field by absolute index. With
     * inheritedFieldCount 0, index 3 sets password. A negative or unmatched position throws
     * IllegalArgumentException.
     */
    public void jdoReplaceField(int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        }

        switch (fieldIndex) {
            case 0:
                this.email = jdoStateManager.replacingStringField(this, index);
                return;
            case 1:
                this.groups = (Set) jdoStateManager.replacingObjectField(this, index);
                return;
            case 2:
                this.name = jdoStateManager.replacingStringField(this, index);
                return;
            case 3:
                this.password = (Password) jdoStateManager.replacingObjectField(this, index);
                return;
            case 4:
                this.preferences = (Set) jdoStateManager.replacingObjectField(this, index);
                return;
            case 5:
                this.pseId = jdoStateManager.replacingStringField(this, index);
                return;
            case 6:
                this.resetPasswordNextLogin = jdoStateManager.replacingBooleanField(this, index);
                return;
            case 7:
                this.userId = jdoStateManager.replacingStringField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies the indexes in array order; an invalid index throws after the earlier fields are
     * already replaced.
     */
    public void jdoReplaceFields(int[] arg) {
        for (int i = 0; i < arg.length; i++) {
            jdoReplaceField(arg[i]);
        }
    }

    /**
     * Reverse of jdoReplaceField: hands the current field value to the StateManager under the same
     * index mapping.
     */
    public void jdoProvideField(int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        }

        switch (fieldIndex) {
            case 0:
                jdoStateManager.providedStringField(this, index, this.email);
                return;
            case 1:
                jdoStateManager.providedObjectField(this, index, this.groups);
                return;
            case 2:
                jdoStateManager.providedStringField(this, index, this.name);
                return;
            case 3:
                jdoStateManager.providedObjectField(this, index, this.password);
                return;
            case 4:
                jdoStateManager.providedObjectField(this, index, this.preferences);
                return;
            case 5:
                jdoStateManager.providedStringField(this, index, this.pseId);
                return;
            case 6:
                jdoStateManager.providedBooleanField(this, index, this.resetPasswordNextLogin);
                return;
            case 7:
                jdoStateManager.providedStringField(this, index, this.userId);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Provides each index in turn; an invalid index stops the loop with an exception.
     */
    public void jdoProvideFields(int[] arg) {
        for (int i = 0; i < arg.length; i++) {
            jdoProvideField(arg[i]);
        }
    }

    /**
     * Copies references, not contents, so afterwards both users share the same group and
     * preference set objects.
     */
    protected void jdoCopyField(User obj, int index) {
        int fieldIndex = index - inheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        }

        switch (fieldIndex) {
            case 0:
                this.email = obj.email;
                return;
            case 1:
                this.groups = obj.groups;
                return;
            case 2:
                this.name = obj.name;
                return;
            case 3:
                this.password = obj.password;
                return;
            case 4:
                this.preferences = obj.preferences;
                return;
            case 5:
                this.pseId = obj.pseId;
                return;
            case 6:
                this.resetPasswordNextLogin = obj.resetPasswordNextLogin;
                return;
            case 7:
                this.userId = obj.userId;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both objects must have the same StateManager, and it must be non-null; a non-User argument
     * fails the cast with ClassCastException.
     */
    public void jdoCopyFields(Object obj, int[] arg) {
        User other = (User) obj;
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

    /**
     * For a transient instance, with no StateManager, the lifecycle queries below return null or
     * false instead of asking the manager.
     */
    public PersistenceManager jdoGetPersistenceManager() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId() {
        if (this.jdoStateManager == null) {
            return null;
        }

        return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional() {
        if (this.jdoStateManager == null) {
            return false;
        }

        return jdoStateManager.isTransactional(this);
    }

    /**
     * Lets the StateManager load any fields it needs before the object is serialized; does nothing
     * when transient.
     */
    public void jdoPreSerialize() {
        if (this.jdoStateManager == null) {
            return;
        }

        jdoStateManager.preSerialize(this);
    }

    /**
     * Marks the named field as changed in the StateManager; ignored when transient.
     */
    public void jdoMakeDirty(String fieldName) {
        if (this.jdoStateManager == null) {
            return;
        }

        jdoStateManager.makeDirty(this, fieldName);
    }

    /**
     * Refreshes jdoFlags from the StateManager, which changes whether the read and write helpers
     * bypass it.
     */
    public void jdoReplaceFlags() {
        if (this.jdoStateManager == null) {
            return;
        }

        jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Synchronized so attaching and replacing cannot interleave. An existing StateManager decides
     * what replaces it; a first attachment requires JDOPermission.SET_STATE_MANAGER when a
     * SecurityManager is installed.
     */
    public synchronized void jdoReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (this.jdoStateManager != null) {
            this.jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPermission(JDOPermission.SET_STATE_MANAGER);
            }

            this.jdoStateManager = sm;
        }
    }

    /**
     * The key-field copy methods below have empty bodies, and jdoNewObjectIdInstance returns null.
     */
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

    /**
     * Read pattern: with jdoFlags 0 or less, or no StateManager, the field is returned directly.
     * Otherwise an already-loaded field is returned as is, and an unloaded one is fetched through
     * getStringField, with the current value passed along.
     */
    private static final String readEmail(User instance) {
        if (instance.jdoFlags <= 0) {
            return instance.email;
        }

        if (instance.jdoStateManager == null) {
            return instance.email;
        }

        int field = inheritedFieldCount + 0;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.email;
        }

        return instance.jdoStateManager.getStringField(instance, field, instance.email);
    }

    /**
     * With jdoFlags 0 or no StateManager the field is assigned directly. Otherwise the
     * StateManager receives the old and new values, so it can track the change and store the
     * value.
     */
    private static final void writeEmail(User instance, String x) {
        if (instance.jdoFlags == 0) {
            instance.email = x;
        } else if (instance.jdoStateManager == null) {
            instance.email = x;
        } else {
            instance.jdoStateManager.setStringField(instance, inheritedFieldCount + 0, instance.email, x);
        }
    }

    /**
     * Unlike the string readers, this checks only for a StateManager and not jdoFlags, so an
     * attached instance always asks whether the groups are loaded.
     */
    private static final Set readGroups(User instance) {
        if (instance.jdoStateManager == null) {
            return instance.groups;
        }

        int field = inheritedFieldCount + 1;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.groups;
        }

        return (Set) instance.jdoStateManager.getObjectField(instance, field, instance.groups);
    }

    /**
     * Writes also ignore jdoFlags: with a StateManager attached, every set assignment goes through
     * setObjectField.
     */
    private static final void writeGroups(User instance, Set x) {
        if (instance.jdoStateManager == null) {
            instance.groups = x;
        } else {
            instance.jdoStateManager.setObjectField(instance, inheritedFieldCount + 1, instance.groups, x);
        }
    }

    /**
     * Same flag-then-manager pattern as readEmail, for local position 2.
     */
    private static final String readName(User instance) {
        if (instance.jdoFlags <= 0) {
            return instance.name;
        }

        if (instance.jdoStateManager == null) {
            return instance.name;
        }

        int field = inheritedFieldCount + 2;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.name;
        }

        return instance.jdoStateManager.getStringField(instance, field, instance.name);
    }

    /**
     * Same pattern as writeEmail, for local position 2.
     */
    private static final void writeName(User instance, String x) {
        if (instance.jdoFlags == 0) {
            instance.name = x;
        } else if (instance.jdoStateManager == null) {
            instance.name = x;
        } else {
            instance.jdoStateManager.setStringField(instance, inheritedFieldCount + 2, instance.name, x);
        }
    }

    /**
     * Like readGroups, this depends only on whether a StateManager is attached, here for local
     * position 3.
     */
    private static final Password readPassword(User instance) {
        if (instance.jdoStateManager == null) {
            return instance.password;
        }

        int field = inheritedFieldCount + 3;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.password;
        }

        return (Password) instance.jdoStateManager.getObjectField(instance, field, instance.password);
    }

    /**
     * Direct assignment only when transient; otherwise the StateManager handles the old and new
     * Password objects.
     */
    private static final void writePassword(User instance, Password x) {
        if (instance.jdoStateManager == null) {
            instance.password = x;
        } else {
            instance.jdoStateManager.setObjectField(instance, inheritedFieldCount + 3, instance.password, x);
        }
    }

    /**
     * Same manager-only pattern as readGroups, for local position 4.
     */
    private static final Set readPreferences(User instance) {
        if (instance.jdoStateManager == null) {
            return instance.preferences;
        }

        int field = inheritedFieldCount + 4;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.preferences;
        }

        return (Set) instance.jdoStateManager.getObjectField(instance, field, instance.preferences);
    }

    /**
     * Same as writeGroups, for local position 4.
     */
    private static final void writePreferences(User instance, Set x) {
        if (instance.jdoStateManager == null) {
            instance.preferences = x;
        } else {
            instance.jdoStateManager.setObjectField(instance, inheritedFieldCount + 4, instance.preferences, x);
        }
    }

    /**
     * Flag-then-manager read for local position 5.
     */
    private static final String readPseId(User instance) {
        if (instance.jdoFlags <= 0) {
            return instance.pseId;
        }

        if (instance.jdoStateManager == null) {
            return instance.pseId;
        }

        int field = inheritedFieldCount + 5;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.pseId;
        }

        return instance.jdoStateManager.getStringField(instance, field, instance.pseId);
    }

    /**
     * Flag-then-manager write for local position 5.
     */
    private static final void writePseId(User instance, String x) {
        if (instance.jdoFlags == 0) {
            instance.pseId = x;
        } else if (instance.jdoStateManager == null) {
            instance.pseId = x;
        } else {
            instance.jdoStateManager.setStringField(instance, inheritedFieldCount + 5, instance.pseId, x);
        }
    }

    /**
     * Uses getBooleanField for the primitive flag at local position 6; otherwise the same as
     * readEmail.
     */
    private static final boolean readResetPasswordNextLogin(User instance) {
        if (instance.jdoFlags <= 0) {
            return instance.resetPasswordNextLogin;
        }

        if (instance.jdoStateManager == null) {
            return instance.resetPasswordNextLogin;
        }

        int field = inheritedFieldCount + 6;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.resetPasswordNextLogin;
        }

        return instance.jdoStateManager.getBooleanField(instance, field, instance.resetPasswordNextLogin);
    }

    /**
     * Primitive counterpart of writeEmail, for local position 6.
     */
    private static final void writeResetPasswordNextLogin(User instance, boolean x) {
        if (instance.jdoFlags == 0) {
            instance.resetPasswordNextLogin = x;
        } else if (instance.jdoStateManager == null) {
            instance.resetPasswordNextLogin = x;
        } else {
            instance.jdoStateManager.setBooleanField(instance, inheritedFieldCount + 6, instance.resetPasswordNextLogin, x);
        }
    }

    /**
     * Flag-then-manager read for local position 7; equals and hashCode depend on it.
     */
    private static final String readUserId(User instance) {
        if (instance.jdoFlags <= 0) {
            return instance.userId;
        }

        if (instance.jdoStateManager == null) {
            return instance.userId;
        }

        int field = inheritedFieldCount + 7;

        if (instance.jdoStateManager.isLoaded(instance, field)) {
            return instance.userId;
        }

        return instance.jdoStateManager.getStringField(instance, field, instance.userId);
    }

    /**
     * Flag-then-manager write for local position 7.
     */
    private static final void writeUserId(User instance, String x) {
        if (instance.jdoFlags == 0) {
            instance.userId = x;
        } else if (instance.jdoStateManager == null) {
            instance.userId = x;
        } else {
            instance.jdoStateManager.setStringField(instance, inheritedFieldCount + 7, instance.userId, x);
        }
    }

    /**
     * jdoPreSerialize runs first so managed fields are in place before default serialization.
     * Transient fields such as originalName, jdoStateManager and jdoFlags are not written.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        this.jdoPreSerialize();
        s.defaultWriteObject();
    }

    /**
     * After default reading, the transient fields keep their defaults: no StateManager, jdoFlags 0
     * and a null originalName.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }

    /**
     * Only a one-character string has its character XORed with a fixed value; strings of any other
     * length come back as plain character arrays.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x25);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by its position modulo 5:
     * position 7 gives 7 % 5 = 2 and key 48. The result is interned, so equal results share one
     * String instance.
     */
    private static String fromXorChars(char[] chars) {
        int charslen = chars.length;
        char[] bytes = chars;
        for (int i = 0; i < charslen; i++) {
            char c = bytes[i];
            int modulus = i % 5;
            int xorKey;
            switch (modulus) {
                case 0:
                    xorKey = 127;
                    break;
                case 1:
                    xorKey = 27;
                    break;
                case 2:
                    xorKey = 48;
                    break;
                case 3:
                    xorKey = 77;
                    break;
                default:
                    xorKey = 37;
                    break;
            }
            bytes[i] = (char) (c ^ xorKey);
        }
        return new String(bytes).intern();
    }

}
