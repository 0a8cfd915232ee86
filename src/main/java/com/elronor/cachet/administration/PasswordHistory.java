/*
 * Stores one past password of a user as a JDO-managed entry holding the user id and a Password
 * object. The stored entries are used to reject proposed passwords that repeat recent ones.
 * logPasswordHistory adds an entry for a user's current password, and
 * removePasswordAndPasswordHistory deletes all of a user's entries along with their passwords.
 * isValidPasswordHistory checks a proposal against the entries from find, which come newest first.
 * Each public operation uses the current DataStoreManager, and the two that write do their work in
 * a single transaction.
 */
package com.elronor.cachet.administration;

import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.common.security.exception.InvalidUserIdOrPasswordException;
import com.elronor.persistence.AbstractPersistableObject;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * One past password (digest) of a user. Used to refuse re-use of recent passwords.
 */
public class PasswordHistory extends AbstractPersistableObject implements PersistenceCapable {

    private static final long serialVersionUID = 6313952716457103829L;

    public enum Depth { ALL }

    /**
     * Milliseconds in one day (86,400,000), kept as a long so that day counts multiply without int
     * overflow.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private PasswordHistory(String userId, Password password) {
        // No state manager is attached during construction, so both values go straight into their
        // fields.
        writeUserId(this, userId);
        writePassword(this, password);
    }

    /** Records the user's current password in the history. */
    public static void logPasswordHistory(User user) {
        // A user without a password leaves the history unchanged.
        if (user.getPassword() == null) {
            return;
        }
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dsm.beginTransaction();
        // The entry holds a Password obtained through Password.getInstance from the content of the
        // user's current password.
        dsm.store(new PasswordHistory(user.getUserId(), Password.getInstance(user.getPassword().getContent())));
        dsm.commit();
    }

    /** Deletes the user's logged passwords and their history entries. */
    public static void removePasswordAndPasswordHistory(User user, Depth depth) {
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dsm.beginTransaction();
        // Removes every entry of the user, deleting each entry's Password before the entry itself,
        // all in one transaction committed at the end.
        for (PasswordHistory entry : find(user.getUserId())) {
            if (entry.getPassword() != null) {
                dsm.delete(entry.getPassword());
            }
            dsm.delete(entry);
        }
        dsm.commit();
    }

    /**
     * Checks the proposed password against the user's history: it may not be one of the last
     * "history depth" passwords nor one used within the last "history days" days.
     */
    public static boolean isValidPasswordHistory(String proposedPassword, String userId) throws InvalidUserIdOrPasswordException {
        Administrator administrator = new Administrator();
        // Both limits start at 0 and stay there if the policy lookup fails. If only the days
        // lookup fails, the depth already read is kept.
        int depth = 0;
        int days = 0;
        try {
            depth = administrator.getPasswordHistoryDepth();
            days = administrator.getPasswordHistoryDays();
        } catch (ConfigurationException e) {
            // policy not configured: nothing to check against
        }
        // The proposal is encoded with Password.encode, and the result is compared with each
        // stored password's content using equals.
        String digest = Password.encode(proposedPassword);
        // Start of the days window. With days 30 it is now minus 2,592,000,000 ms; with days 0 it
        // is now, so the window adds nothing.
        long since = System.currentTimeMillis() - days * DAY_MILLIS;
        List<PasswordHistory> entries = find(userId);
        for (int i = 0; i < entries.size(); i++) {
            Password old = entries.get(i).getPassword();
            // Entries are newest first, so an index below depth means one of the depth most recent
            // passwords. An entry is also checked if it was created inside the days window. For
            // example, with depth 3 and days 0, only the three newest entries are compared.
            if (old != null && (i < depth || old.getCreationTime().getTime() > since) && old.getContent().equals(digest)) {
                // A match is reported by throwing, so the method only ever returns true.
                throw new InvalidUserIdOrPasswordException();
            }
        }
        return true;
    }

    /** The user's history entries, newest first. */
    private static List<PasswordHistory> find(String userId) {
        Query query = DataStoreManagerManager.getInstance().currentDataStoreManager().createQuery(PasswordHistory.class);
        // jdoFieldNames[1] is "userId", so the query selects the given user's entries.
        query.appendEQ(jdoFieldNames[1], userId);
        // The results are copied into an ArrayList so they can be sorted.
        List<PasswordHistory> entries = new ArrayList<PasswordHistory>(query.execute());
        Collections.sort(entries, new Comparator<PasswordHistory>() {
            public int compare(PasswordHistory a, PasswordHistory b) {
                // The arguments are swapped to sort by password creation time in descending order,
                // which puts the newest entry at index 0.
                return b.getPassword().getCreationTime().compareTo(a.getPassword().getCreationTime());
            }
        });
        return entries;
    }

    public String getUserId() {
        return readUserId(this);
    }

    public Password getPassword() {
        return readPassword(this);
    }

    /**
     * The order matches jdoFieldNames: password is local field 0 and userId is field 1.
     */
    private Password password;
    private String userId;

    /**
     * Offset added to each local field number to form the number passed to the state manager.
     */
    private static int inheritedFieldCount;
    private static String[] jdoFieldNames = {"password", "userId"};
    private static Class[] jdoFieldTypes = {Password.class, String.class};
    private static byte[] jdoFieldFlags = {26, 21};
    private static Class jdoPersistenceCapableSuperclass;
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;

    static {
        // Registers the field names, types and flags with JDOImplHelper, together with an instance
        // made by the protected constructor.
        JDOImplHelper.registerClass(PasswordHistory.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass,
                new PasswordHistory());
    }

    protected PasswordHistory() {
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        PasswordHistory result = new PasswordHistory();
        result.jdoStateManager = sm;
        // Flag 1 makes readUserId consult the state manager; readPassword ignores the flags.
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
        PasswordHistory result = new PasswordHistory();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    protected static int jdoGetManagedFieldCount() {
        // Must match the two names in jdoFieldNames and the cases in the switches below.
        return 2;
    }

    public void jdoReplaceField(int index) {
        // Maps the absolute number back to 0 (password) or 1 (userId); any other number is
        // rejected.
        switch (index - inheritedFieldCount) {
            case 0:
                this.password = (Password) jdoStateManager.replacingObjectField(this, index);
                return;
            case 1:
                this.userId = jdoStateManager.replacingStringField(this, index);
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
        switch (index - inheritedFieldCount) {
            case 0:
                jdoStateManager.providedObjectField(this, index, this.password);
                return;
            case 1:
                jdoStateManager.providedStringField(this, index, this.userId);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoProvideFields(int[] arg) {
        for (int i = 0; i < arg.length; i++) {
            jdoProvideField(arg[i]);
        }
    }

    protected void jdoCopyField(PasswordHistory obj, int index) {
        switch (index - inheritedFieldCount) {
            case 0:
                this.password = obj.password;
                return;
            case 1:
                this.userId = obj.userId;
                return;
        }
        throw new IllegalArgumentException();
    }

    public void jdoCopyFields(Object obj, int[] arg) {
        PasswordHistory other = (PasswordHistory) obj;
        // Copying requires one shared, non-null state manager.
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

    private static Password readPassword(PasswordHistory instance) {
        // Reads directly when unmanaged or already loaded; the flags are not checked for this
        // object field.
        if (instance.jdoStateManager == null || instance.jdoStateManager.isLoaded(instance, inheritedFieldCount + 0)) {
            return instance.password;
        }
        return (Password) instance.jdoStateManager.getObjectField(instance, inheritedFieldCount + 0, instance.password);
    }

    private static void writePassword(PasswordHistory instance, Password x) {
        // When a state manager is attached it receives the change, whatever the flags.
        if (instance.jdoStateManager == null) {
            instance.password = x;
        } else {
            instance.jdoStateManager.setObjectField(instance, inheritedFieldCount + 0, instance.password, x);
        }
    }

    private static String readUserId(PasswordHistory instance) {
        // For this string field, a direct read also happens when the flags are 0 or below.
        if (instance.jdoFlags <= 0 || instance.jdoStateManager == null
                || instance.jdoStateManager.isLoaded(instance, inheritedFieldCount + 1)) {
            return instance.userId;
        }
        return instance.jdoStateManager.getStringField(instance, inheritedFieldCount + 1, instance.userId);
    }

    private static void writeUserId(PasswordHistory instance, String x) {
        // Writes directly only when the flags are exactly 0 or no state manager is attached.
        if (instance.jdoFlags == 0 || instance.jdoStateManager == null) {
            instance.userId = x;
        } else {
            instance.jdoStateManager.setStringField(instance, inheritedFieldCount + 1, instance.userId, x);
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Lets the state manager prepare the object before default serialization writes its
        // fields.
        this.jdoPreSerialize();
        s.defaultWriteObject();
    }
}
