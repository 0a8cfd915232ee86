package com.elronor.cachet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;

import org.junit.Test;

public class CreateUserTest {

    @Test
    public void wrongArgumentCountPrintsUsageAndExits99() throws Exception {
        assertEquals(99, ExitTrap.run(() -> CreateUser.main(new String[] {"admin", "pw", "newUser"})));
    }

    /** main builds the new User first; User's JDO registration loads its field types by blanked class names. */
    @Test
    public void mainStopsAtUserRegistration() throws Exception {
        try {
            ExitTrap.run(() -> CreateUser.main(new String[] {"admin", "pw", "newUser", "newPw"}));
            fail();
        } catch (LinkageError expected) {
            StopPoint.assertStopsIn(expected, "cachet.administration.User");
        }
    }

    /** The next step looks the admin up in the data store and refuses to go on without one. */
    @Test
    public void createUserRefusesAnAdminMissingFromTheStore() {
        try {
            CreateUser.createUser("admin", "pw", null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(CreateUser.class.getName(), expected.getStackTrace()[0].getClassName());
        }
    }
}
