/*
 * Checks that a non-admin manager refuses preference calls on another user's id before any user
 * lookup, and passes its own id on to the administrator.
 */
package com.elronor.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elronor.cachet.administration.Administrator;
import com.elronor.cachet.administration.User;
import com.elronor.common.security.exception.UserNotFoundException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CachetUserManagerTest {

    /** Records whose user record is asked for; finds none. */
    static class RecordingAdministrator extends Administrator {
        /**
         * Ids handed to getUser, in call order; the test reads it to see whether a lookup was
         * tried.
         */
        final List<String> asked = new ArrayList<String>();
        @Override
        public User getUser(String id) throws UserNotFoundException {
            asked.add(id);
            throw new UserNotFoundException(id);
        }
    }

    /** A manager for a logged-in non-admin user "alice" (the constructor needs a live user authority). */
    private static CachetUserManager managerForNonAdminAlice(Administrator administrator) throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // allocateInstance builds the object without running any constructor, so its fields start
        // at their defaults and are set by reflection.
        CachetUserManager manager = (CachetUserManager) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(CachetUserManager.class);
        set(manager, "currentUserId", "alice");
        set(manager, "isCurrentAdmin", false);
        set(null, "administrator", administrator);
        return manager;
    }

    /**
     * A null manager works only for a static field, as with administrator, whose value then holds
     * for every CachetUserManager in the VM.
     */
    private static void set(CachetUserManager manager, String name, Object value) throws Exception {
        Field f = CachetUserManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(manager, value);
    }

    @Test
    public void nonAdminCannotTouchAnotherUsersPreferences() throws Exception {
        RecordingAdministrator administrator = new RecordingAdministrator();
        CachetUserManager manager = managerForNonAdminAlice(administrator);

        assertTrue(manager.setUserPreference("bob", "app", "key", "value").isError());
        assertTrue(manager.removeUserPreference("bob", "app", "key", "value").isError());
        assertTrue(manager.getUserPreference("bob", "app", "key").isError());
        // The three refusals for bob leave the list empty: no lookup took place.
        assertEquals(new ArrayList<String>(), administrator.asked);

        manager.setUserPreference("alice", "app", "key", "value");
        // Only alice's own id reached the administrator.
        assertEquals(List.of("alice"), administrator.asked);
    }
}
