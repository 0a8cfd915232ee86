/*
 * Stores a user's preference, a string value filed under a component id and key, as a JDO
 * persistence-capable object whose field access mediation is written out by hand. Public getters
 * and setValue go through static read and write helpers. These touch the fields directly while the
 * instance is unmanaged and otherwise defer to the attached StateManager, so it can load fields
 * lazily and track changes. The StateManager in turn drives the jdoReplace, jdoProvide and jdoCopy
 * methods, which map field numbers 0 to 3 onto componentId, key, user and value. When the class
 * loads, the static initializer registers the field metadata and a prototype instance with
 * JDOImplHelper.
 */
package com.elronor.cachet.administration;

import com.elronor.persistence.PersistableObject;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class OldPreference implements PersistableObject, PersistenceCapable
{
    private String componentId;
    private String key;
    private String value;
    /**
     * Handled as an object field through replacingObjectField and getObjectField, unlike the three
     * string fields.
     */
    private User user;


    /*
     *  Constructors
     */

    /**
     * Creates a new preference.  User, component id, key, and value must have
     * non-null values.
     */
    public OldPreference(User usr, String aComponentId, String aKey, String aVal)
    {
        OldPreference preference = this;
        // A new instance has jdoFlags 0 and no state manager, so each write helper stores its
        // argument straight into the field.
        writeUser(preference, usr);
        writeComponentId(preference, aComponentId);
        writeKey(preference, aKey);
        writeValue(preference, aVal);
    }

    /*
     *  Preference functionality
     */

    /**
     * Returns the user associated with this preference.
     */
    public User getUser()
    {
        return readUser(this);
    }

    /**
     * Returns the component id.  Together with the key, this uniquely
     * identifies what kind of preference this is.
     */
    public String getComponentId()
    {
        return readComponentId(this);
    }

    /**
     * Returns the key.  Together with the component id, this uniquely
     * identifies what kind of preference this is.
     */
    public String getKey()
    {
        return readKey(this);
    }

    /**
     * Returns the value.
     */
    public String getValue()
    {
        return readValue(this);
    }

    /**
     * Sets the value.
     *
     * @param val  The new value
     */
    public void setValue(String val)
    {
        OldPreference preference = this;
        // Once the instance is managed, the write goes to the state manager with the old and new
        // value instead of being assigned here.
        writeValue(preference, val);
    }

    /**
     * Returns the hash code for this instance.
     *
     * @return a hash code appropriate for this instance; currently,
     *         the hash code for the component id plus the hash code
     *         for the key
     */
    public int hashCode()
    {
        // Only the identifying pair counts, matching equals; a null component id or key throws
        // NullPointerException here. For example, two preferences for different users with the
        // same component id and key hash alike.
        return readComponentId(this).hashCode() + readKey(this).hashCode();
    }

    /**
     * Determines equality using the component id and key.
     */
    public boolean equals(Object obj)
    {
        // User and value are ignored, so preferences of different users under the same component
        // id and key compare equal. A null obj fails instanceof and gives false.
        if (!(obj instanceof OldPreference))
            return false;
        OldPreference pref = (OldPreference) obj;
        return readComponentId(this).equals(pref.getComponentId()) && readKey(
            this).equals(pref.getKey());
    }

    /*
     *  Used by the JDO implementation to create empty instances
     */
    protected OldPreference()
    {
    }


    /*
     *  You can probably ignore all of the below, it's just a function of
     *  the way this JDO implementation works...
     */

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
    {
        // Flags of 1 make the read helpers consult the state manager, because 1 is above 0, and
        // the write helpers route to it, because 1 is not 0.
        OldPreference preference = new OldPreference();
        preference.jdoStateManager = sm;
        preference.jdoFlags = 1;
        // jdoCopyKeyFieldsFromObjectId has an empty body, so oid sets no field.
        preference.jdoCopyKeyFieldsFromObjectId(oid);
        return preference;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm)
    {
        OldPreference preference = new OldPreference();
        preference.jdoStateManager = sm;
        preference.jdoFlags = 1;
        return preference;
    }

    protected static int jdoGetManagedFieldCount()
    {
        // Must match the switch cases 0 to 3 and the length of the parallel metadata arrays
        // registered below.
        return 4;
    }

    public void jdoReplaceField(int fieldNumber)
    {
        // Field numbers are offset by managedFieldBase. Nothing here assigns it, so it keeps its
        // default of 0, and fieldNumber 2, for example, selects user. The numbering must match the
        // order of fieldNames, fieldTypes and fieldFlags.
        switch (fieldNumber - managedFieldBase)
        {
        case 0:
            // The state manager supplies the new value, for instance when loading the field from
            // the store.
            componentId = jdoStateManager.replacingStringField(this, fieldNumber);
            return;

        case 1:
            key = jdoStateManager.replacingStringField(this, fieldNumber);
            return;

        case 2:
            user = (User) jdoStateManager.replacingObjectField(this, fieldNumber);
            return;

        case 3:
            value = jdoStateManager.replacingStringField(this, fieldNumber);
            return;

        default:
            // Any number outside 0 to 3 after the offset is rejected.
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int fieldNumbers[])
    {
        int j = 0;
        // Delegates each number in turn; an invalid number throws partway through, leaving the
        // earlier fields already replaced.
        for (int count = fieldNumbers.length; j < count;)
        {
            jdoReplaceField(fieldNumbers[j]);
            j++;
        }
    }

    public void jdoProvideField(int fieldNumber)
    {
        switch (fieldNumber - managedFieldBase)
        {
        case 0:
            // Hands the current field value to the state manager, which reads it through the
            // matching provided method.
            jdoStateManager.providedStringField(this, fieldNumber, componentId);
            return;

        case 1:
            jdoStateManager.providedStringField(this, fieldNumber, key);
            return;

        case 2:
            jdoStateManager.providedObjectField(this, fieldNumber, user);
            return;

        case 3:
            jdoStateManager.providedStringField(this, fieldNumber, value);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int fieldNumbers[])
    {
        int j = 0;
        for (int count = fieldNumbers.length; j < count;)
        {
            jdoProvideField(fieldNumbers[j]);
            j++;
        }
    }

    protected void jdoCopyField(OldPreference preference, int fieldNumber)
    {
        switch (fieldNumber - managedFieldBase)
        {
        case 0:
            // A plain field copy from the other instance that bypasses any state manager;
            // jdoCopyFields guards its use.
            componentId = preference.componentId;
            return;

        case 1:
            key = preference.key;
            return;

        case 2:
            user = preference.user;
            return;

        case 3:
            value = preference.value;
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object obj, int fieldNumbers[])
    {
        OldPreference preference = (OldPreference) obj;
        // Copying is allowed only between instances attached to the same state manager, compared
        // by identity.
        if (preference.jdoStateManager != jdoStateManager)
        {
            throw new IllegalArgumentException();
        }
        // Two unmanaged instances pass the first check because both managers are null, so this
        // check rejects them.
        if (jdoStateManager == null)
        {
            throw new IllegalStateException();
        }
        int i = 0;
        for (int count = fieldNumbers.length; i < count;)
        {
            jdoCopyField(preference, fieldNumbers[i]);
            i++;
        }
    }

    public PersistenceManager jdoGetPersistenceManager()
    {
        // The state queries below share this pattern: with no state manager they return null or
        // false, and otherwise the state manager answers.
        if (jdoStateManager == null)
        {
            return null;
        }
        else
        {
            return jdoStateManager.getPersistenceManager(this);
        }
    }

    public Object jdoGetObjectId()
    {
        if (jdoStateManager == null)
        {
            return null;
        }
        else
        {
            return jdoStateManager.getObjectId(this);
        }
    }

    public Object jdoGetTransactionalObjectId()
    {
        if (jdoStateManager == null)
        {
            return null;
        }
        else
        {
            return jdoStateManager.getTransactionalObjectId(this);
        }
    }

    public boolean jdoIsDeleted()
    {
        if (jdoStateManager == null)
        {
            return false;
        }
        else
        {
            return jdoStateManager.isDeleted(this);
        }
    }

    public boolean jdoIsDirty()
    {
        if (jdoStateManager == null)
        {
            return false;
        }
        else
        {
            return jdoStateManager.isDirty(this);
        }
    }

    public boolean jdoIsNew()
    {
        if (jdoStateManager == null)
        {
            return false;
        }
        else
        {
            return jdoStateManager.isNew(this);
        }
    }

    public boolean jdoIsPersistent()
    {
        if (jdoStateManager == null)
        {
            return false;
        }
        else
        {
            return jdoStateManager.isPersistent(this);
        }
    }

    public boolean jdoIsTransactional()
    {
        if (jdoStateManager == null)
        {
            return false;
        }
        else
        {
            return jdoStateManager.isTransactional(this);
        }
    }

    public void jdoPreSerialize()
    {
        if (jdoStateManager == null)
        {
            return;
        }
        else
        {
            jdoStateManager.preSerialize(this);
            return;
        }
    }

    public void jdoMakeDirty(String fieldName)
    {
        if (jdoStateManager == null)
        {
            return;
        }
        else
        {
            jdoStateManager.makeDirty(this, fieldName);
            return;
        }
    }

    public void jdoReplaceFlags()
    {
        if (jdoStateManager == null)
        {
            return;
        }
        else
        {
            // The state manager decides the new flags, which change how the read and write helpers
            // route field access.
            jdoFlags = jdoStateManager.replacingFlags(this);
            return;
        }
    }

    public synchronized void jdoReplaceStateManager(StateManager statemanager)
        throws SecurityException
    {
        // Once the instance is managed, only the current state manager may approve a replacement,
        // and it returns the manager to keep.
        if (jdoStateManager != null)
        {
            jdoStateManager = jdoStateManager.replacingStateManager(this,
                statemanager);
            return;
        }
        // A first attachment needs JDOPermission.SET_STATE_MANAGER whenever a security manager is
        // installed; a denial throws SecurityException before the field changes.
        SecurityManager securitymanager = System.getSecurityManager();
        if (securitymanager != null)
        {
            securitymanager.checkPermission(JDOPermission.SET_STATE_MANAGER);
        }
        jdoStateManager = statemanager;
    }

    public void jdoCopyKeyFieldsToObjectId(
        javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier objectidfieldsupplier,
        Object obj)
    {
    }

    public void jdoCopyKeyFieldsToObjectId(Object oid)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(
        javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer objectidfieldconsumer,
        Object obj)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object oid)
    {
    }

    public Object jdoNewObjectIdInstance()
    {
        return null;
    }

    public Object jdoNewObjectIdInstance(String key)
    {
        return null;
    }

    private static final String readComponentId(OldPreference preference)
    {
        // Flags of 0 or less read the field directly; flags of 1, set by jdoNewInstance, fall
        // through to the state manager checks.
        if (preference.jdoFlags <= 0)
            return preference.componentId;
        if (preference.jdoStateManager == null)
            return preference.componentId;
        // A loaded field is returned as is; otherwise getStringField lets the state manager fetch
        // it, passing the current field value.
        if (preference.jdoStateManager.isLoaded(preference, managedFieldBase + 0))
        {
            return preference.componentId;
        }
        else
        {
            return preference.jdoStateManager.getStringField(preference,
                managedFieldBase + 0, preference.componentId);
        }
    }

    private static final void writeComponentId(OldPreference preference, String value)
    {
        // Writes test for exactly 0, while reads accept anything at or below 0, so a negative flag
        // still sends writes to the state manager.
        if (preference.jdoFlags == 0)
        {
            preference.componentId = value;
            return;
        }
        if (preference.jdoStateManager == null)
        {
            preference.componentId = value;
            return;
        }
        else
        {
            // Passes both the old and the new value, and the state manager is responsible for
            // storing the new one in the field.
            preference.jdoStateManager.setStringField(preference, managedFieldBase +
                0, preference.componentId, value);
            return;
        }
    }

    private static final String readKey(OldPreference preference)
    {
        if (preference.jdoFlags <= 0)
            return preference.key;
        if (preference.jdoStateManager == null)
            return preference.key;
        if (preference.jdoStateManager.isLoaded(preference, managedFieldBase + 1))
        {
            return preference.key;
        }
        else
        {
            return preference.jdoStateManager.getStringField(preference,
                managedFieldBase + 1, preference.key);
        }
    }

    private static final void writeKey(OldPreference preference, String value)
    {
        if (preference.jdoFlags == 0)
        {
            preference.key = value;
            return;
        }
        if (preference.jdoStateManager == null)
        {
            preference.key = value;
            return;
        }
        else
        {
            preference.jdoStateManager.setStringField(preference, managedFieldBase +
                1, preference.key, value);
            return;
        }
    }

    private static final User readUser(OldPreference preference)
    {
        // Unlike the string helpers, user access ignores jdoFlags and consults the state manager
        // whenever one is attached.
        if (preference.jdoStateManager == null)
            return preference.user;
        if (preference.jdoStateManager.isLoaded(preference, managedFieldBase + 2))
        {
            return preference.user;
        }
        else
        {
            return (User) preference.jdoStateManager.getObjectField(preference,
                managedFieldBase + 2, preference.user);
        }
    }

    private static final void writeUser(OldPreference preference, User user)
    {
        if (preference.jdoStateManager == null)
        {
            preference.user = user;
            return;
        }
        else
        {
            preference.jdoStateManager.setObjectField(preference, managedFieldBase +
                2, preference.user, user);
            return;
        }
    }

    private static final String readValue(OldPreference preference)
    {
        if (preference.jdoFlags <= 0)
            return preference.value;
        if (preference.jdoStateManager == null)
            return preference.value;
        if (preference.jdoStateManager.isLoaded(preference, managedFieldBase + 3))
        {
            return preference.value;
        }
        else
        {
            return preference.jdoStateManager.getStringField(preference,
                managedFieldBase + 3, preference.value);
        }
    }

    private static final void writeValue(OldPreference preference, String value)
    {
        if (preference.jdoFlags == 0)
        {
            preference.value = value;
            return;
        }
        if (preference.jdoStateManager == null)
        {
            preference.value = value;
            return;
        }
        else
        {
            preference.jdoStateManager.setStringField(preference, managedFieldBase +
                3, preference.value, value);
            return;
        }
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the method can be
     * called from static field initializers.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Overwrites each char in place with an XOR against one of five constants chosen by index
     * modulo 5, then returns the interned result.
     */
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        int j = 0;
        for (; i > j; j++)
        {
            char c = ac[j];
            byte byte0;
            switch (j % 5)
            {
            case 0:
                byte0 = 12;
                break;

            case 1:
                byte0 = 118;
                break;

            case 2:
                byte0 = 99;
                break;

            case 3:
                byte0 = 76;
                break;

            default:
                byte0 = 110;
                break;
            }
            ac[j] = (char) (c ^ byte0);
        }

        return (new String(ac)).intern();
    }

    /**
     * A one-char input gets an extra XOR on its single char before decodeString; longer input
     * passes through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] ^= 110;
        }
        return ac;
    }

    private static int managedFieldBase;
    /**
     * Transient, so the state manager and flags are not serialized with the object; a null state
     * manager means the instance is unmanaged.
     */
    protected transient StateManager jdoStateManager;
    protected transient byte jdoFlags;
    /**
     * fieldNames, fieldTypes and fieldFlags are parallel arrays with one entry per managed field,
     * in the same order as the field-number switches.
     */
    private static String fieldNames[] = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    static Class stringClass;
    static Class userClass;
    /**
     * Each class lookup is cached in stringClass or userClass, so the first entry resolves it and
     * later entries reuse the cached class.
     */
    private static Class fieldTypes[] = {
        stringClass != null ? stringClass
            : (stringClass = classForName(decodeString(toXorChars("")))), stringClass != null ? stringClass
            : (stringClass = classForName(decodeString(toXorChars("")))), userClass != null ? userClass
            : (userClass = classForName(decodeString(toXorChars("")))), stringClass != null ? stringClass
            : (stringClass = classForName(decodeString(toXorChars(""))))
    };
    private static byte fieldFlags[] = { 21, 21, 26, 21 };
    private static Class superClass;
    static Class oldPreferenceClass;

    /*
     *  Registers the managed field metadata of this class with the JDO implementation
     */
    static
    {
        // Runs after the static field initializers because they appear earlier in the class, so
        // the arrays are filled when passed. The prototype made with the protected constructor
        // gives JDOImplHelper an instance to call jdoNewInstance on. superClass is never assigned
        // here, so it is passed as null.
        JDOImplHelper.registerClass(
            oldPreferenceClass != null ? oldPreferenceClass
                : (oldPreferenceClass = classForName(decodeString(toXorChars("")))),
            fieldNames, fieldTypes, fieldFlags, superClass, new OldPreference());
    }
}
